/*
 * Sends query, plan, spill and node-metric messages on to the wrapped client only for labels the
 * state provider reports as active. Query, plan and spill data for other labels is stored in that
 * label's snapshot, while node metrics for them are dropped. When the provider reports that a
 * label became active, its stored snapshot is applied straight to the delegate, so buffered data
 * reaches the client after the fact.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.AdccClientAdapter;
import io.arenadata.adcc.agent.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CacheableAdccClient extends AdccClientAdapter {

    private final ObjectStateProvider<QuerySnapshot> stateProvider;

    public CacheableAdccClient(final AdccClient delegate, final ObjectStateProvider<QuerySnapshot> stateProvider) {
        super(delegate);
        this.stateProvider = stateProvider;

        // Applying the snapshot to delegate rather than to this instance bypasses the active-label
        // check, which would otherwise send the data back into the snapshot.
        this.stateProvider.addOnObjectActiveListener(this::checkSnapshot);
    }

    @Override
    public void createQuery(final Query query) {
        // The label from Utils.getLabel is the key for both the activity check and the snapshot,
        // so every message of one query lands in the same snapshot.
        final String label = Utils.getLabel(query.getQueryId());
        if (stateProvider.isObjectActive(label)) {
            super.createQuery(query);
        } else {
            // getObjectSnapshot creates the snapshot on first use, so an early query is kept until
            // its label becomes active.
            stateProvider.getObjectSnapshot(label).setQuery(query);
        }
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        final String label = Utils.getLabel(queryStatus.getQueryId());
        if (stateProvider.isObjectActive(label)) {
            log.trace("Update query (active) {}", queryStatus);
            delegate.updateQuery(queryStatus);
        } else {
            log.trace("Update query (temp) {}", queryStatus);
            stateProvider.getObjectSnapshot(label).addQueryStatus(queryStatus);
        }
    }

    @Override
    public void createNodeMetric(final Plan.Node.NodeMetric nodeMetric) {
        // Unlike the other messages, node metrics for an inactive label are not buffered and are
        // lost.
        if (stateProvider.isObjectActive(Utils.getLabel(nodeMetric.getQueryId()))) {
            super.createNodeMetric(nodeMetric);
        }
    }

    @Override
    public void createPlan(final Plan plan) {
        final String label = Utils.getLabel(plan.getQueryId());
        if (stateProvider.isObjectActive(label)) {
            super.createPlan(plan);
        } else {
            stateProvider.getObjectSnapshot(label).setPlan(plan);
        }
    }

    @Override
    public void updatePlan(final Plan.Node.NodeStatus nodeStatus) {
        final String label = Utils.getLabel(nodeStatus.getQueryId());
        if (stateProvider.isObjectActive(label)) {
            super.updatePlan(nodeStatus);
        } else {
            stateProvider.getObjectSnapshot(label).addNodeStatus(nodeStatus);
        }
    }

    @Override
    public void processSpills(final SpillSnapshot spillSnapshot) {
        // Spills are split by label: those with active labels are sent together in one rebuilt
        // snapshot that keeps the original stamp and cluster, and the rest are grouped per label.
        // E.g. spills for an active A and an inactive B twice give one sent snapshot holding A's
        // spill and a two-item list stored for B.
        final List<SpillSnapshot.Spill> activeSpills = new ArrayList<>();
        final Map<String, List<SpillSnapshot.Spill>> inActiveSpills = new HashMap<>();

        spillSnapshot.getSpillsList().forEach(spill -> {
            final String label = Utils.getLabel(spill.getQueryId());
            if (stateProvider.isObjectActive(label)) {
                activeSpills.add(spill);
            } else {
                inActiveSpills.computeIfAbsent(label, k -> new ArrayList<>()).add(spill);
            }
        });

        // Nothing is sent when the input has no spills or none of them has an active label.
        if (!activeSpills.isEmpty()) {
            super.processSpills(SpillSnapshot.newBuilder()
                    .addAllSpills(activeSpills)
                    .setStamp(spillSnapshot.getStamp())
                    .setCluster(spillSnapshot.getCluster())
                    .build());
        }
        // Each inactive label's group is stored on that label's snapshot, which is created if it
        // is missing.
        inActiveSpills.forEach((label, spills) -> stateProvider.getObjectSnapshot(label).setSpills(spills));
    }

    private void checkSnapshot(QuerySnapshot snapshot) {
        snapshot.apply(delegate);
    }
}
