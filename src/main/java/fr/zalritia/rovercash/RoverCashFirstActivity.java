/*
 * Launch screen: on a first launch with the new onboarding enabled, it plays four onboarding
 * slides and only then builds its view and runs the normal startup; otherwise it starts directly.
 * start() exits early when the launching intent carries a notification action that
 * UserNotification handles. Startup tasks install an RCDocHolder, add no app-specific tasks and do
 * not require a logged-in seller.
 */
package fr.zalritia.rovercash;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.InitTasksManager;
import fr.zalritia.commons.activities.RCFirstActivity;
import fr.zalritia.commons.activities.launch.VideoLancement;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;

import java.util.ArrayList;
import java.util.List;

public class RoverCashFirstActivity extends RCFirstActivity {


    @Override
    protected void onCreated() {
        // Both conditions must hold for the slides to play; onEndVideo resumes the normal startup
        // when they end.
        if (RCLaunchActivity.TEST_NEW_ONBOARDING && VideoLancement.isFirstLaunch()) {
            new VideoLancement().start(this, getSlideList(), new Runnable() {
                @Override
                public void run() {
                    onEndVideo();
                }
            });
        } else {
            super.onCreated();
        }
    }

    private List<VideoLancement.Slide> getSlideList() {
        List<VideoLancement.Slide> slides = new ArrayList<>();
        // The slide layout is chosen by AndroidUtils.isTablet (the device), whereas getContentView
        // uses CommonsCore.isTabMode.
        int layout = AndroidUtils.isTablet(this) ? R.layout.onboarding_slide_rc : R.layout.p_onboarding_slide_rc;
        slides.add(new VideoLancement.Slide(layout, R.drawable.onboarding_image_1, R.string.onboarding_title_slide_1, R.string.onboarding_text_slide_1));
        slides.add(new VideoLancement.Slide(layout, R.drawable.onboarding_image_2, R.string.onboarding_title_slide_2, R.string.onboarding_text_slide_2));
        slides.add(new VideoLancement.Slide(layout, R.drawable.onboarding_image_3, R.string.onboarding_title_slide_3, R.string.onboarding_text_slide_3));
        slides.add(new VideoLancement.Slide(layout, R.drawable.onboarding_image_4, R.string.onboarding_title_slide_4, R.string.onboarding_text_slide_4));
        return slides;
    }

    protected void onEndVideo() {
        // initView runs before the base startup, since this path reaches it only after the slides.
        initView();
        super.onCreated();
    }

    @Override
    protected View getContentView() {
        ViewGroup v;
        if(CommonsCore.isTabMode()) {
            v = (ViewGroup) getLayoutInflater().inflate(R.layout.first_screen, null, false);
        } else {
            v = (ViewGroup) getLayoutInflater().inflate(R.layout.p_first_screen, null, false);
        }
        // Fills the inherited loading text and progress bar fields from the inflated layout, so
        // both layouts must contain these ids.
        textLoading = (TextView) v.findViewById(R.id.first_activity_edit_text);
        progressBar = (ProgressBar) v.findViewById(R.id.first_activity_progress_bar);
        return v;
    }

    @Override
    protected boolean executeOnBackPressed() {
        return true;
    }


    @Override
    protected void start() {
        Bundle extras = this.getIntent().getExtras();
        // A handled notification action replaces the startup: the activity finishes without
        // calling super.start().
        if (UserNotification.manageNotificationAction(this, extras)) {
            finish();
        } else {
            super.start();
        }
    }

    @Override
    protected InitTasksManager.InitTask getinitDocHolder() {
        return new InitDocHolderTask(getString(R.string.init_doc));
    }

    @Override
    protected boolean vendeurHasToBeLogged() {
        return false;
    }

    @Override
    protected ArrayList<InitTasksManager.InitTask> getUniqueAppTasks() {
        // No app-specific startup tasks; the empty list has zero initial capacity.
        return new ArrayList<>(0);
    }

    public class InitDocHolderTask extends InitTasksManager.InitTask {

        public InitDocHolderTask(String libelle) {
            super(libelle);
        }

        @Override
        protected void doExecute() {
            // Installs the document holder synchronously and signals completion at once with
            // end().
            DocHolder.setCurrentHolder(new RCDocHolder());
            end();
        }
    }

}
