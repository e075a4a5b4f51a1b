/*
 * Base cash-count view. It inflates a layout holding a coin-and-note selector and a per-currency
 * amounts panel, and keeps a cash control whose counts are copied from the selector whenever the
 * panel validates or getControle is called. initView runs from the constructor.
 * setControleDeCaisse later swaps in the control taken from a full cash check, links the panel to
 * the selector and wires the ignore button. initToggle chooses the simple or detailed layout from
 * terminal preferences and a global setting; the detailed layout also loads a cash machine's
 * inventory when one is present.
 */
package fr.zalritia.commons.activities.caisse.componants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.graphics.view.caisse.Tmp_ControleEspecesMontantsView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.monnayeur.MonnayeurModel;

import java.util.Arrays;
import java.util.List;

public class Tmp_ControleEspecesView extends LinearLayoutCompat {
    protected LayoutInflater inflater;
    /**
     * Starts on the incoming-cash type and is replaced by setControleDeCaisse. Its details are
     * overwritten from the selector on every validate and every getControle call.
     */
    private ControleReglementType controle;
    protected CashMoneySelector controlePiecesBillets;
    protected NestedScrollView controlePiecesBilletsScroll;
    /**
     * Starts at the holder's current currency and follows the panel's currency switches.
     */
    private LMBDevise currentDevise;
    private ViewGroup montantDeCaisseContainer;
    private View btnIgnorer;
    /**
     * Set once the ignore button is clicked and never reset in this class.
     */
    private boolean isIgnored = false;
    protected Tmp_ControleEspecesMontantsView montantsParDevise;
    protected View view;

    private ControleEspecesListener listener;

    /**
     * Callbacks to the host: onUpdated on any selector change, onValidate with the filled control,
     * and onIgnore (empty by default) when counting is skipped.
     */
    public interface ControleEspecesListener {
        void onUpdated();

        void onValidate(ControleReglementType controle);
        default void onIgnore() {
        }
    }

    /**
     * The listener is stored before initView because initView's callbacks use it. The selector's
     * onUpdated forwards to it without a null check, so a listener is expected.
     */
    public Tmp_ControleEspecesView(Context context, ControleEspecesListener listener) {
        super(context);
        this.listener = listener;
        controle = new ControleReglementType(ReglementType.getEspeceEntrantID());
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentDevise = DeviseHolder.getInstance().getCurrentDevise();
        initView();
    }

    /**
     * Removes existing children first so that a repeated call does not stack layouts. The layout
     * is inflated without attaching and then added explicitly.
     */
    protected void initView() {
        removeAllViews();
        view = inflater.inflate(R.layout.tmp_controle_especes, this, false);
        addView(view);
        controlePiecesBillets = findViewById(R.id.cashMoneySelectorView);
        controlePiecesBilletsScroll = findViewById(R.id.cashMoneySelectorScrollView);
        controlePiecesBillets.setOnCashMoneyListener(new CashMoneySelector.CashMoneyListener(){
            @Override
            public void valueToDisplay(String toDisplay) {
                //TODO gestion du résultat
            }
            @Override
            public void onUpdated() {
                listener.onUpdated();
            }
        });

        montantDeCaisseContainer = findViewById(R.id.montantDeCaisseContainer);
        montantsParDevise = findViewById(R.id.fond_de_caisse_controlled_view);
        montantsParDevise.findViewById(R.id.controlled_amt_view_title).setVisibility(VISIBLE);

        long idReglementCourant = ReglementType.getEspeceEntrantID();
        List<Long> idReglementsTypesObligatoires = getIdReglementsTypesObligatoires();

        btnIgnorer = findViewById(R.id.btnIgnorerEspeces);
        // The button is made INVISIBLE (its space is kept) when incoming cash is in the mandatory
        // list. With the default list that is always the case; subclasses can override the list.
        btnIgnorer.setVisibility(idReglementsTypesObligatoires.contains(idReglementCourant) ? INVISIBLE : VISIBLE);

        montantsParDevise.setOnSwitchDevise(new Tmp_ControleEspecesMontantsView.ControlledAmtListener() {
            @Override
            public void deviseSelected(LMBDevise devise) {
                // On a currency switch, the selector is reloaded with that currency's stored
                // details from the panel.
                Tmp_ControleEspecesView.this.currentDevise = devise;
                controlePiecesBillets.setDevise(
                        Tmp_ControleEspecesView.this.currentDevise,
                        montantsParDevise.getDetailsDevise(currentDevise.getKeyValue()));
            }

            @Override
            public void onValidate() {
                // Copies the selector's counts into the control before handing it to the listener.
                controle.setControle(controlePiecesBillets.getDetails());
                if (listener != null) {
                    listener.onValidate(controle);
                }
            }
        });
        // Moves the validate button from its inflated parent into the panel's button container.
        // Nothing is moved if it has no parent.
        View toMove = montantsParDevise.findViewById(R.id.fond_de_caisse_validate);
        ViewParent parent = toMove.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(toMove);
            ViewGroup parentNetNouveau = montantsParDevise.findViewById(R.id.container_btn_validate_controle);
            parentNetNouveau.addView(toMove);
        }
    }

    public void setControleDeCaisse(ControleDeCaisse controleDeCaisse) {
        // Replaces the control with the cash check's entry for the same payment type id.
        this.controle = controleDeCaisse.getControleReglementType(controle.getReglementTypeID());

        this.montantsParDevise.setControleCaisse(controleDeCaisse);
        this.montantsParDevise.setCashMoneySelector(this.controlePiecesBillets, this.listener);

        this.btnIgnorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isIgnored = true;
                if (listener != null) {
                    listener.onIgnore();
                }
            }
        });

        // Reapplies the layout choice, which also clears the panel's amounts.
        initToggle();
    }

    /**
     * Hides the button rather than removing it, so it stays in the container it was moved to.
     */
    protected void hideBoutonValider() {
        View toMove = montantsParDevise.findViewById(R.id.fond_de_caisse_validate);
        toMove.setVisibility(GONE);
    }

    public ControleReglementType getControle() {
        controle.setControle(controlePiecesBillets.getDetails());
        return controle;
    }

    /**
     * Incoming and outgoing cash are the default mandatory types. Overriding this list changes
     * whether the ignore button shows.
     */
    protected List<Long> getIdReglementsTypesObligatoires() {
        return Arrays.asList(ReglementType.getEspeceEntrantID(), ReglementType.getEspeceSortantID());
    }

    protected void initToggle() {
        initToggle(null);
    }

    protected void initToggle(OperationsDeCaisse.OperationType type) {
        LMBTiroirCaisse.PreferencesComptageEspeces preferences = TerminalCaisseHolder.getInstance().getTiroirCaisse().getPreferencesComptageEspeces();

        // Detailed when the setting is on, detailed entry is the favourite, no quick entry exists,
        // or a cash machine is present. Example: setting off, favourite not detailed, quick entry
        // available and no machine gives the simple layout.
        boolean impressionDetaillee = RoverCashVariableInstance.ENCAISSEMENT_CONTROLE_ESPECES_DETAILLE.get() || !(!preferences.isSaisieDetailleFavori() && preferences.hasSaisieRapide() && MonnayeurModel.get() == null);

        ToggleButonRC toggle = findViewById(R.id.toggle_controle_detaille);
        // With no type the toggle keeps its layout text. Withdrawals and deposits get their own
        // labels, and any other type gets the generic one.
        if (type != null) {
            String text = CommonsCore.getResourceString(getContext(), R.string.controle_detaille);
            if (type == OperationsDeCaisse.OperationType.prelevement) {
                text = CommonsCore.getResourceString(getContext(), R.string.prelevement_detaille);
            } else if (type == OperationsDeCaisse.OperationType.apport) {
                text = CommonsCore.getResourceString(getContext(), R.string.ajout_detaille);
            }
            toggle.setText(text);
        }

        // The toggle is hidden when the preferences allow no choice, but its initial state still
        // decides the layout below.
        toggle.setVisibility(preferences.canChoose() ? VISIBLE : GONE);
        toggle.setToggle(impressionDetaillee);
        toggle.setOnToggleListener(new ToggleButtonAnimation.OnButtonToggledListener() {
            @Override
            public void OnButtonToggled(ToggleButtonAnimation tb, boolean toggle) {
                if (toggle) {
                    showFondDeCaisseDetaille();
                } else {
                    showFondDeCaisseSimplifie();
                }
            }
        });
        // Applies the initial layout once at setup; later changes go through the toggle listener.
        if (impressionDetaillee) {
            showFondDeCaisseDetaille();
        } else {
            showFondDeCaisseSimplifie();
        }
    }

    protected void showFondDeCaisseSimplifie() {
        // Both layout switches clear the panel's amounts first.
        montantsParDevise.clear();
        try {
            // Equal weights give the selector and the amounts container the same width. A failed
            // layout-params cast is ignored, and the switch still goes on.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) controlePiecesBilletsScroll.getLayoutParams();
            layoutParams.horizontalWeight = 1;
            layoutParams = (ConstraintLayout.LayoutParams) montantDeCaisseContainer.getLayoutParams();
            layoutParams.horizontalWeight = 1;
        } catch (Exception ignored) {
        }
        controlePiecesBillets.showFondDeCaisseSimplifie();
    }

    protected void showFondDeCaisseDetaille() {
        montantsParDevise.clear();
        try {
            // Here the weight of 2 goes on the scroll view's parent, giving it twice the amounts
            // container's width.
            ConstraintLayout parent = (ConstraintLayout) controlePiecesBilletsScroll.getParent();
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.horizontalWeight = 2;
            layoutParams = (ConstraintLayout.LayoutParams) montantDeCaisseContainer.getLayoutParams();
            layoutParams.horizontalWeight = 1;
        } catch (Exception ignored) {
        }
        controlePiecesBillets.showFondDeCaisseDetaille();
        // When a cash machine is connected, its inventory is loaded asynchronously into the
        // selector in the machine's currency.
        if (MonnayeurModel.get() != null) {
            MonnayeurModel.get().getMonnayeurInventaire(new GetResponse<List<ControleReglementElement>>() {
                @Override
                public void onResponse(List<ControleReglementElement> object) {
                    controlePiecesBillets.setDevise(MonnayeurModel.get().getDevise(), object, true);
                }
            });
        }
    }


}
