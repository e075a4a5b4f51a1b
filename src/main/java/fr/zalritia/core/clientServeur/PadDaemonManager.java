/*
 * Supplies the connector manager with the background processes to run on a pad device and routes
 * model events to client/server handling. The four ESB message and image daemons are listed only
 * when the active profile is LMB. PadCommunicationDaemon is always listed, last, as its shared
 * singleton instance.
 */
package fr.zalritia.core.clientServeur;

import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.IConnecteurProcess;
import fr.zalritia.core.connecteurs.esb2.handle.LMBHandleMessagesDaemon;
import fr.zalritia.core.connecteurs.esb2.images.LMBImagesDaemon;
import fr.zalritia.core.connecteurs.esb2.pull.LMBGetMessagesDaemon;
import fr.zalritia.core.connecteurs.esb2.push.LMBPushMessagesDaemon;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

public class PadDaemonManager extends ConnecteurManager {

    @Override
    protected List<IConnecteurProcess> getWorkingProcess() {
        List<IConnecteurProcess> ret = new ArrayList<>();

        if(ProfileHolder.isActiveProfileLMB()) {
            ret.add(new LMBGetMessagesDaemon());
            ret.add(new LMBPushMessagesDaemon());
            ret.add(new LMBImagesDaemon());
            ret.add(new LMBHandleMessagesDaemon());
        }

        ret.add(PadCommunicationDaemon.getInstance());

        return ret;
    }


    @Override
    protected <T extends LMBEventMaker> void queue(T eventMaker, LMBEvent.Type type){
        // Only CSEventMaker events are acted on. The event's command for this type is run at once,
        // and every other event maker is only logged.
        boolean ok = eventMaker instanceof CSEventMaker;
        if(ok){
            ((CSEventMaker)eventMaker).getCSE(type).execute();
        }
        // The log holds the type and the event maker on success, and a fixed "not handled" message
        // otherwise.
        Log_Dev.pad.i(getClass(), "queue", ok
                ? type.name()+" "+eventMaker.toString()
                : "Model pas pris en charge sur PAD: "
        );    }

}
