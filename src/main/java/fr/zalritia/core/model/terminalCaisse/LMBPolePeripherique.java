/*
 * Models one row of the peripheriques_poles table, a pole that ties together a printer and a
 * payment terminal, both referenced by LM uuid, and a cash drawer referenced by id. The lookup
 * getters resolve those references against the currently usable printers, the payment devices and
 * the drawers that TerminalCaisseHolder lists as available, and return null when nothing matches.
 * PoleSelectionResult runs those lookups once a pole is chosen, lets the caller flag each
 * connection that succeeded, and then renders a three-line HTML summary. Identification and
 * identification type are kept as plain strings in the same row data.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The string constants below are the column names listed by getDBModel and the keys passed to the
 * inherited data getters and setters.
 */
public class LMBPolePeripherique extends LMBMetaModel implements DeviceWithStatut, LMBEventMaker, WithIdentification, WithLmUuid {
    /**
     * Nom du pôle périphérique
     */
    public static final String LIB = "lib";

    public static final String IMPRIMANTE_UUID_LM = "imprimante_uuid_lm";
    public static final String TERMINAL_PAIEMENT_UUID_LM = "terminal_paiement_uuid_lm";
    public static final String ID_TIROIR_CAISSE = "id_tiroir_caisse";
    public static final String IDENTIFIANT = "identifiant";
    public static final String IDENTIFIANT_TYPE = "identifiant_type";


    public static final String PRIMARY = "id_peripherique_pole";
    public static final String SQL_TABLE = "peripheriques_poles";


    public LMBPolePeripherique(HashMap<String, Object> map) {
        super(map);
    }

    public LMBPolePeripherique() {}

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * The uuid column name comes from getUuidCol rather than a local constant, and the PRIMARY key
     * column is not part of this list.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{LIB,
                IDENTIFIANT,
                IDENTIFIANT_TYPE,
                TERMINAL_PAIEMENT_UUID_LM,
                ID_TIROIR_CAISSE,
                IMPRIMANTE_UUID_LM,
                getUuidCol() };
    }

    /**
     * Adds nothing beyond the parent, so every pole field travels in the parent's parcel format,
     * and the private Parcel constructor must read it back the same way.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<LMBPolePeripherique> CREATOR = new Parcelable.Creator<LMBPolePeripherique>() {
        @Override
        public LMBPolePeripherique createFromParcel(Parcel in) {
            return new LMBPolePeripherique(in);
        }

        @Override
        public LMBPolePeripherique[] newArray(int size) {
            return new LMBPolePeripherique[size];
        }
    };

    /**
     * Reached only through CREATOR, which rebuilds a pole from a parcel written by writeToParcel.
     */
    private LMBPolePeripherique(Parcel in) {
        super(in);
    }

    /**
     * Always reports the pole as usable without changing any state.
     */
    @Override
    public boolean setUtilisable() {
        return true;
    }

    @Override
    public String getName() {
        return getLib();
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    /**
     * Has no body, so calling it persists nothing for a pole.
     */
    @Override
    public void saveDevice() {

    }

    @Override
    public void setIdentification(DeviceIdentification identification) {
        setData(IDENTIFIANT, identification.toString());
    }

    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType type) {
        setData(IDENTIFIANT_TYPE, type.toString());
    }

    /**
     * Returns the raw string that setIdentification stored through DeviceIdentification.toString;
     * getIdentificationValue returns the same column.
     */
    @Override
    public String getIdentification() {
        return getDataAsString(IDENTIFIANT);
    }

    @Override
    public String getIdentificationValue() {
        return getDataAsString(IDENTIFIANT);
    }

    /**
     * valueOf throws when the column is null or holds a name that is not in the enum, and either
     * case falls back to UNKNOWN instead of propagating.
     */
    @Override
    public DeviceIdentification.DeviceIdentificationType getIdentificationType() {
        String dataAsString = getDataAsString(IDENTIFIANT_TYPE);
        DeviceIdentification.DeviceIdentificationType ret;
        try{
            ret = DeviceIdentification.DeviceIdentificationType.valueOf(dataAsString);
        } catch (Exception e){
            ret = DeviceIdentification.DeviceIdentificationType.UNKNOWN;
        }
        return ret;
    }

    /**
     * Scans only the printers reported as usable, so a pole whose printer uuid is set but whose
     * printer is currently unusable yields null, which PoleSelectionResult reports as not found.
     */
    public LMBAbstractPrinter getPrinter() {
        for (LMBAbstractPrinter printDevice : LMBPrinterUtils.getUsablePrinterDevices()) {
            if(StringUtils.equals(printDevice.getUUID(), getDataAsString(IMPRIMANTE_UUID_LM))){
                return printDevice;
            }
        }
        return null;
    }

    /**
     * Lookup is delegated to RCPaymentDevice.Utils.getByUUID, and PoleSelectionResult treats a
     * null result as a configured but missing terminal.
     */
    public RCPaymentDevice getTPE() {
        return RCPaymentDevice.Utils.getByUUID(getDataAsString(TERMINAL_PAIEMENT_UUID_LM));
    }

    /**
     * Only drawers listed as available by TerminalCaisseHolder are checked, and null is returned
     * when none has a key equal to this pole's ID_TIROIR_CAISSE.
     */
    public LMBTiroirCaisse getTiroirCaisse() {
        for (LMBTiroirCaisse tiroirCaisse : TerminalCaisseHolder.getInstance().getTiroirCaisseAvailable()) {

            if(tiroirCaisse.getKeyValue() == getDataAsLong(ID_TIROIR_CAISSE)){
                return tiroirCaisse;
            }
        }
        return null;
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getUuid and getUUID both return the LM uuid, so the pole gives the same value through either
     * interface.
     */
    @Override
    public String getUuid() {
        return getLmUuid();
    }

    @Override
    public String getUUID() {
        return getLmUuid();
    }

    @Override
    public long getIdObject() {
        return getKeyValue();
    }

    @Override
    public boolean isFavori() {
        try {
            // Compares this pole's ID_TIROIR_CAISSE column with the tiroir id.
            // When the holder has no tiroir, the exception is logged and the pole is not
            // favourite.
            return getDataAsLong(ID_TIROIR_CAISSE) == TerminalCaisseHolder.getInstance().getTiroirId().longValue();
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            Log_Dev.caisse.w(LMBPolePeripherique.class, "isFavori", "Pas de tiroir caisse");
            return false;
        }
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return "peripherique_pole";
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_POLE_PERIPHERIQUE;
    }

    /**
     * Each Pair holds a device name and a connected flag. A null pair means the pole has no such
     * device configured, an empty name means it is configured but could not be resolved, and the
     * flag always starts out false.
     */
    public static class PoleSelectionResult {

        private Context context;
        public String poleName;
        /**
         * Optionnel
         */
        Pair<String, Boolean> imprimanteResult;
        /**
         * Optionnel
         */
        Pair<String, Boolean> tpeResult;
        /**
         * Optionnel
         */
        Pair<String, Boolean> tiroirCaisseResult;

        /**
         * Example: a pole whose printer uuid is set but whose printer is not usable gets
         * imprimanteResult ("", false), and a pole with a blank terminal uuid keeps tpeResult
         * null.
         */
        public PoleSelectionResult(Context context, LMBPolePeripherique peripherique) {
            this.context = context;
            // Returning early still keeps the context, so getMessage works and reports every
            // device as not configured.
            if(peripherique == null) return;
            poleName = peripherique.getName();
            LMBAbstractPrinter printer = peripherique.getPrinter();
            if(printer != null) {
                imprimanteResult = new Pair<>(printer.getName(), false);
            }else if(StringUtils.isNotBlank(peripherique.getDataAsString(IMPRIMANTE_UUID_LM))){
                imprimanteResult = new Pair<>("", false);
            }
            RCPaymentDevice tpe = peripherique.getTPE();
            if(tpe != null) {
                tpeResult = new Pair<>(tpe.getName(), false);
            }else if(StringUtils.isNotBlank(peripherique.getDataAsString(TERMINAL_PAIEMENT_UUID_LM))){
                tpeResult = new Pair<>("", false);
            }
            LMBTiroirCaisse tiroirCaisse = peripherique.getTiroirCaisse();
            if(tiroirCaisse != null) {
                tiroirCaisseResult = new Pair<>(tiroirCaisse.getName(), false);
            }else if(StringUtils.isNotBlank(peripherique.getDataAsString(ID_TIROIR_CAISSE))){
                tiroirCaisseResult = new Pair<>("", false);
            }
        }

        /**
         * A Pair cannot be changed, so a new one is built with the same name and the flag set to
         * true. Nothing happens when the device was not configured.
         */
        public void setPrinterConnectSucess(){
            if(imprimanteResult != null) {
                imprimanteResult = new Pair<>(imprimanteResult.first, true);
            }
        }
        public void setTPEConnectSucess(){
            if(tpeResult != null){
                tpeResult = new Pair<>(tpeResult.first, true);
            }
        }
        public void setTiroirCaisseConnectSucess(){
            if(tiroirCaisseResult != null){
                tiroirCaisseResult = new Pair<>(tiroirCaisseResult.first, true);
            }
        }

        /**
         * Each device line chooses one of three strings: a null pair gives the not-configured
         * text, a blank name gives the not-found text, and otherwise the connection text is filled
         * with the name and the success or failure string. For example, ("P1", true) formats
         * connection_imprimante_ with "P1" and the success text.
         */
        public Spanned getMessage(){
            String imp = imprimanteResult == null
                    ? context.getString(R.string.pas_imprimante_pole_periph)
                    : StringUtils.isBlank(imprimanteResult.first)
                        ? context.getString(R.string.imprimante_pole_periph_introuvable)
                        : context.getString(R.string.connection_imprimante_, imprimanteResult.first, context.getString((imprimanteResult.second ? R.string.success : R.string.echec)));

            String tpe = tpeResult == null
                    ? context.getString(R.string.pas_tpe_pole_periph)
                    : StringUtils.isBlank(tpeResult.first)
                        ? context.getString(R.string.tpe_pole_periph_introuvable)
                        : context.getString(R.string.connection_tpe_, tpeResult.first, context.getString((tpeResult.second ? R.string.success : R.string.echec)));


            String tiroir = tiroirCaisseResult == null
                    ? context.getString(R.string.pas_tiroir_pole_periph)
                    : StringUtils.isBlank(tiroirCaisseResult.first)
                        ? context.getString(R.string.tiroir_pole_periph_introuvable)
                        : context.getString(R.string.select_tiroir_caisse_, tiroirCaisseResult.first, context.getString((tiroirCaisseResult.second ? R.string.success : R.string.echec)));


            // The three lines are joined with <br/> and parsed by Html.fromHtml, so each device
            // appears on its own line in the returned Spanned.
            return Html.fromHtml(imp + "<br/>" + tpe + "<br/>" + tiroir + "<br/>");
        }
    }


}
