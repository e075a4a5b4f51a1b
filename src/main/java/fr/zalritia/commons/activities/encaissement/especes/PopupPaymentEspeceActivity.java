/*
 * Provides the shared base for cash payment popups and picks which concrete popup opens. open
 * sends the user to the coin-machine popup, pay or refund by direction, when the first active
 * machine uses the current currency, and otherwise to the plain cash popup. onCreate sets the
 * subclass layout, wires the collect and close buttons, then calls the subclass hooks initContent
 * and onChanged in that order. ChoixDevise builds the currency picker for received and returned
 * money, then reports each choice through OnChoixDevise.
 */
package fr.zalritia.commons.activities.encaissement.especes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;
import fr.zalritia.commons.popup.payments.PopupAbstractPayBehavior;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class PopupPaymentEspeceActivity extends PopupAbstractPayBehavior {

    /**
     * Read from DocHolder in initCommmonsContent; the amounts due and received are both seeded
     * from its remaining amount.
     */
    protected LMDocument document;

    protected View layout_2;

    protected View btnEncaisser;

    /**
     * Currency of the money received; montantPercu is expressed in it and converted before the
     * payment is checked.
     */
    protected LMBDevise devise = LMBDevise.getCurrentDevise();
    /**
     * Currency used for the change given back, chosen separately through the rendu buttons of
     * ChoixDevise.
     */
    protected LMBDevise deviseRendu = LMBDevise.getCurrentDevise();
    protected BigDecimal montant = BigDecimal.ZERO;
    protected BigDecimal montantPercu = BigDecimal.ZERO;
    protected BigDecimal montantRendu = BigDecimal.ZERO;
    protected TextView txtPercu;

    protected ChoixDevise choixDevise;
    protected boolean isFirstInit = true;

    protected View btnClose;

    protected View lock;

    /**
     * With no active coin machine, or one whose currency differs from the current one, the plain
     * cash popup opens. Otherwise isEntrant picks pay or refund.
     */
    public static void open(Activity activity, ReglementMode reglementMode, BigDecimal montant) {
        List<MonnayeurModel> monnayeurModels = MonnayeurModel.getActiveMonnayeurs();
        if (monnayeurModels.size() > 0 && monnayeurModels.get(0).getIdDevise() == DeviseHolder.getCurrentId()) {
            open(activity, reglementMode, montant,
                    reglementMode.isEntrant() ? PopupPayMonnayeurActivity.class : PopupRefundMonnayeurActivity.class);
        } else {
            open(activity, reglementMode, montant, PopupPayEspecesActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout_2 = getLayout();
        setContentView(layout_2);
        initCommmonsContent();
        initContent();
        onChanged();
    }

    private void initCommmonsContent(){
        document = DocHolder.getInstance().getCurrentDoc();
        montant = document.getToPayValue();
        // Received amount starts equal to the amount due, so collecting without edits pays exactly
        // the balance.
        montantPercu = document.getToPayValue();

        btnEncaisser = findViewById(R.id.btn_encaisser);
        btnEncaisser.setOnClickListener(v -> onClickEncaisser());
        DisplayUtils.addRippleEffect(btnEncaisser);

        lock = findViewById(R.id.img_lock);

        View closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> close());
        DisplayUtils.addRippleEffect(closeButton);
    }

    private void onClickEncaisser() {
        // The received amount is converted out of the chosen currency before CheckBeforeAdding
        // validates and adds the payment, with the subclass listener told when it completes.
        CheckBeforeAdding.checkAddReglement(this, document, reglementMode, devise.convertir(montantPercu), getOnCompleteListener());
    }


    protected abstract View getLayout();

    protected abstract void initContent();

    protected abstract void onChanged();

    protected abstract CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener getOnCompleteListener();


    /**
     * Builds the currency buttons for money received and, when the layout has a rendu container,
     * for change given. It reports each choice through OnChoixDevise with isPercu telling which
     * side was picked.
     */
    static class ChoixDevise{

        private List<LMBDevise> devises;
        private Activity activity;
        private View viewDevises;
        private LinearLayout containerPercu;
        private LinearLayout containerRendu;

        private View btnDevises, btnDevisesRendu;

        private OnChoixDevise onChoixDevise;
        private ReglementMode reglementMode;

        interface OnChoixDevise{
            void changed(LMBDevise newDevise, boolean isPercu);
        }

        ChoixDevise(Activity activity, View parent, ReglementMode reglementMode, OnChoixDevise onChoixDevise) {
            this.activity = activity;
            this.reglementMode = reglementMode;
            this.onChoixDevise = onChoixDevise;

            viewDevises = parent.findViewById(R.id.popup_devises);
            containerPercu = parent.findViewById(R.id.container_devises);
            containerRendu = parent.findViewById(R.id.container_devises_rendu);
            btnDevises = parent.findViewById(R.id.btn_devises);
            btnDevisesRendu = parent.findViewById(R.id.btn_devises_rendu);

            // The overflow button opens a three-column grid of every currency, rebuilt on each
            // click, with items that set the received currency.
            btnDevises.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_PAYMENT_DEVISE, reglementMode.getLibelle()) {
                @Override
                public void performClick(View v) {
                    viewDevises.setVisibility(View.VISIBLE);
                    GridLayout grid = viewDevises.findViewById(R.id.gridDevises);
                    grid.removeAllViews();
                    grid.setColumnCount(3);
                    for (LMBDevise devise : devises) {
                        View view = activity.getLayoutInflater().inflate(R.layout.popup_payment_espece_devise_item, null);
                        createItemDevise(view, devise, true);
                        grid.addView(view);
                    }
                }
            });
            // The layout may lack the change-currency button and container, so both are
            // null-checked before use.
            if (btnDevisesRendu != null) {
                btnDevisesRendu.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_PAYMENT_DEVISE_RENDU, reglementMode.getLibelle()) {
                    @Override
                    public void performClick(View v) {
                        viewDevises.setVisibility(View.VISIBLE);
                        GridLayout grid = viewDevises.findViewById(R.id.gridDevises);
                        grid.removeAllViews();
                        grid.setColumnCount(3);
                        for (LMBDevise devise : devises) {
                            View view = activity.getLayoutInflater().inflate(R.layout.popup_payment_espece_devise_item, null);
                            createItemDevise(view, devise, false);
                            grid.addView(view);
                        }
                    }
                });
            }
            DisplayUtils.addRippleEffect(btnDevises);
        }

        /**
         * The currency list is built once, on the first call that makes the picker visible.
         * Authorised currencies of the payment mode come first; if none apply, all active
         * currencies are loaded from the database.
         */
        void setVisibility(boolean visibility) {
            if (visibility && devises == null) {
                this.devises = new ArrayList<>();
                if(!reglementMode.isAllDevisesAutorisees()){
                    this.devises = reglementMode.getDevisesAutorisees();
                }
                if(devises.size()==0) {
                    String sql = "SELECT * FROM devises WHERE active = 1";
                    this.devises = (List<LMBDevise>) (List<?>) UIFront.getListOf(LMBDevise.class, sql);
                }
                // Inline rows appear only with at least two currencies and show the first three at
                // most. For example, five currencies give three inline buttons plus the overflow
                // button.
                if (this.devises.size() > 1) {
                    new LinearLayoutAdapter(containerPercu, (devises.size() > 3) ? devises.subList(0, 3) : devises) {
                        @Override
                        public View createView(final Object object, int pos){
                            return activity.getLayoutInflater().inflate(R.layout.popup_payment_espece_devise_item, null);
                        }
                        @Override
                        public void populateView(final Object object, View v, int pos){
                            createItemDevise(v, (LMBDevise) object, true);
                        }
                    }.notifyDataSetChanged();
                    if(containerRendu!=null) {
                        new LinearLayoutAdapter(containerRendu, (devises.size() > 3) ? devises.subList(0, 3) : devises) {
                            @Override
                            public View createView(final Object object, int pos) {
                                return activity.getLayoutInflater().inflate(R.layout.popup_payment_espece_devise_item, null);
                            }

                            @Override
                            public void populateView(final Object object, View v, int pos) {
                                createItemDevise(v, (LMBDevise) object, false);
                            }
                        }.notifyDataSetChanged();
                    }
                }
            }
            // The overflow buttons appear only when the picker is visible and more than three
            // currencies exist, since the first three are already inline.
            btnDevises.setVisibility(((visibility) && (devises != null) && (devises.size() > 3)) ? View.VISIBLE : View.GONE);
            if(btnDevisesRendu!=null){
                btnDevisesRendu.setVisibility(((visibility) && (devises != null) && (devises.size() > 3)) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Shared by inline rows and the overflow grid; isPercu is captured so the click reports
         * which side, received or change, was chosen.
         */
        private void createItemDevise(View v, LMBDevise devise, boolean isPercu) {
            TextView txtDevise = v.findViewById(R.id.txtDevise);
            txtDevise.setText(devise.getRealSymbole());
            v.setOnClickListener(new PerformedClickListener(Log_User.Element.ENCAISSEMENT_CHOIX_DEVISE, devise.getLib(activity)) {
                @Override
                public void performClick(View v) {
                    onClickDevise(devise, isPercu);
                }
            });
            DisplayUtils.addRippleEffect(txtDevise);
        }

        /**
         * Closes the overflow grid before notifying, so a pick from the inline row also leaves no
         * grid open.
         */
        private void onClickDevise(LMBDevise newDevise, boolean isPercu) {
            viewDevises.setVisibility(View.GONE);
            onChoixDevise.changed(newDevise, isPercu);
        }

    }
}
