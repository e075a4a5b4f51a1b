/*
 * Guides the user through a chain of popups to register a new cash machine: brand, Glory model, IP
 * address, then currency. Each popup's validation callback opens the next step, and every step
 * fills the same MonnayeurModel. The last step marks the model paired and active, saves it, sends
 * it as an UPDATE event and asks the listener to refresh its list. start is the only entry point,
 * and the constructor opens the first popup at once; no caller keeps a reference to the process
 * object, only the popup listeners do.
 */
package fr.zalritia.commons.process;

import android.app.Activity;
import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.communication.SpinnerPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.monnayeur.MonnayeurModel.ConnexionType;
import fr.zalritia.core.monnayeur.MonnayeurModel.MonnayeurBrand;
import fr.zalritia.core.monnayeur.models.GloryMonnayeur;

import java.util.List;

public class AddNewMonnayeurProcess {

    private Activity activity;

    /**
     * Created once per process and built up across the steps, so each step relies on the values
     * set by the steps before it.
     */
    private MonnayeurModel toAdd;
    private AddNewMonnayeurProcessListener listener;

    /**
     * Returns nothing; the process advances only through the popup callbacks, and no caller holds
     * it.
     */
    public static void start(Activity activity, AddNewMonnayeurProcessListener listener) {
        new AddNewMonnayeurProcess(activity, listener);
    }

    private AddNewMonnayeurProcess(Activity activity, AddNewMonnayeurProcessListener listener){
        this.activity = activity;
        this.listener = listener;

        toAdd = new MonnayeurModel();

        //Step 1 - Marque
        showBrandChoices();
    }

    private void showBrandChoices(){
        RadioPopupNice popup = new RadioPopupNice(CommonsCore.getResourceString(activity, R.string.select_monnayeur_type));
        // Only one choice is offered, with id 0 standing for GLORY.
        popup.addSelectableItem(new Selectable() {
            @Override
            public long getId() {
                return 0;
            }

            @Override
            public String getLabel(Context context) {
                return MonnayeurBrand.GLORY.name();
            }
        });
        popup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
            @Override
            public void onChoiceDone(Selectable selected) {
                // Any other id would end the chain here, but only id 0 is offered.
                if(selected.getId() == 0){
                    toAdd.setBrand(MonnayeurBrand.GLORY);
                    chooseGloryModel();
                }
            }
        });

        popup.setHorizontalButtons();
        popup.show(activity);
    }

    private void chooseGloryModel(){
        RadioPopupNice popup = new RadioPopupNice(CommonsCore.getResourceString(activity, R.string.select_monnayeur_type_glory));
        // Adds one radio entry per GloryModels value, with id taken from model.id and label from
        // model.lib.
        for (GloryMonnayeur.GloryModels model : GloryMonnayeur.GloryModels.values()){
            popup.addSelectableItem(new Selectable() {
                @Override
                public long getId() {
                    return model.id;
                }

                @Override
                public String getLabel(Context context) {
                    return model.lib;
                }
            });
        }
        popup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
            @Override
            public void onChoiceDone(Selectable selected) {
                // Stores the chosen label, not its id, as the model; deviceName is later built
                // from this label.
                toAdd.setMonnayeurModel(selected.getLabel(activity));
                toAdd.setTypeConnexion(ConnexionType.NETWORK);//Connexion Forcée
                chooseIP();
            }
        });

        popup.setHorizontalButtons();
        popup.show(activity);
    }

    private void chooseIP(){
        InputPopupNice popup = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.select_monnayeur_type_ip));
        // The only path to this step sets the brand to GLORY first, so the default value is what
        // appears; the hint covers any other brand.
        if(toAdd.getBrand() == MonnayeurBrand.GLORY){
            popup.setDefaultValue("192.168.1.25");
        } else {
            popup.setHint("192.168.1.XXX");
        }
        popup.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
            @Override
            public void onValidated(String value) {
                toAdd.setAdress(value);
                chooseDevise();
            }
        });

        popup.show(activity);
    }

    private void chooseDevise(){
        // Only currencies returned as active can be chosen.
        List<LMBDevise> devises = LMBDevise.getActiveDevises();
        SpinnerPopupNice<LMBDevise> devisePopup = new SpinnerPopupNice<>(activity, CommonsCore.getResourceString(activity, R.string.select_monnayeur_type_devise), devises);
        devisePopup.setOnValidateListener(new SpinnerPopupNice.OnSpinnerPopupValidatedListener() {
            @Override
            public void onValidated() {
                LMBDevise selectedDevise = devisePopup.getSelectedItem();
                toAdd.setIdDevise(selectedDevise.getKeyValue());
                toAdd.setStatutAppairage(true);
                toAdd.setActif(true);
                // Joins the brand's string form and the model label with one space, for example
                // GLORY followed by a space and the chosen label.
                toAdd.setDeviceName(toAdd.getBrand() + " " + toAdd.getMonnayeurModel());
                // The model is saved before the event is sent, and the listener is told to refresh
                // only after both.
                toAdd.save();
                toAdd.send(LMBEvent.Type.UPDATE);
                listener.refreshPrinterList();
            }
        });

        devisePopup.show();
    }


    /**
     * Called once, at the end of a completed chain; if any popup is abandoned, it is never called.
     */
    public interface AddNewMonnayeurProcessListener {
        public void refreshPrinterList();
    }
}
