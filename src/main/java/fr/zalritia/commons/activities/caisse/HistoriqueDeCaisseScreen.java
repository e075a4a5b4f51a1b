/*
 * Lists the cash-drawer movements of the current drawer for a chosen date period, shows a ticket
 * preview of the selected movement, and offers print, correct and see-origin actions. Each resume
 * or period change builds a new paging adapter whose filter comes from debut and fin. When the
 * adapter draws the highlighted row and nothing is selected yet, it calls initPreviewFor. That
 * method fills the shared moveArray and selectedMove and decides which action button shows. The
 * print and correction buttons then act on that shared state, so selectedMove must be cleared
 * before each new adapter for the first row to be previewed again.
 */
package fr.zalritia.commons.activities.caisse;

import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.graphics.componants.DatePeriodeSelecteur;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.view.RCPrintedWrapperPreviewBuilder;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.LMBPagingListAdapter;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.RCCaisseControleWrapper;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class HistoriqueDeCaisseScreen extends ScreenActivity {

    /**
     * JSON ticket content of the movement now previewed; it is replaced on each new selection and
     * is what the print button sends.
     */
    private JSONArray moveArray;

    private ListView operationList;
    private LinearLayout operationContainer;
    private View noResult;

    private View btnPrint;
    private View btnCorrect;
    private View btnOrigine;
    private DatePeriodeSelecteur periodeSelecteur;

    /**
     * Null means no preview has been built yet, which lets the highlighted row trigger
     * initPreviewFor while it is drawn.
     */
    private TiroirCaisseMove selectedMove = null;
    private LMBVendeur currentVendeur;

    public HistoriqueDeCaisseScreen(MultiScreenActivity multiScreenActivity, LMBVendeur currentVendeur) {
        super(multiScreenActivity);
        this.currentVendeur = currentVendeur;
    }

    /**
     * Opens the correction screen for whichever movement is previewed; it is only attached when
     * initActionCorrection allows it.
     */
    private View.OnClickListener onClickCorriger = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentScreen(new CorrectionDeCaisseScreen(multiScreenActivity, selectedMove));
        }
    };

    /**
     * Shows the source movement in the preview pane and makes it selectedMove, while the list
     * highlight stays on the clicked row; a missing source only shows a toast.
     */
    private View.OnClickListener onClickSeeOperationOrigine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TiroirCaisseMove source = (TiroirCaisseMove) selectedMove.getSource();
            if (source != null) {
                initPreviewFor(source);
            } else {
                RCToast.makeText(getActivity(), getString(R.string.impossible_retrouver_operation));
            }
        }
    };

    /**
     * Prints the same JSON array the preview was built from, so the ticket matches the pane and is
     * empty if nothing was found.
     */
    private View.OnClickListener onClickPrint = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RCSinglePrinterManager.Queue(new LMBWrapper.DummyWrapper(moveArray));
            RCSinglePrinterManager.Print();
        }
    };

    @Override
    public String getTitle() {
        return getString(R.string.histo_operation);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.historique_operation_de_caisse_layout;
    }

    @Override
    protected void initContent(View root) {
        operationList = root.findViewById(R.id.historique_operation_list_view);
        operationContainer = root.findViewById(R.id.operation_preview_container);
        noResult = root.findViewById(R.id.operation_no_result);
        btnPrint = root.findViewById(R.id.histo_operation_print);
        btnCorrect = root.findViewById(R.id.histo_operation_correct);
        btnOrigine = root.findViewById(R.id.histo_operation_origine);
        periodeSelecteur = root.findViewById(R.id.histo_operation_listener);
    }


    /**
     * Reloads the list and rewires listeners on every resume; the correction listener is set per
     * selection in initActionCorrection instead.
     */
    @Override
    protected void onResume() {
        refreshListOperations();
        btnPrint.setOnClickListener(onClickPrint);
        btnOrigine.setOnClickListener(onClickSeeOperationOrigine);
        // A new period replaces debut and fin before the refresh, because the adapter reads them
        // to build its filter.
        periodeSelecteur.setOnPeriodeSelectedListener(new DatePeriodeSelecteur.OnPeriodeSelected() {
            @Override
            public void newPeriode(Date debut, Date fin) {
                HistoriqueDeCaisseScreen.this.debut = debut;
                HistoriqueDeCaisseScreen.this.fin = fin;
                refreshListOperations();
            }
        });
    }

    private class OperationListAdapter extends LMBPagingListAdapter<TiroirCaisseMove> {

        /**
         * Starts at 0, so the first row, the highest id under the DESC order, is selected whenever
         * a new adapter is created.
         */
        int positionSelected = 0;

        public OperationListAdapter() {
            // The filter is fixed when the adapter is built, so a period change needs a new
            // adapter. The first page is loaded at once.
            super(operationList, TiroirCaisseMove.class, generateClause(debut, fin), "id_tiroir_caisse_move DESC", noResult);
            getNextPage();
        }

        @Override
        public View generateLine(final TiroirCaisseMove model, final int position, View convertView, ViewGroup parent) {

            View ligne = getLayoutInflater().inflate(R.layout.histo_operation_caisse_line, null, false);

            TextView date = (TextView) ligne.findViewById(R.id.histo_operation_date);
            TextView type = (TextView) ligne.findViewById(R.id.histo_operation_type);
            TextView amt = (TextView) ligne.findViewById(R.id.histo_operation_amt);

            date.setText(LMBDateDisplay.getDisplayableDateAndTime(model.getDate(), false));
            BigDecimal montantDevise = model.getMontantDevise();
            BigDecimal controlledAmt = model.getControlledAmt();
            // Control movements show the counted amount and other movements show the amount in
            // their currency, both with the movement's currency.
            amt.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(GetterUtil.getBigDecimal(model.getSourceRef() == TiroirCaisseMove.SourceRef.controle ? controlledAmt : montantDevise), model.getDevise()));
            type.setText(model.getDisplayableType(getActivity().getResources()));


            // Redrawing the highlighted row recolours it. If no preview exists yet, the row also
            // loads its preview, which is how the default first row gets shown.
            if (position == positionSelected) {
                ligne.setBackgroundColor(getActivity().getResources().getColor(RCCommons.getPaleColor()));
                date.setTextColor(getActivity().getResources().getColor(RCCommons.getColor()));
                type.setTextColor(getActivity().getResources().getColor(RCCommons.getColor()));
                amt.setTextColor(getActivity().getResources().getColor(RCCommons.getColor()));
                ((ImageViewColored) ligne.findViewById(R.id.histo_operation_loop)).setColorId(RCCommons.getColor());

                if (selectedMove == null) {
                    initPreviewFor(model);
                }
            }
            ligne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row already selected does nothing. Otherwise the highlight
                    // moves, the preview loads and notifyDataSetChanged redraws the rows so the
                    // old highlight is cleared.
                    if (position != positionSelected) {
                        positionSelected = position;
                        initPreviewFor(model);
                        notifyDataSetChanged();
                    }
                }
            });

            return ligne;
        }
    }

    /**
     * Both bounds start at the creation time, so the first load covers today only, once
     * generateClause widens them to whole days.
     */
    private Date debut = Calendar.getInstance().getTime();
    private Date fin = Calendar.getInstance().getTime();

    /**
     * Clears the selection, the printable content, the preview and both contextual buttons before
     * installing a new adapter, so no state from the previous period survives.
     */
    private void refreshListOperations() {
        selectedMove = null;
        moveArray = new JSONArray();
        operationContainer.removeAllViews();
        btnCorrect.setVisibility(View.GONE);
        btnOrigine.setVisibility(View.GONE);
        operationList.setAdapter(new OperationListAdapter());
    }

    private void initPreviewFor(TiroirCaisseMove move) {
        // The preview is only rebuilt when the key differs from the current selection, so repeated
        // calls from redraws do nothing.
        if (this.selectedMove == null || (this.selectedMove.getKeyValue() != move.getKeyValue())) {
            this.selectedMove = move;
            operationContainer.removeAllViews();
            moveArray = new JSONArray();

            // Control movements get their ticket from the linked control record. Other movements
            // reuse the ticket JSON stored in the impressions table for this id and the OPERATION
            // type.
            if (this.selectedMove.getSourceRef() == TiroirCaisseMove.SourceRef.controle) {
                TiroirCaisseControle source = (TiroirCaisseControle) move.getSource();
                if (source != null) {
                    moveArray = new RCCaisseControleWrapper(source, move.getIdDevise()).getJsonWrapper(getActivity()).getArray();
                }
            } else {
                String imprime = QueryExecutor.rawSelectValue("SELECT imprime FROM impressions WHERE id_objet = " + move.getKeyValue() + " AND type_objet = " + DatabaseUtils.sqlEscapeString(LMBWrapper.WrapperType.OPERATION.name()));

                // With no stored ticket, moveArray stays an empty array and the preview is built
                // from it anyway.
                if (StringUtils.isNotBlank(imprime)) {
                    moveArray = GetterUtil.getJsonArray(imprime);
                }
            }

            // The preview view arrives through the listener and is added to the container that was
            // just emptied.
            new RCPrintedWrapperPreviewBuilder(getActivity(), new RCPrintedWrapperPreviewBuilder.PreviewListener() {
                @Override
                public void onPreviewGenerated(View v) {
                    operationContainer.addView(v);
                }
            }, moveArray).generateView();


            // A correction cannot itself be corrected, so it offers the link to its origin
            // instead.
            if (move.getType() == TiroirCaisseMoveType.MOUVEMENT_TYPE.correction) {
                initActionOperationOrigine();
            } else {
                initActionCorrection();
            }
        }
    }

    /**
     * The correction button stays visible in every case. It is dimmed to 0.35 and has no listener
     * when the movement cannot be corrected or the seller from VendeurHolder lacks the right.
     */
    private void initActionCorrection() {
        if (selectedMove.canBeCorrected()) {
            if (VendeurHolder.getCurrentVendeur().canCorrectOperation()) {
                btnCorrect.setAlpha(1.0f);
                btnCorrect.setOnClickListener(onClickCorriger);
            } else {
                btnCorrect.setOnClickListener(null);
                btnCorrect.setAlpha(0.35f);
            }
        } else {
            btnCorrect.setOnClickListener(null);
            btnCorrect.setAlpha(0.35f);
        }
        btnCorrect.setVisibility(View.VISIBLE);
        btnOrigine.setVisibility(View.GONE);
    }

    /**
     * Shows only the see-origin button and hides the correction one.
     */
    private void initActionOperationOrigine() {
        btnOrigine.setVisibility(View.VISIBLE);
        btnCorrect.setVisibility(View.GONE);
    }

    /**
     * Builds the WHERE clause for the paging adapter: allowed movement types, a date range
     * covering whole days, and the current drawer.
     */
    private static String generateClause(Date debut, Date fin) {
        // The list's toString is turned into SQL form, so ids 1, 2 and 3 would give "[1, 2, 3]"
        // and then "(1, 2, 3)".
        String whereType = ("id_tiroir_caisse_move_type IN " + Arrays.asList(TiroirCaisseMoveType.MOUVEMENT_TYPE.apport.getId(), TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement.getId(), TiroirCaisseMoveType.MOUVEMENT_TYPE.ouverture.getId(), TiroirCaisseMoveType.MOUVEMENT_TYPE.fermeture.getId(), TiroirCaisseMoveType.MOUVEMENT_TYPE.erreur.getId(), TiroirCaisseMoveType.MOUVEMENT_TYPE.correction.getId()).toString().replace("[", "(").replace("]", ")"));
        whereType += " AND Datetime(date) BETWEEN";
        // debut is moved to the first hour of its day and fin to the last hour of its day, so
        // choosing the same date for both spans that full day.
        whereType += " Datetime('" + LMBDateFormatters.getFormatterForRequest().format(DateUtils.getDateAtFirstHourOfDay(debut)) + "')";
        whereType += " AND Datetime('" + LMBDateFormatters.getFormatterForRequest().format(DateUtils.getDateAtLastHourOfDay(fin)) + "')";
        // When the terminal has no drawer, -1 is used as the drawer id.
        whereType += " AND id_tiroir_caisse = " + (TerminalCaisseHolder.getInstance().hasTiroir() ? TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue() : -1L);
        return whereType;
    }
}
