/*
 * Forwards every AdccClient call unchanged to a wrapped delegate and adds no logic of its own. A
 * subclass can override only the calls it wants to change and still reach the wrapped client
 * through the protected delegate field for the rest. Lombok's RequiredArgsConstructor generates
 * the single constructor, which takes that delegate.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AdccClientAdapter implements AdccClient {
    /**
     * Set once by the generated constructor and never replaced; no null check is made, so a null
     * delegate would make the first forwarded call fail with a NullPointerException.
     */
    protected final AdccClient delegate;

    /**
     * Each override returns as soon as the delegate returns, so any buffering, retry or error
     * handling belongs to the delegate.
     */
    @Override
    public void createQuery(Query query) {
        delegate.createQuery(query);
    }

    @Override
    public void updateQuery(Query.QueryStatus queryStatus) {
        delegate.updateQuery(queryStatus);
    }

    @Override
    public void createNodeMetric(Plan.Node.NodeMetric nodeMetric) {
        delegate.createNodeMetric(nodeMetric);
    }

    @Override
    public void createPlan(Plan plan) {
        delegate.createPlan(plan);
    }

    @Override
    public void updatePlan(Plan.Node.NodeStatus nodeStatus) {
        delegate.updatePlan(nodeStatus);
    }

    @Override
    public void updateResourceGroup(TransactionResourceGroup message) {
        delegate.updateResourceGroup(message);
    }

    @Override
    public void createOrUpdateTxn(TransactionStatus message) {
        delegate.createOrUpdateTxn(message);
    }

    @Override
    public void sendMetrics(ProcessMetricSnapshot processMetric) {
        delegate.sendMetrics(processMetric);
    }

    @Override
    public void processSpills(SpillSnapshot spillSnapshot) {
        delegate.processSpills(spillSnapshot);
    }

    @Override
    public void addMetricCounters(long transactionCount, long queryCount) {
        delegate.addMetricCounters(transactionCount, queryCount);
    }

    @Override
    public void saveShortQueryGroup(ShortQueryGroupDto input) {
        delegate.saveShortQueryGroup(input);
    }

    @Override
    public void processWaits(AdccServiceModel.WaitStatusSnapshot waitStatusSnapshot) {
        delegate.processWaits(waitStatusSnapshot);
    }
}
