/*
 * Extends the ticket toggle row with a spinner for choosing which ticket model of the subclass's
 * type is used. When the type has fewer than two models, the spinner's container is hidden.
 * Otherwise the spinner is filled and preselected with the model configured as the default.
 * Selection changes the user makes are reported through onTicketModeleChanged. Saving true passes
 * the selected model to the abstract onValidate(model), while the no-argument onValidate is sealed
 * as empty.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayDatas.TicketOptionManager;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.interfaces.SimpleOnItemSelectedListener;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.printer.ticket_modele.ConfigImpressionTicketModeles;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;

import java.util.List;

public abstract class TicketModeleToggleFillFieldLine extends TicketToggleFillFieldLine {

    /**
     * Filled when the spinner is set up. getTicketModele indexes into it by spinner position, so
     * it must keep the adapter's order.
     */
    private List<LMBImpressionTicketModele> allTicketModel;

    public TicketModeleToggleFillFieldLine(Context context, TicketOptionManager ticketOptionManager, Log_User.Element actionName, Object ...params) {
        super(context, ticketOptionManager, actionName, params);
    }

    private Spinner spinnerTemplate;
    private LMBAdvancedSpinnerAdapter<LMBImpressionTicketModele> spinnerTemplateAdapter;

    @Override
    protected void initOtherContent() {
        super.initOtherContent();
        spinnerTemplate = fieldView.findViewById(getResIdSpinnerTemplate());
        initSpinnerTemplate();
    }

    /**
     * With fewer than two models, the container is hidden and no adapter is created, so
     * getTicketModele later returns null. Otherwise the configured default model is found by key,
     * and when several match, the loop keeps the last one.
     */
    private void initSpinnerTemplate(){
        allTicketModel = TicketModelManager.getAllTicketModel(getTicketModelType());

        if(allTicketModel.size() < 2) {
            fieldView.findViewById(getResIdContainerTemplate()).setVisibility(View.GONE);
        } else {
            fieldView.findViewById(getResIdContainerTemplate()).setVisibility(View.VISIBLE);
            ConfigImpressionTicketModeles impressionTickets = RoverCashVariableInstance.IMPRESSION_TICKET_MODELES.get();
            ConfigImpressionTicketModeles.ConfigModele configModelFor = impressionTickets.getConfigModelFor(getTicketModelType());

            LMBImpressionTicketModele currentTemplate = null;
            for(LMBImpressionTicketModele ticketModele : allTicketModel){
                if(configModelFor != null && configModelFor.getModeleDefaut().equals(ticketModele.getKeyValue())){
                    currentTemplate = ticketModele;
                }
            }

            // Is -1 when no model matches the configured default.
            int index = allTicketModel.indexOf(currentTemplate);

            spinnerTemplateAdapter = new LMBAdvancedSpinnerAdapter<>(allTicketModel);
            spinnerTemplate.setAdapter(spinnerTemplateAdapter);
            spinnerTemplate.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {

                // The first selection callback is recorded without notifying, so the selection
                // made during setup is not reported as a change. Later callbacks notify only when
                // the position differs.
                private int currentIndex = index;
                private boolean started = false;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(!started){
                        started = true;
                        currentIndex = position;
                        return;
                    }

                    if(currentIndex != position){
                        currentIndex = position;
                        onTicketModeleChanged(allTicketModel.get(position));
                    }
                }
            });
            // The selection is made without animation. With no configured default, the spinner
            // stays on its first entry.
            if(currentTemplate != null) {
                spinnerTemplate.setSelection(allTicketModel.indexOf(currentTemplate), false);
            }
        }
    }

    protected void onTicketModeleChanged(LMBImpressionTicketModele ticketModele){}

    /**
     * Final and empty, so subclasses implement the model-taking onValidate instead.
     */
    @Override
    protected final void onValidate() {

    }

    /**
     * Only true triggers validation. It passes the spinner's current model, which is null when the
     * spinner was never filled.
     */
    @Override
    public void save(Boolean value) {
        if(value){
            onValidate(getTicketModele());
        }
    }

    protected abstract void onValidate(LMBImpressionTicketModele ticketModele);

    public LMBImpressionTicketModele getTicketModele() {
        if(spinnerTemplateAdapter != null && allTicketModel != null){
            int selectedItemPosition = spinnerTemplate.getSelectedItemPosition();
            if(selectedItemPosition >= 0){
                return allTicketModel.get(selectedItemPosition);
            }
        }
        return null;
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.print_ticket_model_fill_field_line;
    }

    public int getResIdSpinnerTemplate(){
        return R.id.spinner_template;
    }

    public int getResIdContainerTemplate() {
        return R.id.container_template;
    }

    protected abstract LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType();
}
