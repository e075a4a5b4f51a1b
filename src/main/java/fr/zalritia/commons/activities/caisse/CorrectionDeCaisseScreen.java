/*
 * Lets the user recount and correct a cash-drawer movement, an "apport" or otherwise a withdrawal.
 * It shows the original amount and offers simple or detailed counting. initContent builds the
 * header, which holds the mode buttons and the print checkbox, then sets up the count view from
 * the movement's currency details. The view's validate callback calls validateDetails. That method
 * packs the count into a ControleDeCaisse and runs a Correction process on a background thread
 * through OperationsDeCaisse. On success each non-zero resulting move is stored and, if requested,
 * printed, then a blocking popup closes the activity. On error a message popup is shown and the
 * screen stays open.
 */
package fr.zalritia.commons.activities.caisse;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.activities.caisse.componants.ControleEspecesFondCaisseView;
import fr.zalritia.commons.activities.caisse.componants.ControleEspecesView;
import fr.zalritia.commons.graphics.view.caisse.ControleEspecesMontantsView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.caisseControle.ControleCaisseManager;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.wrappers.OperationCaisseWrapper;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CorrectionDeCaisseScreen extends ScreenActivity {
    protected ViewGroup parent;
    protected LayoutInflater inflater;
    private ControleEspecesFondCaisseView controlleFondCaisseView;
    protected DisplayUtils.Checkbox imprimerRapport;
    private TiroirCaisseMove caisseMove;
    protected TiroirCaisseOperation.TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos;
    public CorrectionDeCaisseScreen(MultiScreenActivity cont, TiroirCaisseMove caisseMove) {
        super(cont);
        // The preset comment travels with the Correction process built in validateDetails.
        this.tiroirCaisseOperationInfos = new TiroirCaisseOperation.TiroirCaisseOperationType.Infos();
        this.tiroirCaisseOperationInfos.commentaire = cont.getString(R.string.correction);
        this.caisseMove = caisseMove;
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.fond_de_caisse_activity;
    }


    @Override
    public String getTitle() {
        int id;
        // Only the apport type gets the apport title; every other movement type gets the
        // withdrawal title.
        if (caisseMove.getType() == TiroirCaisseMoveType.MOUVEMENT_TYPE.apport) {
            id = R.string.correction_apport;
        } else {
            id = R.string.correction_prelevement;
        }
        return getString(id).toUpperCase();
    }

    protected void initHeader() {
        View bouton = screenView.findViewById(R.id.btnSimplifie);
        ((TextView) bouton.findViewById(R.id.txt)).setText(getString(R.string.correction_simplifie));
        View bouton2 = screenView.findViewById(R.id.btnDetaille);
        ((TextView) bouton2.findViewById(R.id.txt)).setText(getString(R.string.correction_detaille));
        // The same configuration variable is read again in initContent to choose the visible mode,
        // so the bold button matches the view shown.
        Boolean isDetaille = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ENCAISSEMENT_CONTROLE_ESPECES_DETAILLE);

        // The instance is not kept: it is created only to attach click listeners to both buttons.
        new CorrectionDeCaisseScreen.GestionBoutons(Arrays.asList(
                initBouton(bouton, !isDetaille)
                , initBouton(bouton2, isDetaille)
        ));

        View imprimerRapport = screenView.findViewById(R.id.checkboxImprimerRapport);
        DisplayUtils.addRippleEffect(imprimerRapport);
        this.imprimerRapport = new DisplayUtils.Checkbox(imprimerRapport, R.id.check);
        // Report printing starts enabled; imprimerRapport() reads the box only when validation
        // succeeds.
        this.imprimerRapport.setChecked(true);
    }

    @Override
    protected void initContent(View contentView) {
        initHeader();
        controlleFondCaisseView = contentView.findViewById(R.id.controlle_fond_view);
        // The count view runs in correction mode with a fresh ControleCaisseManager.
        controlleFondCaisseView.setMode(new ControleCaisseManager(), ControleEspecesMontantsView.ControlleMode.correction);
        controlleFondCaisseView.setListener(new ControleEspecesView.ControleEspecesListener() {

            @Override
            public void onValidate(Map<Long, List<ControleReglementElement>> listControle) {
                validateDetails();
            }

        });
        // The view is initialised with the movement's own currency detail only, and limited to
        // that currency.
        controlleFondCaisseView.fullInit(Collections.singletonList(caisseMove.getDeviseDetails()));
        controlleFondCaisseView.setDeviseAvailable(caisseMove.getDevise());
        // The expected amount is shown as an absolute value, so a movement of -50 displays 50 with
        // its currency.
        String montantAttendu = LMBPriceDisplay.getDisplayablePriceWithDevise(caisseMove.getMontantDevise().abs(), caisseMove.getDevise());

        controlleFondCaisseView.setMessage(getActivity().getString(R.string.montant_origine_, montantAttendu));

        // The view's own print checkbox is hidden; the header checkbox replaces it.
        controlleFondCaisseView.findViewById(R.id.checkbox_impression).setVisibility(View.GONE);

        // Only detailed mode is pre-filled with the movement's per-denomination details.
        if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ENCAISSEMENT_CONTROLE_ESPECES_DETAILLE)) {
            DeviseDetail deviseDetails = caisseMove.getDeviseDetails();
            controlleFondCaisseView.showFondDeCaisseDetaille(deviseDetails);
        }else{
            controlleFondCaisseView.showFondDeCaisseSimplifie();
        }
    }


    protected void validateDetails(){
        ControleDeCaisse controle = new ControleDeCaisse();
        // The counted amounts are recorded under the incoming cash payment type.
        ControleReglementType typeReg = new ControleReglementType(ReglementType.getEspeceEntrantID());
        typeReg.setControle(controlleFondCaisseView.generateCaisseDeviseDetails().getDetailsMap());
        controle.addControle( typeReg);
        // The progress overlay is shown before the background work starts, and both callbacks
        // dismiss it.
        final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(getActivity()).showInView(400);
        OperationsDeCaisse.validateOperationInThread(new OperationsDeCaisse.ValidateOperationProcess.Correction(caisseMove, tiroirCaisseOperationInfos)
                , controle
        ,new OperationsDeCaisse.ValidateOperationProcess.IValidateOperationProcess(){
                    @Override
                    public void onSuccess(OperationsDeCaisse.ResultValidateProcess result) {
                        if (progressHUD != null) {
                            progressHUD.dismiss();
                        }
                        // Zero-amount moves are skipped entirely: they are neither queued for
                        // printing nor inserted. Print() runs once after the loop to flush
                        // whatever was queued.
                        for (TiroirCaisseMove movement : result.moves) {
                            if (movement.getMontant().compareTo(BigDecimal.ZERO) != 0) {
                                OperationCaisseWrapper opCaisseWrapper = new OperationCaisseWrapper(movement);
                                if (imprimerRapport()) {
                                    RCSinglePrinterManager.Queue(opCaisseWrapper);
                                }
                                opCaisseWrapper.insert();
                            }
                        }
                        RCSinglePrinterManager.Print();
                        MessagePopupNice popup = new MessagePopupNice(result.getMessage(getActivity()), "");
                        popup.showCloseButton(false);
                        // The popup can only be left through its validate action, which finishes
                        // the activity.
                        popup.setCancellable(false);
                        popup.setOnValidateListener(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().finish();
                            }
                        });
                        popup.show(getActivity());
                    }

                    @Override
                    public void onError(OperationsDeCaisse.ResultValidateProcess result) {
                        if (progressHUD != null) {
                            progressHUD.dismiss();
                        }
                        // The failure title comes from a fixed string; the body comes from the
                        // result's message.
                        MessagePopupNice.show(getActivity(), result.getMessage(getActivity()),
                                getActivity().getString(R.string.impossible_acceder_correction_caisse));
                    }
                });

    }

    protected boolean imprimerRapport(){
        // The null check covers calls made before initHeader has created the checkbox.
        return imprimerRapport != null && imprimerRapport.isChecked();
    }

    /**
     * Marks the button active (bold with an underline background) when asked, and returns the view
     * so it can go straight into the button list.
     */
    private View initBouton(View view, boolean activate) {
        DisplayUtils.addRippleEffect(view);
        TextView btn = (TextView) view.findViewById(R.id.txt);
        if (activate) {
            btn.setTypeface(btn.getTypeface(), Typeface.BOLD);
            btn.setBackgroundResource(R.drawable.border_line_bot);
        }
        return view;
    }

    /**
     * Makes the buttons act as a radio group. A click resets all of them to normal on a
     * transparent background, highlights the clicked one, and switches the count view by button
     * id. Detailed mode is reopened here without the movement's details.
     */
    private class GestionBoutons {
        private GestionBoutons(final List<View> boutons) {
            for (final View bouton : boutons) {
                bouton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* On désactive tous les boutons, puis on active celui cliqué */
                        for (View b : boutons) {
                            TextView btn = (TextView) b.findViewById(R.id.txt);
                            btn.setTypeface(btn.getTypeface(), Typeface.NORMAL);
                            btn.setBackgroundResource(R.color.transparent);
                        }
                        TextView btn = (TextView) bouton.findViewById(R.id.txt);
                        btn.setTypeface(btn.getTypeface(), Typeface.BOLD);
                        btn.setBackgroundResource(R.drawable.border_line_bot);

                        if(bouton.getId() == R.id.btnSimplifie){
                            controlleFondCaisseView.showFondDeCaisseSimplifie();
                        }
                        if(bouton.getId() == R.id.btnDetaille){
                            controlleFondCaisseView.showFondDeCaisseDetaille();
                        }
                    }
                });
            }
        }
    }

}
