/*
 * Sends every query message on to the wrapped client while tracking queries and transactions in
 * separate ObjectStateManager instances that separate short-lived objects from ones that last long
 * enough to become active. Transaction messages for labels that are not active are held in a
 * snapshot and applied to the delegate when the label becomes active. Queries that settle before
 * activation are summarised per group id in a local cache, and each group goes to
 * saveShortQueryGroup when its cache entry expires.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Query;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.dto.QueryInfoDto;
import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.AdccClientAdapter;
import io.arenadata.adcc.agent.utils.QueryConstants;
import io.arenadata.adcc.agent.utils.Utils;

import lombok.extern.slf4j.Slf4j;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.cache2k.event.CacheEntryExpiredListener;

@Slf4j
public class MasterAdccClient extends AdccClientAdapter {

    private final ObjectStateManager<QuerySnapshot> queryStateManager;
    private final ObjectStateManager<TransactionSnapshot> transactionStateManager;
    private final Cache<Integer, ShortQueryGroupDto> shortQueryGroupCache;

    public MasterAdccClient(final AdccClient delegate,
                            final ObjectStateManager<QuerySnapshot> queryStateManager,
                            final ObjectStateManager<TransactionSnapshot> transactionStateManager,
                            final Cache2kBuilder<Integer, ShortQueryGroupDto> shortQueryGroupCache) {
        super(delegate);
        this.queryStateManager = queryStateManager;
        this.transactionStateManager = transactionStateManager;
        // The expiry listener is attached before the cache is built, and the builder's expiry
        // settings decide how long a group gathers queries before it is saved.
        this.shortQueryGroupCache =
                shortQueryGroupCache
                        .addListener(
                                (CacheEntryExpiredListener<Integer, ShortQueryGroupDto>) (cachedGroup, entry) ->
                                        saveShortQueryGroup(entry.getValue())
                        )
                        .build();

        // Active transaction labels replay their buffered statuses, and query snapshots reported
        // as ignored feed the short-query group cache.
        this.transactionStateManager.addOnObjectActiveListener(this::checkTransactionSnapshot);
        this.queryStateManager.addOnObjectIgnoredListener(this::updateShortQueryCache);
    }

    @Override
    public void createQuery(Query query) {
        // Queries are always forwarded; the temp entry only records label, session id and the
        // start stamp in seconds for later activation.
        super.createQuery(query);
        // addTemp is keyed by session id, so a new query on the same session first settles the
        // session's earlier entry: it becomes active if old enough, otherwise its snapshot is
        // reported as ignored.
        queryStateManager.addTemp(Utils.getLabel(query.getQueryId()),
                query.getQueryId().getSsid(),
                query.getStamp().getSec());
    }

    @Override
    public void updateQuery(Query.QueryStatus queryStatus) {
        super.updateQuery(queryStatus);
        // Only finished statuses affect tracking; other statuses are just forwarded.
        if (!QueryConstants.FINISHED_STATUSES.contains(queryStatus.getStatus())) {
            return;
        }
        final String label = Utils.getLabel(queryStatus.getQueryId());
        // updateTemp settles a finished query that is not active yet, and gives an active one its
        // expire-after-finish deadline.
        queryStateManager.updateTemp(label, queryStatus.getQueryId().getSsid(), queryStatus.getStamp().getSec());
    }

    @Override
    public void createOrUpdateTxn(TransactionStatus message) {
        final String label = Utils.getLabel(message);

        // An ACTIVE transaction is not forwarded; it is stored in its snapshot and registered as
        // temp, and reaches the client only if the label later becomes active and the snapshot is
        // replayed.
        if (TransactionStatus.Status.ACTIVE.equals(message.getStatus())) {
            transactionStateManager.getObjectSnapshot(label).setTransaction(message);
            transactionStateManager.addTemp(Utils.getLabel(message), message.getSsid(), message.getStamp().getSec());
            return;
        }

        if (transactionStateManager.isObjectActive(label)) {
            log.trace("Update transaction (active) {}", message);
            super.createOrUpdateTxn(message);
            // An active label gets its expire-after-finish deadline here.
            transactionStateManager.updateTemp(label, message.getSsid(), message.getStamp().getSec());
        } else {
            log.trace("Update transaction (temp) {}", message);
            // For a label that is not active, the status is kept in the snapshot, and updateTemp
            // then promotes the session if it is old enough, or drops the snapshot as ignored;
            // this class registers no ignored listener for transactions.
            transactionStateManager.getObjectSnapshot(label).addStatus(message);
            transactionStateManager.updateTemp(Utils.getLabel(message), message.getSsid(), message.getStamp().getSec());
        }
    }

    private void updateShortQueryCache(QuerySnapshot snapshot) {
        final QueryInfoDto queryInfo = snapshot.getQueryInfo();
        // Snapshots without query info are skipped and not counted in any group.
        if (queryInfo == null) {
            return;
        }

        // invoke runs as a single atomic step on the entry: an existing group absorbs the query
        // info and a missing group is created from it; the null return value is not used.
        shortQueryGroupCache.invoke(queryInfo.getGroupId(), entry -> {
            final ShortQueryGroupDto currentGroup = entry.getValue();
            if (currentGroup != null) {
                currentGroup.update(queryInfo);
            } else {
                entry.setValue(ShortQueryGroupDto.init(queryInfo));
            }

            return null;
        });
    }

    private void checkTransactionSnapshot(TransactionSnapshot snapshot) {
        snapshot.apply(delegate);
    }
}
