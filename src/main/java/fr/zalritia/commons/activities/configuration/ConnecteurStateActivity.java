/*
 * Shows the state of a message connector: waiting counts for the esb_reception_queue and
 * esb_emission_queue tables, network state, upload progress of article photos and pieces by
 * statut, and a paged list of messages from one queue. onCreate picks the layout and date
 * formatters, then initContent binds views and calls initSelector, whose listener builds a
 * MessageAdapter through initMessagesAdapter. Each adapter owns a DelayedQuery that loads pages of
 * 100 rows on a background thread and hands copies back to the UI thread. The static currentPage
 * is written by getView as the user scrolls and read by the loader to decide how far ahead to
 * prefetch. The send-data action clears date_envoi on recent emitted rows so they count as waiting
 * again.
 */
package fr.zalritia.commons.activities.configuration;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.activities.historique.Historique;
import fr.zalritia.commons.graphics.animation.ExpandAnimationBottom;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.sending.LMBSendingDataProcess;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class ConnecteurStateActivity extends RCActivity {
    /**
     * formmatter renders dates for display and requestFormatter parses the stored date strings.
     * Both are set in onCreate before any adapter row is bound.
     */
    private SimpleDateFormat formmatter;
    private SimpleDateFormat requestFormatter;

    /**
     * Number of pages the loader may fetch beyond currentPage. currentPage is static and shared
     * between getView on the UI thread and the DelayedQuery loop. It is reset to 0 each time a new
     * adapter is installed. nbrMessageParPage is the LIMIT size, so position 250 falls on page 2.
     */
    protected static int nbrPageAffiche = 5;
    protected static int currentPage;
    protected static int nbrMessageParPage = 100;
    private ListView messagesList;

    private TextView headerRefState;
    private TextView headerAcquitte;
    private TextView headerTraite;
    private TextView headerSent;
    private View separatorAcquitte;
    private View separatorTraite;
    private View separatorSent;

    /**
     * Replaced on every selector change; deleteAdapters stops its query before a new one is built.
     */
    private MessageAdapter adapter;
    /**
     * Read once when the activity is constructed; chooses between the tablet layouts and the p_
     * layouts for both the screen and the list rows.
     */
    private boolean isTabMode = CommonsCore.isTabMode();
    private TextView txtMessageSearch;

    private TextView internetState;
    private TextView nbMsgRecus;
    private TextView nbMsgEnvoyer;
    private TextView imagesState;
    private TextView imagesNumberState;
    private ImageViewColored imagesRefresh;
    private TextView piecesState;
    private TextView piecesNumberState;
    private ImageViewColored piecesRefresh;
    private View internetNo;
    private View internetOk;

    private ProgressBar barImages;
    private Button btnRelanceImagesErreur;

    private ProgressBar barPieces;
    private Button btnRelancePiecesErreur;


    private HorizontalSelectorCompoundView selectorMessages;

    /**
     * Intent extra: true, which is also the default when absent, opens the received messages;
     * false opens the emitted ones.
     */
    public static final String OPEN_MESSAGES_IN = "open_messages_in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isTabMode) {
            setContentView(R.layout.popup_etat_connecteur);
        } else {
            setContentView(R.layout.p_popup_etat_connecteur);
        }

        // Formatters are set before initContent because the adapter created from it parses and
        // formats dates in getView.
        formmatter = LMBDateFormatters.getDateAndTimeFormatter();
        requestFormatter = LMBDateFormatters.getFormatterForRequest();

        initContent();
    }


    /**
     * Must run after setContentView. messagesList and the header views are looked up before
     * initSelector, since selecting a side builds the adapter and writes to those views.
     */
    private void initContent() {
        selectorMessages = findViewById(R.id.selector_messages);
        internetState = findViewById(R.id.internet_state);
        nbMsgRecus = findViewById(R.id.nb_waiting_msg_recus);
        nbMsgEnvoyer = findViewById(R.id.nb_waiting_msg_envoyes);
        imagesState = findViewById(R.id.images_state);
        imagesNumberState = findViewById(R.id.images_number_state);
        imagesRefresh = findViewById(R.id.images_refresh);
        barImages = findViewById(R.id.images_progress);
        btnRelanceImagesErreur = findViewById(R.id.btn_relance_images_erreur);
        piecesState = findViewById(R.id.pieces_state);
        piecesNumberState = findViewById(R.id.pieces_number_state);
        piecesRefresh = findViewById(R.id.pieces_refresh);
        barPieces = findViewById(R.id.pieces_progress);
        btnRelancePiecesErreur = findViewById(R.id.btn_relance_pieces_erreur);

        findViewById(R.id.validate).setOnClickListener(onValidate);
        findViewById(R.id.send_ventes).setOnClickListener(onSendVentes);
        findViewById(R.id.send_datas).setOnClickListener(onSendDatas);

        headerRefState = findViewById(R.id.header_line_ref_state);
        headerAcquitte = findViewById(R.id.header_line_acquitte);
        headerTraite = findViewById(R.id.header_line_traite);
        headerSent = findViewById(R.id.header_line_sent);
        separatorAcquitte = findViewById(R.id.separator_acquitte);
        separatorTraite = findViewById(R.id.separator_traite);
        separatorSent = findViewById(R.id.separator_send);

        internetNo = findViewById(R.id.internet_no);
        internetOk = findViewById(R.id.internet_ok);

        messagesList = findViewById(R.id.log_list);

        // The selector comes first so a list is installed; initHeaderInfo then fills the counters
        // and binds the refresh and retry buttons.
        initSelector();
        initHeaderInfo();
        findViewById(R.id.go_back).setOnClickListener(v -> onBackPressed());
        initSearch();
    }


    @Override
    protected boolean executeOnBackPressed() {
        deleteAdapters();
        finish();
        return true;
    }

    /**
     * Logs the click, then leaves through the same back path as the go_back button.
     */
    private View.OnClickListener onValidate = (View v) -> {
        Log_User.logClick(Log_User.Element.CONFIG_ETAT_CONNECTEUR_VALIDATE);
        onBackPressed();
    };

    private View.OnClickListener onSendVentes = (View v) -> {
        Log_User.logClick(Log_User.Element.CONFIG_ETAT_CONNECTEUR_ASSISTANCE_VENTES);
        onClickAssistance();
    };

    public void onClickAssistance() {
        Historique.openVenteAssistance(this);
    }

    /**
     * Asks for confirmation first; only a confirmed answer opens the date picker, and cancelling
     * does nothing else.
     */
    private View.OnClickListener onSendDatas = (View v) -> {

        Log_User.logClick(Log_User.Element.CONFIG_ETAT_CONNECTEUR_RENVOIE_DONNEES);

        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getActivity().getResources().getString(R.string.assistance_procedure), getActivity().getResources().getString(R.string.warning));
        yesNoPopupNice.setYesButtonText(getActivity().getResources().getString(R.string.go_on));
        yesNoPopupNice.setNoButtonText(getActivity().getResources().getString(R.string.cancel));
        yesNoPopupNice.setOnValidateListener(confirmed -> {
            if (confirmed) {
                askChooseDate();
            }
        });
        yesNoPopupNice.show(this);
    };

    /**
     * The picker opens on today's date from DateUtils; the chosen date is handled by
     * datePickerFromListener.
     */
    private void askChooseDate() {
        DateUtils now = DateUtils.getNow();

        DatePickerDialog dd = new DatePickerDialog(ConnecteurStateActivity.this, RCCommons.getDatePickerStyle(), datePickerFromListener, now.year, now.month, now.day);
        dd.setTitle(getActivity().getResources().getString(R.string.send_datas));
        dd.setMessage(getActivity().getResources().getString(R.string.assistance_send_datas));
        dd.show();
    }

    /**
     * Takes the chosen day at its first hour, then steps back one day to get the threshold. Rows
     * with date_creation strictly later than that are selected. For example, picking the 10th
     * gives the 9th at its first hour, so rows from the 9th onward match. The formatted date is
     * escaped with sqlEscapeString before being put in the SQL.
     */
    private final DatePickerDialog.OnDateSetListener datePickerFromListener = (view, year, month, dayOfMonth) -> {
            Date dateDebut = DateUtils.getDateAtFirstHourOfDay(DateUtils.toDate(year, month, dayOfMonth));
            Date date = DateUtils.addDayToDate(dateDebut, -1);
            String where = "Datetime(date_creation) > Datetime(" + DatabaseUtils.sqlEscapeString(LMBDateFormatters.getFormatterForRequest().format(date)) +")";
            long countOf = QueryExecutor.getCountOf("esb_emission_queue", where);

            // With matches, the popup reports the count, then date_envoi is set to '' on those
            // rows. That is the unsent state counted by initHeaderInfo and shown as waiting by the
            // adapter. With zero matches, an error popup is shown and nothing is updated.
            if (countOf > 0) {
                MessagePopupNice.show(this, CommonsCore.getResourceString(getActivity(), R.string.connecteur_x_messages_will_be_sent, String.valueOf(countOf)), CommonsCore.getResourceString(getActivity(), R.string.envoi_en_cours));
                QueryExecutor.rawQuery("UPDATE esb_emission_queue SET date_envoi = '' WHERE " + where);
            }
            else {
                MessagePopupNice.show(this, CommonsCore.getResourceString(getActivity(), R.string.connecteur_no_messages), CommonsCore.getResourceString(getActivity(), R.string.error));
            }
    };

    private View.OnClickListener onSendLog = (View v) -> {
        Log_User.logClick(Log_User.Element.CONFIG_ETAT_CONNECTEUR_SEND_LOGS);
    };

    /**
     * Only a confirmed popup starts sendDatas.
     */
    private View.OnClickListener onForceLogSending = (View v) -> {
        Log_User.logClick(Log_User.Element.CONFIG_ETAT_CONNECTEUR_SEND_DATA_COPY);

        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getActivity().getResources().getString(R.string.assistance_procedure), getActivity().getResources().getString(R.string.warning));
        yesNoPopupNice.setYesButtonText(getActivity().getResources().getString(R.string.send_button));
        yesNoPopupNice.setNoButtonText(getActivity().getResources().getString(R.string.cancel));
        yesNoPopupNice.setOnValidateListener(confirmed -> {
            if (confirmed) {
                sendDatas();
            }
        });
        yesNoPopupNice.show(this);
    };

    /**
     * Runs the sending process for the active profile. The progress callbacks are attached before
     * execute, so the outcome always shows either the success popup or the error popup.
     */
    private void sendDatas() {
        LMBSendingDataProcess sendingDataProcess = new LMBSendingDataProcess(this, ProfileHolder.getInstance().getActiveProfile());
        sendingDataProcess.setOnSendingDataProgress(new LMBSendingDataProcess.OnSendingDataProgress() {

            @Override
            public void onTaskEnded() {
                MessagePopupNice.show(ConnecteurStateActivity.this, getActivity().getResources().getString(R.string.operation_successfull), getActivity().getResources().getString(R.string.termine));
            }

            @Override
            public void onTaskFailed() {
                MessagePopupNice.show(ConnecteurStateActivity.this, getActivity().getResources().getString(R.string.error_occur), getActivity().getResources().getString(R.string.error));
            }
        });
        sendingDataProcess.execute();
    }

    private void initHeaderInfo() {
        Context c = this.getActivity();
        // Received messages count as waiting while statut is not 1, NULL included.
        long receptionCount = QueryExecutor.getCountOf("esb_reception_queue", "(statut IS NULL OR statut != 1)");
        // Emitted messages are waiting while date_envoi is null or empty, the same rule the
        // adapter uses to show a row as not sent.
        long emissionCount = QueryExecutor.getCountOf("esb_emission_queue", "date_envoi IS NULL OR date_envoi = \"\"");

        nbMsgRecus.setText(c.getResources().getString(R.string.nb_msg_recus_waiting, String.valueOf(receptionCount)));
        nbMsgEnvoyer.setText(c.getResources().getString(R.string.nb_msg_envoyer_waiting, String.valueOf(emissionCount)));

        // Only one of internetOk and internetNo is made visible here; the other keeps its
        // visibility from the layout.
        if(CommonsCore.isNetworkAvailable(c)) {
            internetState.setText(c.getResources().getString(R.string.connecte));
            internetOk.setVisibility(View.VISIBLE);
        } else {
            internetState.setText(c.getResources().getString(R.string.non_connecte));
            internetNo.setVisibility(View.VISIBLE);
        }

        imagesRefresh.setOnClickListener(onClickImagesRefresh);
        btnRelanceImagesErreur.setOnClickListener(onClickRelanceImagesErreur);
        // The bar's maximum is the total number of photo rows; setEtatArticlePhotos then moves the
        // progress to the saved count.
        barImages.setProgress(0);
        barImages.setMax(Long.valueOf(QueryExecutor.getCountOf(new LMBArticlePhoto())).intValue());
        setEtatArticlePhotos();

        piecesRefresh.setOnClickListener(onClickPiecesRefresh);
        btnRelancePiecesErreur.setOnClickListener(onClickRelancePiecesErreur);
        barPieces.setProgress(0);
        barPieces.setMax(Long.valueOf(QueryExecutor.getCountOf(new LMBPieces())).intValue());
        setEtatArticlePieces();
    }

    /**
     * Tints the icon with the app colour as click feedback, then recounts. If work is still
     * pending, setEtatArticlePhotos sets the icon back to black.
     */
    private View.OnClickListener onClickImagesRefresh = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            imagesRefresh.setColorId(RCCommons.getColor());
            setEtatArticlePhotos();
        }
    };

    /**
     * Resets rows in error to an empty statut, which the status check counts as pending, so the
     * screen switches back to its in-progress state.
     */
    private View.OnClickListener onClickRelanceImagesErreur = (View v) -> {
        DatabaseMaster.getInstance().execSQL("UPDATE articles_photos SET statut = '' WHERE statut = 'error'");
        setEtatArticlePhotos();
    };

    /**
     * Same feedback and recount as the photo refresh, applied to pieces.
     */
    private View.OnClickListener onClickPiecesRefresh = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            piecesRefresh.setColorId(RCCommons.getColor());
            setEtatArticlePieces();
        }
    };

    /**
     * Resets pieces in error to an empty statut so they count as pending again, then recounts.
     */
    private View.OnClickListener onClickRelancePiecesErreur = (View v) -> {
        DatabaseMaster.getInstance().execSQL("UPDATE pieces SET statut = '' WHERE statut = 'error'");
        setEtatArticlePieces();
    };

    /**
     * Permet de faire l'initilisation du module de recherche (pour le debug)
     */
    private void initSearch() {
        // The search box is shown only when DebugHolder.AF.isMyTablette() returns true.
        if(!DebugHolder.AF.isMyTablette()) {
            return;
        }
        txtMessageSearch = (TextView) findViewById(R.id.txtMessageSearch);
        // Layouts without the search field skip the feature instead of failing.
        if(txtMessageSearch == null) return;
        findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
        // Debounces typing. Each change moves next 600 ms ahead and posts a check 601 ms later,
        // and only a check that runs after next applies the search. For example, keys at t=0 and
        // t=300 set next to 900. The first check runs at 601 and does nothing; the second runs at
        // 901 and searches once, with the latest text.
        txtMessageSearch.addTextChangedListener(new SimpleTextWatcher() {

            private long next = 0;

            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void afterTextChanged(Editable s) {
                final String text = txtMessageSearch.getText().toString();
                next = System.currentTimeMillis() + 600;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(System.currentTimeMillis() > next) {
                            adapter.setSearch(text);
                        }
                    }
                }, 601);
            }
        });
    }

    /**
     * Pending photos are those whose statut is empty or NULL. With statuses saved, saved, error
     * and '', the text is " (2/4)", one row is pending, and the bar shows 2 of 4 in progress. Once
     * the '' row is saved, nothing is pending, so the state reads finished and the retry button
     * appears because one error remains.
     */
    private void setEtatArticlePhotos() {
        long savedCount = QueryExecutor.getCountOf(new LMBArticlePhoto(), "statut = 'saved'");
        long totalCount = QueryExecutor.getCountOf(new LMBArticlePhoto());
        imagesNumberState.setText(" (" + savedCount + "/" + totalCount + ")");
        if (QueryExecutor.getCountOf(new LMBArticlePhoto(), "statut = '' OR statut ISNULL") > 0) {
            imagesRefresh.setVisibility(View.VISIBLE);
            barImages.setVisibility(View.VISIBLE);
            btnRelanceImagesErreur.setVisibility(View.GONE);
            imagesState.setText(getActivity().getResources().getString(R.string.in_progress));
            barImages.setProgress(Long.valueOf(savedCount).intValue());
            imagesRefresh.setColorId(android.R.color.black);
        } else {
            imagesRefresh.setVisibility(View.GONE);
            barImages.setVisibility(View.GONE);
            imagesState.setText(getActivity().getResources().getString(R.string.termine));
            // In this branch no row has an empty statut, so only 'error' rows can make the retry
            // button visible.
            if (QueryExecutor.getCountOf(new LMBArticlePhoto(), "statut = 'error' or statut = ''") > 0) {
                btnRelanceImagesErreur.setVisibility(View.VISIBLE);
            } else {
                btnRelanceImagesErreur.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rules as setEtatArticlePhotos, applied to the pieces table through LMBPieces and the
     * pieces widgets.
     */
    private void setEtatArticlePieces() {
        long savedCount = QueryExecutor.getCountOf(new LMBPieces(), "statut = 'saved'");
        long totalCount = QueryExecutor.getCountOf(new LMBPieces());
        piecesNumberState.setText(" (" + savedCount + "/" + totalCount + ")");
        if (QueryExecutor.getCountOf(new LMBPieces(), "statut = '' OR statut ISNULL") > 0) {
            piecesRefresh.setVisibility(View.VISIBLE);
            barPieces.setVisibility(View.VISIBLE);
            btnRelancePiecesErreur.setVisibility(View.GONE);
            piecesState.setText(getActivity().getResources().getString(R.string.in_progress));
            barPieces.setProgress(Long.valueOf(savedCount).intValue());
            piecesRefresh.setColorId(android.R.color.black);
        } else {
            piecesRefresh.setVisibility(View.GONE);
            barPieces.setVisibility(View.GONE);
            piecesState.setText(getActivity().getResources().getString(R.string.termine));
            if (QueryExecutor.getCountOf(new LMBPieces(), "statut = 'error' or statut = ''") > 0) {
                btnRelancePiecesErreur.setVisibility(View.VISIBLE);
            } else {
                btnRelancePiecesErreur.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lists rows of one queue: in selects esb_reception_queue, otherwise esb_emission_queue. msg
     * is a snapshot that each DelayedQuery delivery replaces whole, rather than a list that grows
     * in place.
     */
    private class MessageAdapter extends BaseAdapter {
        private DelayedQuery delayedQuery;
        private List<HashMap<String, Object>> msg;
        private String query;
        private boolean in;

        /**
         * Loading starts right away, so the list fills shortly after the adapter is set.
         */
        MessageAdapter(boolean in) {
            this.in = in;
            init("");
        }

        /**
         * Starts a fresh DelayedQuery from page 0 with the filtered query; the list is empty until
         * its first page arrives.
         */
        public void setSearch(String search) {
            init(search);
        }

        /**
         * Searching "VEN" on the received queue builds SELECT * FROM esb_reception_queue WHERE
         * ref_msg_type LIKE '%VEN%' ORDER BY id DESC. The LIMIT clause is added per page by
         * DelayedQuery. A blank search has no WHERE clause, and the highest ids come first.
         */
        private void init(String search) {
            query = "SELECT * FROM ";
            query += in ? "esb_reception_queue" : "esb_emission_queue";
            if(StringUtils.isNotBlank(search)) {
                query += " WHERE ref_msg_type LIKE " + DatabaseUtils.sqlEscapeString("%"+search+"%");
            }
            query += " ORDER BY id DESC";
            // Cleared so getCount returns 0 until the first page arrives, instead of showing rows
            // from the previous query.
            msg = new ArrayList<>();
            delayedQuery = new DelayedQuery(query, new DelayedQuery.OnMessageLoaded() {
                @Override
                public void run(List<HashMap<String, Object>> newMessage) {
                    onMessageLoaded.run(newMessage);
                }
            });
            delayedQuery.execute();
        }

        /**
         * Called on the DelayedQuery thread. The swap and notifyDataSetChanged are moved to the UI
         * thread, where the ListView reads msg.
         */
        private DelayedQuery.OnMessageLoaded onMessageLoaded = (List<HashMap<String, Object>> newMessage)-> {
            runOnUiThread(() -> setMsg(newMessage));
        };

        public void setMsg(List<HashMap<String, Object>> msg) {
            this.msg = msg;
            notifyDataSetChanged();
        }

        /**
         * Marks the query as destroyed; its loop stops after the current page and delivers nothing
         * more.
         */
        public void destroy() {
            delayedQuery.destroy();
        }

        @Override
        public int getCount() {
            return msg.size();
        }

        @Override
        public Object getItem(int position) {
            return msg.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //On gère le lazy loading des messages
            int page = position / nbrMessageParPage;
            // Scrolling into a later page restarts the loader, which fetches one more page per
            // page advanced. At first, pages 0 to 5 load, up to 600 rows. Then position 100 gives
            // page 1 > 0, so execute loads page 6 and stops because 7 > 1 + 5. execute does
            // nothing while a loader thread is still running. Scrolling back lowers currentPage
            // and with it the prefetch limit.
            if(page > currentPage) {
                delayedQuery.execute();
            }
            currentPage = page;


            // Both queues inflate the same row layout and differ only in visibility settings.
            // traiteVal and traiteCancel are looked up only for received rows, so they stay null
            // on emitted ones.
            MsgLineHolder holder;
            if (convertView == null) {
                if(isTabMode) {
                    convertView = getLayoutInflater().inflate(R.layout.line_etat_connecteur_msg_in, parent, false);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.p_line_etat_connecteur_msg_in, parent, false);
                }
                holder = new MsgLineHolder();

                holder.id = convertView.findViewById(R.id.id_msg);
                holder.type = convertView.findViewById(R.id.type_msg);
                holder.refEtat = convertView.findViewById(R.id.ref_etat);
                holder.layoutRef = convertView.findViewById(R.id.layout_ref);
                holder.acquitte = convertView.findViewById(R.id.text_acquitte);
                holder.traite = convertView.findViewById(R.id.text_traite);
                holder.creation = convertView.findViewById(R.id.creation_date);
                holder.envoi = convertView.findViewById(R.id.envoi_date);
                holder.msg = convertView.findViewById(R.id.msg_content);
                holder.expandLine = convertView.findViewById(R.id.line_to_expand);

                holder.layoutAcquitte = convertView.findViewById(R.id.layout_acquitte);
                holder.separatorRef = convertView.findViewById(R.id.separator_ref);
                holder.layoutTraite = convertView.findViewById(R.id.layout_traite);
                holder.separatorTraite = convertView.findViewById(R.id.separator_traite);
                holder.separatorEnvoiDate = convertView.findViewById(R.id.separator_envoi_date);

                if(in) {
                    holder.acquitteCancel = convertView.findViewById(R.id.acquitte_cancelled);
                    holder.acquitteVal = convertView.findViewById(R.id.acquitte_val);
                    holder.traiteVal = convertView.findViewById(R.id.traite_val);
                    holder.traiteCancel = convertView.findViewById(R.id.traite_cancelled);
                } else {
                    holder.acquitteCancel = convertView.findViewById(R.id.acquitte_cancelled);
                    holder.acquitteVal = convertView.findViewById(R.id.acquitte_val);
                }

                convertView.setTag(holder);

            } else {
                holder = (MsgLineHolder) convertView.getTag();
                // A recycled row that is expanded is replaced by a newly inflated one, so the
                // opened detail of one message does not appear on another.
                if(holder.expandLine.getVisibility() == View.VISIBLE) {
                    //Si la ligne est ouverte on recréée la vue
                    if(isTabMode) {
                        convertView = getLayoutInflater().inflate(R.layout.line_etat_connecteur_msg_in, parent, false);
                    } else {
                        convertView = getLayoutInflater().inflate(R.layout.p_line_etat_connecteur_msg_in, parent, false);
                    }
                    holder = new MsgLineHolder();

                    holder.id = convertView.findViewById(R.id.id_msg);
                    holder.type = convertView.findViewById(R.id.type_msg);
                    holder.refEtat = convertView.findViewById(R.id.ref_etat);
                    holder.layoutRef = convertView.findViewById(R.id.layout_ref);
                    holder.acquitte = convertView.findViewById(R.id.text_acquitte);
                    holder.traite = convertView.findViewById(R.id.text_traite);
                    holder.creation = convertView.findViewById(R.id.creation_date);
                    holder.envoi = convertView.findViewById(R.id.envoi_date);
                    holder.msg = convertView.findViewById(R.id.msg_content);
                    holder.expandLine = convertView.findViewById(R.id.line_to_expand);

                    holder.layoutAcquitte = convertView.findViewById(R.id.layout_acquitte);
                    holder.separatorRef = convertView.findViewById(R.id.separator_ref);
                    holder.layoutTraite = convertView.findViewById(R.id.layout_traite);
                    holder.separatorTraite = convertView.findViewById(R.id.separator_traite);
                    holder.separatorEnvoiDate = convertView.findViewById(R.id.separator_envoi_date);

                    if(in) {
                        holder.acquitteCancel = convertView.findViewById(R.id.acquitte_cancelled);
                        holder.acquitteVal = convertView.findViewById(R.id.acquitte_val);
                        holder.traiteVal = convertView.findViewById(R.id.traite_val);
                        holder.traiteCancel = convertView.findViewById(R.id.traite_cancelled);
                    } else {
                        holder.acquitteCancel = convertView.findViewById(R.id.acquitte_cancelled);
                        holder.acquitteVal = convertView.findViewById(R.id.acquitte_val);
                    }

                    convertView.setTag(holder);
                }
            }

            HashMap<String, Object> extractMsg = msg.get(position);
            // Any exception while binding, such as a missing column value, is swallowed, so the
            // row keeps whatever was set before the throw.
            try {
                if (in) {
                    holder.layoutTraite.setVisibility(View.VISIBLE);
                    holder.envoi.setVisibility(View.GONE);

                    if(isTabMode) {
                        holder.layoutRef.setVisibility(View.VISIBLE);
                        holder.separatorRef.setVisibility(View.VISIBLE);
                        holder.separatorTraite.setVisibility(View.VISIBLE);
                        holder.separatorEnvoiDate.setVisibility(View.GONE);
                    } else {
                        holder.layoutAcquitte.setVisibility(View.VISIBLE);
                    }

                    holder.id.setText(extractMsg.get("id").toString());
                    holder.type.setText(extractMsg.get("ref_msg_type").toString());
                    holder.msg.setText(extractMsg.get("message").toString());
                    // id_objet_lmb is optional; when it is absent the text is cleared so a
                    // recycled row does not show another message's reference.
                    if(extractMsg.get("id_objet_lmb") != null) {
                        holder.refEtat.setText(extractMsg.get("id_objet_lmb").toString());
                    } else {
                        holder.refEtat.setText("");
                    }
                    // matches("1") requires the whole string to be "1": "1" shows treated, while
                    // "0" or "10" show waiting. The treated and acknowledged indicators both come
                    // from this same statut.
                    if (!extractMsg.get("statut").toString().matches("1")) {
                        holder.traite.setText(getActivity().getResources().getString(R.string.msg_en_attente));
                        holder.traiteCancel.setVisibility(View.VISIBLE);
                        holder.traiteVal.setVisibility(View.GONE);
                    } else {
                        holder.traite.setText(getActivity().getResources().getString(R.string.msg_traited));
                        holder.traiteCancel.setVisibility(View.GONE);
                        holder.traiteVal.setVisibility(View.VISIBLE);
                    }
                    if (!extractMsg.get("statut").toString().matches("1")) {
                        holder.acquitte.setText(getActivity().getResources().getString(R.string.msg_en_attente));
                        holder.acquitteCancel.setVisibility(View.VISIBLE);
                        holder.acquitteVal.setVisibility(View.GONE);
                    } else {
                        holder.acquitte.setText(getActivity().getResources().getString(R.string.msg_traited));
                        holder.acquitteCancel.setVisibility(View.GONE);
                        holder.acquitteVal.setVisibility(View.VISIBLE);
                    }
                    // Stored dates are parsed with the request format and shown with the display
                    // format; a parse failure leaves the creation text empty.
                    try {
                        Date creationDate = requestFormatter.parse(extractMsg.get("date_creation").toString());
                        holder.creation.setText(formmatter.format(creationDate));
                    } catch (ParseException e) {
                        holder.creation.setText("");
                        e.printStackTrace();
                    }
                } else {
                    holder.layoutTraite.setVisibility(View.GONE);
                    holder.envoi.setVisibility(View.VISIBLE);

                    if(isTabMode) {
                        holder.layoutRef.setVisibility(View.GONE);
                        holder.separatorRef.setVisibility(View.GONE);
                        holder.separatorTraite.setVisibility(View.GONE);
                        holder.separatorEnvoiDate.setVisibility(View.VISIBLE);
                    } else {
                        holder.layoutAcquitte.setVisibility(View.GONE);
                    }

                    // Both dates are parsed in one try. An unsent message with an empty or null
                    // date_envoi fails on the second parse, so its creation date is blanked as
                    // well.
                    try {
                        Date creationDate = requestFormatter.parse(extractMsg.get("date_creation").toString());
                        Date envoiDate = requestFormatter.parse(Objects.toString(extractMsg.get("date_envoi"), ""));
                        holder.creation.setText(formmatter.format(creationDate));
                        holder.envoi.setText(formmatter.format(envoiDate));
                    } catch (ParseException e) {
                        holder.creation.setText("");
                        holder.envoi.setText("");
                        e.printStackTrace();
                    }
                    holder.id.setText(extractMsg.get("id").toString());
                    holder.type.setText(extractMsg.get("ref_msg_type").toString());
                    holder.msg.setText(extractMsg.get("message").toString());
                    // Objects.toString turns null into "", so null and blank date_envoi both count
                    // as waiting, the same rule as the header count.
                    if (StringUtils.isNotBlank(Objects.toString(extractMsg.get("date_envoi"), ""))) {
                        holder.acquitte.setText(getActivity().getResources().getString(R.string.msg_traited));
                        holder.acquitteCancel.setVisibility(View.GONE);
                        holder.acquitteVal.setVisibility(View.VISIBLE);
                    } else {
                        holder.acquitte.setText(getActivity().getResources().getString(R.string.msg_en_attente));
                        holder.acquitteCancel.setVisibility(View.VISIBLE);
                        holder.acquitteVal.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }

            return convertView;
        }

        // On peut sauvegarder les ref d'element des facilement sans reouvrir la vue et les recalculer
        class MsgLineHolder {
            TextView id;
            TextView type;
            TextView refEtat;
            LinearLayout layoutRef;
            TextView acquitte;
            /**
             * Within each pair of val and cancel views only one is visible at a time. traiteVal
             * and traiteCancel are bound only for received rows.
             */
            View acquitteVal;
            View acquitteCancel;
            TextView traite;
            View etatVal;
            View etatCancel;
            View traiteVal;
            View traiteCancel;
            TextView creation;
            TextView envoi;
            TextView msg;
            LinearLayout expandLine;

            View layoutAcquitte;
            View separatorRef;
            View layoutTraite;
            View separatorTraite;
            View separatorEnvoiDate;
        }
    }

    /**
     * Loads the adapter's query page by page on one background thread. allMessage accumulates
     * every page fetched so far, across restarts. A null baseQuery means destroyed and ends both
     * the loop and any delivery. thread is non-null while a loop is running.
     */
    private static class DelayedQuery {
        private String baseQuery;
        private OnMessageLoaded listener;
        private Thread thread;
        /**
         * Index of the next page to fetch. It persists across execute calls, so a restarted loop
         * continues where the previous one stopped.
         */
        private int page = 0;
        private List<HashMap<String, Object>> allMessage = new ArrayList<>();

        public DelayedQuery(String query, OnMessageLoaded listener) {
            this.baseQuery = query;
            this.listener = listener;
        }

        private void execute() {
            // Only one loop runs at a time; the loop clears thread when it ends, which allows the
            // next execute to start another.
            if(thread != null) return;
            this.thread = Utils.ThreadUtils.createAndStart(this.getClass(), "execute", new Runnable() {
                @Override
                public void run() {
                    // The pause grows with each page: 100 ms after page 0 and 600 ms after page 5.
                    // The loop stops once page passes currentPage plus nbrPageAffiche, or when a
                    // page returns no rows.
                    while (baseQuery != null) {
                        int nbPage = executePage();
                        page ++;
                        Utils.sleep(page * 100);
                        if(page > currentPage + nbrPageAffiche || nbPage <= 0) {
                            break;
                        }
                    }
                    thread = null;
                }
            });
        }

        /**
         * Page 3 runs baseQuery with LIMIT 300, 100, the SQLite offset-then-count form. Each
         * delivery is a new list holding every row so far, so the adapter never holds the list
         * this thread keeps appending to. The row count is returned, and 0 ends the loop.
         */
        private int executePage() {
            int offset = nbrMessageParPage * page;
            List<HashMap<String, Object>> newMessages = QueryExecutor.rawSelect(baseQuery + " LIMIT " + offset + ", " + nbrMessageParPage);
            allMessage.addAll(newMessages);
            if(baseQuery != null) {
                listener.run(new ArrayList<>(allMessage));
            }
            return newMessages.size();
        }

        /**
         * A running loop sees the null at its next check and exits; executePage also skips
         * delivery once it is null.
         */
        private void destroy() {
            baseQuery = null;
        }

        public interface OnMessageLoaded{
            void run(List<HashMap<String, Object>> newMessages);
        }
    }

    /**
     * On phones the selector is widened to 300 dp and given the p_ labels; tablets keep the
     * layout's own. The listener is set before the initial side is chosen, so any change callback
     * raised by that choice already reaches initMessagesAdapter.
     */
    private void initSelector() {
        if(!CommonsCore.isTabMode()) {
            ViewGroup.LayoutParams layoutParamsSelector = selectorMessages.getLayoutParams();
            layoutParamsSelector.width = DisplayUtils.convertDpToPixelInt(300, this);
            this.selectorMessages.setLayoutParams(layoutParamsSelector);
            this.selectorMessages.setSelectorsText(CommonsCore.getResourceString(this, R.string.p_msg_in), CommonsCore.getResourceString(this, R.string.p_msg_out));
        }
        this.selectorMessages.setOnSelectorChangedListener(onSelectorMessageClick);
        initMessages(getIntent().getBooleanExtra(OPEN_MESSAGES_IN, true));
    }

    private void initMessages(boolean openInMessage) {
        if(openInMessage) {
            selectorMessages.selectLeftSelector();
        } else{
            selectorMessages.selectRightSelector();
        }
    }

    private final HorizontalSelectorCompoundView.OnSelectorChangedListener onSelectorMessageClick = new HorizontalSelectorCompoundView.OnSelectorChangedListener() {
        //true when first
        @Override
        public void onChanged(boolean receptionSelected, boolean emissionSelected) {
            // A reception selection lists the received queue; any other state lists the emitted
            // queue.
            if(receptionSelected) {
                initMessageIn("");
            } else {
                initMessageOut("");
            }
        }
    };

    /**
     * The old query is destroyed first, so its thread stops delivering to the adapter being
     * dropped. The new adapter starts loading in its constructor, and currentPage is then reset so
     * the new loop's prefetch limit counts from the top. Received lists show the acknowledged and
     * treated columns, while emitted lists show the sent column instead. The separators exist only
     * in the tablet layout.
     */
    private void initMessagesAdapter(final boolean in, String search) {
        deleteAdapters();
        adapter = new MessageAdapter(in);
        messagesList.setAdapter(adapter);
        currentPage = 0;
        if(in) {
            headerRefState.setText(getActivity().getResources().getString(isTabMode?R.string.ref_msg:R.string.p_ref_msg));
        } else {
            headerRefState.setText(getActivity().getResources().getString(isTabMode?R.string.msg_state:R.string.p_msg_state));
        }
        headerAcquitte.setVisibility(in? View.VISIBLE : View.GONE);
        headerTraite.setVisibility(in? View.VISIBLE : View.GONE);
        headerSent.setVisibility(in? View.GONE : View.VISIBLE);
        if(isTabMode) separatorAcquitte.setVisibility(in? View.VISIBLE : View.GONE);
        if(isTabMode) separatorTraite.setVisibility(in? View.VISIBLE : View.GONE);
        if(isTabMode) separatorSent.setVisibility(in? View.GONE : View.VISIBLE);
        initExpand();
    }

    private void initMessageIn(String search) {
        initMessagesAdapter(true, search);
    }

    private void initMessageOut(String search) {
        initMessagesAdapter(false, search);
    }

    /**
     * Tapping a row runs a 350 ms expand animation on its detail line. A tap during a running
     * animation is ignored, so it cannot restart halfway. Registering again on each adapter change
     * replaces the previous listener.
     */
    private void initExpand() {
        messagesList.setOnItemClickListener((parent, view, pos, id) -> {
            View lineToExpand = view.findViewById(R.id.line_to_expand);
            Animation animation = lineToExpand.getAnimation();
            if(animation == null || animation.hasEnded()) {
                lineToExpand.startAnimation(new ExpandAnimationBottom(lineToExpand, 350));
            }
        });
    }

    /**
     * Only stops the current adapter's query; the adapter itself stays attached to the list until
     * a new one replaces it.
     */
    private void deleteAdapters() {
        if(this.adapter != null){
            this.adapter.destroy();
        }
    }
}
