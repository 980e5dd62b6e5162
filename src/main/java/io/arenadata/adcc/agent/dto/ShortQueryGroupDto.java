/*
 * Builds and keeps up to date one group of short queries that share a group id. init seeds the
 * group from its first QueryInfoDto, taking its text, plan and ids, with one statistic entry for
 * that user. update then folds each later query of the group into the per-user totals. Callers
 * must call init before update, since update expects a non-null statistic map.
 */
package io.arenadata.adcc.agent.dto;

import ADBCC.agent.Plan;
import ADBCC.agent.TimeStamp;

import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ShortQueryGroupDto {
    private int groupId;
    private long sqlId;
    private TimeStamp submitted;
    private String database;
    private String queryText;
    private ByteString compressedQueryText;
    private Plan plan;

    /**
     * Keyed by username; each entry holds that user's running count and summed duration within the
     * group.
     */
    private Map<String, Statistic> statistic;

    /**
     * Starts a mutable HashMap with one entry for the query's user (count 1, duration equal to
     * this query's duration).
     */
    public static ShortQueryGroupDto init(QueryInfoDto queryInfo) {
        Map<String, Statistic> statistic = new HashMap<>();
        statistic.put(
            queryInfo.getUsername(),
            Statistic.builder()
                .totalDuration(queryInfo.getDuration())
                .totalCount(1)
                .build()
        );
        return ShortQueryGroupDto.builder()
            .groupId(queryInfo.getGroupId())
            .sqlId(queryInfo.getSqlId())
            .submitted(queryInfo.getSubmitted())
            .database(queryInfo.getDatabase())
            .queryText(queryInfo.getQueryText())
            .compressedQueryText(queryInfo.getCompressedQueryText())
            .plan(queryInfo.getPlan())
            .statistic(statistic)
            .build();
    }

    /**
     * Only submitted and the statistics change; the text, plan, ids and database keep the values
     * from init.
     */
    public void update(QueryInfoDto queryInfo) {
        // Overwritten each time, so it holds the submit time of the latest query folded in.
        setSubmitted(queryInfo.getSubmitted());
        // A null statistic means this is the user's first query in the group. For example, two
        // queries of 10 from one user give count 2 and duration 20.
        getStatistic().compute(queryInfo.getUsername(), (username, statistic) -> {
            if (statistic != null) {
                statistic.setTotalDuration(statistic.getTotalDuration() + queryInfo.getDuration());
                statistic.setTotalCount(statistic.getTotalCount() + 1);
                return statistic;
            } else {
                return Statistic.builder()
                    .totalDuration(queryInfo.getDuration())
                    .totalCount(1)
                    .build();
            }
        });
    }

    /**
     * Mutable on purpose: update changes an existing entry in place and returns the same object.
     */
    @Data
    @Builder
    public static class Statistic {
        private int totalCount;
        private int totalDuration;
    }
}
