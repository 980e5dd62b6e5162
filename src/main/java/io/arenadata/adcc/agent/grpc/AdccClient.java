/*
 * Defines the outbound operations through which the agent hands query, plan, transaction, resource
 * group, wait, spill, short query group and process metric data onward. Every method returns void,
 * so callers get no result or delivery status back, and each implementation decides whether to
 * send at once or buffer.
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

public interface AdccClient {
    void createQuery(Query query);
    void updateQuery(Query.QueryStatus queryStatus);
    void createNodeMetric(Plan.Node.NodeMetric nodeMetric);
    void createPlan(Plan plan);
    void updatePlan(Plan.Node.NodeStatus nodeStatus);
    void updateResourceGroup(TransactionResourceGroup message);
    void createOrUpdateTxn(TransactionStatus message);
    void sendMetrics(ProcessMetricSnapshot processMetric);
    void processSpills(SpillSnapshot spillSnapshot);
    void addMetricCounters(long transactionCount, long queryCount);
    void saveShortQueryGroup(ShortQueryGroupDto input);
    void processWaits(AdccServiceModel.WaitStatusSnapshot waitStatusSnapshot);
}
