/*
 * Portrait login screen: it gives LoginActivity the phone layout, its container and a
 * PhoneLoginComponent. In onBindView it wires an info button that expands or collapses a panel of
 * terminal, caisse and centre profit details. In debug builds it also logs the screen width, API
 * level and density.
 */
package fr.zalritia.commons.activities.login;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.GetterUtil;

public class LoginPortraitActivity extends LoginActivity {


    @Override
    protected void onBindView(boolean isAdminMode) {
        // The panel is looked up and filled only on the first click, and the infos field keeps it
        // afterwards. Every click, the first included, toggles it with exOrCol.
        findViewById(R.id.img_btn_infos).setOnClickListener(new PerformedClickListener(200, Log_User.Element.LOGIN_INFO) {
            View infos = null;
            @Override
            public void performClick(View view) {
                if(infos == null) {
                    infos = findViewById(R.id.login_infos);
                    // Clicking the panel itself also toggles it, so it can be closed from inside.
                    infos.setOnClickListener(new PerformedClickListener(200, Log_User.Element.LOGIN_INFO_CAISSE) {
                        @Override
                        public void performClick(View view) {
                            AnimationUtils.exOrCol(infos);
                        }
                    });

                    LMBPhoneActivity.initInfosAppli(getApplicationContext(), (TextView) findViewById(R.id.txt_num_version_terminal),
                            (TextView) findViewById(R.id.txt_lib_ref_caisse), (TextView) findViewById(R.id.txt_lib_ref_centre_profit));
                }
                AnimationUtils.exOrCol(infos);
            }
        });

        if(DebugHolder.isDebug()){
            String apiVersion = GetterUtil.getString(Build.VERSION.SDK_INT);
            String densityDpi = GetterUtil.getString(getResources().getDisplayMetrics().densityDpi);
            String sw = GetterUtil.getString(getResources().getConfiguration().smallestScreenWidthDp);

            // Logs the same metrics the landscape footer shows, for example " - sw360dp - API 29 -
            // 420dpi".
            Log.i("Dimensions", " - sw"+sw+"dp - API "+apiVersion+" - "+densityDpi+"dpi");
        }
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.p_login_activity;
    }

    @Override
    protected LinearLayout getLoginContainer() {
        return (LinearLayout) findViewById(R.id.p_login_activity_container);
    }

    @Override
    protected LoginComponent getLoginComponent(boolean isAdminMode) {
        return new PhoneLoginComponent(this, null, isAdminMode);
    }
}
