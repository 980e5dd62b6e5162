/*
 * Passes wait snapshots through WaitSnapshotMessageHandler backed by a RocksDB store in a
 * temporary folder, and reads back the statuses it sends through a recording AdccClient proxy.
 * start reopens the store at the same path to act as a restart. snapshot hands one segment's
 * samples at a given second, and renders the sent statuses as "pid STATUS@sec". The tests check,
 * per segment, that a pid seen for the first time is reported ACTIVE and one that is gone is
 * reported ENDED, across restarts. They also check that in OLAP mode an event is reported only
 * once it has lasted the 5-second threshold, stamped with when it was first seen.
 */
package io.arenadata.adcc.agent.waitevent;

import static org.assertj.core.api.Assertions.assertThat;

import ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot;
import ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot.WaitStatus.Status;
import ADBCC.agent.TimeStamp;
import ADBCC.agent.WaitSnapshot;

import io.arenadata.adcc.agent.TestFolders;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.ulp.handlers.WaitSnapshotMessageHandler;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.rocksdb.RocksDbManager;
import io.arenadata.adcc.rocksdb.WaitEventStoreRocksDbImpl;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Wait snapshots through WaitSnapshotMessageHandler, its trackers and RocksDB in a temp folder.
 */
class WaitEventTest {
    final Path path = TestFolders.create();
    final List<WaitStatusSnapshot> sent = new ArrayList<>();
    /**
     * Every client call is recorded as a WaitStatusSnapshot, whatever method was called.
     */
    final AdccClient client = (AdccClient) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AdccClient.class}, (proxy, method, args) -> sent.add((WaitStatusSnapshot) args[0]));
    RocksDbManager rocksDb;
    WaitSnapshotMessageHandler handler;

    /**
     * Starts the handler as the agent does, over the store at path.
     */
    void start(boolean olapMode) throws Exception {
        // Closing the previous manager before opening the same path again stands in for an agent
        // restart, with the stored state kept.
        if (rocksDb != null) {
            rocksDb.close();
        }
        rocksDb = new RocksDbManager(path.toString());
        UlpWorkerProperties ulpProperties = new UlpWorkerProperties();
        ulpProperties.setMaxMessageKbSize(1024);
        AdccAgentProperties agentProperties = new AdccAgentProperties(ulpProperties);
        agentProperties.setOlapMode(olapMode);
        AdccAgentCacheProperties cacheProperties = new AdccAgentCacheProperties();
        cacheProperties.setWaitEventCache(new AdccAgentCacheProperties.WaitEventProperties());
        // Used in OLAP mode: events must last 5 seconds before they are reported.
        cacheProperties.getWaitEventCache().setWaitEventDurationThreshold(5);
        handler = new WaitSnapshotMessageHandler(ulpProperties, new ProcessMetricExecutorProperties(), new CounterService<>(),
                client, agentProperties, cacheProperties,
                new WaitEventRepository(Optional.of(new WaitEventStoreRocksDbImpl(rocksDb))));
    }

    @AfterEach
    void close() {
        rocksDb.close();
    }

    static WaitSnapshot.WaitSample sample(int pid) {
        // Each sample's session id is ten times its pid; all share one event type and event.
        return WaitSnapshot.WaitSample.newBuilder().setPid(pid).setSessionId(pid * 10).setEventType("LWLock").setEvent("buffer").build();
    }

    /**
     * Hands a snapshot of the segment at second sec holding the samples of these pids, and returns
     * the statuses sent for it as "pid STATUS@sec".
     */
    List<String> snapshot(int segment, long sec, int... pids) {
        WaitSnapshot.Builder snapshot = WaitSnapshot.newBuilder().setSegId(segment).setStamp(TimeStamp.newBuilder().setSec(sec));
        for (int pid : pids) {
            snapshot.addWaits(sample(pid));
        }
        // Cleared first so only the statuses produced by this snapshot are returned.
        sent.clear();
        handler.handle(snapshot.build());
        List<String> statuses = new ArrayList<>();
        sent.forEach(waits -> waits.getWaitsStatusList().forEach(status -> {
            // Every status must carry the segment of the snapshot that produced it.
            assertThat(status.getSegId()).isEqualTo(segment);
            statuses.add(status.getPid() + " " + status.getStatus() + "@" + waits.getStamp().getSec());
        }));
        return statuses;
    }

    @Test
    void startedAndEndedEventsPerSegmentSurviveARestart() throws Exception {
        start(false);
        assertThat(snapshot(1, 10, 1, 2)).containsExactlyInAnyOrder("1 ACTIVE@10", "2 ACTIVE@10");
        // segment 12's labels start with "12-", which segment 1's prefix "1-" does not match
        assertThat(snapshot(12, 11, 3)).containsExactly("3 ACTIVE@11");
        // At second 20 only pid 2 is present in segment 1, so pid 1 ends, while segment 12's pid 3
        // is untouched.
        assertThat(snapshot(1, 20, 2)).containsExactly("1 ENDED@20");

        start(false);
        // After the restart the stored state is reloaded: pid 2, absent now, ends, and pid 4
        // starts.
        assertThat(snapshot(1, 30, 4)).containsExactlyInAnyOrder("2 ENDED@30", "4 ACTIVE@30");
        // Pid 3 is still in segment 12 after the restart, so nothing new is sent.
        assertThat(snapshot(12, 31, 3)).isEmpty();
        // An empty snapshot ends every event left in the segment.
        assertThat(snapshot(12, 32)).containsExactly("3 ENDED@32");
    }

    @Test
    void inOlapModeOnlyEventsThatOutliveTheThresholdAreReported() throws Exception {
        start(true);
        // At second 100 both events are 0 s old, below the 5-second threshold.
        assertThat(snapshot(1, 100, 1, 2)).isEmpty();
        // At 104 event 2 is 4 s old, still below the threshold; event 1 is gone without having
        // been reported.
        assertThat(snapshot(1, 104, 2)).isEmpty();
        // event 1 lasted under 5 s and is never reported; event 2 is, once 5 s old, stamped when it was first seen
        assertThat(snapshot(1, 105, 2)).containsExactly("2 ACTIVE@100");
        assertThat(snapshot(1, 106, 2)).isEmpty();
        // Event 2 was reported, so its end is reported too, at the time it was seen to be gone.
        assertThat(snapshot(1, 110)).containsExactly("2 ENDED@110");

        // an event still buffered is kept across a restart
        assertThat(snapshot(1, 200, 3)).isEmpty();
        start(true);
        assertThat(snapshot(1, 204, 3)).isEmpty();
        // At 205 event 3 reaches 5 s counted from 200, its first sighting before the restart.
        assertThat(snapshot(1, 205, 3)).containsExactly("3 ACTIVE@200");
    }
}
