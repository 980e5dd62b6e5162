package io.arenadata.adcc.agent.utils;

import ADBCC.agent.Query;

import java.util.Set;

public final class QueryConstants {
    /**
     * Statuses after which a query does not run any more.
     */
    public static final Set<Query.QueryStatus.Status> FINISHED_STATUSES = Set.of(Query.QueryStatus.Status.ENDED);

    private QueryConstants() {
    }
}
