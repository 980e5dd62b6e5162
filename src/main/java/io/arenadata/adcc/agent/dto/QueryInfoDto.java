/*
 * Lombok generates accessors, equals/hashCode and a builder; query text can be held as plain text,
 * as compressed bytes, or both.
 */
package io.arenadata.adcc.agent.dto;

import ADBCC.agent.Plan;
import ADBCC.agent.TimeStamp;

import com.google.protobuf.ByteString;

import lombok.Builder;
import lombok.Data;

/**
 * Query execution info dto
 */
@Data
@Builder
public class QueryInfoDto {
    private int groupId;
    private long sqlId;
    private TimeStamp submitted;
    private String database;
    private String queryText;
    private ByteString compressedQueryText;
    private Plan plan;
    private int duration;
    private String username;
}
