/*
 * Shows one tariff's price line and keeps its price including tax and its price excluding tax in
 * step through the tariff's VAT rate. The constructor builds the row, fills both prices, and only
 * then attaches the text watchers, so the initial fill triggers no recomputation. Editing one
 * price field rewrites the other. The shared updating flag stops that rewrite from firing the
 * other field's watcher in turn. Choosing a VAT in the optional spinner stores that rate first and
 * then recomputes the price excluding tax.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.LMBTaxe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Price line of one tariff in the article edition: the tariff's name, the price including tax
 * (typed in) and the price excluding tax computed from it with the VAT rate. With withTvaSpinner the
 * line has its own VAT choice; with htEditable the price excluding tax can be typed too, the
 * price including tax then following it.
 */
public class ArticlePriceCompoundView extends LinearLayout {

    /**
     * Tariff shown in the label and returned unchanged by getTarif.
     */
    private final LMBTarifs tarif;
    /**
     * Scale that both computed prices are rounded to, HALF_UP.
     */
    private final int nbDecimales;
    /**
     * Rate used when the price excluding tax is typed in; the spinner replaces it on each choice.
     */
    private LMBTaxe taxe;
    private final EditText edtTTC;
    private final EditText edtHT;
    private Spinner spinnerTVA;
    /**
     * True only while one computed field is being written, so its watcher ignores that change.
     */
    private boolean updating = false;

    public ArticlePriceCompoundView(Context context, boolean withTvaSpinner, LMBTarifs tarif, BigDecimal puTTC, int nbDecimales, LMBTaxe taxe, boolean htEditable) {
        super(context);
        this.tarif = tarif;
        this.nbDecimales = nbDecimales;
        this.taxe = taxe;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TextView lib = new TextView(context);
        // A null tariff gives an empty label instead of failing.
        lib.setText(tarif == null ? "" : tarif.toString());
        addView(lib, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        edtTTC = new EditText(context);
        edtTTC.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edtTTC.setHint("TTC");
        addView(edtTTC, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        edtHT = new EditText(context);
        edtHT.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edtHT.setHint("HT");
        edtHT.setEnabled(htEditable);
        addView(edtHT, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (withTvaSpinner) {
            spinnerTVA = new Spinner(context);
            final List<LMBTaxe> tvas = LMBTaxe.getTVAS();
            spinnerTVA.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, tvas));
            // Selects the entry whose key matches the given tax; with no tax or no match the
            // spinner keeps its default selection.
            for (int i = 0; i < tvas.size(); i++) {
                if (taxe != null && tvas.get(i).getKeyValue() == taxe.getKeyValue()) spinnerTVA.setSelection(i);
            }
            spinnerTVA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The rate is stored before recomputing, so later edits of the price excluding
                    // tax use the newly chosen rate.
                    setTaxe(tvas.get(position));
                    calculatePrixHT(tvas.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            addView(spinnerTVA, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        View blanc = new View(context);
        blanc.setId(R.id.view_blanc);
        // Weighted spacer one pixel high that closes the row.
        addView(blanc, new LayoutParams(0, 1, 1));

        // A null price leaves the field empty, which parse reads as zero, so the price excluding
        // tax starts at 0.00 for two decimals.
        edtTTC.setText(format(puTTC));
        calculatePrixHT(taxe);

        edtTTC.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!updating) calculatePrixHT(ArticlePriceCompoundView.this.taxe);
            }
        });
        edtHT.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!updating) calculatePrixTTC();
            }
        });
    }

    public LMBTarifs getTarif() {
        return tarif;
    }

    public void setTaxe(LMBTaxe taxe) {
        this.taxe = taxe;
    }

    /**
     * The line's own VAT choice, or the VAT it was given.
     */
    public LMBTaxe getSelectedTVA() {
        // The spinner's choice takes precedence; without a spinner, this returns the tax last
        // stored.
        if (spinnerTVA != null && spinnerTVA.getSelectedItem() != null) return (LMBTaxe) spinnerTVA.getSelectedItem();
        return taxe;
    }

    public BigDecimal getPuTTC() {
        return parse(edtTTC.getText().toString());
    }

    public BigDecimal getPuHT() {
        return parse(edtHT.getText().toString());
    }

    /**
     * Price excluding tax = price including tax / (1 + rate / 100).
     */
    public void calculatePrixHT(LMBTaxe taxe) {
        // Dividing with an explicit scale avoids an ArithmeticException on quotients that never
        // terminate. For example, 12.00 at a rate of 20 gives 12.00 / 1.20 = 10.00 with two
        // decimals.
        BigDecimal ht = getPuTTC().divide(BigDecimal.ONE.add(rate(taxe).movePointLeft(2)), nbDecimales, RoundingMode.HALF_UP);
        updating = true;
        edtHT.setText(ht.toPlainString());
        updating = false;
    }

    private void calculatePrixTTC() {
        // Reverse direction of calculatePrixHT: 10.00 at 20 gives 10.00 × 1.20 = 12.0000, rounded
        // to 12.00.
        BigDecimal ttc = getPuHT().multiply(BigDecimal.ONE.add(rate(taxe).movePointLeft(2))).setScale(nbDecimales, RoundingMode.HALF_UP);
        updating = true;
        edtTTC.setText(ttc.toPlainString());
        updating = false;
    }

    /**
     * A missing tax or an unparsable rate counts as 0 %, so both prices become equal.
     */
    private static BigDecimal rate(LMBTaxe taxe) {
        if (taxe == null) return BigDecimal.ZERO;
        try {
            return new BigDecimal(taxe.getTaux(false).trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private String format(BigDecimal value) {
        return value == null ? "" : value.setScale(nbDecimales, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Accepts a comma as the decimal separator ("12,5" gives 12.5); empty or invalid text gives
     * zero.
     */
    private static BigDecimal parse(String text) {
        try {
            return new BigDecimal(text.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Empty before and on callbacks, so each watcher only overrides afterTextChanged.
     */
    private abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
