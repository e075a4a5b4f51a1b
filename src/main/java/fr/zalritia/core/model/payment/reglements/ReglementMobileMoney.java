/*
 * Records a mobile money payment with its operation number and with the operator taken from the
 * mode's parameters. The operator is kept as a string extra and resolved back to an Operateur on
 * every read, and that operator decides the code returned by getReglementIdGL.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementParamsManager;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementMobileMoney extends Reglement {
    public static final String OPERATEUR = "operateur";
    public static final String NUMERO_OPERATION = "numero_operation";

    /**
     * Each constant pairs a display name with a code. lyfpay and divers have an empty code, so
     * getReglementIdGL returns "" for them.
     */
    public enum Operateur {
        lyfpay("LyfPay"),
        wechat("WeChat", "7640"),
        alipay("AliPay", "3350"),
        divers("");

        public String name;
        public String reglementId;

        Operateur(String name){
            this(name, "");
        }

        Operateur(String name, String reglementId){
            this.name = name;
            this.reglementId = reglementId;
        }

        /**
         * Any string that is not an exact constant name, including null or "unknown", falls back
         * to divers.
         */
        public static Operateur get(String ope) {
            try {
                return Operateur.valueOf(ope);
            } catch (Exception e) {
                return divers;
            }
        }
    }

    public ReglementMobileMoney(ReglementMode reglementMode, String operationId, BigDecimal amount) {
        super(reglementMode, amount);
        setExtra(NUMERO_OPERATION, operationId);
        // If the mode's params manager is not a MobileMoneyParamsManager, or anything in this
        // chain throws, the operator is saved as "unknown". getOperateur later reads that value as
        // divers.
        try {
            ReglementParamsManager.MobileMoneyParamsManager params = (ReglementParamsManager.MobileMoneyParamsManager) reglementMode.getReglementParamsManager();
            setExtra(OPERATEUR, params.getOperateur().name());
        } catch (Exception e) {
            setExtra(OPERATEUR, "unknown");
        }
    }

    public ReglementMobileMoney(ReglementMode reglementMode, JSONObject jsonObject) {
        super(reglementMode, jsonObject);
    }

    public Operateur getOperateur() {
        return Operateur.get(GetterUtil.getString(getExtras(), OPERATEUR));
    }

    @Override
    public String getReglementIdGL() {
        return getOperateur().reglementId;
    }

    public String getNumeroOperation() {
        return GetterUtil.getString(getExtras(), NUMERO_OPERATION);
    }
    public static final Parcelable.Creator<ReglementMobileMoney> CREATOR = new Parcelable.Creator<ReglementMobileMoney>() {
        @Override
        public ReglementMobileMoney createFromParcel(Parcel in) {
            return new ReglementMobileMoney(in);
        }

        @Override
        public ReglementMobileMoney[] newArray(int size) {
            return new ReglementMobileMoney[size];
        }
    };

    protected ReglementMobileMoney(Parcel in) {
        super(in);
    }
}
