/*
 * Maintenance screen that records a free cash-register movement: the user types a label and an
 * amount, picks entry or exit and a currency, and a click on the button saves an LMBReglements row
 * and sends it. getView inflates the layout, binds the widgets to the fields, fills both spinners
 * and then wires the button. The click handler reads those fields, so getView must run before any
 * click can happen.
 */
package fr.zalritia.rovercash.maintenance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.graphics.componants.DecimalEditText;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.maintenance.TestWindow;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.rovercash.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class GenerateurMouvementCaisseLibreMaintenance extends TestWindow {
    private View mainLayout;
    private DecimalEditText ammont;
    private EditText motif;
    private Spinner spinnerEntreSortie;
    private Spinner spinnerDevise;
    private TextView valider;

    public GenerateurMouvementCaisseLibreMaintenance(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        mainLayout = inflater.inflate(R.layout.layout_gene_mvt_caisse_maintenance, null, false);
        motif = mainLayout.findViewById(R.id.edit_motif);
        ammont = mainLayout.findViewById(R.id.edit_ammont);
        spinnerEntreSortie = mainLayout.findViewById(R.id.spinner_entree_sortie);
        spinnerDevise = mainLayout.findViewById(R.id.spinner_devise);
        valider = mainLayout.findViewById(R.id.button_maintenance);

        // Typing is limited to two decimals, but the saved amount is later rescaled to the
        // currency's decimal count, which can differ.
        ammont.setNbDecimal(2);

        // The entry/exit spinner lists the Type constants in declaration order, so entree comes
        // first.
        final LMBAdvancedSpinnerAdapter<Type> spinnerEntreSortieAdapter = new LMBAdvancedSpinnerAdapter<>(Arrays.asList(Type.values()));
        spinnerEntreSortie.setAdapter(spinnerEntreSortieAdapter);

        initDeviseSpinner();

        initValider();


        return mainLayout;
    }

    private void initDeviseSpinner() {

        LMBSimpleSelect simpleSelect = new LMBSimpleSelect(LMBDevise.class);
        simpleSelect.setOrderByClause("devises.lib ASC");
        List<LMBDevise> listOf = UIFront.getListOf(simpleSelect);
        final LMBAdvancedSpinnerAdapter<LMBDevise> spinnerDeviseAdapter = new LMBAdvancedSpinnerAdapter<>(listOf);

        spinnerDevise.setAdapter(spinnerDeviseAdapter);
        long deviseEncours = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_CAISSE_DEVISE_ID).longValue();

        // Preselects the currency whose key matches the register's current currency id. With no
        // match the spinner keeps its default selection, and because the loop does not stop early,
        // the last match wins.
        for (int i = 0; i < listOf.size(); i++) {
            LMBDevise lmbDevise = listOf.get(i);
            if(deviseEncours == lmbDevise.getKeyValue()){
                spinnerDevise.setSelection(i);
            }
        }

    }

    private void initValider() {
        valider.setOnClickListener(v -> {
            String regleLibelle = motif.getText().toString();
            BigDecimal value = ammont.getValue();
            LMBDevise selectedRegleDevise = (LMBDevise) spinnerDevise.getSelectedItem();
            final Type type = (Type) spinnerEntreSortie.getSelectedItem();

            LMBReglements mouvement = new LMBReglements();
            // Stamped with the current time, formatted for database requests.
            mouvement.setData("date_reglement", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
            mouvement.setData("id_devise", selectedRegleDevise.getKeyValue());
            mouvement.setData("id_doc", -1);
            mouvement.setData("type_doc", "");
            mouvement.setData("id_reglement_type", 1);
            // The direction sets the sign: exit multiplies by -1 and entry by 1, then the value is
            // rounded HALF_UP to the currency's decimals. For example, an exit of 12.345 with 2
            // decimals gives -12.35. toPlainString keeps the text free of exponent notation.
            mouvement.setData("montant", value.multiply(BigDecimal.valueOf(type.equals(Type.sortie) ? -1 : 1)).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP).toPlainString());
            mouvement.setData("lib", regleLibelle);

            mouvement.saveAndSend();
            // Shown once saveAndSend returns without throwing.
            Toast.makeText(activity, "Saved", Toast.LENGTH_LONG).show();

        });



    }

    /**
     * Movement direction offered in the spinner; only sortie changes the sign of the amount.
     */
    private enum Type {
        entree,
        sortie;
    }

}
