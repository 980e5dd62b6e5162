/*
 * Converts a ShortQueryGroupDto into its protobuf ShortQueryGroup, tagged with the given cluster
 * number and carrying the per-user statistic map.
 */
package io.arenadata.adcc.agent.mapper;

import ADBCC.adccService.AdccServiceModel;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;

import org.springframework.stereotype.Component;

@Component
public class ShortQueryGroupMapper {

    public AdccServiceModel.ShortQueryGroup toShortQueryGroupProto(ShortQueryGroupDto dto, int cluster) {
        // Protobuf string setters reject null, so every DTO string field must be non-null here.
        AdccServiceModel.ShortQueryGroup.Builder group = AdccServiceModel.ShortQueryGroup.newBuilder()
                .setCluster(cluster)
                .setGroupId(dto.getGroupId())
                .setSqlId(dto.getSqlId())
                .setSubmitted(dto.getSubmitted())
                .setDatabase(dto.getDatabase())
                .setQueryText(dto.getQueryText())
                .setCompressedQueryText(dto.getCompressedQueryText())
                .setPlan(dto.getPlan());
        // Each entry of the DTO's statistic map becomes one protobuf map entry under the same
        // username, keeping only total count and total duration.
        dto.getStatistic().forEach((username, statistic) -> group.putStatistic(username,
                AdccServiceModel.ShortQueryGroup.Statistic.newBuilder()
                        .setTotalCount(statistic.getTotalCount())
                        .setTotalDuration(statistic.getTotalDuration())
                        .build()));
        return group.build();
    }
}
