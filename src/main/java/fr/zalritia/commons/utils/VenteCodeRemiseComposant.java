package fr.zalritia.commons.utils;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.InputDeviseLockable;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * One entry of the discount picker: a discount code (fixed value, list of values, range or free
 * value) or a discount already on the line that does not come from a code (RemiseComposant). It
 * keeps the value typed or chosen for the entry and the input widget currently showing it.
 */
public class VenteCodeRemiseComposant {

    /**
     * Called when a value is validated from the keyboard or the spinner; assigned asks for the
     * selection to be applied at once.
     */
    public interface VenteCodeEditionListener {
        void onValidated(VenteCodeRemiseComposant remiseComposant, String value, boolean assigned);
    }

    protected final Context context;
    protected final VenteCodeRemise venteCodeRemise;
    protected String value;
    protected InputDeviseLockable inputDevise;

    protected VenteCodeRemiseComposant(Context context, VenteCodeRemise venteCodeRemise) {
        this.context = context;
        this.venteCodeRemise = venteCodeRemise;
        if (venteCodeRemise != null) {
            List<BigDecimal> values = venteCodeRemise.getValues();
            this.value = values.isEmpty() || values.get(0) == null ? "0" : values.get(0).toPlainString();
        }
    }

    /**
     * Builds the entry matching the code's type: fixed codes get a read-only value, list codes a
     * choice among their values, ranges and free codes a typed value.
     */
    public static VenteCodeRemiseComposant getComposant(Context context, VenteCodeRemise venteCodeRemise) {
        switch (venteCodeRemise.getTypeRemise()) {
            case taux_fixe:
            case montant_fixe:
                return new VenteCodeRemiseFixe(context, venteCodeRemise);
            case taux_liste:
            case montant_liste:
                return new VenteCodeRemiseListe(context, venteCodeRemise);
            default:
                return new VenteCodeRemiseComposant(context, venteCodeRemise);
        }
    }

    public static VenteCodeRemiseComposant getComposant(Context context, Remise remise) {
        return new RemiseComposant(context, remise);
    }

    public VenteCodeRemise getVenteCodeRemise() {
        return venteCodeRemise;
    }

    public InputDeviseLockable getInputDevise() {
        return inputDevise;
    }

    public void setInputDevise(InputDeviseLockable inputDevise) {
        this.inputDevise = inputDevise;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCodeRemise() {
        return venteCodeRemise.getCodeRemise();
    }

    public String getLib() {
        return venteCodeRemise.getLib();
    }

    protected boolean isTaux() {
        return venteCodeRemise.getRegle() == VenteCodeRemise.Regle.taux;
    }

    public String getDevise() {
        return isTaux() ? "%" : LMBPriceDisplay.getDisplayableSymboleDevise();
    }

    /**
     * Range codes show their bounds; free codes show their ceiling when it is a rate.
     */
    public String getInfos() {
        List<BigDecimal> values = venteCodeRemise.getValues();
        if (values.size() >= 2) {
            return getDisplayable(min(values)) + " - " + getDisplayable(max(values));
        }
        return isTaux() ? "0 - " + getDisplayable(venteCodeRemise.getPlafond()) : "";
    }

    protected String getDisplayable(BigDecimal value) {
        return LMBPriceDisplay.getDisplayablePrice(value) + getDevise();
    }

    /**
     * Prepares the bound input for this kind of entry. Typed values need nothing more than the
     * hint the adapter already set.
     */
    public void setSpecificDetails() {
    }

    /**
     * The value must be a positive number; a rate cannot pass the code's ceiling and a range code
     * keeps it between its bounds.
     */
    public boolean checkValue() {
        BigDecimal val = parse(value);
        if (val == null || val.signum() <= 0) {
            return false;
        }
        if (isTaux() && val.compareTo(venteCodeRemise.getPlafond()) > 0) {
            return false;
        }
        List<BigDecimal> values = venteCodeRemise.getValues();
        if (values.size() >= 2) {
            return val.compareTo(min(values)) >= 0 && val.compareTo(max(values)) <= 0;
        }
        return true;
    }

    /**
     * Two entries are the same when they stand for the same code.
     */
    public boolean isSameAs(VenteCodeRemiseComposant other) {
        if (other == null || other instanceof RemiseComposant || other.venteCodeRemise == null || venteCodeRemise == null) {
            return false;
        }
        return venteCodeRemise.getKeyValue() == other.venteCodeRemise.getKeyValue();
    }

    protected static BigDecimal parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value.replaceAll("\\s", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal min(List<BigDecimal> values) {
        BigDecimal res = values.get(0);
        for (BigDecimal v : values) {
            if (v != null && (res == null || v.compareTo(res) < 0)) {
                res = v;
            }
        }
        return res;
    }

    private static BigDecimal max(List<BigDecimal> values) {
        BigDecimal res = values.get(0);
        for (BigDecimal v : values) {
            if (v != null && (res == null || v.compareTo(res) > 0)) {
                res = v;
            }
        }
        return res;
    }

    /**
     * Code with one set value: the value is shown but cannot be edited.
     */
    public static class VenteCodeRemiseFixe extends VenteCodeRemiseComposant {

        VenteCodeRemiseFixe(Context context, VenteCodeRemise venteCodeRemise) {
            super(context, venteCodeRemise);
        }

        private BigDecimal getFixedValue() {
            List<BigDecimal> values = venteCodeRemise.getValues();
            return values.isEmpty() ? null : values.get(0);
        }

        @Override
        public String getInfos() {
            return context.getResources().getString(isTaux() ? R.string.vente_code_remise_fixe_tx : R.string.vente_code_remise_fixe_amt);
        }

        @Override
        public void setSpecificDetails() {
            BigDecimal fixed = getFixedValue();
            if (inputDevise != null && fixed != null) {
                inputDevise.setValue(fixed.toPlainString());
                inputDevise.setEnabled(false);
            }
        }

        @Override
        public boolean checkValue() {
            BigDecimal val = parse(value);
            BigDecimal fixed = getFixedValue();
            return val != null && fixed != null && val.compareTo(fixed) == 0;
        }
    }

    /**
     * Code whose value is chosen among a list of values.
     */
    public static class VenteCodeRemiseListe extends VenteCodeRemiseComposant {

        VenteCodeRemiseListe(Context context, VenteCodeRemise venteCodeRemise) {
            super(context, venteCodeRemise);
        }

        @Override
        public String getInfos() {
            StringBuilder sb = new StringBuilder();
            for (BigDecimal v : venteCodeRemise.getValues()) {
                if (sb.length() > 0) {
                    sb.append(" / ");
                }
                sb.append(getDisplayable(v));
            }
            return sb.toString();
        }

        @Override
        public void setSpecificDetails() {
            if (inputDevise != null && value != null) {
                inputDevise.setValue(value);
            }
        }

        @Override
        public boolean checkValue() {
            BigDecimal val = parse(value);
            if (val == null) {
                return false;
            }
            for (BigDecimal v : venteCodeRemise.getValues()) {
                if (v != null && v.compareTo(val) == 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A discount on the line that does not come from a code (quotation, marketing animation,
     * tariff, promotion, loyalty). It is shown with the code entries so that it can be removed.
     */
    public static class RemiseComposant extends VenteCodeRemiseComposant {

        private Remise remise;

        RemiseComposant(Context context, Remise remise) {
            super(context, null);
            setRemise(remise);
        }

        public Remise getRemise() {
            return remise;
        }

        public void setRemise(Remise remise) {
            this.remise = remise;
            this.value = remise == null ? null : GetterUtil.getString(remise.getValue());
        }

        @Override
        public String getCodeRemise() {
            return remise.getCodeRemise();
        }

        @Override
        public String getLib() {
            return remise.getLib(context);
        }

        @Override
        protected boolean isTaux() {
            return remise.isRemisePercent();
        }

        @Override
        public String getInfos() {
            return remise.getInfos(context);
        }

        @Override
        public boolean checkValue() {
            return remise != null && remise.getValue() != null;
        }

        @Override
        public boolean isSameAs(VenteCodeRemiseComposant other) {
            return other instanceof RemiseComposant && remise != null && remise.isSameAs(((RemiseComposant) other).remise);
        }
    }
}
