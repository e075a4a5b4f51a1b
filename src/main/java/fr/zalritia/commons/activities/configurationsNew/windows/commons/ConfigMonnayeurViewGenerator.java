/*
 * Builds and wires the configuration row for one cash-handling device. generateMonnayeurView fills
 * a row view with the device name and address and hooks the rename and delete buttons, then
 * configureSpinners binds four spinners to lists held in this object. The rename popup, the brand
 * spinner and the currency spinner all change the shared MonnayeurModel the same way: set the
 * value, save, then send an UPDATE event. Deletion asks for confirmation, removes the record,
 * sends DELETE and runs the caller's onDeleted callback so the owner can rebuild its list.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.monnayeur.models.GloryMonnayeur;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigMonnayeurViewGenerator {

    private final Activity activity;
    private final MonnayeurModel monnayeur;
    /**
     * Spinner positions index straight into these lists, so brands and models keep enum
     * declaration order and position n maps back with get(n).
     */
    private final List<MonnayeurModel.MonnayeurBrand> brands = Arrays.asList(MonnayeurModel.MonnayeurBrand.values());
    private final List<GloryMonnayeur.GloryModels> models = Arrays.asList(GloryMonnayeur.GloryModels.values());
    private final ArrayList<String> connectionTypes = new ArrayList<>();
    /**
     * Filled once in the constructor from the active currencies, so the currency spinner shows the
     * set that was active when this generator was built.
     */
    private final ArrayList<LMBDevise> devises = new ArrayList<>();
    /**
     * Set by generateMonnayeurView and read by configureSpinners, so generateMonnayeurView must
     * run before configureSpinners.
     */
    private View layout;
    private Runnable onDeleted;

    public ConfigMonnayeurViewGenerator(Activity activity, MonnayeurModel monnayeur, Runnable onDeleted){
        this.activity = activity;
        this.monnayeur = monnayeur;
        this.onDeleted = onDeleted;

        // This is the only connection entry, so a stored connection type other than this string
        // gives indexOf -1 for the connection spinner.
        connectionTypes.add("Réseau");
        devises.addAll(LMBDevise.getActiveDevises());
    }

    public View generateMonnayeurView(View layout){
        // A null layout inflates a fresh row; otherwise the given view, such as one created by a
        // list adapter, is reused and its click listeners are replaced.
        if(layout == null)
            this.layout = activity.getLayoutInflater().inflate(R.layout.layout_monnayeur_config_lines, null, false);
        else
            this.layout = layout;

        TypefaceTextView libMonnayeur = this.layout.findViewById(R.id.lib_monnayeur);
        libMonnayeur.setText(monnayeur.getDeviceName());
        // The text view is passed along so that a successful rename updates the shown label
        // without rebuilding the row.
        this.layout.findViewById(R.id.config_monnayeur_edit_lib).setOnClickListener(v -> onClickEditMonnayeurLib(libMonnayeur));

        TypefaceTextView address = this.layout.findViewById(R.id.content_address);
        address.setText(monnayeur.getAdress());

        this.layout.findViewById(R.id.btnSupprimer).setOnClickListener(onDelete);

        configureSpinners();

        return this.layout;
    }

    public void configureSpinners() {
        Spinner spinner = layout.findViewById(R.id.spinner_brand);
        LMBAdvancedSpinnerAdapter<MonnayeurModel.MonnayeurBrand> adapter = new LMBAdvancedSpinnerAdapter<>(null, brands);
        adapter.setBaseLayoutID(R.layout.spinner_config_device);
        adapter.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
        spinner.setAdapter(adapter);
        // The brand spinner is preselected with getBrand(), which listenerBrand compares against.
        spinner.setSelection(brands.indexOf(monnayeur.getBrand()),false);
        // The listener is attached after the preselection, and if the spinner still reports the
        // stored brand, the equality check in listenerBrand writes nothing.
        spinner.setOnItemSelectedListener(listenerBrand);

        spinner = layout.findViewById(R.id.spinner_model);
        LMBAdvancedSpinnerAdapter<GloryMonnayeur.GloryModels> adapterModel = new LMBAdvancedSpinnerAdapter<>(null, models);
        adapterModel.setBaseLayoutID(R.layout.spinner_config_device);
        adapterModel.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
        spinner.setAdapter(adapterModel);
        spinner.setSelection(models.indexOf(monnayeur.getMonnayeurModel()),false);

        spinner = layout.findViewById(R.id.spinner_connect);
        LMBAdvancedSpinnerAdapter<String> adapterConnection = new LMBAdvancedSpinnerAdapter<>(null, connectionTypes);
        adapterConnection.setBaseLayoutID(R.layout.spinner_config_device);
        adapterConnection.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
        spinner.setAdapter(adapterConnection);
        spinner.setSelection(connectionTypes.indexOf(monnayeur.getTypeConnexion()),false);

        spinner = layout.findViewById(R.id.spinner_devise);
        LMBAdvancedSpinnerAdapter<LMBDevise> adapterDevise = new LMBAdvancedSpinnerAdapter<>(null, devises);
        adapterDevise.setBaseLayoutID(R.layout.spinner_config_device);
        adapterDevise.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
        spinner.setAdapter(adapterDevise);
        // A currency missing from the list shows the first one without the listener saving it.
        spinner.setSelection(Math.max(devises.indexOf(monnayeur.getDevise()), 0),false);
        spinner.setOnItemSelectedListener(listenerDevise);
    }

    /**
     * Opens an input popup prefilled with the current name and logs both the click and the entered
     * value.
     */
    private void onClickEditMonnayeurLib(TextView libMonnayeur) {
        Log_User.logClick(Log_User.Element.CONFIG_MONNAYEUR_CLICK_EDIT_LIB, libMonnayeur.getText());
        InputPopupNice input = new InputPopupNice(activity.getString(R.string.monnayeur_lib_edt));
        input.setDefaultValue(monnayeur.getDeviceName());
        // Blank or whitespace-only input is logged but ignored; a valid name is saved and
        // broadcast before the label changes, so the label only shows a stored name.
        input.setOnValidateListener(value -> {
            Log_User.logSaisie(Log_User.Element.CONFIG_MONNAYEUR_CLICK_EDIT_LIB, value);
            if(StringUtils.isNotBlank(value)) {
                monnayeur.setDeviceName(value);
                monnayeur.save();
                monnayeur.send(LMBEvent.Type.UPDATE);
                libMonnayeur.setText(value);
            }
        });
        input.show(activity);
    }

    /**
     * This listener and listenerDevise are attached in configureSpinners to the brand and
     * currency spinners.
     */
    private final AdapterView.OnItemSelectedListener listenerBrand = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position comes from the adapter built over brands, so it indexes the same list.
            MonnayeurModel.MonnayeurBrand brand = brands.get(position);
            // Skipping an unchanged brand means no save and no UPDATE event when the spinner
            // reports the item that is already stored.
            if(!brand.equals(monnayeur.getBrand())){
                monnayeur.setBrand(brand);
                monnayeur.save();
                monnayeur.send(LMBEvent.Type.UPDATE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private final AdapterView.OnItemSelectedListener listenerDevise = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes devises, the list the currency adapter was built from.
            LMBDevise devise = devises.get(position);
            // The check compares object references, so a write, save and UPDATE event happen for
            // any currency object not identical to the one getDevise returns.
            if(devise != monnayeur.getDevise()){
                monnayeur.setIdDevise(devise);
                monnayeur.save();
                monnayeur.send(LMBEvent.Type.UPDATE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener onDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing changes until the user confirms, and a negative answer leaves the record and
            // the list as they were.
            YesNoPopupNice popup = new YesNoPopupNice("Supprimer le monnayeur ?");
            popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean validate) {
                    if(validate){
                        // The record is deleted first, then DELETE is sent, then onDeleted runs,
                        // so the caller rebuilds its list after the record is gone.
                        QueryExecutor.delete(monnayeur);
                        monnayeur.send(LMBEvent.Type.DELETE);
                        onDeleted.run();
                    }
                }
            });
            popup.show(activity);
        }
    };
}
