/*
 * Process metrics are checked in three ways. One test starts sleep processes with database-style
 * titles that carry a random session number. It runs ProcessMetricExecutor twice on a provider
 * from MetricsConfiguration and inspects the snapshots caught by a proxy AdccClient. The other
 * tests cover title parsing and, with a mocked process list, how long counters of a vanished
 * process stay cached.
 */
package io.arenadata.adcc.agent.metrics;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ADBCC.agent.ProcessMetricSnapshot;

import io.arenadata.adcc.agent.configuration.MetricsConfiguration;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.metrics.executor.ProcessMetricExecutor;
import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.metrics.model.GpMetrics;
import io.arenadata.adcc.agent.metrics.oshi.OSProcessExtended;
import io.arenadata.adcc.agent.metrics.oshi.SystemInfoExtended;
import io.arenadata.adcc.agent.metrics.service.GpMetricsProcessorImpl;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import oshi.software.os.OSProcess;

/**
 * Metrics of database processes: stand-in processes with database process titles, sampled through
 * the agent's own provider.
 */
class ProcessMetricTest {
    /**
     * Drawn at random from 100000 to 999999 so other processes on the host are unlikely to share
     * the session, and session + 1 stays in a distinct group.
     */
    final int session = ThreadLocalRandom.current().nextInt(100_000, 1_000_000);
    final List<Process> processes = new ArrayList<>();
    final List<ProcessMetricSnapshot> sent = new ArrayList<>();
    /**
     * Every call on the proxy records its first argument as a snapshot, so sent holds each
     * snapshot in order.
     */
    final AdccClient client = (AdccClient) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AdccClient.class}, (proxy, method, args) -> sent.add((ProcessMetricSnapshot) args[0]));

    void startProcess(String title) throws Exception {
        // exec -a replaces the process's argv[0], so the sleep process shows the given title; the
        // 600 s sleep keeps it alive past the test, and it is destroyed afterwards.
        processes.add(new ProcessBuilder("bash", "-c", "exec -a '" + title + "' sleep 600").start());
    }

    @AfterEach
    void stopProcesses() {
        processes.forEach(Process::destroy);
    }

    @Test
    void processesOfOneQueryArriveAsOneGroupWithDiffsFromTheSecondSample() throws Exception {
        startProcess("postgres:  6000, gpadmin db [local] con" + session + " cmd3 idle");
        startProcess("postgres:  6000, gpadmin db [local] con" + session + " cmd3 SELECT");
        startProcess("postgres:  6000, gpadmin db [local] con" + (session + 1) + " idle");
        // Gives the shells time to exec sleep so the titles are in place before the first sample.
        Thread.sleep(300);
        ProcessMetricExecutorProperties properties = new ProcessMetricExecutorProperties();
        properties.setHostName("host-1");
        ProcessMetricExecutor executor = new ProcessMetricExecutor(
                new MetricsConfiguration().getAdccMetricsProvider(new SystemInfoExtended(), properties), client, properties);

        executor.execute();
        // About 1.1 s passes between samples, so each process's uptime grows by roughly that much.
        Thread.sleep(1100);
        executor.execute();

        assertThat(sent).hasSize(2).allSatisfy(snapshot -> assertThat(snapshot.getHostName()).isEqualTo("host-1"));
        ProcessMetricSnapshot.ProcessMetric first = group(sent.get(0));
        ProcessMetricSnapshot.ProcessMetric second = group(sent.get(1));
        assertThat(first.getProcessCount()).isEqualTo(2);
        // 3 comes from cmd3 in both titles of the session.
        assertThat(first.getCcnt()).isEqualTo(3);
        assertThat(first.getRss()).isPositive();
        assertThat(first.getUss()).isPositive();
        assertThat(first.getPss()).isPositive();
        assertThat(first.getRam()).isPositive();
        assertThat(first.getUptimeDiff()).isZero();
        // two processes, each up about 1.1 s longer
        assertThat(second.getUptimeDiff()).isBetween(2000, 4000);
        // The title of session + 1 has no cmd part, and no group for it appears in any snapshot.
        assertThat(sent).allSatisfy(snapshot -> assertThat(snapshot.getMetricsList())
                .noneMatch(metric -> metric.getSsid() == session + 1));
    }

    ProcessMetricSnapshot.ProcessMetric group(ProcessMetricSnapshot snapshot) {
        return snapshot.getMetricsList().stream().filter(metric -> metric.getSsid() == session).findFirst().orElseThrow();
    }

    @Test
    void titlesAreParsedForSessionAndCommandCount() {
        GpMetricsProcessorImpl processor = new GpMetricsProcessorImpl();
        // The session is the number after con and the command count the number after cmd, with -1
        // when cmd is absent.
        assertThat(processor.process("postgres:  6000, gpadmin db [local] con12 cmd3 idle")).isEqualTo(new GpMetrics(12, 3));
        assertThat(processor.process("postgres:  6000, gpadmin db [local] con12 idle")).isEqualTo(new GpMetrics(12, -1));
        // con inside icon5 is not taken; only the separate con7 token gives the session.
        assertThat(processor.process("postgres:  6000, gpadmin icon5 [local] con7 cmd10 SELECT")).isEqualTo(new GpMetrics(7, 10));
    }

    @Test
    void countersOfAMissingProcessAreKeptForTheExpirationCount() {
        List<OSProcess> sampled = new ArrayList<>();
        // The second argument is the number of missed samples a process survives: two misses keep
        // its counters, three drop them.
        AdccMetricsProviderImpl provider = new AdccMetricsProviderImpl(1000, 2, () -> sampled, new GpMetricsProcessorImpl());
        OSProcessExtended process = mock(OSProcessExtended.class);
        when(process.getProcessID()).thenReturn(42);
        when(process.getCommandLine()).thenReturn("postgres: con1 cmd1");
        AtomicLong upTime = new AtomicLong(1000);
        // Uptime is read through the AtomicLong so the test can move it between samples.
        when(process.getUpTime()).thenAnswer(invocation -> upTime.get());

        sampled.add(process);
        // Cached at uptime 1000; after two empty samples it comes back at 5000, and the diff is
        // 5000 - 1000 = 4000.
        provider.getMetrics();
        sampled.clear();
        provider.getMetrics();
        provider.getMetrics();
        sampled.add(process);
        upTime.set(5000);
        // missing twice: still cached, so the diff spans both gaps
        assertThat(provider.getMetrics()).singleElement().extracting(AdccMetrics::processMetrics)
                .satisfies(metrics -> assertThat(metrics.getUptimeDiff()).isEqualTo(4000));

        sampled.clear();
        // Three empty samples exceed the limit of 2, so at 9000 the process counts as new and its
        // diff is 0.
        provider.getMetrics();
        provider.getMetrics();
        provider.getMetrics();
        sampled.add(process);
        upTime.set(9000);
        // missing three times: dropped, so no diff
        assertThat(provider.getMetrics()).singleElement().extracting(AdccMetrics::processMetrics)
                .satisfies(metrics -> assertThat(metrics.getUptimeDiff()).isZero());
    }
}
