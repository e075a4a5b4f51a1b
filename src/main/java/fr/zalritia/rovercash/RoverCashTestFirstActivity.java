/*
 * Skips the onboarding check and permission request, going straight to view setup and startup.
 */
package fr.zalritia.rovercash;

public class RoverCashTestFirstActivity extends RoverCashFirstActivity {


    @Override
    protected void onCreated() {
        onEndVideo();
    }

    @Override
    protected boolean needDemandePermissions() {
        return false;
    }

}
