/*
 * Shows sale screens on a secondary customer display. sendMessage first calls start, which creates
 * the presentation holder only when the client-display feature is on or the active profile is a
 * demo, and a display is found. If start fails, the static hasInstance stays false and sendMessage
 * just returns. When the calling activity's local class name differs from the static lastActivity,
 * the holder builds and shows a new presentation for that activity. sendMessage then shows the
 * end-of-sale or basket screen, or nothing when ConfigAPK.useAfficheur() is false, and for
 * RCFragmentActivity callers a stop listener dismisses the presentation once another activity has
 * taken over.
 */
package fr.zalritia.commons.afficheur;

import android.app.Activity;

import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.core.utils.activity.ActivityListener;

public class AfficheurSunmi extends Afficheur {

    /**
     * Shared by all instances: the local class name of the activity the presentation was last
     * bound to, also read by the stop listener to decide whether to dismiss.
     */
    private static String lastActivity = "";
    /**
     * Shared by all instances: null before the first start, false after a failed check, true once
     * a presentation holder has been created.
     */
    private static Boolean hasInstance;

    @Override
    public void start(Activity activity) {
        Log_Dev.afficheur_screen.d(AfficheurSunmi.class, "start", "START instance : " + hasInstance);
        // Only a successful start returns early; after a failed one the feature, profile and
        // display checks run again on every sendMessage.
        if (hasInstance != null && hasInstance) {
            return;
        }
        hasInstance = false;
        RoverCashProfile profile = ProfileHolder.getActive();

        // && binds tighter than ||, so this reads "feature enabled OR (profile present AND demo)",
        // and a demo profile bypasses the licence flag.
        if (Fonctionnalites.materiel.afficheurClient.get() || profile != null && profile.isDemo()) {
            if (getDisplay(activity) != null) {
                afficheurPresentation = new AfficheurPresentationSunmi();
                hasInstance = true;
            } else {
                Log_Dev.afficheur_screen.d(AfficheurSunmi.class, "init", "No display was found");
            }
        } else {
            Log_Dev.afficheur_screen.d(AfficheurSunmi.class, "init", "Afficheur client impossible dans cette licence ou désactivé dans le BO");
        }
    }

    @Override
    public void sendMessage(Activity activity, AfficheurScreen screen) {
        start(activity);
        // start never leaves hasInstance null, so unboxing it here cannot throw.
        if (!hasInstance) {
            return;
        }
        // Rebinding happens only when the local class name changes, so a new instance of the same
        // activity class keeps the presentation already shown.
        if (!lastActivity.equals(activity.getLocalClassName())) {
            lastActivity = activity.getLocalClassName();
            afficheurPresentation.setActivity(activity);
        }
        // Any exception while showing a screen is caught and dropped, so it never reaches the
        // caller.
        try {
            if (ConfigAPK.useAfficheur()) {
                // Screens other than FIN_VENTE and PANIER fall through the switch and leave the
                // display as it is.
                switch (screen) {
                    case FIN_VENTE:
                        afficheurPresentation.getPresentation().showFinVente();
                        break;
                    case PANIER:
                        afficheurPresentation.getPresentation().showPanier();
                        break;
                }
            } else {
                // With the display turned off in config, the presentation is still bound to the
                // activity and shows the empty screen.
                afficheurPresentation.getPresentation().showNothing();
            }

        } catch (Exception e) {

        }
    }

    private class AfficheurPresentationSunmi extends AfficheurPresentation {

        @Override
        public void setActivity(Activity activity) {
            try {
                // Each binding creates a new presentation on the display from getDisplay; making
                // it non-cancelable keeps back presses and outside touches from closing it.
                presentation = new MyPresentation(activity, getDisplay(activity), activity.getLocalClassName());
                presentation.setCancelable(false);
                presentation.setCanceledOnTouchOutside(false);
                presentation.show();
                Log_Dev.afficheur_screen.d(AfficheurSunmi.class, "setActivity", "show " + activity.getLocalClassName());
                if (activity instanceof RCFragmentActivity) {
                    // The presentation is captured in a local because the field is replaced on the
                    // next binding, and the listener must dismiss the one it was registered with.
                    MyPresentation finalPresentation = presentation;
                    ActivityListener activityListener = new ActivityListener();
                    activityListener.setOnStopListener(new ActivityListener.OnStopListener() {

                        @Override
                        public void onFragmentStop() {
                            // While this activity is still the last bound one, a stop is ignored
                            // and the listener stays registered, so it can act on a later stop
                            // after another activity has been bound.
                            if(lastActivity.equals(activity.getLocalClassName())){
                                return;
                            }
                            // Removed before dismissing so the listener acts at most once.
                            activityListener.removeOnStopListener(this);
                            if (presentation != null) {
                                try {
                                    finalPresentation.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log_Dev.afficheur_screen.e(AfficheurSunmi.class, "error on dismiss", e.getMessage());
                                }
                            }
                        }
                    });
                    ((RCFragmentActivity) activity).addActivityListener(activityListener);
                }
            } catch (Exception e) {
                // A failure while creating or showing is only logged; the memory logging below
                // still runs.
                e.printStackTrace();
                Log_Dev.afficheur_screen.e(AfficheurSunmi.class, "error on show", e.getMessage());
            }
            Utils.logRamUsed(activity, Log_Dev.afficheur_screen);
            Utils.logMemoryUsed(activity, Log_Dev.afficheur_screen);
        }

    }
}
