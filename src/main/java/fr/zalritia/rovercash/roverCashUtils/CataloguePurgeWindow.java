package fr.zalritia.rovercash.roverCashUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBPurgeTask;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.rovercash.R;

/**
 * Screen shown while the catalogue is purged on the back office's order (internal message 8,
 * see CatalogueFactory.delete). The "delete" extra is the order's full_delete: 1 also clears the
 * categories and brands. Once the purge ends (it queues the catalogue rebuild), the app goes back
 * through its launch screen.
 */
public class CataloguePurgeWindow extends RCActivity {

    public static final String EXTRA_DELETE = "delete";

    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(this));
        message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(CommonsCore.getResourceString(this, R.string.catalog));
        layout.addView(message);
        setContentView(layout);

        boolean fullDelete = getIntent().getIntExtra(EXTRA_DELETE, 0) == 1;
        new LMBPurgeTask(ProfileHolder.getActive(), fullDelete, new LMBPurgeTask.OnCataloguePurgeTaskListener() {
            @Override
            public void onPurgeBegin() {
            }

            @Override
            public void onPurgeEnded() {
                Intent intent = new Intent(CataloguePurgeWindow.this, ActivityBridge.getInstance().getLaunchActivity());
                startActivity(CommonsCore.addFullClosingFlags(intent));
                finish();
            }
        }).execute();
    }

    @Override
    protected boolean executeOnBackPressed() {
        // The purge can't be left half done.
        return true;
    }
}
