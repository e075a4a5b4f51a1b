/*
 * Drives the opening of a till as a chain of screens hosted by one MultiScreenActivity. The chain
 * runs from a mode picker, to an optional cash-count control, to an optional opening cash deposit,
 * and ends with a validation step that records the opening, queues printouts and opens the basket.
 * The outer object holds the state the screens share: the OuvertureDeCaisse whose ControleDeCaisse
 * the control screen fills, the deposit the deposit screen builds, and two print flags read at
 * validation. Each screen moves on through setCurrentScreen, and getScreenAfterControle decides
 * from the drawer's deposit mode whether the deposit screen comes next. Modes that need no
 * dedicated drawer bypass the chain through openTerminalAndLaunchPanier, and printQueue runs the
 * final callback once the printer queue is empty or printing ends.
 */
package fr.zalritia.commons.activities.caisse;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.activities.caisse.activity.Caisse;
import fr.zalritia.commons.activities.caisse.componants.OperationDeCaisseScreen;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.SimpleSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleDeCaisseOuverture;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.caisse.OuvertureDeCaisse;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.caisseControle.LMBTerminalModeOuverture;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.RCCaisseControleWrapper;
import fr.zalritia.core.printer.wrappers.RCCaisseMovesWrapper;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OuvertureDeCaisseScreen extends MultiScreenActivity {

    /**
     * Created once per flow; its ControleDeCaisse is the single control object every inner screen
     * reads or marks. The control screen fills it, the ignore paths call ignore() on it, the
     * deposit screen reads its first payment type, and the validation step wraps it for printing.
     */
    private OuvertureDeCaisse ouvertureDeCaisse;
    /**
     * Stays null until ApportScreen.validateOperationCaisse sets it, and is handed to valider as
     * it is. It is therefore null whenever the deposit screen is skipped or its ignore button is
     * used.
     */
    private ControleDeCaisse apport;
    /**
     * printControle starts false and is set only when the control is validated, from the report
     * option. printApport starts true and is overwritten only when the deposit is validated, so it
     * keeps true on every path that skips the deposit.
     */
    private boolean printControle = false, printApport = true;
    protected LMBVendeur currentVendeur;

    /**
     * Told on several screens whether the host should show a back button, based on the control or
     * deposit mode being optional.
     */
    private Caisse.CaisseActivity.OnChangeScreenBackButtonListener onChangeScreenBackButtonListener;

    public OuvertureDeCaisseScreen(RCFragmentActivity activity, LMBVendeur currentVendeur,
                                   Caisse.CaisseActivity.OnChangeScreenBackButtonListener onChangeScreenBackButtonListener) {
        super(activity);
        this.ouvertureDeCaisse = new OuvertureDeCaisse();
        this.currentVendeur = currentVendeur;
        this.onChangeScreenBackButtonListener = onChangeScreenBackButtonListener;
    }

    @Override
    protected ScreenActivity getMainScreen() {
        // The flow always starts on the mode picker; later screens are pushed from there.
        return new ModeOuvertureTerminalScreen();
    }

    /**
     * Used when no count was made, so the deposit screen starts from an empty theoretical control
     * instead of counted amounts.
     */
    private ScreenActivity getScreenAfterControle() {
        return getScreenAfterControle(new ControleDeCaisse());
    }

    /**
     * Any deposit mode other than non shows the deposit screen with the given control as its
     * theoretical content. With mode non, validation runs at once and the deposit stays null.
     */
    private ScreenActivity getScreenAfterControle(ControleDeCaisse caisse) {
        if (TerminalCaisseHolder.getInstance().getTiroirCaisse().getOuvertureApportMode() != LMBTiroirCaisse.CaisseControleMode.non) {
            return new OuvertureDeCaisseScreen.ApportScreen(currentVendeur, caisse);
        } else {
            return new ValidationScreen();
        }
    }

    /**
     * The current screen gets first chance to consume the press. Only if it returns false does the
     * base behaviour run, because the short-circuit skips super otherwise.
     */
    @Override
    public boolean onBackPressed() {
        ScreenActivity currentScreen = getCurrentScreen();
        if (currentScreen != null) {
            return currentScreen.onBackPressed() || super.onBackPressed();
        }
        return super.onBackPressed();
    }

    /**
     * First screen: lists the available opening modes and routes to the control, deposit or direct
     * opening depending on the selected mode.
     */
    private class ModeOuvertureTerminalScreen extends ScreenActivity {
        private Spinner terminalSpinner;
        private TextView nextStep;

        public ModeOuvertureTerminalScreen() {
            super(OuvertureDeCaisseScreen.this);
        }

        @Override
        protected int getResLayoutId() {
            // Tablet mode uses the landscape layout, phone mode the portrait one; initOrientation
            // mirrors the same choice.
            return CommonsCore.isTabMode() ? R.layout.caisse_ouverture_terminal : R.layout.p_caisse_ouverture_terminal;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Menu and back are hidden again on every resume because this first screen has nothing
            // to return to.
            hideMenuButton();
            hideBackButton();
        }

        @Override
        protected void initOrientation() {
            multiScreenActivity.getActivity().setRequestedOrientation(CommonsCore.isTabMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        @Override
        public void initContent(View view) {
            // KPI timer opened here and closed at the end of this method, so it measures only the
            // building of this screen.
            Log_Kpi ouvertureCaisseScreen = new Log_Kpi(Log_Kpi.KpiMetrics.OUVERTURE_CAISSE_SCREEN);

            hideMenuButton();
            hideBackButton();

            List<LMBTerminalModeOuverture> availables = LMBTerminalModeOuverture.getAvailables();
            terminalSpinner = view.findViewById(R.id.ouverture_terminal_spinner);
            LMBAdvancedSpinnerAdapter<LMBTerminalModeOuverture> adapter = new LMBAdvancedSpinnerAdapter<>(availables);
            terminalSpinner.setAdapter(adapter);
            nextStep = view.findViewById(R.id.terminal_next_step);
            // With no mode, the button is restyled as a plain grey message with no click listener,
            // so the user cannot move on.
            if(availables.isEmpty()){
                Log_Dev.caisse.i(getClass(), "initContent", "Aucun mode d'ouverture n'est disponible");
                nextStep.setBackground(null);
                nextStep.setTextColor(getActivity().getResources().getColor(R.color.gris_anthracite));
                nextStep.setText(getString(R.string.aucun_mode_ouverture_dispo));
            } else {
                nextStep.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View view) {
                        onClickNextStep();
                    }
                });
                terminalSpinner.setOnItemSelectedListener(new SimpleSpinnerAdapter.SimpleSelectedItemSelected() {
                    @Override
                    protected void onItemSelected(int position) {
                        refreshButon();
                    }
                });
                // Initial call so the holder, the button text and the click behaviour match the
                // spinner's default selection before any user action.
                refreshButon();
            }
            // With exactly one mode the screen advances by itself. The post to the main looper
            // makes the step run after initContent has returned, and refreshButon has already
            // stored that single mode in the holder.
            if(availables.size() == 1){
                new Handler(Looper.getMainLooper()).post(ModeOuvertureTerminalScreen.this::onClickNextStep);
            }
            ouvertureCaisseScreen.end();
        }

        /**
         * Stores the selected mode in TerminalCaisseHolder first, because needTiroir and
         * onClickNextStep read it from there. The button is then enabled when the mode needs no
         * drawer or at least one active row exists in tiroir_caisses. Otherwise it is dimmed to
         * 0.45 alpha and its click only shows an explanatory popup. Each call replaces the
         * previous listener.
         */
        private void refreshButon() {
            LMBTerminalModeOuverture selectItem = (LMBTerminalModeOuverture) terminalSpinner.getSelectedItem();
            TerminalCaisseHolder.getInstance().setTerminalModeOuverture(selectItem);
            boolean needTiroir = TerminalCaisseHolder.getInstance().needTiroir();
            nextStep.setText(getString(needTiroir ? R.string.ouverture_terminal_next_step : R.string.ouverture_terminal_open));

            // The debug check avoids building the log string when debug logging is off.
            if(Log_Dev.caisse.d()){
                Log_Dev.caisse.d(getClass(), "refreshButon", "Mode ouverture selectionn\u00e9 : " + selectItem.getLib() + " |necessite un tiroir caisse : " + needTiroir);
            }

            if(!needTiroir || QueryExecutor.getCountOf("tiroir_caisses", "actif = 1") > 0) {
                nextStep.setAlpha(1f);
                nextStep.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View view) {
                        onClickNextStep();
                    }
                });
            } else {
                Log_Dev.caisse.i(getClass(), "refressButon", "Aucun tiroir caisse n'est disponible");
                nextStep.setAlpha(0.45f);
                nextStep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessagePopupNice.show(getActivity(), getString(R.string.ouverture_terminal_continue), getString(R.string.ouverture_terminal_no_caisse));
                    }
                });
            }
        }

        /**
         * A dedicated, non-shared drawer goes through the control and deposit chain; every other
         * case opens the terminal directly.
         */
        private void onClickNextStep(){
            if((TerminalCaisseHolder.getInstance().needTiroir() && !TerminalCaisseHolder.getInstance().isCaissePartage())){
                // The first drawer must be initialised before getTiroirCaisse is read for its
                // control mode just below.
                TerminalCaisseHolder.getInstance().initFirstTiroir();

                if(TerminalCaisseHolder.getInstance().getTiroirCaisse().getOuvertureControleMode() != LMBTiroirCaisse.CaisseControleMode.non) {
                    setCurrentScreen(new ControleDeCaisseOuvertureScreen());
                } else {
                    // Marking the shared control as ignored records that no count was made; the
                    // next screen then gets an empty theoretical control.
                    ouvertureDeCaisse.getControleDeCaisse().ignore();
                    setCurrentScreen(getScreenAfterControle());
                }
            } else {
                // A shared drawer is still selected as the current one, but no count or deposit is
                // asked for.
                if(TerminalCaisseHolder.getInstance().isCaissePartage()){
                    TerminalCaisseHolder.getInstance().initFirstTiroir();
                }
                openTerminalAndLaunchPanier();
            }
        }
    }

    /**
     * Opening count screen. It reuses ControleDeCaisseScreen but writes into the outer
     * ControleDeCaisse through createControleDeCaisse.
     */
    private class ControleDeCaisseOuvertureScreen extends ControleDeCaisseScreen {

        private LMBTiroirCaisse.CaisseControleMode modeControle;
        private View layoutChoix;

        public ControleDeCaisseOuvertureScreen() {
            super(OuvertureDeCaisseScreen.this, VendeurHolder.getCurrentVendeur());

        }

        /**
         * Going back only makes sense when the picker offered a real choice, meaning at least two
         * modes.
         */
        @Override
        public boolean canGoBack() {
            List<LMBTerminalModeOuverture> availables = LMBTerminalModeOuverture.getAvailables();
            return !availables.isEmpty() && availables.size() > 1;
        }

        @Override
        protected void initHeader() {
            // When there are no payment-type buttons there is nothing to count. The till is then
            // opened directly, the basket is launched and this activity finishes instead of
            // showing the header.
            if(boutons.isEmpty()){
                OuvertureDeCaisse.ouvrir();
                Panier.open(getActivity());
                getActivity().finish();
            } else {
                super.initHeader();
            }
        }

        @Override
        protected void initContent(View view) {
            super.initContent(view);

            // The mode is read after the parent content exists. Optional and other non-"non" modes
            // show the choice overlay first, while mode non opens the drawer at once in landscape.
            modeControle = TerminalCaisseHolder.getInstance().getTiroirCaisse().getOuvertureControleMode();
            if(modeControle != LMBTiroirCaisse.CaisseControleMode.non) {
                initChoix();
            } else {
                multiScreenActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                DrawerManager.openDrawer("CONTROL");
            }
        }

        @Override
        protected void initOrientation() {
            multiScreenActivity.getActivity().setRequestedOrientation(CommonsCore.isTabMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        @Override
        public String getTitle() {
            return CommonsCore.getResourceString(getActivity(), R.string.ouverture_terminal_caisse);
        }

        @Override
        protected void createControleDeCaisse() {
            // Binding to the outer object makes counts entered here visible to the deposit screen
            // and to the printing at validation.
            this.controleCaisse = ouvertureDeCaisse.getControleDeCaisse();
        }

        @Override
        public boolean onBackPressed() {
            // Refreshes the host back button and restores the default orientation. If the choice
            // overlay is hidden because a count is in progress, it is shown again and the press is
            // consumed.
            onChangeScreenBackButtonListener.onChangeScreenBackButton(canGoBack()
                    && modeControle == LMBTiroirCaisse.CaisseControleMode.optionnelle);
            initOrientation();
            if (layoutChoix.getVisibility() != View.VISIBLE) {
                layoutChoix.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        }

        @Override
        protected void onClickValiderControle(ControleDeCaisse controlePossible, boolean finitPlusTard) {
            // Does nothing unless the parent reports no pending control. The deposit screen then
            // receives a new control holding a single cash-in payment type, not the counted
            // amounts.
            if (isNoControleARealiser()) {
                printControle = isImprimerRapport();
                ControleDeCaisseOuverture apportTransfert = new ControleDeCaisseOuverture();

                ControleReglementType espece = new ControleReglementType(ReglementType.getEspeceEntrantID());
                apportTransfert.addControle(espece);
                setCurrentScreen(getScreenAfterControle(apportTransfert));
            }
        }

        @Override
        protected List<Long> getIdReglementsTypesObligatoires() {
            // The payment types that must be counted come from the current drawer's opening
            // control preferences.
            return TerminalCaisseHolder.getInstance().getTiroirCaisse().getPreferencesControle().getIdReglementsTypesObligatoireControleOuverture();
        }

        /**
         * Lays the choice overlay over the count screen. Ignore is visible only in optional mode
         * and moves straight on with an empty control. Validate hides the overlay, opens the
         * drawer and switches to landscape so the count can be entered. The overlay also previews
         * the expected cash: the default currency goes in the main amount field and each other
         * currency gets a DeviseRecap row.
         */
        private void initChoix(){
            layoutChoix = getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.tmp_controle_caisse_ouverture_screen : R.layout.p_tmp_controle_caisse_ouverture_screen, null);

            ViewGroup layout = findViewById(R.id.layout);
            layout.addView(layoutChoix);

            View btnIgnorer = findViewById(R.id.btn_ignorer);
            btnIgnorer.setOnClickListener(new PerformedClickListener(Log_User.Element.CAISSE_OUVERTURE_CLICK_IGNORER) {
                @Override
                public void performClick(View v) {
                    controleCaisse.ignore();
                    setCurrentScreen(getScreenAfterControle(), getTitle());
                }
            });
            onChangeScreenBackButtonListener.onChangeScreenBackButton(canGoBack()
                    && modeControle == LMBTiroirCaisse.CaisseControleMode.optionnelle);

            btnIgnorer.setVisibility(modeControle == LMBTiroirCaisse.CaisseControleMode.optionnelle ? View.VISIBLE : View.GONE);
            DisplayUtils.addRippleEffect(btnIgnorer);

            View valider = findViewById(R.id.btn_valider);
            valider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    onChangeScreenBackButtonListener.onChangeScreenBackButton(modeControle
                            == LMBTiroirCaisse.CaisseControleMode.optionnelle);
                    Log_Dev.caisse.i(ControleDeCaisseOuvertureScreen.class, "initChoix", "Controle d'ouverture de caisse en cours");
                    DrawerManager.openDrawer("CONTROL");
                    multiScreenActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    layoutChoix.setVisibility(View.GONE);
                }
            });
            DisplayUtils.addRippleEffect(valider);

            TextView fondDeCaisseAmt = findViewById(R.id.fond_de_caisse_amt);
            LinearLayout devisesContainer = findViewById(R.id.fond_de_caisse_devises_container);
            devisesContainer.removeAllViews();                  //Si une autre fois onBackPressed
            final Long idDeviseDefault = DeviseHolder.getInstance().getCurrentDevise().getKeyValue();
            for (Map.Entry<Long, BigDecimal> espece : TiroirCaisseContenu.getEspecesTheo().entrySet()) {
                Long idDeviseAffichee = espece.getKey();
                // Negative currency ids are logged and left out of the preview.
                if(idDeviseAffichee < 0){
                    Log_Dev.caisse.w(OuvertureDeCaisse.class, "initChoix", "Id devise : " + idDeviseAffichee);
                    continue;
                }
                BigDecimal montant = espece.getValue();
                // equals compares the Long values, so the default currency is matched by id.
                if(idDeviseDefault.equals(idDeviseAffichee)) {
                    fondDeCaisseAmt.setText(LMBPriceDisplay.getDisplayablePrice(montant));
                } else {
                    devisesContainer.addView(new DeviseRecap(espece.getKey(), montant).generateView());
                }
            }
        }
    }

    /**
     * Opening deposit screen, built on the generic deposit screen with the opening transfer
     * operation type.
     */
    private class ApportScreen extends OperationDeCaisseScreen.ApportScreen {

        private View layoutChoix;

        public ApportScreen(LMBVendeur currentVendeur, ControleDeCaisse theoDeCaisse) {
            super(OuvertureDeCaisseScreen.this, currentVendeur, theoDeCaisse);
        }

        /**
         * Same back handling as the count screen. layoutChoix is checked for null because it only
         * exists in optional mode, so otherwise the press is left to the host.
         */
        @Override
        public boolean onBackPressed() {
            initOrientation();
            if (layoutChoix != null && layoutChoix.getVisibility() != View.VISIBLE) {
                layoutChoix.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        }

        @Override
        protected void initContent(View view) {
            // These fields are assigned before super.initContent runs, so the parent already sees
            // the opening transfer type while it builds the screen.
            tiroirCaisseOperationType = TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_ouverture;
            tiroirCaisseOperationInfos = new TiroirCaisseOperation.TiroirCaisseOperationType.Infos();
            super.initContent(view);
            // The deposit or withdrawal switcher is hidden because this screen only ever records
            // an opening deposit.
            findViewById(R.id.layoutApportPrelevement).setVisibility(View.GONE);

            LMBTiroirCaisse.CaisseControleMode apportOuvertureMode = TerminalCaisseHolder.getInstance().getTiroirCaisse().getOuvertureApportMode();
            // The back button is offered only when the deposit is optional, matching the overlay
            // shown just below.
            onChangeScreenBackButtonListener.onChangeScreenBackButton(apportOuvertureMode == LMBTiroirCaisse.CaisseControleMode.optionnelle);

            if(apportOuvertureMode == LMBTiroirCaisse.CaisseControleMode.optionnelle) {
                initChoix();
            } else {
                multiScreenActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                DrawerManager.openDrawer("APPORT");
            }
        }

        @Override
        protected void initOrientation() {
            multiScreenActivity.getActivity().setRequestedOrientation(CommonsCore.isTabMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        @Override
        protected void validateOperationCaisse() {
            // A fresh opening control holds the single deposit entry that valider receives. The
            // report choice made here decides whether deposit moves get printed.
            apport = new ControleDeCaisseOuverture();
            apport.addControle(currentContent.getControle());
            printApport = imprimerRapport();
            setCurrentScreen(new ValidationScreen());
        }

        /**
         * Overlay for an optional deposit. Ignore jumps to validation with apport still null,
         * while Validate hides the overlay and opens the drawer in landscape for entry.
         */
        private void initChoix(){
            layoutChoix = getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.tmp_controle_caisse_apport_screen : R.layout.p_tmp_controle_caisse_apport_screen, null);

            ViewGroup layout = findViewById(R.id.layout);
            layout.addView(layoutChoix);

            View btnIgnorer = findViewById(R.id.btn_ignorer);
            btnIgnorer.setOnClickListener(new PerformedClickListener(Log_User.Element.CAISSE_APPORT_CLICK_IGNORER) {
                @Override
                public void performClick(View v) {
                    setCurrentScreen(new ValidationScreen());
                }
            });
            DisplayUtils.addRippleEffect(btnIgnorer);

            View valider = findViewById(R.id.btn_valider);
            valider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    Log_Dev.caisse.i(OperationDeCaisseScreen.ApportScreen.class, "initChoix", "Apport d'ouverture de caisse en cours");
                    multiScreenActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    DrawerManager.openDrawer("APPORT");
                    layoutChoix.setVisibility(View.GONE);
                }
            });
            DisplayUtils.addRippleEffect(valider);

            TextView fondDeCaisseAmt = findViewById(R.id.fond_de_caisse_amt);
            LinearLayout devisesContainer = findViewById(R.id.fond_de_caisse_devises_container);
            devisesContainer.removeAllViews();                  //Si une autre fois onBackPressed
            // Shows counted totals per currency when the shared control's first payment type has
            // at least one entry; otherwise it shows theoretical cash. For example, after an
            // ignored count there are no entries, so getEspecesTheo is displayed.
            Map<Long, BigDecimal> apports = ouvertureDeCaisse.getControleDeCaisse().getControlesReglementType().size() > 0 && ouvertureDeCaisse.getControleDeCaisse().getControlesReglementType().get(0).getControle().size() > 0
                    ? ouvertureDeCaisse.getControleDeCaisse().getControlesReglementType().get(0).getTotalsByDevises() : TiroirCaisseContenu.getEspecesTheo();
            if (apports != null) {
                for (Map.Entry<Long, BigDecimal> espece : apports.entrySet()) {
                    Long idDeviseAffichee = espece.getKey();
                    if(idDeviseAffichee < 0){
                        Log_Dev.caisse.w(OuvertureDeCaisse.class, "initChoix", "Id devise : " + idDeviseAffichee);
                        continue;
                    }
                    BigDecimal montant = espece.getValue();
                    if (DeviseHolder.getInstance().getCurrentDevise().getKeyValue() == idDeviseAffichee) {
                        fondDeCaisseAmt.setText(LMBPriceDisplay.getDisplayablePrice(montant));
                    } else {
                        devisesContainer.addView(new DeviseRecap(espece.getKey(), montant).generateView());
                    }
                }
            }
        }
    }

    /**
     * Final step with an empty layout. It runs the validation under a loading indicator, then
     * prints and opens the basket.
     */
    private class ValidationScreen extends ScreenActivity {
        public ValidationScreen() {
            super(OuvertureDeCaisseScreen.this);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.empty;
        }

        @Override
        protected void initContent(View view) {
            Log_Kpi validationScreen = new Log_Kpi(Log_Kpi.KpiMetrics.OUVERTURE_CAISSE_VALIDATION);
            Log_Dev.caisse.i(ValidationScreen.class, "initContent", "Validation de l'ouverture de caisse en cours");
            setLoading(true);
            // valider receives the seller and the deposit, which may be null. The KPI timer is
            // closed on both outcomes.
            ouvertureDeCaisse.valider(getActivity(), currentVendeur, apport, new OuvertureDeCaisse.OuvertureValidationListener() {
                @Override
                public void onError(String message) {
                    validationScreen.end();
                    Log_Dev.caisse.i(ValidationScreen.class, "initContent#onError", "Echec lors de la validation de l'ouverture de caisse " + message);
                    // On failure the error is shown and the activity finishes when the popup is
                    // dismissed, without opening the basket.
                    MessagePopupNice.show(activity, message, activity.getString(R.string.error), di -> { getActivity().finish(); });
                }

                @Override
                public void onFinished(TiroirCaisseControle tiroirCaisseControle, OperationsDeCaisse.ResultValidateProcess resultValidateProcess) {
                    Log_Dev.caisse.i(ValidationScreen.class, "initContent#onFinished", "Validation de l'ouverture de caisse r\u00e9ussie");
                    validationScreen.end();

                    Log_Kpi printDuration = new Log_Kpi(Log_Kpi.KpiMetrics.OUVERTURE_CAISSE_IMPRESSION);
                    // The print timer covers the printing, and the callback then refreshes the
                    // customer display state, opens the basket and finishes this activity.
                    handleImpression(tiroirCaisseControle, resultValidateProcess, new Runnable() {
                        @Override
                        public void run() {
                            printDuration.end();
                            LMBDisplayerManager.refreshStateCaisse();
                            Panier.open(getActivity());
                            getActivity().finish();
                        }
                    });
                }
            });
        }

        /**
         * The control report is queued only if it was requested at count validation. For the
         * deposit, every returned move is wrapped and inserted, but only the first one is queued
         * for printing. With a null or empty move list nothing deposit-related happens, and
         * printQueue still runs endFlow.
         */
        private void handleImpression(TiroirCaisseControle tiroirCaisseControle, OperationsDeCaisse.ResultValidateProcess resultValidateProcess,
                                      Runnable endFlow) {

            if (printControle) {
                RCSinglePrinterManager.Queue(new RCCaisseControleWrapper(tiroirCaisseControle));
            }

            if (printApport) {
                if (resultValidateProcess != null && resultValidateProcess.moves != null && resultValidateProcess.moves.size() > 0) {
                    for (int i = 0; i < resultValidateProcess.moves.size(); i++) {
                        // Each wrapper receives the full move list plus the current move, together
                        // with the shared opening control.
                        RCCaisseMovesWrapper moveW = new RCCaisseMovesWrapper(ouvertureDeCaisse.getControleDeCaisse(), OperationsDeCaisse.OperationType.apport, new ArrayList<>(), resultValidateProcess.moves, resultValidateProcess.moves.get(i), true);
                        if (i == 0) {
                            RCSinglePrinterManager.Queue(moveW);
                        }
                        moveW.insert();
                    }
                }
            }
            printQueue(endFlow);
        }
    }

    private void openTerminalAndLaunchPanier() {
        // Uses the instance ouvrir, then flushes any pending prints before opening the basket with
        // the top closing flags and finishing.
        ouvertureDeCaisse.ouvrir();
        printQueue(new Runnable() {
            @Override
            public void run() {
                Panier.open(getActivity(), CommonsCore.getTopClosingFlags());
                getActivity().finish();
            }
        });

    }

    /**
     * With an empty printer queue endFlow runs at once on the calling thread; otherwise a loading
     * indicator covers the print job. Each outcome clears the loading state and runs endFlow once.
     */
    private void printQueue(Runnable endFlow) {
        if(RCSinglePrinterManager.isEmpty()) {
            endFlow.run();
        } else {
            setLoading(true);
            RCSinglePrinterManager.Print(new LMBPrintingCallback() {
                @Override
                public void onFailed(String s) {
                    // The failure callback switches to the UI thread before touching the loading
                    // view and continuing.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            endFlow.run();
                        }
                    });
                }

                @Override
                public void onDone() {
                    // In debug or staging builds, an emulator favourite printer adds a 3000 ms
                    // delay, so 3 seconds pass before the flow continues. Any other setup
                    // continues right away.
                    if (DebugHolder.isDebugOrStaging() && LMBPrinterUtils.getFavoriPrinter() instanceof LMBEmulatorPrinter) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setLoading(false);
                                endFlow.run();
                            }
                        }, 3000);

                    } else {
                        setLoading(false);
                        endFlow.run();
                    }
                }
            });
        }
    }

    /**
     * One line of the cash preview for a non-default currency. The currency is loaded by id
     * through UIFront when the row is created.
     */
    private class DeviseRecap {
        private LMBDevise devise;
        private BigDecimal amt;

        private DeviseRecap(Long id, BigDecimal value) {
            devise = UIFront.getById(LMBDevise.class, id);
            this.amt = value;
        }

        private View generateView(){
            // The text reads as the currency symbol, then " : ", then the amount formatted with
            // that currency.
            String deviseRecap = devise.getSymbole() + " : " + LMBPriceDisplay.getDisplayablePriceWithDevise(amt, devise);
            TypefaceTextView deviseView = new TypefaceTextView(activity, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 16 dp end margin, converted to pixels, spaces successive currency rows apart in
            // the container.
            layoutParams.setMarginEnd(DisplayUtils.convertDpToPixelInt(16, activity));

            deviseView.setLayoutParams(layoutParams);
            deviseView.setText(deviseRecap);
            return deviseView;
        }
    }
}
