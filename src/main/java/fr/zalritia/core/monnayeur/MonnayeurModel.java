/*
 * Persistence model for one cash machine row of peripheriques_monnayeur, built on LMBMetaModel's
 * key/value storage through setData and getDataAs*. Static get() resolves the active machine once:
 * it looks up the favourite stored in RoverCashVariableInstance by uuid, falls back to the first
 * row with actif = 1, and builds the driver with instanciate(). The result is cached in MONNAYEUR,
 * and stop() unregisters that cached driver on a background thread. Enum-typed columns are parsed
 * leniently, and unknown values fall back to the sole enum constant. The class is Parcelable
 * through the Parcel constructor and CREATOR.
 */
package fr.zalritia.core.monnayeur;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.monnayeur.models.GloryMonnayeur;

import java.util.List;

public class  MonnayeurModel extends LMBMetaModel implements WithLmUuid {

    public static final String SQL_TABLE = "peripheriques_monnayeur";
    public static final String PRIMARY = "id_monnayeur";

    public static final String LIB_MONNAYEUR = "lib_monnayeur";
    public static final String ID_MAGASIN = "id_magasin";
    public static final String MARQUE_MONNAYEUR = "marque_monnayeur";
    public static final String MODELE_MONNAYEUR = "modele_monnayeur";
    public static final String TYPE_CONNEXION = "type_connexion";
    public static final String ADRESSE = "adresse";
    public static final String ID_DEVISE = "id_devise";
    public static final String DATE_LAST_MAJ = "date_last_maj";
    public static final String SOURCE_LAST_MAJ = "source_last_maj";
    public static final String ID_USER_LAST_MAJ = "id_user_last_maj";
    public static final String STATUT_APPAIRAGE = "statut_appairage";
    public static final String ARCHIVE = "archive";
    public static final String ACTIF = "actif";

    /**
     * Process-wide cache, filled only by get(). No method in this class resets it, so after stop()
     * later get() calls still return the same instance, even if the favourite or the active rows
     * change.
     */
    private static AbstractMonnayeur MONNAYEUR;

    //region Statique

    /**
     * Permet d'avoir le monnayeur actif.
     *
     * @return null si Aucun monnayeur actif.
     */
    public static GloryMonnayeur get() {
        // Lookup runs only while the cache is empty. If both queries find no row, get() returns
        // null and the next call queries again.
        if (MONNAYEUR == null) {
            String id_favoris = RoverCashVariableInstance.FAVORIS_MONNAYEUR.get();
            // Tentative n°1 sur le favoris
            MonnayeurModel model = UIFront.get(MonnayeurModel.class, "uuid_lm = '" + id_favoris + "'");
            // Tentative n°2 sur la base active
            if (model == null) {
                // "limit 1" is appended to the WHERE text, so at most the first active row is
                // returned when the favourite uuid matched nothing.
                model = UIFront.get(MonnayeurModel.class, ACTIF + " = 1 limit 1");//On prend le premier trouvé, au moins on est sur d'avoir fut chose
            }

            if (model != null) {
                // With GLORY as the only brand, instanciate() yields a GloryMonnayeur, which is
                // what makes the cast on return hold.
                MONNAYEUR = model.instanciate();
            }
        }
        return (GloryMonnayeur) MONNAYEUR;
    }

    public static void stop() {
        // Does nothing when no driver was ever built. Otherwise unregister runs on a new thread,
        // so the caller does not wait for the connector to stop, and the cache keeps its
        // reference.
        if (MONNAYEUR != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ((GloryMonnayeur) MONNAYEUR).unregister();
                }
            }).start();
        }
    }

    /**
     * @return la liste des monnayeurs en base actifs.
     */
    public static List<MonnayeurModel> getActiveMonnayeurs() {
        // Returns every active row, including ones that are not the favourite; get() uses at most
        // one of them.
        String query = "SELECT * FROM " + SQL_TABLE + " WHERE " + ACTIF + " = 1";
        return UIFront.getListOf(MonnayeurModel.class, query);
    }
    //endregion

    //region constructeurs

    public MonnayeurModel() {
    }

    @Override
    public String getEvtModelName() {
        // Event name is singular and differs from SQL_TABLE, so the two must not be interchanged.
        return "peripherique_monnayeur";
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        // Column list used for persistence: the uuid column first, then the constants above,
        // excluding PRIMARY.
        return new String[]{this.getUuidCol(), LIB_MONNAYEUR, ID_MAGASIN, MARQUE_MONNAYEUR, MODELE_MONNAYEUR,
                TYPE_CONNEXION, ADRESSE, ID_DEVISE, DATE_LAST_MAJ, SOURCE_LAST_MAJ, ID_USER_LAST_MAJ,
                STATUT_APPAIRAGE, ARCHIVE, ACTIF};
    }

    public enum MonnayeurBrand {
        GLORY
    }

    public enum ConnexionType {
        NETWORK
    }

    /**
     * The switch covers the single enum constant, so the trailing null is reached only if
     * MonnayeurBrand gains a constant with no case here.
     */
    public AbstractMonnayeur instanciate() {
        switch (getBrand()) {
            case GLORY:
                return new GloryMonnayeur(this);
        }
        return null;
    }
    //endregion

    //region Getters Setters

    public String getDeviceName() {
        return getDataAsString(LIB_MONNAYEUR);
    }

    public void setDeviceName(String deviceName) {
        this.setData(LIB_MONNAYEUR, deviceName);
    }

    public MonnayeurBrand getBrand() {
        try {
            // Upper-casing lets a stored "glory" or "Glory" match GLORY. Any other text is logged
            // and treated as GLORY, so a bad value still yields a Glory driver.
            return MonnayeurBrand.valueOf(getDataAsString(MARQUE_MONNAYEUR).toUpperCase());
        } catch (IllegalArgumentException e) {
            Log_Dev.monnayeur.e(MonnayeurModel.class, "getBrand", "erreur sur la la marque: " + e, false);
            return MonnayeurBrand.GLORY;
        }
    }

    public void setBrand(MonnayeurBrand brand) {
        // Stores the enum object as given, whereas setTypeConnexion stores name(). getBrand reads
        // the value back as text and upper-cases it.
        this.setData(MARQUE_MONNAYEUR, brand);
    }

    public String getMonnayeurModel() {
        return getDataAsString(MODELE_MONNAYEUR);
    }

    public void setMonnayeurModel(String model) {
        this.setData(MODELE_MONNAYEUR, model);
    }

    public ConnexionType getTypeConnexion() {
        try {
            // Unlike getBrand, no upper-casing is applied, so only the exact text "NETWORK"
            // matches. Anything else, for example "network", silently falls back to NETWORK.
            return ConnexionType.valueOf(getDataAsString(TYPE_CONNEXION));
        } catch (IllegalArgumentException e) {
            return ConnexionType.NETWORK;
        }
    }

    public void setTypeConnexion(ConnexionType connexionType) {
        this.setData(TYPE_CONNEXION, connexionType.name());
    }

    public String getAdress() {
        return getDataAsString(ADRESSE);
    }

    public void setAdress(String adress) {
        this.setData(ADRESSE, adress);
    }

    public long getIdDevise() {
        return getDataAsLong(ID_DEVISE);
    }

    public LMBDevise getDevise() {
        // Performs a database lookup by currency id on every call rather than caching the
        // LMBDevise.
        return UIFront.getById(LMBDevise.class, getDataAsLong(ID_DEVISE));
    }

    public void setIdDevise(LMBDevise devise) {
        this.setData(ID_DEVISE, devise.getKeyValue());
    }

    public void setStatutAppairage(boolean isOK) {
        // Booleans are stored as 1 or 0, matching the "actif = 1" filters used by get() and
        // getActiveMonnayeurs().
        this.setData(STATUT_APPAIRAGE, isOK ? 1 : 0);
    }

    public void setActif(boolean isActif) {
        this.setData(ACTIF, isActif ? 1 : 0);
    }

    /**
     * Overload taking the raw id, for callers that have no LMBDevise object at hand.
     */
    public void setIdDevise(long idDevise) {
        this.setData(ID_DEVISE, idDevise);
    }
//endregion

    //region Utils

    protected MonnayeurModel(Parcel in) {
        // Used by CREATOR below; the base class restores the stored data from the parcel.
        super(in);
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_MONNAYEUR;
    }

    /**
     * Required by Parcelable, so MonnayeurModel can be passed in Intents and Bundles.
     */
    public static final Parcelable.Creator<MonnayeurModel> CREATOR = new Parcelable.Creator<MonnayeurModel>() {
        @Override
        public MonnayeurModel createFromParcel(Parcel source) {
            return new MonnayeurModel(source);
        }

        @Override
        public MonnayeurModel[] newArray(int size) {
            return new MonnayeurModel[size];
        }
    };
    //endregion
}
