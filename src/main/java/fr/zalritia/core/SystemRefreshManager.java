/*
 * Debounces refresh requests for articles, categories and the current document. Each notify sets a
 * static flag in UPDATES and restarts a 20-second Timer. The flagged work runs on the timer thread
 * only when no new notify arrives within that window. After the run the singleton is replaced,
 * which resets the flags. Category work recomputes the categories and posts an article update once
 * that finishes.
 */
package fr.zalritia.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.utils.CategArticleUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SystemRefreshManager {

    private static SystemRefreshManager INSTANCE;

    private boolean isEnable;
    private Timer timer;

    /**
     * Resets the shared static flags; CATEGS_REFRESH_ORDER defaults to true.
     */
    private SystemRefreshManager(){
        isEnable = true;
        UPDATES.ARTICLE = false;
        UPDATES.CATEGS = false;
        UPDATES.CATEGS_REFRESH_ORDER = true;
        UPDATES.DOC_ENCOURS = false;
        timer = new Timer();
    }

    public static SystemRefreshManager getInstance(){
        if(INSTANCE == null){
            INSTANCE = new SystemRefreshManager();
        }
        return INSTANCE;
    }

    public void enable(boolean on){
        isEnable = on;
    }

    public void notifyCategs(){
        notifyCategs(true);
    }

    public void notifyCategs(boolean refreshOrder){
        UPDATES.CATEGS = true;
        UPDATES.CATEGS_REFRESH_ORDER = refreshOrder;
        queue();
    }

    public void notifyArticles(){
        UPDATES.ARTICLE = true;
        queue();
    }

    public void notifyDocEncours(){
        UPDATES.DOC_ENCOURS = true;
        queue();
    }

    private void queue(){
        // When disabled, flags are still set by the notify methods but nothing is scheduled.
        if(!isEnable){
            return;
        }
        // Cancelling the previous timer drops its pending run, so a burst of notifies produces one
        // run 20 s after the last one.
        timer.purge();
        timer.cancel();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs once, so its timer thread is stopped before the work starts.
                timer.cancel();
                executeUpdates();
            }
        },20*1000);


    }

    private void executeUpdates(){
        if(UPDATES.ARTICLE){
            executeArticleUpdates();
        }

        if(UPDATES.CATEGS){
            executeCategUpdates();
        }

        if(UPDATES.DOC_ENCOURS){
            executeDocEncoursUpdate();
        }
        // A fresh instance clears the flags, gets a new timer and is enabled again.
        INSTANCE = new SystemRefreshManager();
    }

    public void executeArticleUpdates(){
        // The message targets a main-looper handler, with arg1 and arg2 set to -1 and obj set to
        // true.
        Message msgUpdateCategs = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.UPDATE_ARTICLE, -1, -1, true);
        RoverCashMessageService.getInstance().post(msgUpdateCategs);
    }

    public void executeDocEncoursUpdate(){
        final Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.REFRESH_PANIER, -1, -1, true);
        RoverCashMessageService.getInstance().post(msg);
    }

    public void executeCategUpdates(){
        // The article update is posted from onEnded, after the recompute; when ARTICLE was also
        // flagged, articles are posted both before and after the recompute.
        CategArticleUtils.recalculerTout(new CategArticleUtils.taskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnded() {
                executeArticleUpdates();
            }
        }, UPDATES.CATEGS_REFRESH_ORDER);
    }



    /**
     * The flags are static, so they outlive any one instance until a constructor resets them.
     */
    static class UPDATES{
        static boolean ARTICLE;
        static boolean CATEGS;
        static boolean CATEGS_REFRESH_ORDER;
        static boolean DOC_ENCOURS;
    }

    public interface RefreshListener{
        void onUpdatesReceived();
        void onUpdatesExecuted();
    }
}
