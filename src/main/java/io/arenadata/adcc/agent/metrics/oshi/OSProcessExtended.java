/*
 * Extends OSHI's Linux process so each attribute refresh also parses smaps_rollup. Pss gives the
 * proportional set size, and Private_Clean plus Private_Dirty give the unique set size, both
 * converted from kB to bytes.
 */
package io.arenadata.adcc.agent.metrics.oshi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import oshi.software.os.linux.LinuxOSProcess;
import oshi.software.os.linux.LinuxOperatingSystem;

/**
 * A Linux process with its unique and proportional set sizes, in bytes, read from
 * /proc/PID/smaps_rollup. Both are 0 when that file can't be read.
 */
@Slf4j
public class OSProcessExtended extends LinuxOSProcess {
    private static final long KB = 1024;

    // No initializers: the super constructor already calls updateAttributes.
    private long uniqueSetSize;
    private long proportionalSetSize;

    public OSProcessExtended(int pid, LinuxOperatingSystem os) {
        super(pid, os);
    }

    public long getUniqueSetSize() {
        return uniqueSetSize;
    }

    public long getProportionalSetSize() {
        return proportionalSetSize;
    }

    @Override
    public boolean updateAttributes() {
        boolean updated = super.updateAttributes();
        long uss = 0;
        long pss = 0;
        try {
            List<String> lines = Files.readAllLines(Path.of("/proc", String.valueOf(getProcessID()), "smaps_rollup"));
            for (String line : lines) {
                // A line such as "Pss:   120 kB" splits into "Pss:", "120" and "kB", so parts[1]
                // is the number; 120 becomes 122880 bytes.
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                switch (parts[0]) {
                    case "Pss:" -> pss = Long.parseLong(parts[1]) * KB;
                    // USS counts private pages only, clean plus dirty; for example 40 kB and 8 kB
                    // give 49152 bytes.
                    case "Private_Clean:", "Private_Dirty:" -> uss += Long.parseLong(parts[1]) * KB;
                    default -> {
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // A process that exits mid-read, or a malformed number, only logs at trace level; the
            // fields still get the partial sums gathered before the failure.
            log.trace("Can't read smaps_rollup of {}: {}", getProcessID(), e.getMessage());
        }
        uniqueSetSize = uss;
        proportionalSetSize = pss;
        return updated;
    }
}
