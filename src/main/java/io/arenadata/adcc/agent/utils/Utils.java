package io.arenadata.adcc.agent.utils;

import ADBCC.agent.QueryId;
import ADBCC.agent.TransactionStatus;

public final class Utils {
    private Utils() {
    }

    /**
     * "tmid-ssid-ccnt", for example "1700000000-12-3".
     */
    public static String getLabel(QueryId queryId) {
        return queryId.getTmid() + "-" + queryId.getSsid() + "-" + queryId.getCcnt();
    }

    /**
     * "ssid-lxid": the session and its local transaction id.
     */
    public static String getLabel(TransactionStatus transactionStatus) {
        return transactionStatus.getSsid() + "-" + transactionStatus.getVxid().getLxid();
    }

    /**
     * The ccnt of copy i (1..copyFactor) of a message. Copies are negative, so no real query of the
     * session has it, and the copies of two ccnts differ: ccnt 2 with a copy factor of 3 gives -7,
     * -8 and -9.
     */
    public static int getCopyCcnt(int ccnt, int copyFactor, int i) {
        return -(ccnt * copyFactor + i);
    }
}
