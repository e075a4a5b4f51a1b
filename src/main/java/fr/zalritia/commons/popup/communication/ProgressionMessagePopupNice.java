/*
 * Extends the message popup with a progress bar and an optional delayed way to close it.
 * addAdditionalContent builds the bar when the popup content is created, and setProgress moves it
 * using (current, max) pairs while recording the current value. canForceCloseAfter stores a delay
 * in seconds. A main-thread handler then runs forceCloseRunnable, which reveals the close cross
 * only if the recorded progress is still 0.
 */
package fr.zalritia.commons.popup.communication;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import fr.zalritia.commons.R;
import fr.zalritia.core.logger.Log_Dev;

/**
 * Popup de message avec barre de progression.
 */
public class ProgressionMessagePopupNice extends MessagePopupNice {

    private ProgressBar progressBar;
    /**
     * Seconds before the close cross may appear; null means no timer is scheduled when the content
     * is built.
     */
    private Integer delayInS = null;
    private Integer progression = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable forceCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // Any non-zero progress reported before the delay elapses leaves the cross as it was.
            if (progression == 0 && cross != null) {
                Log_Dev.general.w(this.getClass(), "unLock", "Popup de synchro bloqu\u00e9e, activation du forcage de fermeture de la popup.");
                cross.setVisibility(View.VISIBLE);
            }
        }
    };

    public ProgressionMessagePopupNice(Spanned msg, String title) {
        super(msg, title);
    }

    public ProgressionMessagePopupNice(String msg, String title) {
        super(msg, title);
    }

    public ProgressionMessagePopupNice(String msg, String title, String validateText) {
        super(msg, title, validateText);
    }


    @Override
    protected void addAdditionalContent(Context context) {
        View linearLayout = LayoutInflater.from(context).inflate(R.layout.progress_bar, null, false);
        progressBar = linearLayout.findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        additionalContent.removeAllViews();
        additionalContent.addView(linearLayout);

        // Covers canForceCloseAfter being called before the popup was shown. Removing first keeps
        // a single pending runnable, and a delay of 5 posts it after 5000 ms.
        if (delayInS != null) {
            handler.removeCallbacks(forceCloseRunnable);
            handler.postDelayed(forceCloseRunnable, delayInS * 1000);
        }
    }

    public void setProgress(Pair<Integer, Integer> progression) {
        // first is the current value and second the maximum. The animated setProgress overload
        // exists only from API 24 (N).
        this.progression = progression.first;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progression.first, true);
        } else {
            progressBar.setProgress(progression.first);
        }
        progressBar.setMax(progression.second);
    }

    /**
     * Applique une logique de forcage, qui ne sera faite que si aucune reponse n'a ete recu.
     * dans le cas ou la methode recoit null par la suite, la fermeture de la popup reste libre.
     *
     * @param delaiBeforeForce la duree avant que la fermeture ne soit possible.
     */
    public void canForceCloseAfter(Integer delaiBeforeForce) {
        this.delayInS = delaiBeforeForce;
        // When the popup is not yet showing, only the delay is stored and addAdditionalContent
        // schedules it later.
        if (this.isShowing() && this.delayInS != null) {
            handler.removeCallbacks(forceCloseRunnable);
            handler.postDelayed(forceCloseRunnable, delaiBeforeForce * 1000);
        }
    }
}
