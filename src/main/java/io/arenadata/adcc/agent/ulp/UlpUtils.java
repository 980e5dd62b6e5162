/*
 * Holds a fixed table of protobuf message classes in which the array position acts as the key.
 * Index 0 gives TransactionStatus, 1 gives Query and 12 gives Empty, so inserting or reordering
 * entries shifts every later mapping.
 */
package io.arenadata.adcc.agent.ulp;

import ADBCC.agent.LockSnapshot;
import ADBCC.agent.Plan;
import ADBCC.agent.Plan.Node.NodeMetric;
import ADBCC.agent.Plan.Node.NodeStatus;
import ADBCC.agent.Plan.Node.NodeStatusMetric;
import ADBCC.agent.Query;
import ADBCC.agent.Query.QueryStatus;
import ADBCC.agent.SpillAggregateSnapshot;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;
import ADBCC.agent.WaitSnapshot;

import com.google.protobuf.Empty;

public class UlpUtils {

    public static final Class[] PACKET_TYPE_TO_CLASS = new Class[]{
        TransactionStatus.class,
        Query.class,
        QueryStatus.class,
        Plan.class,
        NodeStatus.class,
        NodeMetric.class,
        NodeStatusMetric.class,
        SpillSnapshot.class,
        SpillAggregateSnapshot.class,
        LockSnapshot.class,
        TransactionResourceGroup.class,
        WaitSnapshot.class,
        Empty.class
    };

    /**
     * The private constructor keeps this holder of static data from being instantiated.
     */
    private UlpUtils() {
    }
}
