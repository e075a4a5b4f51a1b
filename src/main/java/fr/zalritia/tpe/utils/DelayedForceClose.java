package fr.zalritia.tpe.utils;

import android.os.Handler;

/**
 * Only the most recently started timer can fire: each instance gets a fresh id, and a callback
 * runs only if the current instance still carries that id.
 */
public class DelayedForceClose {

    private static DelayedForceClose instance ;
    private static long ID = 1;

    private long id;

    private DelayedForceClose(Handler handler, final Runnable onForceClose){
        // Ids start at 1 and rise by one per start, so an older pending timer never matches a
        // newer instance.
        id = ID++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //si plusieurs instances sont créé au cours du temps alors
                //une instance présente et différente de celle actuellement chenchée (via son id)
                //alors on aurait déjà du force une fermeture et donc un nettoyage des ressources.
                //Donc si la fermeture est encore demandée alors qu'il n'y a pas d'instance non
                //resetée on force le clôture.
                if(instance != null && instance.id == id && onForceClose != null){
                    onForceClose.run();
                }
            }
        }, Utils.isDebug() ? 10*1000 : 20*1000);
    }

    //Lance le timer de fermeture forcée.
    public static void start(Handler handler, Runnable onForceClose){
        if(onForceClose != null){
            // A null callback leaves any earlier instance in place, so its timer can still fire.
            instance = new DelayedForceClose(handler, onForceClose);
        }
    }

    //Pour annuler ce timer.
    public static void cancel(){
        if(instance != null){
            // Clearing the instance cancels the pending callback: its id check fails when it runs.
            instance = null;
        }
    }

}
