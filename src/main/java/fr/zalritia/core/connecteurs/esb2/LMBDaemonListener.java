/*
 * Callbacks a daemon's listeners get about handled messages or an empty run.
 */
package fr.zalritia.core.connecteurs.esb2;

import java.util.List;

public interface LMBDaemonListener {

    void onMessagesHandled(LMBDaemon daemon, int nbHandled);

    void onMessagesHandled(LMBDaemon daemon, int nbHandled, List<LMBMessageResult> results);

    void onNothingToHandle(LMBDaemon daemon);
}
