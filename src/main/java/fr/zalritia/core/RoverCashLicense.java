package fr.zalritia.core;

import android.content.Context;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.Limitable;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe permettant de consulter les différentes licences de l'application tout en appliquant durant l'execution des régles liées aux droits tels que la possibiliée de créer une catégorie
 */
public class RoverCashLicense {

    private static RoverCashLicense SINGLETON;

    /**
     * @return l'instance du singleton
     */
    public static RoverCashLicense getInstance() {
        // Lazy and unsynchronised; the licence is read from the LICENCE variable only on first
        // access.
        if (SINGLETON == null) {
            SINGLETON = new RoverCashLicense();
        }
        return SINGLETON;
    }

    /**
     * @return la licence courante
     */
    public static Licences getCurrentLicence() {
        return getInstance().getLicense();
    }

    public static boolean isCurrentLicenceFree() {
        return getCurrentLicence().isFreeLicence();
    }

    private Licences currentLicence;

    /**
     * Constructeur privé initialisant la licence courante à partir de la valeur de base stoker par le logiciel en variable RoverCash.
     */
    private RoverCashLicense() {
        String licenceName = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LICENCE);
        initLicense(licenceName);
    }

    private void initLicense(String licenceName){
        // Blank names fall back to decouverte. A name that is not an exact enum constant is
        // matched loosely by assistError.
        if (StringUtils.isNotBlank(licenceName)) {
            try {
                currentLicence = Licences.valueOf(licenceName);
            } catch (Exception e) {
                assistError(licenceName);
            }
        } else {
            currentLicence = Licences.decouverte;
        }
    }

    /**
     * Assiste l'initialisation à partir d'un parsage sommai de la valeur du flavor
     */
    private void assistError(String licenceName) {
        // Substring match in this order, so a name containing both "Starter" and "Plus" resolves
        // to rc_starter. Only rc_ variants are ever chosen here.
        if(licenceName.contains("Starter")){
            currentLicence = Licences.rc_starter;
        }else if(licenceName.contains("Standard")) {
            currentLicence = Licences.rc_standard;
        }else if(licenceName.contains("Plus")){
            currentLicence = Licences.rc_plus;
        }else{
            currentLicence = Licences.decouverte;
        }
    }

    public void refreshLicense(String licenceName){
        initLicense(licenceName);
    }

	/**
	 * Donne la licence courante
	 * @return La licence actuelle (enum)
	 */
    public Licences getLicense() {
        return currentLicence;
    }

    /**
     * récupere le nom de la licence courante
     * @param context le contexte
     * @return la chaine de character représentant le nom de la licence courante
     */
	public String getLicenseName(Context context) {
        return CommonsCore.getResourceString(context, currentLicence.idLibLicense);
    }

    /**
	 * Renvoie le nom du flavor, c'est à dire le libellé de la licence
	 */
	public String getFlavorName(){
		return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LICENCE);
	}

    /**
     * @param licenceToTest la licence à tester
     * @return vrai si la licence courante à un niveau supérieur à la licence testé
     */
    public boolean isHigherThan(Licences licenceToTest) {
        return currentLicence.level > licenceToTest.level;
    }

    /**
     * @param licenceToTest la licence à tester
     * @return vrai si la licence courante à un niveau égal ou supérieur à la licence testé
     */
    public boolean isHigherThanOrEqual(Licences licenceToTest) {
        return currentLicence.level >= licenceToTest.level;
    }

    /**
     * @param licenceToTest la licence à tester
     * @return vrai si la licence courante à un niveau inférieur à la licence testé
     */
    public boolean isLowerThan(Licences licenceToTest) {
        return currentLicence.level < licenceToTest.level;
    }

    /**
     * Change la license courante
     * @param licence la nouvelle license
     */
    public void setCurrentLicense(Licences licence) {
        // The name is persisted first so a later refreshLicense or restart reads back the same
        // constant.
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.LICENCE, licence.name());
        currentLicence = licence;

    }

	/**
	 * Indique si la license est la license de base
	 */
	public boolean isBasic(){
		// Checks the stored variable, not currentLicence, so a blank variable counts as basic even
		// after setCurrentLicense has been called only in memory.
		return StringUtils.isBlank(getFlavorName());
	}

	/**
	 * Indique si la license courante est l'équivalent d'une version anonyme
	 * @return True si flavor vide ou licence découverte
	 */
	public boolean isRoverCashAnonymous(){
        return isBasic() || currentLicence == Licences.decouverte;
    }

	/**
	 * Indique si la licence est celle de découverte
	 * @return True si découverte
	 */
	public boolean isDecouverte() {
        // Same result as isRoverCashAnonymous, so a blank flavor also counts as découverte.
        return isRoverCashAnonymous();
    }

	/**
	 * test si la licence courante EST une licence RoverCashLite
	 * @return True si rover cash starter
	 */
	public boolean isRoverCashLite() {
        return currentLicence == Licences.rc_starter || currentLicence == Licences.ak_starter;
    }

	/**
	 * test si la licence courante EST une licence OEM
	 * @return True si OEM
	 */
	public boolean isOEM() {
        return currentLicence == Licences.oem;
    }

	/**
	 * test si la licence courante EST une licence RoverCashStd
	 * @return True si rover cash standard
	 */
	public boolean isRoverCashStd() {
        return currentLicence == Licences.rc_standard || currentLicence == Licences.ak_standard;
    }

	/**
	 * test si la licence courante EST une licence RoverCashPro
	 * @return True si rover cash pro
	 */
	public boolean isRoverCashPro() {
        return currentLicence == Licences.rc_plus || currentLicence == Licences.ak_plus;
    }


    /**
     * Indique si la licence est connectée au serveur LMB.
     *
     * @return {@code true} si la licence est connectée, {@code false} sinon.
     */
    public boolean isLicenseConnected() {
        return currentLicence.connected;
    }

    /**
     * Met à jour le compteur de jour de la dernière connection sur LMB
     */
    public static void manageDateConnection() {
        MappingManager roverCashVariableManager = MappingManager.getInstance();

        Date dateDuJourCalendarInstance = Calendar.getInstance().getTime();

        // A negative counter is reset to 0 and the day count is not recomputed on that pass.
        long compteurJourDepuisDerniereConnection = roverCashVariableManager.getVariableValue(RoverCashVariableInstance.DAY_COUNT_UNTIL_LAST_CONNECTION);
        if (compteurJourDepuisDerniereConnection < 0) {
            roverCashVariableManager.setVariableValue(RoverCashVariableInstance.DAY_COUNT_UNTIL_LAST_CONNECTION, 0L);
        } else {
            String derniereDateDeConnexion = roverCashVariableManager.getVariableValue(RoverCashVariableInstance.LAST_CONNECTION_DATE);
            Date dateDerniereConnection = LMBDateDisplay.StringToDate(derniereDateDeConnexion);

            // compareTo only returns -1, 0 or 1, so the stored value is 0 or 1, never an elapsed
            // day count.
            int nombreJourEcoulePerimetreVeille = Math.abs(dateDerniereConnection.compareTo(dateDuJourCalendarInstance));
            roverCashVariableManager.setVariableValue(RoverCashVariableInstance.DAY_COUNT_UNTIL_LAST_CONNECTION, (long) nombreJourEcoulePerimetreVeille);
        }
        // The current date is always stored, whichever branch ran.
        roverCashVariableManager.setVariableValue(RoverCashVariableInstance.LAST_CONNECTION_DATE, LMBDateFormatters.getFormatterForRequest().format(dateDuJourCalendarInstance));
    }

    /**
     * Entumération des différentes licence de l'application ainsi que leurs niveaux qui permettent de les comparer entre elles
     */
    public enum Licences {
        decouverte(R.string.config_version_decouverte, 1, false),

        rc_starter(R.string.config_version_starter, 2, true),
        ak_starter(R.string.config_version_starter, 2, true),

        oem(R.string.config_version_oem, 3, false),

        rc_standard(R.string.config_version_standard, 4, true),
        ak_standard(R.string.config_version_standard, 4, true),

        rc_plus(R.string.config_version_plus, 5, true),
        ak_plus(R.string.config_version_plus, 5, true);

        private int idLibLicense;
        private int level;
        private boolean connected;

        Licences(int idLibLicense, int level, boolean connected) {
            this.idLibLicense = idLibLicense;
            this.level = level;
            this.connected = connected;
        }

        public int getLevel() {
            return level;
        }

        /**
         * test si la licence est une licence de découverte
         * @return Vrai si il a la licence découverte
         */
        public boolean isFreeLicence() {
            return this == decouverte;
        }


        public String getLib(Context context) {
            return context.getString(idLibLicense);
        }
    }


    /**
     * Enumération des cas pour lesquels la gestion des droits peut être appliquée
     */
	public enum Cas {
		OPEN_CLOSE_CAISSE,
		CATEG_CLIENTS,
		BONS_DE_PREPARATION,
		ZONE_DE_PREPARATION,
		CREATION_NON_PAIEMENT,
		EXPORTS,
		CLOTURE,
		SET_NB_COUVERT
	}

    /**
     *
     * @param c cas à tester
     * @return vrai si la licence courante et le profil actif permettent d'effectuer une action associé au cas passé
     */
	public boolean hasToHandle(Cas c) {
		switch (c) {
			case OPEN_CLOSE_CAISSE:
			case CLOTURE:
				// Requires a level above starter, which includes oem, plus an LMB active profile.
				return isHigherThan(Licences.rc_starter) && ProfileHolder.isActiveProfileLMB();
			case ZONE_DE_PREPARATION:
			case CREATION_NON_PAIEMENT:
			case EXPORTS:
			case SET_NB_COUVERT:
				return isHigherThan(Licences.rc_starter);
		}
		throw new RuntimeException("Unknown permission");
	}

	/**
	 * test si une fonctionnalité peut accéder à un model dont l'accés est limité à un certain nombre de fois.
	 * @param model la model à créer
	 * @return Vrai si le model peut être créé
	 */
	public <T extends LMBMetaModel & Limitable> boolean userIsAllowedToCreate(T model){
        // Demo profiles bypass the model's own creation limit.
        return ProfileHolder.isActiveProfileDemo() || model.isAllowToCreate();
    }


}
