/*
 * Supplies the operating-system processes whose full command line matches a configured regular
 * expression and that are still alive, ordered by ascending process ID, with no cap on how many
 * are returned.
 */
package io.arenadata.adcc.agent.metrics.oshi;

import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import oshi.software.os.OSProcess;
import oshi.software.os.OperatingSystem;

@RequiredArgsConstructor
@Slf4j
public class OSProcessSupplierImpl implements Supplier<List<OSProcess>> {
    /**
     * OSHI's getProcesses treats a limit of zero as returning all matching processes.
     */
    private static final int NO_LIMIT = 0;

    private final SystemInfoExtended systemInfo;
    private final Pattern processPattern;

    @Override
    public List<OSProcess> get() {
        List<OSProcess> processes = systemInfo.getOperatingSystem().getProcesses(process -> {
            // matches() requires the whole command line to match, not a part of it, and
            // non-matching processes are rejected before the attribute refresh.
            if (!processPattern.matcher(process.getCommandLine()).matches()) {
                return false;
            }
            process.updateAttributes();
            // The refreshed attributes are read here, and a process reporting zero uptime or an
            // INVALID state is left out of the result.
            return process.getUpTime() != 0 && process.getState() != OSProcess.State.INVALID;
        }, OperatingSystem.ProcessSorting.PID_ASC, NO_LIMIT);
        log.debug("Was found {} processes", processes.size());
        return processes;
    }
}
