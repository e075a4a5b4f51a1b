/*
 * Holds the current LMB server version and compares it with minimum versions, both per feature key
 * and for fixed thresholds such as 7 and 7.6. setVersion stores the version in the LMB_VERSION
 * variable, and the checks read it back from there. Versions are wrapped in Version, which
 * compares dotted integer strings part by part. getLMBVersion fetches the version from the server
 * asynchronously and reports it through a listener.
 */
package fr.zalritia.core.config.manager;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.config.ApiVersionTask;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBVersionning {

    public static final String EMAIL_FICHE_ARTICLE = "email_fiche_article";

    /**
     * Public and mutable: setLmbMinVersionAllowed replaces it at runtime, so readers see the
     * latest value set.
     */
    public static Version LMB_MIN_VERSION_ALLOWED = new Version("8.25.24");

    /**
     * Maps each feature key to its minimum LMB version. isLMBVersionSufficient treats a key
     * missing from this map as sufficient.
     */
    private static final Map<String, String> INDEX = new HashMap<>(0);

    public static void setLmbMinVersionAllowed(Version lmbMinVersionAllowed) {
        LMB_MIN_VERSION_ALLOWED = lmbMinVersionAllowed;
    }

    static {
        INDEX.put(EMAIL_FICHE_ARTICLE, "6.142");
    }

    public static void setVersion(String version) {
        Log_Dev.general.i(Version.class, "setVersion", "La version est " + version);
        RoverCashVariableInstance.LMB_VERSION.set(version);
    }

	public static boolean isLMBVersionSufficient(RoverCashProfile profile, String key){
		if(!profile.isLMBProfile()){
			return true;
		}
		// The profile is made current in MappingManager before LMB_VERSION is read, so the version
		// read belongs to that profile.
		MappingManager.getInstance().setProfile(profile);
		String currentVersion = RoverCashVariableInstance.LMB_VERSION.get();
		String minVersion = INDEX.get(key);
        // A missing stored version or an unknown key means no restriction.
        if (StringUtils.isBlank(currentVersion) || StringUtils.isBlank(minVersion)) {
            return true;
        }
		try {
			Version curVersion = new Version(currentVersion);
			Version lessVersion = new Version(minVersion);
			// Passes when the current version is at least the minimum. For example, "6.142"
			// against "6.142" gives true, and "6.99" gives false because 99 < 142.
			return curVersion.isMoreThan(lessVersion, false);
		} catch (IllegalArgumentException e) {
		}
		// A version part too large for an int makes parseInt throw NumberFormatException, which is
		// an IllegalArgumentException, so the check then passes.
		return true;
	}

	/**
	 * Détermine si le nouveau système de déclinaison de LMB doit être activée en se basant sur la version de LMB
 	 */
	public static boolean isNewDeclinaisonManagementActive(){
		return LMBVersionIsUpperThan(new Version("7.6"));
	}

	/**
	 * Détermine si la version de LMB est au moins la V7
 	 */
	public static boolean isLMBV7() {
		return LMBVersionIsUpperThan(new Version("7"));
	}

	public static boolean LMBVersionIsUpperThan(Version version) {
		String currentVersion = RoverCashVariableInstance.LMB_VERSION.get();
		// The constructor turns a missing or malformed stored version into "1.0", so these checks
		// then return false for thresholds above 1.
		Version curVersion = new Version(currentVersion);
		return curVersion.compareTo(version) >= 0;
	}

	public interface LMBVersionReceiveListener {
		void onFail();
		void onLicenceReceived(Version version);
	}

	/**
	 * Returns at once. The task calls the listener later, and both failure variants map to onFail.
	 */
	public static void getLMBVersion(final LMBVersionReceiveListener listener) {
		ApiVersionTask task = new ApiVersionTask(new ApiVersionTask.OnApiVersionExecutedListener() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onFailed() {
				listener.onFail();
			}

			@Override
			public void onFailed(String message) {
				listener.onFail();
			}

			@Override
			public void onVersionReceived(Version version) {
				listener.onLicenceReceived(version);
			}
		});
		task.execute();
	}

	/**
 	 * Custom class to compare LMB revisions
 	 */
	public static class Version implements Comparable<Version> {

		public static final Version VERSION_1 = new Version("1.0");
		public static final Version VERSION_1_1 = new Version("1.1");
		public static final Version VERSION_2 = new Version("2.0");
		public static final Version VERSION_3 = new Version("3.0");
		public static final Version VERSION_4 = new Version("4.0");
		public static final Version VERSION_5 = new Version("5.0");

		private String version;

		public final String get() {
			return this.version;
		}
		/**
		 * Any input that is not digits separated by single dots, such as "8.2a" or "8.", is logged
		 * and replaced by "1.0", so every instance holds a parsable string.
		 */
		public Version(String version){

			if(version == null) {
				Log_Dev.general.e(Version.class, "version","La version est nulle");
				version = "1.0";
			}
			if(!version.matches("[0-9]+(\\.[0-9]+)*")) {
				Log_Dev.general.e(Version.class, "version","La version est mal formée : " + version);
				version = "1.0";
			}
			this.version = version;
		}
		@Override
		public int compareTo(Version that){
			if(that == null)
				return 1;

			// Missing trailing parts count as 0. "7" against "7.6" compares 7=7, then 0<6, giving
			// -1, while "7" against "7.0" gives 0.
			String[] thisSplit = this.get().split("\\.");
			String[] thatSplit = that.get().split("\\.");

			int length = Math.max(thisSplit.length, thatSplit.length);
			for(int i = 0; i < length; i++) {
				int thisVal = i < thisSplit.length ? Integer.parseInt(thisSplit[i]) : 0;
				int thatVal = i < thatSplit.length ? Integer.parseInt(thatSplit[i]) : 0;
				if(thisVal < thatVal)
					return -1;
				if(thisVal > thatVal)
					return 1;
			}
			return 0;
		}
		public boolean isMoreThan(Version that, boolean canBeEqual){
			return (canBeEqual) ? (this.compareTo(that) > 0) : (this.compareTo(that) >= 0);
		}

		public boolean isLessThan(Version that, boolean canBeEqual){
			return (canBeEqual) ? (this.compareTo(that) < 0) : (this.compareTo(that) <= 0);
		}

		@Override
		public boolean equals(Object o){
			if (this == o) return true;
			if (o == null) return false;
			if (getClass() != o.getClass()) return false;
			return compareTo((Version)o) == 0;
		}

		@Override
		public String toString() {
			return version;
		}
	}
}
