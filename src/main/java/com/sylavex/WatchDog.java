/*
 * Runs an endless loop over one AllPosClient, polling the shared MessageProxy.lastActivity
 * timestamp about once a second. When a nonzero timestamp is past ByteUtils.isElapsed with 95000,
 * it resets the timestamp to 0 and, if a response is pending, sends it and clears the result,
 * first appending extended result 111 to a TransactionResponse during completion. Otherwise it
 * only logs changes of the timestamp and of the pending response's class.
 */
package com.sylavex;

import com.sylavex.allpos.controller.AllPosClient;
import com.sylavex.common.client.model.SylavexResponse;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.util.ArrayList;
import java.util.List;

public final class WatchDog implements Runnable {
    private AllPosClient client;

    public WatchDog(AllPosClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Snapshots kept across iterations so that only changes are logged, not every poll.
        Object previousResponse = null;
        long previousTop = 0;

        while (true) {
            try {
                long top = MessageProxy.lastActivity;

                // A zero timestamp means nothing to watch, so the timeout branch is skipped;
                // resetting it to 0 stops the timeout from firing again until new activity sets
                // it.
                if ((top != 0) && ByteUtils.isElapsed(top, 95000)) {
                    MessageProxy.lastActivity = 0;

                    if (AllPosClient.getPendingResponse(client) != null) {
                        if ((AllPosClient.getPendingResponse(client) instanceof TransactionResponse) && MessageProxy.isCompletion()) {
                            SylavexLogger.sylavexLogger.severe("WatchDog() Inactivity timeout occurred during completion");
                            List<Integer> extendedResultList = ((SylavexResponse) AllPosClient.getPendingResponse(client)).getExtendedResultList();

                            // A response with no list gets a fresh one so the code can still be
                            // appended.
                            if (extendedResultList == null) {
                                extendedResultList = new ArrayList<Integer>();
                            }

                            extendedResultList.add(Integer.valueOf(111));

                            ((TransactionResponse) AllPosClient.getPendingResponse(client)).setExtendedResultList(extendedResultList);
                        } else {
                            SylavexLogger.sylavexLogger.severe("WatchDog() Inactivity timeout occurred");
                        }

                        AllPosClient.sendResponseTo(client, AllPosClient.getPendingResponse(client));
                        AllPosClient.clearResult(client, null);
                    }
                } else {
                    if (top != previousTop) {
                        SylavexLogger.sylavexLogger.info("WatchDog() top changed from " + previousTop + " to " + top);
                        previousTop = top;
                    }

                    if (previousResponse != AllPosClient.getPendingResponse(client)) {
                        SylavexLogger.sylavexLogger.info("WatchDog() response changed from " + ((previousResponse == null) ? "null" : previousResponse.getClass().getSimpleName()) + " to " + ((AllPosClient.getPendingResponse(client) == null) ? "null" : AllPosClient.getPendingResponse(client).getClass().getSimpleName()));
                        previousResponse = AllPosClient.getPendingResponse(client);
                    }

                    // The pause happens only on this path; after a timeout the loop re-checks at
                    // once and then sees top as 0.
                    ByteUtils.pause(1000);
                }
            } catch (Exception e) {
                // Any exception is logged and the state reset as on timeout, and the loop
                // continues, so one failure does not end the thread.
                e.printStackTrace();
                SylavexLogger.sylavexLogger.severe("WatchDog() " + e);
                MessageProxy.lastActivity = 0;
                AllPosClient.clearResult(client, null);
            }
        }
    }
}
