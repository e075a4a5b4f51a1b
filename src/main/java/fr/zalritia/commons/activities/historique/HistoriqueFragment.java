/*
 * Shows the sales history screen: a list of past documents, items, payments or tax lines for a
 * chosen period, with a summary block and per-line actions. The filters (period selector,
 * search-type spinner, reference field and seller spinner) each store their value in a field and
 * call refreshList, which starts a new HistoQueryManager with the current from, to, searchType,
 * refDoc and vendeur. Results come back through queryManagerListener, which fills the list, the
 * column header and the summary block. The loaded lines are also the source for the CSV export,
 * and the period bounds drive the printed payment summary.
 */
package fr.zalritia.commons.activities.historique;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.historique.HistoLineActions.OnHistoDocActionListener;
import fr.zalritia.commons.activities.historique.HistoQueryManager.SearchType;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.spinners.LMBAbstractSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.PeriodSelectorComponent;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.DocActionUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.csv.CSVFile;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.MailUtils;
import fr.zalritia.core.utils.MailUtils.MailContent;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import static fr.zalritia.commons.activities.historique.HistoQueryManager.SearchType.TVA;
import static fr.zalritia.core.RoverCashLicense.Cas.EXPORTS;
import static fr.zalritia.core.logger.Log_User.Element.HISTORIQUE_VENTE_ASSISTANCE;
import static fr.zalritia.core.logger.Log_User.Element.HISTORIQUE_VENTE_EXPORT_CSV;
import static fr.zalritia.core.logger.Log_User.Element.HISTORIQUE_VENTE_PERIODE;
import static fr.zalritia.core.logger.Log_User.Element.HISTORIQUE_VENTE_REFERENCE;
import static fr.zalritia.core.logger.Log_User.Element.HISTORIQUE_VENTE_SYNTHESE_IMPRESSION;
import static fr.zalritia.core.logger.Log_User.Element.HISTORIQUE_VENTE_SYNTHESE_PAR;
import static fr.zalritia.core.model.LMBEvent.Type.CREATE;

/**
 * Builds its view in initView; the filters start empty and are filled as the spinners and the
 * period selector report selections.
 */
public class HistoriqueFragment extends LMBRefreshFragments {

    /**
     * Export button; it is hidden when the license lacks exports or the document is an order.
     */
    private TypefaceTextView exportCSV;

    /**
     * Start of the queried period, shared by the list query, the printed summary, the CSV file
     * name and the mail subject.
     */
    private Date from;
    private Date to;
    /**
     * Reference filter passed to the query; it is updated only when a search is actually launched,
     * not on every keystroke.
     */
    private String refDoc = "";
    /**
     * Sample document whose kind (order, sale or other) decides which search types, seller filter
     * and buttons are offered.
     */
    private LMDocument document;
    /**
     * Seller filter passed to the query; it keeps 0 until a seller spinner selection replaces it.
     */
    private long vendeur = 0;
    /**
     * Sale to open and focus on when the view is built; it is read by initView and
     * initRefDocSearch and then cleared.
     */
    private LMBVente defaultVente = null;
    private boolean assistanceMode;

    private View superHeader;
    private View header;
    private TextView headerLeft;
    private TextView headerMid;
    private TextView headerRight;
    private LinearLayout resumeBlock;
    private ListView doclist;
    /**
     * Lines of the last completed query; the click handlers and the CSV export read rows from it
     * by position.
     */
    private List<HistoLine> loadedLines;
    private View waitingView;

    private Spinner searchTypeSpinner;
    private TextView refDocTextView;
    private SearchType searchType;
    /**
     * Query of the latest refresh; the adapter and the scroll header ask it for per-day totals.
     */
    private HistoQueryManager queryManager;
    private LinearLayout mainLayout;

    /**
     * Line actions that need the host: a return opens the article-return screen for that sale, and
     * paying a ticket is passed up to onDataRefresh.
     */
    protected OnHistoDocActionListener onHistoDocActionListener = new OnHistoDocActionListener() {
        @Override
        public void onRetour(LMBVente vente) {
            RetourArticle.open(getActivity(), vente);
        }

        @Override
        public void onPayTicket() {
            // Passes CODE_REFRESH_PAY_TICKET so the OnDataRefresh receiver can tell this request
            // apart from other refresh codes.
            onDataRefresh.onDataRefresh(CODE_REFRESH_PAY_TICKET);
        }
    };
    /**
     * Progress bar of the summary computation; it sits inside resumeBlock and gets detached
     * whenever that block is cleared.
     */
    private ProgressBar progressResume;

    public static final int CODE_REFRESH_PAY_TICKET = 202;

    public HistoriqueFragment(Activity context, ViewGroup container, LMDocument document, boolean assistanceMode, OnDataRefresh onDataRefresh) {
        super(context, container, onDataRefresh);
        this.document = document;
        this.assistanceMode = assistanceMode;
    }
    /**
     * Same screen with assistance mode off, so tapping a line opens the normal action panel.
     */
    public HistoriqueFragment(Activity context, ViewGroup container, LMDocument document, OnDataRefresh onDataRefresh) {
        this(context, container, document, false, onDataRefresh);
    }

    /**
     * Must be called before initView to have any effect, because initView reads defaultVente once
     * and then sets it back to null.
     */
    public void setDefaultVente(long idVente){
        defaultVente = ((LMBVente) UIFront.getById(LMBVente.class, idVente));
    }

    @Override
    public View initView() {
        mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.historique_tab, container, false);
        doclist = (ListView) mainLayout.findViewById(R.id.doc_list);
        superHeader = mainLayout.findViewById(R.id.line_super_header);
        waitingView = mainLayout.findViewById(R.id.loadingPanel);
        PeriodSelectorComponent periodeSelectorComponent = mainLayout.findViewById(R.id.historique_periode_selecteur);

        header = mainLayout.findViewById(R.id.line_header);
        headerLeft = (TextView) mainLayout.findViewById(R.id.header_left);
        headerMid = (TextView) mainLayout.findViewById(R.id.header_mid);
        headerRight = (TextView) mainLayout.findViewById(R.id.header_right);

        exportCSV = mainLayout.findViewById(R.id.export_csv);
        resumeBlock = (LinearLayout) mainLayout.findViewById(R.id.resume_block);
        progressResume  = (ProgressBar)mainLayout.findViewById(R.id.resume_block_progress);

        // With a default sale, the period is the day of its validation and its ticket is shown at
        // once; otherwise the period is today.
        if(defaultVente != null){
            from = defaultVente.getValidationDate();
            to = defaultVente.getValidationDate();
            DocActionUtils.showTicket(activity, defaultVente);
        }else {
            from = Calendar.getInstance().getTime();
            to = Calendar.getInstance().getTime();
        }
        // Both bounds are moved to the configured start and end hours of the business day, so a
        // day can run past midnight.
        String hDebutJournee = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.JOURNEE_HEURE_DEBUT);
        from = RCCreneaux.getDateWithCreneau(from, hDebutJournee);
        String hFinJournee = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.JOURNEE_HEURE_FIN);
        to = RCCreneaux.getDateWithCreneau(to, hFinJournee);

        // When the end resolves to or before the start, for example a start at 06:00 and an end at
        // 02:00 on the same date, the end is pushed to 02:00 of the next date so the range is
        // never empty or reversed.
        if (to != null) {
            if (to.before(from) || to.equals(from)) {
                to = DateUtils.addDayToDate(to, 1);
            }
        }
        // Picking a new period replaces both bounds and reloads at once.
        periodeSelectorComponent.setOnSelectDateListener((from, to) -> {
            Log_User.logClick(HISTORIQUE_VENTE_PERIODE, from, to);
            this.from = from;
            this.to = to;
            refreshList();
        });

        // The search-type spinner is set up first because its selection is what sets searchType;
        // initRefDocSearch must run while defaultVente is still set so the reference field can be
        // pre-filled.
        initSearchTypeSpinner();
        initPriceBar();
        initRefDocSearch();
        initVendeurSpinner();
        initSyntheseEncaissements();
        initExport();
        // Cleared so a later rebuild of the view does not reopen the same ticket.
        defaultVente = null;

        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return HISTORIQUE_FRAGMENT_ID;
    }


    /**
     * Prints the payment summary for the current period on the favourite printer. The progress
     * overlay is shown first and dismissed from the main looper when printing fails or ends,
     * because those callbacks may arrive on another thread.
     */
    private OnClickListener syntheseEncaissementsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log_User.logClick(HISTORIQUE_VENTE_SYNTHESE_IMPRESSION, from, to);
            LMBSVProgressHUD lmbsvProgressHUD = new LMBSVProgressHUD(activity, activity.getString(R.string.impression_synthese));
            lmbsvProgressHUD.showInView();
            if (LMBPrinterUtils.getFavoriPrinter() != null) {
                // Queueing and printing run on a new background thread so the UI thread is not
                // blocked by the printer.
                Utils.ThreadUtils.createAndStart(HistoriqueFragment.class, "syntheseEncaissementsOnClick", () -> {
                    RCSinglePrinterManager.Queue(ActivityBridge.getInstance().getSyntheseVenteWrapper(from, to));
                    RCSinglePrinterManager.Print(new LMBPrintingCallback() {
                        @Override
                        public void onFailed(String errorMsg) {
                            new Handler(Looper.getMainLooper()).post(lmbsvProgressHUD::dismiss);
                        }

                        @Override
                        public void onDone() {
                            new Handler(Looper.getMainLooper()).post(lmbsvProgressHUD::dismiss);
                        }
                    });
                });
            } else {
                // With no favourite printer, nothing is queued: the overlay is removed straight
                // away and a short message is shown.
                lmbsvProgressHUD.dismiss();
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.no_printer), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * The payment summary is offered only for documents that are not orders.
     */
    private void initSyntheseEncaissements() {
        if (document.isCommande()) {
            mainLayout.findViewById(R.id.synthese_encaissements).setVisibility(View.GONE);
        } else {
            mainLayout.findViewById(R.id.synthese_encaissements).setOnClickListener(syntheseEncaissementsListener);
        }
    }

    /**
     * Export needs both the EXPORTS license case and a non-order document; in all other cases the
     * button is hidden.
     */
    private void initExport() {
        if(RoverCashLicense.getInstance().hasToHandle(EXPORTS) && !document.isCommande()){
            exportCSV.setOnClickListener(exportCSVlistener);
        }else{
            exportCSV.setVisibility(View.GONE);
        }

    }

    /**
     * Writes one CSV row per loaded line, then mails the written files. When nothing is loaded,
     * only a short "empty search" message is shown and no file is written.
     */
    private View.OnClickListener exportCSVlistener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log_User.logClick(HISTORIQUE_VENTE_EXPORT_CSV);
            List<List<String>> data = new LinkedList<>();

            if (loadedLines != null && !loadedLines.isEmpty()) {
                for (HistoLine hl : loadedLines) {
                    data.add(getContenuForCSV(hl));
                }
                DateFormat df = LMBDateFormatters.getDateFormatter();

                // Formatted dates may contain slashes, which would be read as path separators in
                // the file name, so they are turned into dashes.
                String filename = getFilename(df).replaceAll("/", "-") + ".csv";
                CSVFile.writeCSV(activity, filename, null, data, new CSVFile.ResultCSV() {
                    @Override
                    public void onSuccess(List<File> filesToSend) {
                        // Each written file becomes a file URI attachment; the subject carries the
                        // app name and the formatted period bounds.
                        ArrayList<Uri> uris = new ArrayList<>();
                        for (File f : filesToSend) {
                            Uri uriFile = Uri.fromFile(f);
                            uris.add(uriFile);
                        }
                        MailContent mailContent = new MailContent();
                        mailContent.objet = RCCommons.getAppName(activity) + " - "+ CommonsCore.getResourceString(activity, R.string.csv_objet_mail, df.format(from), df.format(to));
                        mailContent.attachments = uris;
                        MailUtils.sendMail(getActivity(), mailContent);
                    }

                    @Override
                    public void onError(CSVFile.ErrorCSV errorCSV) {
                        // Permission and missing-file errors get their own messages; any other
                        // error gets a generic one.
                        switch (errorCSV) {
                            case PERMISSION_REQUIRED:
                                Toast.makeText(getActivity(), R.string.perm_required, Toast.LENGTH_SHORT).show();
                                break;
                            case FILE_NOT_FOUND:
                                Toast.makeText(getActivity(), R.string.file_not_found, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            } else {
                Toast.makeText(getActivity(), R.string.empty_search, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Fills the column titles for the current search type from the header line that HistoLine
     * builds for it. The mid-left and mid columns are hidden when their title is blank, so the
     * remaining columns take the space.
     */
    private void initSuperHeader() {
        try {
            superHeader.setVisibility(View.VISIBLE);

            HistoLine line = HistoLine.getHeader(activity, searchType);
            ((TextView) superHeader.findViewById(R.id.col_start_header)).setText(activity.getString(R.string.heure));
            ((TextView) superHeader.findViewById(R.id.col_left_header)).setText(line.leftTxt);
            if (StringUtils.isNotBlank(line.midLeftTxt)) {
                ((TextView) superHeader.findViewById(R.id.col_mid_left_header)).setVisibility(View.VISIBLE);
                ((TextView) superHeader.findViewById(R.id.col_mid_left_header)).setText(line.midLeftTxt);
            } else {
                ((TextView) superHeader.findViewById(R.id.col_mid_left_header)).setVisibility(View.GONE);
            }
            if (StringUtils.isNotBlank(line.mid)) {
                ((TextView) superHeader.findViewById(R.id.col_mid_header)).setVisibility(View.VISIBLE);
                ((TextView) superHeader.findViewById(R.id.col_mid_header)).setText(line.mid);
            } else {
                ((TextView) superHeader.findViewById(R.id.col_mid_header)).setVisibility(View.GONE);
            }
            ((TextView) superHeader.findViewById(R.id.col_mid_right_header)).setText(line.midRightTxt);
            ((TextView) superHeader.findViewById(R.id.col_right_header)).setText(line.rightTxt);
        } catch (Exception e) {
            // Any failure while building the header hides the whole super header instead of
            // showing partial titles.
            Log_Dev.vente.w(HistoriqueFragment.class, "initSuperHeader", "Erreur de génération du header " + e.getMessage());
            superHeader.setVisibility(View.GONE);
        }

    }

    /**
     * Builds something like AppName_Export_<type>_<from>_<to>; spaces and apostrophes in the type
     * name become underscores.
     */
    private String getFilename(DateFormat df) {
        return RCCommons.getAppName(activity) + "_Export_" + searchType.getName(activity).replaceAll("[ \']", "_")+ "_" + df.format(from) + "_" + df.format(to);
    }

    /**
     * Returns an empty row when no search type is set or nothing is loaded. Otherwise a row starts
     * with the day and time columns, which appear only if the line has a date, followed by columns
     * chosen per search type. Each value is wrapped in double quotes.
     */
    private List<String> getContenuForCSV(HistoLine histoLine) {
        if (searchType != null && !loadedLines.isEmpty()) {
            List<String> contenuLigne = new LinkedList<>();
            if (histoLine.date != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(histoLine.date);
                contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.day));
                contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.time));
            }
                // Column choice per type: articles take four text fields; payments take three,
                // with "n/a" in place of a blank first one; VAT takes three; tickets, delivery
                // notes and orders take four.
                switch (searchType) {
                    case ARTICLES:
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.leftTxt));
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.midLeftTxt));
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.midRightTxt));
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.rightTxt));
                        break;
                    case REGLEMENTS:
                        if(StringUtils.isNotBlank(histoLine.midLeftTxt)) {
                            contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.midLeftTxt));
                        }else{
                            contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(CommonsCore.getResourceString(activity, R.string.n_a)));
                        }
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.midRightTxt));
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.rightTxt));
                        break;
                    case TVA:
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.leftTxt));
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.midRightTxt));
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.rightTxt));
                        break;
                    case BLC:
                    case TICKETS:
                    case COMMANDES:
                        // The reference cell may include the time, which already has its own
                        // column, so that text is removed from it.
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.leftTxt.replace(histoLine.time, ""))); //Ref. ticket / commande
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.midLeftTxt));
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.midRightTxt));
                        contenuLigne.add(StringsUtils.doubleQuoteEncapsulate(histoLine.rightTxt));
                        break;
                }
            return contenuLigne;
        } else {
            return new LinkedList<>();
        }
    }

    /**
     * Connects the asynchronous query to the views: it hides the list while loading, fills it on
     * completion, and feeds the summary block and its progress bar.
     */
    private HistoQueryManager.OnQueryManagerListener queryManagerListener = new HistoQueryManager.OnQueryManagerListener() {
        @Override
        public void onPreExecute() {
            doclist.setVisibility(View.GONE);
            waitingView.setVisibility(View.VISIBLE);
            // Clearing the summary here also detaches progressResume, which onProgress adds back
            // when needed.
            resumeBlock.removeAllViews();
        }

        @Override
        public void onListLoaded(List<HistoLine> list) {
            // Every completed query replaces the lines and the adapter, so row positions in the
            // click handler always refer to this list.
            loadedLines = list;
            initSuperHeader();
            HistoLineAdapter doclistAdapter = new HistoLineAdapter(loadedLines, getLayoutInflater(), queryManager);
            doclist.setAdapter(doclistAdapter);
            doclist.setOnScrollListener(onHistoScrolling);
            doclist.setVisibility(View.VISIBLE);
            // A tap expands or collapses the tapped row's panel: the resend panel in assistance
            // mode, or the action panel otherwise. VAT rows have no panel.
            doclist.setOnItemClickListener((parent, view, position, id) -> {
                try{
                    if (assistanceMode) {
                        View linearLayout2 = view.findViewById(R.id.histo_assistance_vente);
                        AnimationUtils.expandOrCollapse(linearLayout2, (linearLayout2.getVisibility() != View.VISIBLE));
                        initAssistanceListener(linearLayout2, loadedLines.get(position));
                    } else {
                        if (searchType != TVA) {
                            View linearLayout = view.findViewById(R.id.histo_action_line);
                            AnimationUtils.expandOrCollapse(linearLayout, (linearLayout.getVisibility() != View.VISIBLE));
                            initLineClickListeners(linearLayout, loadedLines.get(position));
                        }
                    }
                }catch (NullPointerException e){
                    e.getMessage();
                }
            });

            // An empty result keeps the list invisible but laid out and shows the "no result" text
            // in the header.
            if (!loadedLines.isEmpty()) {
                doclist.setVisibility(View.VISIBLE);
            } else {
                doclist.setVisibility(View.INVISIBLE);
                refreshHeader("", CommonsCore.getResourceString(activity, R.string.no_result_header), "");
            }
            waitingView.setVisibility(View.GONE);
        }

        @Override
        public void onResumeLoaded(List<Pair<String, BigDecimal>> resume) {
            refreshResumeBlock(resume);
        }

        // Called repeatedly while the summary is computed; it re-adds the bar only when it has no
        // parent, because adding a view that already has a parent throws.
        @Override
        public void onProgress(int currentProgress, int maxProgress) {
            if(progressResume == null){ return; }

            if(progressResume.getParent() == null){
                resumeBlock.addView(progressResume);
            }
            progressResume.setMax(maxProgress);
            progressResume.setProgress(currentProgress);
        }
    };

    /**
     * Keeps the sticky header in step with scrolling: it shows the day of the first visible row
     * and that day's total including tax, taken from the current query.
     */
    private AbsListView.OnScrollListener onHistoScrolling = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // VAT lines have no per-day total, so the header is hidden for that search type.
            if (searchType == TVA) {
                hideHeader();
            } else {
                if (doclist.getAdapter().getCount() > 0) {
                    HistoLine line = (HistoLine) doclist.getAdapter().getItem(firstVisibleItem);
                    BigDecimal sumTtcDay = queryManager.getSumTTCOfDay(line.date);
                    refreshHeader(line.day, "", LMBPriceDisplay.getDisplayablePriceWithDevise(sumTtcDay));
                } else {
                    refreshHeader("", CommonsCore.getResourceString(activity, R.string.no_result_header), "");
                }
            }
        }
    };


    /**
     * A new query object is needed on each call, since the query is run once through
     * executeOnExecutor; the field is replaced so per-day totals come from the newest results.
     */
    private void refreshList() {
        queryManager = new HistoQueryManager(activity, searchType, document
                , from
                , to, refDoc, vendeur, queryManagerListener);
        queryManager.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);

    }


    /**
     * The line's document is reloaded from the database by its class and id. Tapping the button
     * logs the action, sends a CREATE event for that document and shows a "sending" message with
     * its reference.
     */
    private void initAssistanceListener(View layoutVente, HistoLine line) {
        final LMDocument lineDoc = (LMDocument) UIFront.getById(new LMBSimpleSelectById(line.doc.getClass(), line.idDoc));
        layoutVente.findViewById(R.id.assistance_vente).setOnClickListener(view -> {
            Log_User.logClick(HISTORIQUE_VENTE_ASSISTANCE, lineDoc);
            lineDoc.send(CREATE);
            MessagePopupNice.show(getActivity(),
                    CommonsCore.getResourceString(activity, R.string.historique_vente_is_sending, lineDoc.getReference()),
                    CommonsCore.getResourceString(activity, R.string.envoi_en_cours));
        });
    }


    /**
     * Reloads the line's document from the database before wiring its actions, so HistoLineActions
     * works on the stored record and not on the copy held by the line.
     */
    protected void initLineClickListeners(View linearLayoutLine, HistoLine line) {
        final LMDocument lineDoc = (LMDocument) UIFront.getById(new LMBSimpleSelectById(line.doc.getClass(), line.idDoc));
        HistoLineActions.initLineListeners(this.getActivity(), linearLayoutLine, lineDoc, onHistoDocActionListener);
    }

    /**
     * Offers every search type except the ones that do not fit the document: orders lose tickets
     * and delivery notes, sales lose orders and delivery notes, and any other kind loses orders
     * and tickets.
     */
    private void initSearchTypeSpinner() {
        List<SearchType> list = new ArrayList<>(Arrays.asList(SearchType.values()));
        if (document.isCommande()) {
            list.remove(SearchType.TICKETS);
            list.remove(SearchType.BLC);
        } else  if (document.isVente()) {
            list.remove(SearchType.COMMANDES);
            list.remove(SearchType.BLC);
        } else{
            list.remove(SearchType.COMMANDES);
            list.remove(SearchType.TICKETS);
        }

        searchTypeSpinner = (Spinner) mainLayout.findViewById(R.id.search_type_spinner);
        searchTypeSpinner.setAdapter(new LMBAdvancedSpinnerAdapter("", "", list, new LMBAbstractSpinnerAdapter.StdSpinnerDataDisplayer<SearchType>() {
            @Override
            public String dataToString(SearchType data) {
                return data.getName(activity);
            }
        }));
        searchTypeSpinner.setOnItemSelectedListener(onSearchTypeSelected);
    }

    /**
     * Each selection stores the chosen type and reloads. This is also where searchType first gets
     * a value, which the header, the export and the scroll handler rely on.
     */
    private AdapterView.OnItemSelectedListener onSearchTypeSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            searchType = (SearchType) searchTypeSpinner.getSelectedItem();
            Log_User.logClick(HISTORIQUE_VENTE_SYNTHESE_PAR, searchType);
            refreshList();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * The text watcher is attached before the default sale's reference is written, so pre-filling
     * the field also starts the delayed search.
     */
    private void initRefDocSearch() {
        refDocTextView = (TextView) mainLayout.findViewById(R.id.ref_doc_search);
        refDocTextView.addTextChangedListener(onRefEdited);
        refDocTextView.setOnEditorActionListener(searchBarEditorActionListener);
        if (defaultVente != null) {
            refDocTextView.setText(defaultVente.getReference());
        }
    }
    /**
     * Timer behind the typing delay; it is replaced on every keystroke.
     */
    private Timer timer = new Timer();
    private TextWatcher onRefEdited = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshTimerForSearch();
        }
    };

    /**
     * Waits for a 500 ms pause in typing: each change cancels the pending timer and starts a new
     * one, so quick typing of "ABC" launches one search, for "ABC", 500 ms after the last key. The
     * search itself runs on the UI thread because it reads the text field and touches views.
     */
    private void refreshTimerForSearch() {
        timer.purge();
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                (activity).runOnUiThread(() -> {
                    refDoc = refDocTextView.getText().toString();
                    Log_User.logSaisie(HISTORIQUE_VENTE_REFERENCE, refDoc);
                    refreshList();
                });
            }
        }, 500);
    }
    /**
     * Pressing the keyboard action searches at once with the current text and hides the keyboard;
     * returning true marks the event as handled.
     */
    private final TextView.OnEditorActionListener searchBarEditorActionListener = (v, actionId, event) -> {
        KeyboardUtils.hideKeyboard(getActivity(), refDocTextView);
        refDoc = refDocTextView.getText().toString();
        Log_User.logSaisie(HISTORIQUE_VENTE_REFERENCE, refDoc);
        refreshList();
        return true;
    };


    /**
     * The seller filter is shown only with a connected license and a document that is not an
     * order; the spinner lists every seller after an "all" entry.
     */
    private void initVendeurSpinner() {
        if (RoverCashLicense.getInstance().isLicenseConnected() && !(document instanceof LMBCommande)) {
            Spinner spinner2 = (Spinner) mainLayout.findViewById(R.id.vendeur_spinner);
            List<LMBVendeur> listVendeur = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
            spinner2.setAdapter(new LMBAdvancedSpinnerAdapter(CommonsCore.getResourceString(activity, R.string.all), listVendeur));
            spinner2.setOnItemSelectedListener(onVendeurSelected);
        } else {
            mainLayout.findViewById(R.id.txt_vendeur).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.vendeur_spinner).setVisibility(View.GONE);
        }
    }

    /**
     * The adapter row id is used first; when the picked item is a seller, its key value replaces
     * it, so the "all" entry keeps the id the adapter gives it.
     */
    private AdapterView.OnItemSelectedListener onVendeurSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            vendeur = l;
            Object o = ((LMBAdvancedSpinnerAdapter) adapterView.getAdapter()).getItem(i);
            if (o instanceof LMBVendeur) {
                vendeur = ((LMBVendeur) o).getKeyValue();
            }
            refreshList();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Shows the header row with left, middle and right texts; the callers use it for either a day
     * with its total or a centred "no result" message.
     */
    private void refreshHeader(String t1, String t2, String t3) {
        header.setVisibility(View.VISIBLE);
        headerLeft.setText(t1);
        headerMid.setText(t2);
        headerRight.setText(t3);
    }

    private void hideHeader() {
        header.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the summary block with one row per title/amount pair, which also removes the
     * progress bar. Amounts are rounded half-up to two decimals before display, so 12.345 shows as
     * 12.35 and 12.344 as 12.34.
     */
    private void refreshResumeBlock(List<Pair<String, BigDecimal>> resumeLines) {
        resumeBlock.removeAllViews();
        for (Pair<String, BigDecimal> p : resumeLines) {
            LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.histo_resume_line, null, false);
            TextView title = (TextView) linearLayout.findViewById(R.id.resume_title);
            TextView amount = (TextView) linearLayout.findViewById(R.id.resume_amt);
            title.setText(p.first);
            amount.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(p.second.setScale(2, BigDecimal.ROUND_HALF_UP)));
            resumeBlock.addView(linearLayout);
        }
    }

    private void initPriceBar() {
    }

}
