/*
 * Prepares an anonymous working profile when none exists, then signals the caller.
 * continueAnonymous calls onStart at once and runs the setup half a second later through a
 * Handler. That Handler posts to the Looper of the calling thread, so the call must come from a
 * thread that has one. When any profile is already present, profileReady is called without
 * creating anything.
 */
package fr.zalritia.commons.compteLicense;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

public class CompteUtils {

    public static void continueAnonymous(Context context, onProfileReady listener){
        listener.onStart();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                launchAnonymousProfile(context, listener);
            }
        }, 500);
    }


    private static void launchAnonymousProfile(Context context, onProfileReady listener){
        if(RoverCashProfiles.getAllProfiles(false).size() == 0) {
            final RoverCashProfile anonymousProfile = RoverCashProfile.createNewProfile(RoverCashProfile.ProfileTypes.ANONYMOUS_PROFILE);
            LMBDatabase.createNewEntreprise(context, anonymousProfile, new LMBDatabase.DatabaseOpenOrCreateListener() {

                @Override
                public void onDatabaseReady(SQLiteDatabase database) {
                    // The profile is activated with the freshly opened database first; its
                    // entreprise info, the seller and the cash drawer are saved after that.
                    ProfileHolder.getInstance().setProfileActive(context, anonymousProfile, database) ;
                    anonymousProfile.saveInfosEntreprise();
                    // The seller and cash drawer are built from the data of the built-in admin
                    // seller (after initForAdmin) and the default cash drawer, then saved, and the
                    // seller is made current.
                    LMBVendeur vendeur = new LMBVendeur(LMBVendeur.ADMIN.initForAdmin().getAllDatas());
                    LMBTiroirCaisse caisse = new LMBTiroirCaisse(LMBTiroirCaisse.CAISSE_DEFAULT.getAllDatas());

                    vendeur.save();
                    caisse.save();
                    VendeurHolder.getInstance().setCurrentVendeur(vendeur);

                    // Sets the sync mode, and only then tells the listener that the new profile is
                    // ready.
                    MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.APP_SYNC_MODE, "app_sync_mode_synchronised");
                    listener.profileReady();
                }

                @Override
                public void onFailed(int reason) {

                }

                @Override
                public void fatalFail() {

                }
            });
        } else {
            listener.profileReady();
        }
    }


    /**
     * onStart is called synchronously by continueAnonymous; profileReady comes later, from the
     * posted runnable or from the database callback.
     */
    public interface onProfileReady {
        void onStart();
        void profileReady();
    }
}
