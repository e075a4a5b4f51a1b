/*
 * Keeps the list of saved profiles as a JSON array through CommonsCore, rebuilding
 * RoverCashProfile objects on each read and writing the full list back on each change. Add, update
 * and remove each read the whole list, match entries with isSameAs and save the result, so every
 * call costs a full load and a full save. The logo accessors return a stored logo only when no
 * download had to be started. handleLiteProfileConfiguration reuses or creates an anonymous lite
 * profile and, for a new one, seeds its database with an admin seller and a default cash drawer.
 */
package fr.zalritia.core.config.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.images.LMBImageConfigDownloader;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.licencesFonctionnalites.UtilsLicencesFonctionnalites;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class RoverCashProfiles {

	/**
	 * Permet de retirer un profil de la liste des profils enregistrés.
	 */
	public static void removeProfile(RoverCashProfile profile){
		// Demo profiles are included so that they stay in the saved list.
		List<RoverCashProfile> profiles = getAllProfiles(true);
		int idRM = -1;
		for(RoverCashProfile loadedProfile : profiles){
			if(loadedProfile.isSameAs(profile)){
				// If several entries match, the last match's index is kept, so only one entry is
				// removed per call.
				idRM = profiles.indexOf(loadedProfile);
			}
		}

		// Nothing is saved when no profile matches.
		if(idRM != -1){
			profiles.remove(idRM);
			saveProfiles(profiles);
		}
	}

	/**
	 * Enleve le profil et redemarre l'application
	 * */
	public static void removeProfileAndRestart(RoverCashProfile profile, Context context){
		// The connector is stopped and the profile's database cleared before the profile is
		// unselected and removed from the list; only then does the app restart.
		ConnecteurManager.getInstance().stop();
		LMBDatabase.getInstance().clear(context, profile);
		ProfileHolder.getInstance().unselectActiveProfile();
		removeProfile(profile);
		CommonsCore.restartApp(context);
	}

	/**
	 * Enleve le profil et redemarre l'application
	 * */
	public static void removeProfileAndRestart(String idProfile, Context context){
        // An unknown id yields null from getProfileById, and that null is passed on as is.
        removeProfileAndRestart(RoverCashProfiles.getProfileById(idProfile), context);
	}

	public static void addProfile(RoverCashProfile profile){
		List<RoverCashProfile> profiles = getAllProfiles(true);
		boolean have = false;
		for(RoverCashProfile p : profiles){
			if(p.isSameAs(profile)){
				have = true;
			}
		}
		if(!have) {
			// A new profile goes to the front of the list, which is the entry
			// handleLiteProfileConfiguration inspects. An existing match is left unchanged rather
			// than updated.
			profiles.add(0, profile);
			saveProfiles(profiles);
		}
	}

	public static void updateProfile(RoverCashProfile profile){
		List<RoverCashProfile> profiles = getAllProfiles(true);
		List<RoverCashProfile> newProfiles = new ArrayList<>();
		for(RoverCashProfile p : profiles){
			// Every matching entry is replaced by the given instance, keeping its position; with
			// no match, the list is saved unchanged.
			if(p.isSameAs(profile)){
				newProfiles.add(profile);
			}
			else{
				newProfiles.add(p);
			}
		}
		saveProfiles(newProfiles);
	}

	public static void saveProfiles(List<RoverCashProfile> profiles) {
		// The whole list is serialized and saved in one call, replacing what was stored.
		JSONArray jsArray = new JSONArrayParcelable();
		for(RoverCashProfile profile : profiles){
			jsArray.put(profile.toJSONObject());
		}
		CommonsCore.saveProfiles(jsArray);
	}

	public static RoverCashProfile getProfileById(String profile_id){
		for(RoverCashProfile profile : getAllProfiles(true)){
			// Profiles match on toUniqueId; a null id matches only a profile whose unique id is
			// also null.
			if(StringUtils.equals(profile_id, profile.toUniqueId())){
				return profile;
			}
		}
		return null;
	}

	public static List<RoverCashProfile> getAllDemoProfiles(){
		List<RoverCashProfile> res = new ArrayList<>();
		for(RoverCashProfile profile : getAllProfiles(true)){
			if(profile.isDemo()){
				res.add(profile);
			}
		}
		return res;
	}

	public static List<RoverCashProfile> getAllProfiles(boolean includeDemoProfiles) {
		JSONArray profilesLoader = CommonsCore.getProfiles();
		List<RoverCashProfile> profiles = new ArrayList<>(0);
		for(int i=0; i<profilesLoader.length(); i++) {
			try {
				RoverCashProfile profile = RoverCashProfile.fromJSONObject(profilesLoader.getJSONObject(i));
				// Null results are skipped, and unreadable entries are logged and skipped, so one
				// bad entry does not drop the rest.
				if (profile != null && (includeDemoProfiles || !profile.isDemo())) {
					profiles.add(profile);
				}
			} catch (JSONException e) {
				Log_Dev.general.e(RoverCashProfiles.class, "getAllProfiles", e.getMessage());
			}
		}
		return profiles;
	}

	public static Bitmap getCompanyLogo(){
		// The shop logo is tried first. If its path is an http URL, its download starts and the
		// company logo is not checked. Null is returned whenever a download starts, and the stored
		// value is loaded only when neither logo is remote.
		if (!launchLogoDownloader(RoverCashVariableInstance.MAGASIN_LOGO) && !launchLogoDownloader(RoverCashVariableInstance.COMPANY_LOGO)) {
			return BitmapUtils.loadAutoScaledBitmap(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_LOGO));
		}
		return null;
	}

	public static Bitmap getMagasinLogo(){
		if (!launchLogoDownloader(RoverCashVariableInstance.MAGASIN_LOGO) && !launchLogoDownloader(RoverCashVariableInstance.COMPANY_LOGO)) {
			// Loaded with 250 as the second argument, unlike in getCompanyLogo.
			return BitmapUtils.loadAutoScaledBitmap(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_LOGO), 250);
		}
		return null;
	}

	public static String getPartenaireLogoPath(){
		if(!launchLogoDownloader(RoverCashVariableInstance.PARTENAIRE_LOGO)){
			return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PARTENAIRE_LOGO);
		}
		return null;
	}

	private static boolean launchLogoDownloader(RoverCashVariable<String> logoVar){
		MappingManager mappingManager = MappingManager.getInstance();
		String logoPath = mappingManager.getVariableValue(logoVar);
		// Only paths that start with "http" are downloaded. The listener ignores the bitmap, so
		// the current call gets nothing back from the download.
		if (!StringUtils.isBlank(logoPath) && logoPath.startsWith("http")) {
			new LMBImageConfigDownloader(logoVar, new LMBImageConfigDownloader.ImageLoadedListener() {
				@Override
				public void onImageLoaded(Bitmap icon) {
				}
			}).execute();
			return true;
		}
		return false;
	}

    public static void handleLiteProfileConfiguration(final Context context, ProfileHolder.ProfileLoaderListener onLoadingOver, final Runnable onConfigured){
        List<RoverCashProfile> allProfiles = getAllProfiles(false);
        // Only the first non-demo profile is checked; if it is anonymous, it is reused and reset
        // with empty lite fields.
        if (allProfiles.size() > 0 && allProfiles.get(0).isAnonymous()) {//Si on a déjà un profil anonyme, on le reprend
            RoverCashProfile profile = allProfiles.get(0);
            profile.toLiteProfile("", "", "", "", "", "", "", "", "", "", "");
            ProfileHolder.getInstance().setProfileActive(context, profile, onLoadingOver);
        } else{//Sinon on le créé et la database avec
            RoverCashProfile newProfileLite = RoverCashProfile.createNewProfile(RoverCashProfile.ProfileTypes.LITE_PROFILE);
            // Everything below runs only once the new database is ready. The failure callbacks are
            // empty, so onConfigured does not run on failure.
            LMBDatabase.createNewEntreprise(context,newProfileLite , new LMBDatabase.DatabaseOpenOrCreateListener() {
                @Override
                public void onDatabaseReady(SQLiteDatabase newDB) {
                    ProfileHolder.getInstance().setProfileActive(context, newProfileLite, newDB);
                    ProfileHolder.getInstance().getActiveProfile().toLiteProfile("", "", "", "", "", "", "", "", "", "", "");
                    // The admin seller and the default drawer are new objects built from the data
                    // of the shared templates LMBVendeur.ADMIN and LMBTiroirCaisse.CAISSE_DEFAULT.
                    LMBVendeur vendeur = new LMBVendeur(LMBVendeur.ADMIN.initForAdmin().getAllDatas());
                    LMBTiroirCaisse caisse = new LMBTiroirCaisse(LMBTiroirCaisse.CAISSE_DEFAULT.getAllDatas());
                    vendeur.save();
                    caisse.save();

                    // The new profile starts in synchronised mode, and its features are set from
                    // the licence before onConfigured runs.
                    MappingManager.getInstance().setVariableValue(
                            RoverCashVariableInstance.APP_SYNC_MODE,
                            "app_sync_mode_synchronised");
                    UtilsLicencesFonctionnalites.setFoncionnalitesDependingOnLicence(false);
                    onConfigured.run();
                }

                @Override
                public void fatalFail() {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        }
    }
}
