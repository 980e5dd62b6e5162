/*
 * Spring configuration bean that copies dump size, format and the dump-all flag from
 * DumpProperties when it is built, and holds the DumpRecorder. Lombok generates the accessors.
 */
package io.arenadata.adcc.agent.utils;

import io.arenadata.adcc.agent.properties.DumpProperties;

import lombok.Data;

import org.springframework.context.annotation.Configuration;

@Configuration
@Data
public class DumpConfiguration {
    private DumpRecorder dumpRecorder;
    /**
     * Starts as true and is not read from the properties, so only the setter changes it.
     */
    private boolean dumpData = true;
    private int dumpSize;
    private String dumpFormat;
    private boolean dumpAll;

    public DumpConfiguration(DumpProperties properties, DumpRecorder dumpRecorder) {
        dumpSize = properties.getDumpSize();
        dumpFormat = properties.getDumpFormat();
        dumpAll = properties.isDumpAll();
        this.dumpRecorder = dumpRecorder;
    }

}
