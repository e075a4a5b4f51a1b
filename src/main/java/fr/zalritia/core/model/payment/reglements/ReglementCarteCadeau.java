/*
 * Models a gift card payment identified by an operation number and the operator it went through.
 * The operator's enum name is taken from the mode's CarteCadeauParamsManager at creation and
 * stored in the extras, and getOperateur parses it back, falling back to divers. The operator's
 * display name feeds the transaction label, while the accounting identifier is fixed.
 */
package fr.zalritia.core.model.payment.reglements;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.R;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementParamsManager;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementCarteCadeau extends Reglement {

    public static final String NUMERO_OPERATION = "numero_operation";
    public static final String OPERATEUR = "operateur";

    public ReglementCarteCadeau(ReglementMode reglementMode, JSONObject complement) {
        super(reglementMode, complement);
    }

    public ReglementCarteCadeau(ReglementMode reglementMode, String numCadeau, BigDecimal amount) {
        super(reglementMode, amount);
        setExtra(NUMERO_OPERATION, numCadeau);
        // The mode's params manager must be a CarteCadeauParamsManager, or this cast throws.
        ReglementParamsManager.CarteCadeauParamsManager rpm = (ReglementParamsManager.CarteCadeauParamsManager) reglementMode.getReglementParamsManager();
        setExtra(OPERATEUR, rpm.getOperateur().name());
    }

    protected ReglementCarteCadeau(Parcel in) {
        super(in);
    }

    public Operateur getOperateur() {
        return Operateur.get(GetterUtil.getString(getExtras(), OPERATEUR));
    }

    @Override
    public String getDisplayableLib(Activity context, int index) {
        Operateur op = getOperateur();
        // The operator name is appended only when the operator is not divers: index 3 with
        // illicado passes "3 (Illicado)" to the transaction_ string, while divers passes just "3".
        return context.getString(R.string.transaction_, index + (op != Operateur.divers ? " (" +op.name+")" : ""));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getReglementIdGL() {
        return "3270";
    }

    public static final Parcelable.Creator<ReglementCarteCadeau> CREATOR = new Parcelable.Creator<ReglementCarteCadeau>() {
        @Override
        public ReglementCarteCadeau createFromParcel(Parcel in) {
            return new ReglementCarteCadeau(in);
        }

        @Override
        public ReglementCarteCadeau[] newArray(int size) {
            return new ReglementCarteCadeau[size];
        }
    };

    /**
     * Both prosodie values share the display name Prosodie; divers has an empty name and is the
     * fallback for unreadable values.
     */
    public enum Operateur {
        prosodie("Prosodie"),
        prosodie_demat("Prosodie"),
        illicado("Illicado"),
        divers("");

        public String name;

        Operateur(String name) {
            this.name = name;
        }

        public boolean isProsodie() {
            return this == prosodie || this == prosodie_demat;
        }

        /**
         * Any failure of valueOf, such as a null or unknown value, returns divers instead of
         * throwing.
         */
        public static Operateur get(String valStr) {
            try {
                return Operateur.valueOf(valStr);
            } catch (Exception e) {
                return divers;
            }
        }
    }
}
