/*
 * Runs the closing of a cash register as a chain of sub-screens hosted by this
 * MultiScreenActivity. getMainScreen picks the entry screen from the terminal's settings:
 * ControleDeCaisseFermetureScreen, then PrelevementScreen or FondDeCaisseScreen, then
 * ValidationScreen. A shared register goes straight to ValidationScreen. Earlier screens write
 * outer state: the print flags, fondDeCaisse, prelevements and the ControleDeCaisse held by
 * fermetureDeCaisse. ValidationScreen passes that state to FermetureDeCaisse.valider, then queues
 * and prints the reports and logs the user out, or shows the error and finishes the activity.
 */
package fr.zalritia.commons.activities.caisse;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.activities.caisse.activity.Caisse;
import fr.zalritia.commons.activities.caisse.componants.ControleEspecesFondCaisseView;
import fr.zalritia.commons.activities.caisse.componants.ControleEspecesView;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.graphics.view.caisse.ControleEspecesMontantsView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.caisse.FermetureDeCaisse;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.caisseControle.CaisseDetails;
import fr.zalritia.core.model.caisseControle.ControleCaisseManager;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.RCCaisseControleWrapper;
import fr.zalritia.core.printer.wrappers.RCCaisseMovesWrapper;
import fr.zalritia.core.printer.wrappers.SyntheseVentesWrapper;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Each step replaces the current screen through setCurrentScreen, and each step builds its
 * successor as a new instance. Back presses go first to the current step, and the activity
 * finishes only when that step does not consume the press.
 */
public class FermetureDeCaisseScreen extends MultiScreenActivity {


    /**
     * The seller passed to the control screen and to FermetureDeCaisse.valider when the closing is
     * committed.
     */
    private LMBVendeur currentVendeur;

    /**
     * Created with the activity and never replaced. Its ControleDeCaisse is the object the control
     * screen fills. PrelevementScreen reads its totals to build rows, FondDeCaisseScreen reads its
     * cash totals, and ValidationScreen passes it to valider.
     */
    private FermetureDeCaisse fermetureDeCaisse = new FermetureDeCaisse();

    /**
     * ValidationScreen reads printPrelevements, printControle and ignoreControle to decide which
     * reports to queue. The later screens overwrite them based on user choices.
     */
    private boolean printPrelevements = false;
    private boolean printControle = false;
    private boolean ignoreControle = false;
    private boolean printControleDetails = true;

    /**
     * Receives true only when the current step's mode is optionnelle, meaning the user may skip
     * that step.
     */
    private Caisse.CaisseActivity.OnChangeScreenBackButtonListener onChangeScreenBackButtonListener;

    /**
     * Only stores its arguments; the first sub-screen is chosen later, when the base class calls
     * getMainScreen.
     */
    public FermetureDeCaisseScreen(RCFragmentActivity activity, LMBVendeur currentVendeur, Caisse.CaisseActivity.OnChangeScreenBackButtonListener onChangeScreenBackButtonListener) {
        super(activity);
        this.currentVendeur = currentVendeur;
        this.onChangeScreenBackButtonListener = onChangeScreenBackButtonListener;
    }

    /**
     * Picks the first step in three cases. On a shared register the control is ignored and
     * validation starts at once, so no prelevement or fond step is shown. If the closing control
     * mode is not 'non', the control screen is created and kept in a field so
     * getScreenAfterControle can read its print choice. Otherwise the control is ignored,
     * printControle is set to true, and the flow moves directly to the step after the control.
     */
    @Override
    protected ScreenActivity getMainScreen() {
        if(TerminalCaisseHolder.getInstance().isCaissePartage()) {
            fermetureDeCaisse.ignoreControle();

            return new ValidationScreen();
        } else
        if(TerminalCaisseHolder.getInstance().getTiroirCaisse().getFermetureControleMode() != LMBTiroirCaisse.CaisseControleMode.non){
            return controleDeCaisseFermetureScreen = new ControleDeCaisseFermetureScreen(currentVendeur);
        }else{
            printControle = true;
            printControleDetails = false;
            fermetureDeCaisse.ignoreControle();
            return getScreenAfterControle();
        }
    }

    /**
     * Stays null when no control screen is created; getScreenAfterControle then leaves
     * printControle as getMainScreen set it.
     */
    private ControleDeCaisseFermetureScreen controleDeCaisseFermetureScreen;
    /**
     * When the prelevement mode is 'non', the next step is validation. Otherwise, the preference
     * saisie_fonds_laisse leads to FondDeCaisseScreen and any other preference leads to
     * PrelevementScreen. In that branch, the control screen's isImprimerRapport choice is first
     * copied into printControle. A new screen instance is returned on each call.
     */
    private ScreenActivity getScreenAfterControle() {
        ScreenActivity screenActivity = null;
        if(TerminalCaisseHolder.getInstance().getTiroirCaisse().getFermeturePrelevementMode() != LMBTiroirCaisse.CaisseControleMode.non){
            if(controleDeCaisseFermetureScreen != null) {
                printControle = controleDeCaisseFermetureScreen.isImprimerRapport();
            }
            if(TerminalCaisseHolder.getInstance().getTiroirCaisse().getFermeturePrelevementPreferences() == LMBTiroirCaisse.PrelevementPreferences.saisie_fonds_laisse) {
                screenActivity = new FondDeCaisseScreen();
            }else{
                screenActivity = new PrelevementScreen();
            }
        }else{
            screenActivity = new ValidationScreen();
        }
        return screenActivity;
    }

    /**
     * Always returns true, so the host treats back as handled. The activity is finished only when
     * the current step returns false.
     */
    @Override
    public boolean onBackPressed() {
        if(!getCurrentScreen().onBackPressed()){
            getActivity().finish();
        }
        return true;
    }

    /**
     * Control step bound to the shared ControleDeCaisse of fermetureDeCaisse. In optionnelle mode
     * it adds a choice panel (ignore or count) over the base control content.
     */
    private class ControleDeCaisseFermetureScreen extends ControleDeCaisseScreen {

        /**
         * Inflated only in optionnelle mode and null otherwise, which is why onBackPressed checks
         * it for null.
         */
        private View layoutChoix;

        public ControleDeCaisseFermetureScreen(LMBVendeur currentVendeur) {
            super(FermetureDeCaisseScreen.this, currentVendeur);
        }

        @Override
        protected void initOrientation() {
            multiScreenActivity.getActivity().setRequestedOrientation(CommonsCore.isTabMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        /**
         * When boutons is empty, the header is not built. Instead, the closing goes through the
         * static FermetureDeCaisse.fermer() and the activity disconnects the user.
         */
        @Override
        protected void initHeader() {
            if(boutons.isEmpty()){
                FermetureDeCaisse.fermer();
                ((RCFragmentActivity) getActivity()).deconnection();
            } else{
                super.initHeader();
            }
        }

        /**
         * Restores the default orientation, which undoes the landscape forced when counting
         * started. If the choice panel was hidden by the valider button, it is shown again and the
         * press is consumed. Otherwise false lets the outer onBackPressed finish the activity.
         */
        @Override
        public boolean onBackPressed() {
            initOrientation();

            if(layoutChoix != null && layoutChoix.getVisibility() != View.VISIBLE){
                layoutChoix.setVisibility(View.VISIBLE);
                return  true;
            }

            return false;
        }

        @Override
        protected void initContent(View root) {
            // The KPI timer starts before super.initContent, so the measurement includes the base
            // setup, and it ends after the buttons are wired.
            Log_Kpi log_kpi = new Log_Kpi(Log_Kpi.KpiMetrics.FERMETURE_CAISSE_SCREEN);
            super.initContent(root);

            LMBTiroirCaisse.CaisseControleMode mode = TerminalCaisseHolder.getInstance().getTiroirCaisse().getFermetureControleMode();

            // The listener gets true only in optionnelle mode. Any other mode reaching this screen
            // makes the control mandatory, because getMainScreen does not create this screen for
            // 'non'.
            onChangeScreenBackButtonListener.onChangeScreenBackButton(mode==LMBTiroirCaisse.CaisseControleMode.optionnelle);

            if(mode == LMBTiroirCaisse.CaisseControleMode.optionnelle){
                LayoutInflater inflater = getLayoutInflater();


                // The tablet or phone variant is inflated with a null parent and then added to
                // R.id.layout, so it sits on top of the control content.
                layoutChoix = inflater.inflate((CommonsCore.isTabMode() ? R.layout.tmp_controle_caisse_fermeture_screen : R.layout.p_tmp_controle_caisse_fermeture_screen), null);
                ViewGroup lay = (ViewGroup) findViewById(R.id.layout);

                lay.addView(layoutChoix);

                View ignorer = findViewById(R.id.btn_ignorer);
                ignorer.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View v) {
                        Log_Dev.caisse.i(PrelevementScreen.class, "initContent", "Controle de fermeture de caisse ignoré");

                        // These flags are set before moving on. ignoreControle is what later stops
                        // the report from printing, even if getScreenAfterControle copies a true
                        // isImprimerRapport into printControle.
                        printControle = false;
                        ignoreControle = true;
                        printControleDetails = false;

                        // Marks the shared control as ignored, so valider sees the same ignored
                        // ControleDeCaisse that fermetureDeCaisse holds.
                        controleCaisse.ignore();
                        setCurrentScreen(getScreenAfterControle());
                    }
                });
                DisplayUtils.addRippleEffect(ignorer);

                View valider = findViewById(R.id.btn_valider);
                valider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View v) {
                        Log_Dev.caisse.i(PrelevementScreen.class, "initContent", "Controle de fermeture de caisse en cours");

                        // Counting runs in landscape; onBackPressed calls initOrientation to
                        // return to the device-dependent orientation.
                        multiScreenActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        DrawerManager.openDrawer("CONTROL");
                        layoutChoix.setVisibility(View.GONE);
                    }
                });
                DisplayUtils.addRippleEffect(valider);
            }else{
                // Without the optional choice, the drawer is opened and counting starts
                // immediately.
                multiScreenActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                DrawerManager.openDrawer("CONTROL");
            }

            log_kpi.end();
        }

        /**
         * Reuses the ControleDeCaisse of fermetureDeCaisse instead of creating a new one. This
         * makes counts entered here visible to the prelevement and fond steps and to valider.
         */
        @Override
        protected void createControleDeCaisse() {
            controleCaisse = fermetureDeCaisse.getControleDeCaisse();
        }

        /**
         * Acts only when the base class's no-argument isNoControleARealiser() returns true, and
         * then moves to the next step. In every other case this override does nothing.
         */
        @Override
        protected void onClickValiderControle(ControleDeCaisse controleDeCaisse, boolean isNoControleARealiser) {
            if(isNoControleARealiser()){
                setCurrentScreen(getScreenAfterControle());
                return;
            }
        }

        /**
         * The payment type ids whose closing control is required, taken from the drawer's control
         * preferences.
         */
        @Override
        protected List<Long> getIdReglementsTypesObligatoires() {
            return TerminalCaisseHolder.getInstance().getTiroirCaisse().getPreferencesControle().getIdReglementsTypesObligatoireControleFermeture();
        }
    }

    /**
     * Withdrawal step. It lists one row per payment type and currency with a positive total, then
     * gathers the selected amounts into the outer prelevements ControleDeCaisse before moving to
     * validation.
     */
    private class PrelevementScreen extends ScreenActivity {

        /**
         * Rebuilt by initPrelevements and read by onClickValider, which sees only the rows of the
         * last build.
         */
        private List<PrelevementView> prelevementViews = new ArrayList<PrelevementView>();
        /**
         * True only in obligatoire mode with the 'total' preference. In that case every positive
         * row is withdrawn without asking the user.
         */
        private boolean isTotal;
        private View layoutChoix;

        public PrelevementScreen() {
            super(FermetureDeCaisseScreen.this);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.fermeture_caisse_prelevement;
        }

        /**
         * In obligatoire mode the choice panel is never shown again, so back returns false and the
         * activity finishes. In other modes a hidden choice panel is restored and the press is
         * consumed.
         */
        @Override
        public boolean onBackPressed() {
            initOrientation();

            if(layoutChoix.getVisibility() != View.VISIBLE && TerminalCaisseHolder.getInstance().getTiroirCaisse().getFermeturePrelevementMode() != LMBTiroirCaisse.CaisseControleMode.obligatoire){
                layoutChoix.setVisibility(View.VISIBLE);
                return true;
            }

            return false;
        }

        @Override
        protected void initOrientation() {
            multiScreenActivity.getActivity().setRequestedOrientation(CommonsCore.isTabMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        /**
         * In obligatoire mode, the drawer is opened and the rows are built at once; with the
         * 'total' preference, the UI is hidden and validation runs without user input. In other
         * modes, ignore goes to validation with prelevements left unset, and btnControler builds
         * the rows.
         */
        @Override
        protected void initContent(View root) {
            Log_Kpi log_kpi = new Log_Kpi(Log_Kpi.KpiMetrics.PRELEVEMENT_CAISSE_SCREEN);

            layoutChoix = findViewById(R.id.layout_choix);

            LMBTiroirCaisse.CaisseControleMode mode = TerminalCaisseHolder.getInstance().getTiroirCaisse().getFermeturePrelevementMode();

            if(mode == LMBTiroirCaisse.CaisseControleMode.obligatoire) {
                multiScreenActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                DrawerManager.openDrawer("PRELVMNT");
                setLoadingText(CommonsCore.getResourceString(activity, R.string.fermeture_terminal_en_cours));
                initPrelevements();
                isTotal = TerminalCaisseHolder.getInstance().getTiroirCaisse().getFermeturePrelevementPreferences() == LMBTiroirCaisse.PrelevementPreferences.total;
                if(isTotal) {
                    layoutChoix.setVisibility(View.INVISIBLE);
                    findViewById(R.id.layoutPrelevements).setVisibility(View.INVISIBLE);
                    // Runs inside initContent, so the screen moves to validation before the user
                    // can interact with it.
                    onClickValider();
                }
            }else{
                View ignorer = findViewById(R.id.btn_ignorer);
                ignorer.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View v) {
                        Log_Dev.caisse.i(PrelevementScreen.class, "initContent", "Prélèvement de fermeture de caisse ignoré");
                        // Leaves prelevements as it was, normally null, so valider receives no
                        // withdrawals.
                        setCurrentScreen(new ValidationScreen());
                    }
                });
                DisplayUtils.addRippleEffect(ignorer);

                View valider = findViewById(R.id.btnControler);
                valider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View v) {
                        Log_Dev.caisse.i(PrelevementScreen.class, "initContent", "Prélèvement de fermeture de caisse en cours");

                        multiScreenActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        DrawerManager.openDrawer("PRELVMNT");
                        initPrelevements();
                    }
                });
                DisplayUtils.addRippleEffect(valider);
            }

            log_kpi.end();
        }

        /**
         * Hides the choice panel, turns printing on by default and rebuilds the rows. It then
         * wires btnValidate to record the print choice and validate.
         */
        private void initPrelevements() {
            findViewById(R.id.layout_choix).setVisibility(View.GONE);

            final CustomCheckbox checkboxImpression = (CustomCheckbox) findViewById(R.id.checkbox_impression);
            checkboxImpression.setChecked(true);

            PrelevementView lastPrelevementView = null;
            ViewGroup lay = (ViewGroup) findViewById(R.id.containerPrelevements);
            lay.removeAllViews();
            prelevementViews.clear();
            // One row is created per payment type and currency pair with a positive total. For
            // example, cash holding 120.50 in EUR and 0 in USD gives only the EUR row. Views and
            // prelevementViews are cleared first, so calling this again rebuilds the rows.
            for(ControleReglementType reglementType : fermetureDeCaisse.getControleDeCaisse().getControlesReglementType()) {
                for(Map.Entry<Long, BigDecimal> entry : reglementType.getTotalsByDevises().entrySet()){
                    long deviseId = entry.getKey();
                    long idReglementType = reglementType.getReglementTypeID();
                    BigDecimal montantControle = entry.getValue();

                    if(montantControle.compareTo(BigDecimal.ZERO) > 0) {
                        lastPrelevementView = new PrelevementView(idReglementType, deviseId, montantControle);
                        lay.addView(lastPrelevementView.view);
                        prelevementViews.add(lastPrelevementView);
                    }
                }
            }
            // Only the last row shows its separator; the others keep the layout's default.
            if(lastPrelevementView != null){
                lastPrelevementView.view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            }

            View valider = findViewById(R.id.btnValidate);
            valider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    // The checkbox is read when the runnable runs on the main looper, 150 ms after
                    // the click, not at click time.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            printPrelevements = checkboxImpression.isChecked();
                            onClickValider();
                        }
                    }, 150);
                }
            });
            DisplayUtils.addRippleEffect(valider);
        }

        /**
         * Works in two queries. The first collects the reglement ids stored in the current drawer
         * for this payment type. The second loads those reglements with an IN list; for example,
         * ids 4 and 7 become "IN (4,7)". An empty id list returns early, because "IN ()" is not
         * valid SQL.
         */
        public List<LMBReglements> getReglements(long idReglementType) {
            List<Long> list = QueryExecutor.rawSelectLongs("SELECT id_reglement FROM tiroir_caisses_contenu WHERE id_tiroir_caisse = "+
                    TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue()+" AND id_reglement_type = "+idReglementType);

            if(list.isEmpty()){
                return new ArrayList<>();
            }

            return  UIFront.getListOf(LMBReglements.class, "SELECT * FROM reglements WHERE id_reglement IN ("+ StringUtils.join(list, ",")+")");
        }

        /**
         * A row counts when isTotal is set or its toggle is on, and its entered amount is above
         * zero. For each such row, the amount is added for the row's currency with quantity 1, the
         * theoretical reglements of that type are attached, and the type is added to prelevements,
         * which is created on first use. Example: an EUR cash row edited from 120.50 to 100 adds
         * 100 EUR. If no row counts, prelevements keeps its previous value, normally null.
         */
        private void onClickValider(){
            for(PrelevementView pView : prelevementViews){
                if((isTotal || pView.isSelected()) && pView.getMontant().compareTo(BigDecimal.ZERO) > 0){
                    if(prelevements == null){
                        prelevements = new ControleDeCaisse();
                    }
                    ControleReglementType controleReglementType = prelevements.getControleReglementType(pView.idReglementType);
                    controleReglementType.add(pView.idDevise, pView.getMontant(), 1);
                    controleReglementType.addReglementList(fermetureDeCaisse.getControleDeCaisse().getTheoriqueReglementType(pView.idReglementType).getReglements());

                    prelevements.addControle(controleReglementType);
                }
            }
            setCurrentScreen(new ValidationScreen());
        }

        /**
         * One withdrawal row. It holds its payment type and currency ids, its inflated view, the
         * editable amount and the selection toggle.
         */
        private class PrelevementView {

            private long idDevise;
            private long idReglementType;
            private View view;

            private TextView txtInputMontant;
            private ToggleButonRC toggleSelected;

            /**
             * The row view is inflated with a null parent because initPrelevements adds it to the
             * container. The input starts at the full total, and the toggle starts at the current
             * value of isTotal.
             */
            private PrelevementView(long idReglementType, long idDevise, BigDecimal montantControle) {
                this.idDevise = idDevise;
                this.idReglementType = idReglementType;

                view = getLayoutInflater().inflate(R.layout.fermeture_caisse_prelevement_item, null);

                txtInputMontant = (TextView) view.findViewById(R.id.txtInputMontant);
                // toPlainString avoids exponent notation, so a scale like 1E+2 shows as "100".
                txtInputMontant.setText(montantControle.toPlainString());

                toggleSelected = (ToggleButonRC) view.findViewById(R.id.toggleSelected);
                toggleSelected.setToggle(isTotal);

                toggleSelected.setOnToggleListener(new ToggleButtonAnimation.OnButtonToggledListener() {
                    @Override
                    public void OnButtonToggled(ToggleButtonAnimation toggleButton, boolean isToggle) {
                        // Only the incoming cash type reacts visually. For other types the toggle
                        // only changes isSelected, and the amount stays at its prefilled value.
                        if(idReglementType != ReglementType.getEspeceEntrantID()){
                            return;
                        }
                        PrelevementView.this.view.findViewById(R.id.layoutEspeces).setVisibility(isToggle?View.VISIBLE:View.GONE);
                        if(isToggle){
                            // Each time the toggle turns on, the input is reset to the full total,
                            // which discards any earlier edit.
                            txtInputMontant.setText(montantControle.toPlainString());
                        }
                    }
                });

                ((TextView) view.findViewById(R.id.txt_valeur)).setText(ReglementType.get(idReglementType).getLibelle());
                ((TextView) view.findViewById(R.id.txtMontant)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantControle, LMBDevise.getByID(idDevise)));
            }

            public boolean isSelected(){
                return toggleSelected.isToggle();
            }

            /**
             * Reads the edited text, not the original total. new BigDecimal throws
             * NumberFormatException when the unformatted text is not a valid number.
             */
            public BigDecimal getMontant() {
                String montantStr = LMBNumberDisplay.unformat(txtInputMontant.getText().toString());
                return new BigDecimal(montantStr);
            }
        }
    }

    /**
     * Final step. It shows an empty layout with a loading state, commits the closing through
     * valider, queues the printouts, prints, and on completion marks the terminal closed and
     * disconnects.
     */
    private class ValidationScreen extends ScreenActivity {

        public ValidationScreen() {
            super(FermetureDeCaisseScreen.this);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.empty;
        }

        @Override
        protected void initOrientation() {
            multiScreenActivity.getActivity().setRequestedOrientation(CommonsCore.isTabMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        @Override
        protected void initContent(View root) {
            Log_Kpi log_kpi = new Log_Kpi(Log_Kpi.KpiMetrics.FERMETURE_CAISSE_VALIDATION);

            Log_Dev.caisse.i(PrelevementScreen.class, "initContent", "Validation de la fermeture de caisse en cours");
            // Loading is set before the asynchronous validation; close() or the failure popup path
            // clears it again.
            setLoading(true);

            // fondDeCaisse is null unless FondDeCaisseScreen set it. prelevements is null unless
            // PrelevementScreen added at least one row.
            fermetureDeCaisse.valider(getActivity(), currentVendeur, fondDeCaisse, prelevements, new FermetureDeCaisse.FermetureValidationListener() {

                @Override
                public void onFinished(FermetureDeCaisse.ResultValidationControle result) {
                    Log_Dev.caisse.i(ValidationScreen.class, "initContent", "Fermeture de caisse validée");
                    TiroirCaisseControle caisseControle = result.getTiroirCaisseControle();
                    LMBDisplayerManager.refreshStateCaisse();

                    // The sales synthesis covers the period from the last register opening to the
                    // date of the control just recorded.
                    SyntheseVentesWrapper wrapper = ActivityBridge.getInstance().getSyntheseVenteWrapper(CaisseControleUtils.getLastCaisseOpeningDate(), caisseControle.getDate());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingText(activity.getString(R.string.synthese_encours, wrapper.getNbVentes()));
                        }
                    });

                    // The synthesis is queued before the control and move printouts.
                    wrapper.initJsonWrapper(activity);
                    RCSinglePrinterManager.Queue(wrapper);

                    // Ignoring the control always disables the control report, whatever
                    // printControle held before. For example, true and ignored gives false.
                    printControle = printControle && !ignoreControle;
                    if(printControle || printPrelevements) {

                        // The control report is queued only when the recorded control has content.
                        if (printControle && !caisseControle.isEmpty()) {
                            RCSinglePrinterManager.Queue(new RCCaisseControleWrapper(caisseControle));
                        }

                        OperationsDeCaisse.ResultValidateProcess resultValidateProcess = result.getResultValidateProcess();
                        // Every move gets a wrapper and is inserted, but only the first wrapper is
                        // queued for printing. For example, 3 moves give 3 inserts and 1 print
                        // job.
                        if(printPrelevements && resultValidateProcess != null && resultValidateProcess.moves != null && resultValidateProcess.moves.size() > 0){
                            for(int i = 0; i < resultValidateProcess.moves.size() ; i++) {
                                RCCaisseMovesWrapper wrapper2 = new RCCaisseMovesWrapper(fermetureDeCaisse.getControleDeCaisse(), OperationsDeCaisse.OperationType.prelevement, new ArrayList<>(), resultValidateProcess.moves, resultValidateProcess.moves.get(i), true);
                                if(i==0) {
                                    RCSinglePrinterManager.Queue(wrapper2);
                                }
                                wrapper2.insert();
                            }
                        }
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingText(activity.getString(R.string.printing));
                        }
                    });
                    // The validation timer stops here, and printing is timed separately by
                    // log_kpi2.
                    log_kpi.end();

                    Log_Kpi log_kpi2 = new Log_Kpi(Log_Kpi.KpiMetrics.FERMETURE_CAISSE_IMPRESSION);
                    // Both outcomes end in close(), so the register is closed and the user logged
                    // out even when printing fails.
                    RCSinglePrinterManager.Print(new LMBPrintingCallback() {
                        @Override
                        public void onFailed(String message) {
                            close();
                            log_kpi2.end();
                        }

                        @Override
                        public void onDone() {
                            // In debug or staging with the emulator printer, closing waits 3000 ms
                            // on the main looper; otherwise it happens at once.
                            if(DebugHolder.isDebugOrStaging() && LMBPrinterUtils.getFavoriPrinter() instanceof LMBEmulatorPrinter){
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        close();
                                        log_kpi2.end();
                                    }
                                }, 3000);
                            }else {
                                close();
                                log_kpi2.end();
                            }
                        }

                        // Marks the terminal closed before hiding the loading state and
                        // disconnecting on the UI thread.
                        private void close(){
                            TerminalCaisseHolder.getInstance().setTerminalOpen(false);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setLoading(false);
                                    ((RCFragmentActivity) getActivity()).deconnection();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailed(FermetureDeCaisse.ResultValidationControle result, String error) {
                    log_kpi.end();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            String failInfo = error;
                            if(result != null && result.getResultValidateProcess() != null){
                                failInfo = result.getResultValidateProcess().getMessage(activity);
                            }
                            Log_Dev.caisse.i(PrelevementScreen.class, "initContent", "Fermeture de caisse non validée "+failInfo);
                            MessagePopupNice.show(activity, failInfo, activity.getString(fr.zalritia.commons.R.string.error), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    activity.finish();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Set only by FondDeCaisseScreen: to an empty CaisseDetails when the step is ignored, or to
     * the counted cash on validation. It stays null on every other path.
     */
    private CaisseDetails fondDeCaisse;
    /**
     * Created on first use by PrelevementScreen.onClickValider and null when no row was withdrawn
     * or that step was not shown.
     */
    private ControleDeCaisse prelevements;
    /**
     * Step reached when the prelevement preference is saisie_fonds_laisse. The user counts the
     * cash by currency, in detailed or simplified form, and the result becomes fondDeCaisse.
     */
    private class FondDeCaisseScreen extends ScreenActivity {
        private ControleEspecesFondCaisseView controleView;
        private ToggleButonRC toggleDetaille;
        private View layoutFondDeCaisse;
        private View layoutChoix;

        /**
         * When the choice panel exists and is hidden, the counting layout is hidden and the choice
         * is shown again. Without a choice panel (non-optional mode), false lets the activity
         * finish.
         */
        @Override
        public boolean onBackPressed() {
            initOrientation();

            if(layoutChoix != null && layoutChoix.getVisibility() != View.VISIBLE){
                layoutFondDeCaisse.setVisibility(View.GONE);
                layoutChoix.setVisibility(View.VISIBLE);
                return true;
            }

            return false;
        }

        public FondDeCaisseScreen() {
            super(FermetureDeCaisseScreen.this);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.fermeture_caisse_fond_de_caisse;
        }

        @Override
        protected void initOrientation() {
            multiScreenActivity.getActivity().setRequestedOrientation(CommonsCore.isTabMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        /**
         * The listener gets true only in optionnelle mode. That mode adds the choice panel over
         * the layout; any other mode starts counting directly.
         */
        @Override
        protected void initContent(View root) {
            LMBTiroirCaisse.CaisseControleMode mode = TerminalCaisseHolder.getInstance().getTiroirCaisse().getFermeturePrelevementMode();
            onChangeScreenBackButtonListener.onChangeScreenBackButton(mode==LMBTiroirCaisse.CaisseControleMode.optionnelle);
            layoutFondDeCaisse = findViewById(R.id.layout_fond_de_caisse);

            if(mode == LMBTiroirCaisse.CaisseControleMode.optionnelle){
                LayoutInflater inflater = getLayoutInflater();

                layoutChoix = inflater.inflate((CommonsCore.isTabMode() ? R.layout.tmp_controle_caisse_fond_screen : R.layout.p_tmp_controle_caisse_fond_screen), null);
                ViewGroup lay = (ViewGroup) findViewById(R.id.layout);

                lay.addView(layoutChoix);

                initChoix();
            }else{
                initFondCaisse();
            }
        }

        /**
         * Ignore still opens the drawer. It sets fondDeCaisse to an empty CaisseDetails rather
         * than null before going to validation. Counting hides the choice panel and starts the
         * count.
         */
        private void initChoix() {
            View ignorer = findViewById(R.id.btn_ignorer);
            ignorer.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    Log_Dev.caisse.i(FondDeCaisseScreen.class, "initChoix", "Ajout de fond de caisse ignoré");
                    fondDeCaisse = new CaisseDetails();
                    DrawerManager.openDrawer("APPORT");
                    setCurrentScreen(new ValidationScreen());
                }
            });
            DisplayUtils.addRippleEffect(ignorer);

            View valider = findViewById(R.id.btnControler);
            valider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    Log_Dev.caisse.i(FondDeCaisseScreen.class, "initChoix", "Fond de caisse en cours");
                    layoutChoix.setVisibility(View.GONE);

                    initFondCaisse();
                }
            });
            DisplayUtils.addRippleEffect(valider);
        }

        /**
         * initToggle runs before initControleView. initControleView then sets the view's initial
         * mode itself, using the same rule as the toggle.
         */
        private void initFondCaisse() {
            layoutFondDeCaisse.setVisibility(View.VISIBLE);

            multiScreenActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            DrawerManager.openDrawer("APPORT");

            initToggle();
            initControleView();
        }

        private void initToggle(){
            toggleDetaille = (ToggleButonRC) findViewById(R.id.toggle_controle_detaille);

            LMBTiroirCaisse.PreferencesComptageEspeces preferencesComptageEspeces = TerminalCaisseHolder.getInstance().getTiroirCaisse().getPreferencesComptageEspeces();
            // Detailed entry is used when the global variable is set, when detailed entry is the
            // favourite, or when quick entry is unavailable. With quick entry available and
            // neither of the other two set, the simplified form is used.
            boolean isDetaille = RoverCashVariableInstance.ENCAISSEMENT_CONTROLE_ESPECES_DETAILLE.get() || preferencesComptageEspeces.isSaisieDetailleFavori() || !preferencesComptageEspeces.hasSaisieRapide();
            toggleDetaille.setToggle(isDetaille);
            toggleDetaille.setOnToggleListener(new ToggleButtonAnimation.OnButtonToggledListener() {
                @Override
                public void OnButtonToggled(ToggleButtonAnimation toggleButton, boolean isToggle) {
                    if(isToggle){
                        controleView.showFondDeCaisseDetaille();
                    }else{
                        controleView.showFondDeCaisseSimplifie();
                    }
                }
            });
        }

        /**
         * The manager is seeded with each currency's incoming cash total from the shared control,
         * with quantity 1. Validation keeps only elements with a positive count and a positive
         * amount. For example, 3 × 10.00 EUR is kept and 0 × 20.00 is dropped. It also stores the
         * print choice and moves to validation.
         */
        private void initControleView(){
            final CustomCheckbox checkboxImpression = (CustomCheckbox) findViewById(R.id.checkbox_impression);
            checkboxImpression.setChecked(true);

            ControleCaisseManager manager = new ControleCaisseManager();

            ControleReglementType controleReglementType = fermetureDeCaisse.getControleDeCaisse().getControleReglementType(ReglementType.getEspeceEntrantID());
            for(Map.Entry<Long, List<ControleReglementElement>> controleElements : controleReglementType.get().entrySet()){
                manager.setDetailsControledEspeces(controleElements.getKey(), controleReglementType.getTotalByDevise(controleElements.getKey()), 1);
            }

            controleView = (ControleEspecesFondCaisseView) findViewById(R.id.controlle_fond_view);
            controleView.setMode(manager, ControleEspecesMontantsView.ControlleMode.fondDeCaisse);

            controleView.setListener(new ControleEspecesView.ControleEspecesListener() {
                @Override
                public void onValidate(Map<Long, List<ControleReglementElement>> details) {
                    // A fresh CaisseDetails is built on each validation, so repeated validations
                    // do not add up.
                    fondDeCaisse = new CaisseDetails();

                    Log_User.logClick(Log_User.Element.CAISSE_FERMETURE_VALIDATE_FOND_CAISSE, controleView.getJsonDetails().toString());
                    for(Map.Entry<Long, List<ControleReglementElement>> controleElements : details.entrySet()){
                        long idDevise = controleElements.getKey();
                        for(ControleReglementElement controleReglementElement : controleElements.getValue()){
                            int count = controleReglementElement.getQuantite();
                            BigDecimal montant = controleReglementElement.getMontant();
                            if(count > 0 && montant.compareTo(BigDecimal.ZERO) > 0){
                                fondDeCaisse.addEspeceMouv(idDevise, montant, count);
                            }
                        }
                    }
                    // The same flag later decides whether move printouts are queued in
                    // ValidationScreen.
                    printPrelevements = checkboxImpression.isChecked();

                    setCurrentScreen(new ValidationScreen());
                }
            });

            LMBTiroirCaisse.PreferencesComptageEspeces preferencesComptageEspeces = TerminalCaisseHolder.getInstance().getTiroirCaisse().getPreferencesComptageEspeces();
            // Same rule as in initToggle, so the initial view matches the toggle's state.
            boolean isDetaille = RoverCashVariableInstance.ENCAISSEMENT_CONTROLE_ESPECES_DETAILLE.get() || preferencesComptageEspeces.isSaisieDetailleFavori() || !preferencesComptageEspeces.hasSaisieRapide();
            if(!isDetaille){
                controleView.showFondDeCaisseSimplifie();
            }else{
                controleView.showFondDeCaisseDetaille();
            }
        }
    }

}
