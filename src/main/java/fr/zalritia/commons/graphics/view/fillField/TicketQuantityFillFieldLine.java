/*
 * Provides a row for picking how many copies of a ticket to print, from 0 to 9, as a
 * FillFieldLine<Integer>. The value is always read from the quantity spinner. Saving a positive
 * quantity hands the ticket model and that count to the abstract onValidate. The row is shown only
 * when the option manager reports it visible and the line is expanded. Raising the quantity also
 * calls onIncremented.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayDatas.TicketOptionManager;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TicketQuantityFillFieldLine extends FillFieldLine<Integer> {

    private LMBImpressionTicketModele ticketModele;
    private Context context;
    private TicketOptionManager ticketOptionManager;
    protected TextView txtLabel;
    protected Spinner spinnerQuantity;
    protected int qte;
    /**
     * Public, so it can be set directly, but then the view is not updated the way setExpanded
     * updates it.
     */
    public boolean isExpanded;
    /**
     * The last quantity seen by the spinner listener, used to detect increases.
     */
    private int currentNb;

    public TicketQuantityFillFieldLine(Context context, TicketOptionManager ticketOptionManager, Log_User.Element actionName, Object ...params) {
        this(context, ticketOptionManager, 0, actionName, params);
    }

    public TicketQuantityFillFieldLine(Context context, TicketOptionManager ticketOptionManager, int qte, Log_User.Element actionName, Object ...params) {
        super(ticketOptionManager.getTitle(context), LINE_STYLE.TICKET_DATA, actionName, params);
        this.context = context;
        this.ticketOptionManager = ticketOptionManager;
        this.qte = qte;
        isExpanded = false;
    }

    /**
     * The title is a generic string resource when exactly one model of this type exists, and the
     * model's own lib otherwise.
     */
    public TicketQuantityFillFieldLine(Context context, LMBImpressionTicketModele ticketModele, TicketOptionManager ticketOptionManager, int qte, Log_User.Element actionName, Object... params){
        super(TicketModelManager.getAllTicketModel(ticketModele.getModelType()).size() == 1 ? CommonsCore.getResourceString(context, R.string.ticket_de_caisse): ticketModele.getLib(),
                LINE_STYLE.TICKET_DATA, actionName, params);
        this.context = context;
        this.ticketOptionManager = ticketOptionManager;
        this.qte = qte;
        this.ticketModele = ticketModele;
        isExpanded = false;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
        initVisibility();
    }

    /**
     * Does nothing until initField has set fieldView.
     */
    public void initVisibility(){
        if(fieldView != null){
            fieldView.setVisibility(ticketOptionManager.isVisible() && isExpanded ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract void onValidate(LMBImpressionTicketModele ticketModele, int quantities);

    protected void onIncremented(int newQty) {
    }

    /**
     * A zero quantity saves nothing. For example, a value of 3 calls onValidate(model, 3).
     */
    @Override
    public void save(Integer value) {
        if(value > 0){
            onValidate(getTicketModele(), value);
        }
    }

    @Override
    public void save() {
        Integer value = getValue();
        save(value);
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup viewParent) {
        fieldView = inflater.inflate(getResLayoutId(), viewParent, false);

        // Spinner positions equal the quantities 0 to 9, so qte is used directly as the starting
        // position. For example, qte 2 selects the entry 2.
        currentNb = qte;
        spinnerQuantity = fieldView.findViewById(getSpinnerQuantityId());

        spinnerQuantity.setAdapter(new LMBAdvancedSpinnerAdapter<>(new ArrayList<>(Arrays.asList(0,1,2,3,4,5,6,7,8,9))));
        spinnerQuantity.setSelection(currentNb);

        spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The callback for the preset position reports the same quantity, so onIncremented
                // does not fire. For example, going from 2 to 5 fires onIncremented(5), and then
                // going to 3 only updates currentNb.
                int newQty = GetterUtil.getInt(spinnerQuantity.getItemAtPosition(i));
                if(newQty > currentNb){
                    onIncremented(newQty);
                }
                currentNb = newQty;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txtLabel = fieldView.findViewById(getTxtLabelId());
        txtLabel.setText(getLib());
        // Spaces become underscores, for example "Two words" becomes "Two_words".
        txtLabel.setContentDescription(getLib().replace(" ", "_"));
        return fieldView;
    }

    @Override
    public Integer getValue() {
        // Returns 0 before the spinner exists.
        return spinnerQuantity != null ? GetterUtil.getInt(spinnerQuantity.getItemAtPosition(spinnerQuantity.getSelectedItemPosition())) : 0;
    }

    @Override
    public boolean checkValue(Integer value) {
        return false;
    }

    protected int getResLayoutId(){
        return R.layout.ticket_quantity_fill_field_line;
    }

    protected int getSpinnerQuantityId() {
        return R.id.spinner_quantity;
    }

    protected int getTxtLabelId() {
        return R.id.txt_label;
    }

    /**
     * A model passed to the constructor wins. Otherwise the first model of the subclass's type is
     * returned, or null when there is none.
     */
    public LMBImpressionTicketModele getTicketModele() {
        if(ticketModele != null){
            return ticketModele;
        }
        List<LMBImpressionTicketModele> allTicketModel = TicketModelManager.getAllTicketModel(getTicketModelType());
        if(allTicketModel.size() > 0){
            return allTicketModel.get(0);
        }
        return  null;
    }

    protected abstract LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType() ;

}
