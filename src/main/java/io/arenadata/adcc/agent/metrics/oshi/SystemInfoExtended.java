/*
 * Overrides the operating system of an OSHI SystemInfo so that listing processes builds an
 * OSProcessExtended for each PID file ProcessStat returns.
 */
package io.arenadata.adcc.agent.metrics.oshi;

import java.util.Arrays;
import java.util.List;

import oshi.SystemInfo;
import oshi.driver.linux.proc.ProcessStat;
import oshi.software.os.OSProcess;
import oshi.software.os.OperatingSystem;
import oshi.software.os.linux.LinuxOperatingSystem;

/**
 * An OSHI SystemInfo whose processes are OSProcessExtended. Linux only.
 */
public class SystemInfoExtended extends SystemInfo {
    private final OperatingSystem operatingSystem = new LinuxOperatingSystem() {
        @Override
        public List<OSProcess> queryAllProcesses() {
            // The anonymous class passes itself as the owning LinuxOperatingSystem; parseInt needs
            // each PID file name to be numeric.
            return Arrays.stream(ProcessStat.getPidFiles())
                    .map(file -> (OSProcess) new OSProcessExtended(Integer.parseInt(file.getName()), this))
                    .toList();
        }
    };

    @Override
    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }
}
