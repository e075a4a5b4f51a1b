/*
 * Wraps one row of the printer peripheral table: it reads stored columns as flags, enums and zone
 * lists, and turns the stored brand and connection type into a printer driver object. Column
 * values pass through the base model's getData accessors, and getParams leaves out the printing,
 * SDK and zone columns. instanciate builds a new driver, get looks one up by the row's UUID, and
 * launchMatchProcess asks that looked-up driver to pair on a background thread. The zone column is
 * parsed once into a cached list, which printForZones then uses to decide routing.
 */
package fr.zalritia.core.printer;

import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.printer.hp.LMBHPPrinter;
import fr.zalritia.core.printer.pax.printer.LMBPAXPrinter;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBAdvantechPrinter;
import fr.zalritia.core.printer.printers.LMBAlbertPrinter;
import fr.zalritia.core.printer.printers.LMBBluetoothPrinter;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.printers.LMBMyPOSPrinter;
import fr.zalritia.core.printer.printers.LMBNetworkPrinter;
import fr.zalritia.core.printer.printers.LMBSeikoPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiT2MiniPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiTPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiVPrinter;
import fr.zalritia.core.printer.printers.LMBXPrinterPrinter;
import fr.zalritia.core.printer.printers.bixolon.LMBBixolonPrinter;
import fr.zalritia.core.printer.printers.mirivo.LMBMirivoPrinter;
import fr.zalritia.core.printer.starPrinter.LMBStarPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.pax.PAXHolder;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class PrinterModel extends LMBMetaModel implements WithLmUuid {

    public static final String PRIMARY = "id_imprimante";
    public static final String SQL_TABLE = "peripheriques_imprimantes";

    public static final String DEVICE_IDENTIFICATION = "device_identification";
    public static final String DEVICE_IDENTIFICATION_TYPE = "device_identification_type";
    public static final String FAVORI = "favori";
    public static final String LIB_IMPRIMANTE = "lib_imprimante";
    public static final String MODELE_IMPRIMANTE = "modele_imprimante";
    public static final String MARQUE_IMPRIMANTE = "marque_imprimante";
    public static final String TYPE_CONNEXION = "type_connexion";
    public static final String ADRESSE = "adresse";
    public static final String TIROIR_CAISSE_ACTIF = "tiroir_caisse_actif";
    public static final String AFFICHEUR_ACTIF = "afficheur_actif";
    public static final String LECTURE_CHEQUE = "cheque_lecture";
    public static final String CHEQUE_IMPRESSION = "cheque_impression";
    public static final String DISPLAY_PARAMS = "display_params";
    public static final String PRINTING_PARAMS = "printing_params";
    public static final String SDK_PARAMS = "sdk_params";
    public static final String STATUT_APPAIRAGE = "statut_appairage";
    public static final String STATUT_ACTIF = "statut_actif";
    public static final String PREPARATIONS_ZONES = "preparations_zones";

    public static final String ARCHIVE_PERIPH = "archive_periph";

    public static final String CONFIG_SETUP_RC = "config_setup_rc";


    /**
     * Filled on the first call to getPreparationZones and never reassigned elsewhere in this
     * class, so it keeps the column's value as it was at that first call.
     */
    private List<Long> preparationZones;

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
        // Columns this model declares to the base class, with the UUID column first; FAVORI,
        // STATUT_ACTIF, ARCHIVE_PERIPH and CONFIG_SETUP_RC are defined as constants but are not in
        // this list.
        return new String[]{getUuidCol(), LIB_IMPRIMANTE, MARQUE_IMPRIMANTE, MODELE_IMPRIMANTE, TYPE_CONNEXION, ADRESSE, TIROIR_CAISSE_ACTIF, AFFICHEUR_ACTIF, LECTURE_CHEQUE, CHEQUE_IMPRESSION, DISPLAY_PARAMS, PRINTING_PARAMS, DEVICE_IDENTIFICATION, DEVICE_IDENTIFICATION_TYPE, PREPARATIONS_ZONES, SDK_PARAMS, STATUT_APPAIRAGE};
    }

    @Override
    public Map<String, Object> getParams() {
        // The removals act on a copy, so only the returned map loses the printing, SDK and zone
        // entries.
        Map<String, Object> params = new HashMap<>(super.getParams());
        params.remove(PRINTING_PARAMS);
        params.remove(SDK_PARAMS);
        params.remove(PREPARATIONS_ZONES);
        return params;
    }

    @Override
    public String getEvtModelName() {
        return "peripherique_imprimante";
    }

    @Override
    public String toString() {
        return getDeviceName();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Constructeurs
    ///////////////////////////////////////////////////////////////////////////

    public PrinterModel() {

    }

    /**
     * Only the base class reads the parcel, so statutConnexion starts again at NOT_TESTED and
     * preparationZones stays null until getPreparationZones rebuilds it.
     */
    protected PrinterModel(Parcel parcel) {
        super(parcel);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters
    ///////////////////////////////////////////////////////////////////////////

    public boolean isMatched() {
        // Flag columns are stored as integers, and only exactly 1 counts as true; 0, 2 or any
        // other value reads as false.
        return getDataAsInt(STATUT_APPAIRAGE) == 1;
    }

    public String getDeviceName() {
        return getDataAsString(LIB_IMPRIMANTE);
    }

    public String getAddress() {
        return getDataAsString(ADRESSE);
    }

    public LMBAbstractPrinter.CONNEXION_TYPE getConnexionType() {
        try {
            // valueOf throws on an unknown name (IllegalArgumentException) or a null one
            // (NullPointerException), and either case falls back to NETWORK.
            return LMBAbstractPrinter.CONNEXION_TYPE.valueOf(getDataAsString(TYPE_CONNEXION));
        } catch (Exception e) {
            return LMBAbstractPrinter.CONNEXION_TYPE.NETWORK;
        }
    }

    public String getDeviceIdentificationValue() {
        return getDataAsString(DEVICE_IDENTIFICATION);
    }

    public void setIdentification(DeviceIdentification identification) {
        setData(DEVICE_IDENTIFICATION, identification.toString());
    }

    public DeviceIdentification.DeviceIdentificationType getDeviceIdentificationType() {
        String sIdentificationMode = getDataAsString(DEVICE_IDENTIFICATION_TYPE);
        try {
            // An unparsable or null stored type is swallowed here and reported as UNKNOWN.
            return DeviceIdentification.DeviceIdentificationType.valueOf(sIdentificationMode);
        } catch (Exception e) {

        }
        return DeviceIdentification.DeviceIdentificationType.UNKNOWN;
    }

    public void setDeviceIdentificationType(DeviceIdentification.DeviceIdentificationType identificationType) {
        setData(DEVICE_IDENTIFICATION_TYPE, identificationType.toString());
    }

    public boolean hasFonctionnaliteCheque() {
        // Case-insensitive substring test, so a model name such as "TM-H6000IV" returns true.
        return getModelName().toLowerCase().contains("h6000");
    }

    public String getModelName() {
        return getDataAsString(MODELE_IMPRIMANTE);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Statut connexion
    ///////////////////////////////////////////////////////////////////////////
    protected PaymentDevice.StatutConnexion statutConnexion = PaymentDevice.StatutConnexion.NOT_TESTED;

    /**
     * In-memory status only: it is not one of the database columns and starts at NOT_TESTED.
     */
    public PaymentDevice.StatutConnexion getStatutConnexion() {
        return statutConnexion;
    }

    /**
     * Returns true only on an actual change, so callers can react to transitions and ignore
     * repeated identical updates.
     */
    public boolean setStatutConnexion(PaymentDevice.StatutConnexion statutConnexion) {
        if (statutConnexion != this.statutConnexion) {
            this.statutConnexion = statutConnexion;
            return true;
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Fonctionnalités
    ///////////////////////////////////////////////////////////////////////////

    public boolean isDisplayerEnabled() {
        return getDataAsInt(AFFICHEUR_ACTIF) == 1;
    }

    public boolean isDrawerEnabled() {
        return getDataAsInt(TIROIR_CAISSE_ACTIF) == 1;
    }

    public boolean isVoucherReadEnabled() {
        return getDataAsInt(LECTURE_CHEQUE) == 1;
    }

    public boolean isVoucherPrintEnabled() {
        return getDataAsInt(CHEQUE_IMPRESSION) == 1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Setters
    ///////////////////////////////////////////////////////////////////////////

    public PrinterModel setConnexionType(LMBAbstractPrinter.CONNEXION_TYPE connexionType) {
        // Stores the enum name so getConnexionType and instanciate can parse it back with valueOf;
        // returns this so setters can be chained.
        setData(TYPE_CONNEXION, connexionType.name());
        return this;
    }

    public LMBAbstractPrinter get(){
        // Does not build a driver itself; it delegates to LMBPrinterUtils using this row's UUID,
        // while instanciate is what constructs new drivers.
        return LMBPrinterUtils.get(getLmUuid());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Instanciation
    ///////////////////////////////////////////////////////////////////////////

    public LMBAbstractPrinter instanciate() {
        Log_Dev.printers.d(PrinterModel.class, "instanciate", getLmUuid());
        String sMarque = getDataAsString(MARQUE_IMPRIMANTE);
        String sConnexion = getDataAsString(TYPE_CONNEXION);

        // A blank brand returns null before any parsing, so it causes no error log, deletion or
        // crash report.
        if (StringUtils.isBlank(sMarque)) {
            return null;
        }

        LMBAbstractPrinter.DEVICE_MARQUE marque;
        LMBAbstractPrinter.CONNEXION_TYPE connexion;
        // Both names are parsed inside one try, so a bad value in either one ends up in the catch
        // below.
        try {
            marque = LMBAbstractPrinter.DEVICE_MARQUE.valueOf(sMarque);
            connexion = LMBAbstractPrinter.CONNEXION_TYPE.valueOf(sConnexion);
        } catch (Exception e) {
            Log_Dev.printers.e(PrinterModel.class, "instanciate", "Impossible d'instancier une imprimante avec [" + sMarque + ", " + sConnexion + "]");
            if (DebugHolder.AF.isMyTablette()) {
                // When the debug check holds, the row that cannot be parsed is deleted by UUID,
                // and sqlEscapeString quotes that UUID as an SQL literal; otherwise the failure is
                // logged and recorded instead.
                String sql = "DELETE FROM " + SQL_TABLE + " WHERE " + getUuidCol() + " = " + DatabaseUtils.sqlEscapeString(getLmUuid());
                QueryExecutor.rawQuery(sql);
            } else {
                Log_Dev.printers.e(PrinterModel.class, "instanciate", "UUID : " + getLmUuid(), e);
                CrashlyticsUtils.recordException(e);
            }
            return null;
        }
        // valueOf never returns null, so this test passes whenever both parses succeeded.
        if (marque != null && connexion != null) {
            switch (marque) {
                // A BASIC brand with any connection other than NETWORK, BT or EMULATOR builds no
                // printer.
                case BASIC:
                    //TODO extraire l'adresse en fonction du mode de connexion.
                    switch (connexion) {
                        case NETWORK:
                            return new LMBNetworkPrinter(this);
                        case BT:
                            return new LMBBluetoothPrinter(this);
                        case EMULATOR:
                            return new LMBEmulatorPrinter(this);
                    }
                    // Leads to the final return of null.
                    break;
                case STAR:
                    return new LMBStarPrinter(this);
                case EPSON:
                    return new LMBEpsonPrinter(this);
                case SUNMI:
                    // The choice depends on Build.MODEL and is case-sensitive: "T2mini" gives the
                    // T2 Mini driver, "T2" the T driver, "V2" the V driver, and a model such as
                    // "P2" falls through.
                    if (Build.MODEL.startsWith("T")) {
                        if (Build.MODEL.contains("mini")) {
                            return new LMBSunmiT2MiniPrinter(this);
                        } else {
                            return new LMBSunmiTPrinter(this);
                        }
                    } else if (Build.MODEL.startsWith("V")) {
                        return new LMBSunmiVPrinter(this);
                    }
                    // Other Sunmi models fall through to the Advantech printer
                case ADVANTECH:
                    return new LMBAdvantechPrinter(this);
                case SEIKO:
                    return new LMBSeikoPrinter(this);
                case BIXOLON:
                    // This is the only driver that also receives the application context.
                    return new LMBBixolonPrinter(CommonsCore.getContext(), this);
                case XPRINTER:
                    return new LMBXPrinterPrinter(this);
                case HP:
                    return new LMBHPPrinter(this);
                case AEVI:
                    return new LMBAlbertPrinter(this);
                case PAX:
                    if (PAXHolder.getINSTANCE().isPAX()) {
                        return new LMBPAXPrinter(this);
                    } else {
                        Log_Dev.printers.w(getClass(), "instanciate", "Impossible d'instancier une imprimante PAX sur un device non PAX");
                    }
                    // Falls through to the MyPOS printer
                case MY_POS:
                    return new LMBMyPOSPrinter(this);
                case MIRIVO:
                    return new LMBMirivoPrinter(this);
            }
        }
        // Reached by a BASIC brand whose connection type has no case above.
        return null;
    }

    public void launchMatchProcess() {
        Log_Dev.printers.i(getClass(), "launchMatchProcess");
        // Returns at once; the check and the pairing run on the new thread.
        Utils.ThreadUtils.createAndStart(getClass(), "launchMatchProcess", new Runnable() {
            @Override
            public void run() {
                // Inside run, this is the anonymous Runnable, so these debug lines print its
                // string form and not the device name.
                System.err.println("PrinterModel.launcMatchProcess.run " + this);
                // The STATUT_APPAIRAGE flag is read at run time, so a row already marked as paired
                // does nothing, and so does one for which get finds no driver.
                if (isMatched()) {
                    System.err.println("PrinterModel.launcMatchProcess.alreadyMatched " + this);
                    return;
                }
                LMBAbstractPrinter printer = get();
                if (printer == null) {
                    return;
                }
                printer.launchMatchProcess();
            }
        });
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_IMPRIMANTES;
    }

    public List<Long> getPreparationZones() {
        if (preparationZones == null) {
            preparationZones = new ArrayList<>();
            // Each array entry is converted to a Long; an entry whose get throws JSONException is
            // printed and skipped, so "[3,5]" gives [3, 5] and the list can come out shorter than
            // the array.
            JSONArray jsonArray = GetterUtil.getJsonArray(getData(PREPARATIONS_ZONES));
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    preparationZones.add(GetterUtil.getLong(jsonArray.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return preparationZones;
    }

    /**
     * Returns the first requested zone this printer serves, in request order: with printer zones
     * [3, 5] and a request of [2, 5, 3] the result is 5. A ZONE_ALL entry on the printer wins at
     * once, a requested 0 matches even if the printer lacks it, and no match gives -1.
     */
    public Long printForZones(List<Long> zonesToPrint) {
        List<Long> zonesPrinter = getPreparationZones();
        if (zonesPrinter.contains(LMBAbstractPrinter.ZONE_ALL)) {
            return LMBAbstractPrinter.ZONE_ALL;
        } else {
            for (Long zoneToPrint : zonesToPrint) {
                if (zonesPrinter.contains(zoneToPrint) || zoneToPrint == 0) {
                    return zoneToPrint;
                }
            }
        }
        return -1L;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////
    public static final Parcelable.Creator<PrinterModel> CREATOR = new Parcelable.Creator<PrinterModel>() {
        // Used by Android to rebuild a model from a Parcel through the protected constructor;
        // newArray only allocates a typed array.
        @Override
        public PrinterModel createFromParcel(Parcel in) {
            return new PrinterModel(in);
        }

        @Override
        public PrinterModel[] newArray(int size) {
            return new PrinterModel[size];
        }
    };
}
