/*
 * Background service whose only real work happens when the app's task is removed. If legislation
 * is active and a profile is loaded, it records an application-stop event, then stops itself.
 * Intents enqueued through enqueueWork reach onHandleWork, which ignores them.
 */
package fr.zalritia.core.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.profile.ProfileHolder;

public class RoverCashService extends JobIntentService {

    public final static int JOB_ID = 1;

    /**
     * Every piece of work shares the single JOB_ID, so it all goes to this one service's queue.
     */
    public static void enqueueWork(Context context, Intent work){
        enqueueWork(context, RoverCashService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Returns without calling super, and START_NOT_STICKY tells the system not to recreate the
        // service after killing it.
        return RoverCashService.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // With no active legislation or no profile there is nothing to record, so the service
        // stops at once.
        if(!Legislation.isActive() || ProfileHolder.getInstance().getActiveProfile() == null){
            stopSelf();
            return;
        }
        Legislation l = Legislation.getInstance();
        if (l != null) {
            l.enregistrerJet(NFEvenement.ARRET_APPLICATION);
        }

        stopSelf();
    }
}
