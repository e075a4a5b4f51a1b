/*
 * Connector manager that runs four daemons: pull, push, images and message handling. queue wraps
 * each event in an LMBEvent and passes it to MetaFront.queueSaveOperation. canStart blocks a
 * restart when the stored LMB version is set but fails the isMoreThan check against
 * LMBVersionning.LMB_MIN_VERSION_ALLOWED.
 */
package fr.zalritia.core.connecteurs.esb2;

import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.IConnecteurProcess;
import fr.zalritia.core.connecteurs.esb2.handle.LMBHandleMessagesDaemon;
import fr.zalritia.core.connecteurs.esb2.images.LMBImagesDaemon;
import fr.zalritia.core.connecteurs.esb2.pull.LMBGetMessagesDaemon;
import fr.zalritia.core.connecteurs.esb2.push.LMBPushMessagesDaemon;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LMBDaemonManager extends ConnecteurManager {

    public LMBDaemonManager() {
        Log_Dev.edi.i(LMBDaemonManager.class, "LMBDameonManager", "Utilisation du connecteur V2");
    }

    @Override
    protected List<IConnecteurProcess> getWorkingProcess() {
        // List order is the order in which restart and stop visit the daemons.
        List<IConnecteurProcess> list = new ArrayList<>();
        list.add(new LMBGetMessagesDaemon());
        list.add(new LMBPushMessagesDaemon());
        list.add(new LMBImagesDaemon());
        list.add(new LMBHandleMessagesDaemon());
        return list;
    }

    @Override
    public <T extends LMBEventMaker> void queue(T maker, LMBEvent.Type type) {
        LMBEvent event = new LMBEvent(type, maker);
        MetaFront.queueSaveOperation(event);
    }

    @Override
    protected boolean canStart() {
        String version = RoverCashVariableInstance.LMB_VERSION.get();
        // A blank or missing version allows starting; only a set version that fails the minimum
        // check blocks it.
        if(!StringUtils.isBlank(version)){
            LMBVersionning.Version lmbVersion = new LMBVersionning.Version(version);
            if(!lmbVersion.isMoreThan(LMBVersionning.LMB_MIN_VERSION_ALLOWED,false)){
                return false;
            }
        }

        return true;
    }

}
