/*
 * Loads a batch of unprocessed received messages, dispatches them as events and reports how many
 * were handled to the daemon callback. The method work is synchronized, so two runs on the same
 * instance never overlap. When at least one message was handled and the given profile is the
 * active one, the last synchronisation time is refreshed; an empty batch leaves that time
 * untouched.
 */
package fr.zalritia.core.connecteurs.esb2.handle;

import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.connecteurs.esb2.LMBDaemon;
import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.event.EventDispacher;
import fr.zalritia.core.connecteurs.esb2.process.LMBLoadNewMessagesProcess;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.List;

/**
 * Permet de traiter tout les messages qui sont dans la file (esb_reception_queue)
 */

public class LMBHandleMessagesDaemon extends LMBDaemon {

    private final String NAME = getClass().getSimpleName();

    @Override
    protected synchronized void work(RoverCashProfile profile, WorkCallback workCallback) {

        // The batch size is bounded by LMBSmartHandleLimit inside the loader, so one run never
        // handles the whole queue at once.
        List<LMBMessage> list = new LMBLoadNewMessagesProcess().process();

        if (list.isEmpty()) {
            // This passes zero to manageSyncState, so the synchronisation time is left unchanged.
            noMessagesSynced(profile);
            workCallback.worked(0);
        } else {

            // The returned value counts the failed messages. Failures are only logged: with 10
            // loaded and 2 failing, the log shows 2 and the callback still receives 10.
            int errorsPostEvent = EventDispacher.getInstance().dispachEvents(list);

            if (errorsPostEvent != 0) {
                Log_Dev.edi.w(LMBHandleMessagesDaemon.class, "work", "Erreur lors du traitement de " + errorsPostEvent + " messages");
            }
            manageSyncState(profile, list.size());
            workCallback.worked(list.size());
        }

    }

    private void noMessagesSynced(RoverCashProfile profile) {
        manageSyncState(profile, 0);
    }

    private void manageSyncState(RoverCashProfile profile, int nbMessages) {

        RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();
        // All three conditions are needed: a profile must be active, it must match the profile
        // this run was for, and at least one message must have been handled.
        if (activeProfile != null && activeProfile.isSameAs(profile) && nbMessages != 0) {
            LMBSynchronisator.getInstance().updateLastTimeSynchro();
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected ConfigAPK.DaemonConfig.DaemonKey getKey() {
        return ConfigAPK.DaemonConfig.DaemonKey.handleMessages;
    }
}
