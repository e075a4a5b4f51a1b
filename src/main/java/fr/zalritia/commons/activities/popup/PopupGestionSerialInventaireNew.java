/*
 * Shows a popup where the user enters serial numbers (mode 1) or lot numbers with quantities (mode
 * 2) for an inventory line or an edited article, until the entries cover the target quantity. The
 * static entry points copy the starting serials into new holder objects and open the popup through
 * startIntent. init prunes and pads the list, and initContent builds the header, the list and the
 * scroller. Every edit goes into qtySerials, the master list, while qtySerialsDisplayed holds only
 * the rows applyFilter keeps. Row holders turn Done, focus loss and button clicks into
 * addNewStockSN, removeStockSN or changeSerial, then call updateAffichage, and refreshInfos
 * enables validation once the entries match the target.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.model.utils.SerialNumberUtils;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.ComparatorUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PopupGestionSerialInventaireNew extends PopupGestionSerialVenteNew implements AbsListView.OnScrollListener{
    private static final String TAG = "PopupGestionSerialInventaireNew";
    /**
     * Gates LogSerial; while true, every call writes a debug line under TAG.
     */
    private static final boolean D = true;

    /**
     * Size and left margin of the scroller view, set once in initContent.
     */
    private RelativeLayout.LayoutParams positionScroller;
    private ScannerUtils scanner;
    private View scroller;
    /**
     * 550 in lot mode and 400 in serial mode; used as the scroller's left margin.
     */
    private int scrollerLeft;
    /**
     * While non-null, refreshInfos keeps the validate button disabled; clicks and editor actions
     * reset it to null.
     */
    private SerialNumberUtils.EditSerialHolder lineEditing = null;

    /**
     * Opens the popup only while INSTANCE is null, so a call while one is open does nothing. The
     * starting serials are rebuilt from the line, and qteIntial goes in the slot that
     * showForEditArticle fills with the target quantity.
     */
    public static void showForInventaire(Activity origine, LMBInventaireLine line, BigDecimal qteIntial, int gestionSN) {
        if (INSTANCE == null) {
            startIntent(PopupGestionSerialInventaireNew.class, origine, line.getArticle(), getQtySerialsBeforeChangeForInventaire(line), qteIntial, gestionSN);
        }
    }

    /**
     * Same single-instance guard; the caller's holders are copied first so the popup edits its own
     * objects.
     */
    public static void showForEditArticle(Activity origine, BigDecimal qtyArticleTarget, List<SerialNumberUtils.EditSerialHolder> qtySerialsBeforeChange, int gestionSerialNumber, LMBArticle article) {
        if (INSTANCE == null) {
            startIntent(PopupGestionSerialInventaireNew.class, origine, article, getQtySerialsBeforeChangeForEditArticle(origine, qtySerialsBeforeChange), qtyArticleTarget, gestionSerialNumber);
        }
    }


    /**
     * Builds a new list with a new holder per entry through the copy constructor, so setting
     * quantities inside the popup changes the copies and not the caller's holder objects.
     */
    private static List<SerialNumberUtils.EditSerialHolder> getQtySerialsBeforeChangeForEditArticle(Context ctx, List<SerialNumberUtils.EditSerialHolder> qtySerialsBeforeChange) {
        List<SerialNumberUtils.EditSerialHolder> qtySerialsBeforeChangeForEditArticle = new ArrayList<>();
        for (SerialNumberUtils.EditSerialHolder current : qtySerialsBeforeChange) {
            qtySerialsBeforeChangeForEditArticle.add(new SerialNumberUtils.EditSerialHolder(current));
        }
        return qtySerialsBeforeChangeForEditArticle;
    }

    /**
     * Turns each serial of the inventory line into a holder whose three quantity arguments all get
     * the counted quantity, so each one starts unchanged; every holder shares the line's stock id.
     */
    private static List<SerialNumberUtils.EditSerialHolder> getQtySerialsBeforeChangeForInventaire(LMBInventaireLine line) {
        List<SerialNumberUtils.EditSerialHolder> qtySerialsBeforeChangeForInventaire = new ArrayList<>();
        for (LMBInventaireLine.LMBInventaireLineSN current : line.getSerials()) {
            qtySerialsBeforeChangeForInventaire.add(new SerialNumberUtils.EditSerialHolder(current.getKeyValue(), current.getQteInventaire(), current.getQteInventaire(), current.getQteInventaire(), current.getSN(), current.getCodecTracabilite(), current.getDateMajQte(), SerialNumberUtils.getIdStock(line)));
        }
        return qtySerialsBeforeChangeForInventaire;
    }

    @Override
    protected void init() {


        // Walks backwards so removing index i doesn't shift the entries still to be checked. Only
        // stored serials (positive refID) whose stock is zero or below are dropped: a stored
        // serial with stock -1 goes, while a new one with refID -1 stays.
        for (int i = qtySerials.size() - 1; i >= 0; i--) {
            //Si le serial existe déjà et que la qteEnStock est <= 0, on le supprime de la liste
            if (qtySerials.get(i).getRefID() > 0 && qtySerials.get(i).getQteEnStock().compareTo(BigDecimal.ZERO) <= 0) {
                qtySerials.remove(i);
            }
        }

        //Générer une liste vide pour les sn manquant
        if (gestionSN == 1) {
            // The gap between the target quantity and the quantity already covered by serials
            // becomes that many blank lines to fill in; for example a target of 5 with 3 serials
            // gives 2 blank lines. intValue drops any fraction, and a negative gap adds nothing.
            // Blank lines already in the list (a popup created again keeps them) count as added.
            int etendueASerier = qtyArticleTarget.subtract(getQtySerialsChanged()).intValue();
            for (SerialNumberUtils.EditSerialHolder current : qtySerials) {
                if (StringUtils.isBlank(current.getSN())) etendueASerier--;
            }
            for (int i = 0; i < etendueASerier; i++) {
                qtySerials.add(new SerialNumberUtils.EditSerialHolder(-1L, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "", String.valueOf(1)));
            }
        }

        // The default sort is by serial number; the header views registered in initContent can
        // switch it.
        comparator = new ComparatorUtils.ComparatorField<>(SerialNumberUtils.EditSerialHolder.class,SerialNumberUtils.EditSerialHolder.ComparableFields.NUMERO_SERIE);

        //Initialisation du scanner
        scanner = new ScannerUtils(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner created in init is started on each resume and destroyed on each pause, so it
        // only listens while the popup is in the foreground.
        scanner.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.destroy();
    }


    @Override
    protected void initContent() {
        // The displayed list is filled before the adapter is built and before the scroller height
        // is computed, since that height divides by its size.
        findViewById(R.id.content_inventaire).setVisibility(View.VISIBLE);
        updateDisplayedList(true);
        clickHeaderListener = new OnClickHeaderListener();

        String title = "";
        View headerLayout = findViewById(R.id.popup_gestion_serial_inventaire_header);
        // Mode 1 means serial numbers and mode 2 lots; only lots show the quantity header. For any
        // other value the title stays as it was and the header text is empty.
        if (gestionSN == 1) {
            ((TextView) findViewById(R.id.popup_title)).setText(CommonsCore.getResourceString(getBaseContext(), R.string.popup_gestion_serials_serie_title));
            title = CommonsCore.getResourceString(getBaseContext(), R.string.popup_gestion_serials_header_serie);
        } else if (gestionSN == 2) {
            ((TextView) findViewById(R.id.popup_title)).setText(CommonsCore.getResourceString(getBaseContext(), R.string.popup_gestion_serials_lot_title));
            title = CommonsCore.getResourceString(getBaseContext(), R.string.popup_gestion_serials_header_lot);
            headerLayout.findViewById(R.id.txtQte).setVisibility(View.VISIBLE);
        }

        final TextView txtQte = (TextView) headerLayout.findViewById(R.id.txtQte);
        txtQte.setText(Html.fromHtml("<b>" + CommonsCore.getResourceString(getBaseContext(), R.string.qte) + "</b> "));
        txtQte.setBackgroundResource(R.color.transparent);
        txtQte.setFocusable(false);
        // Tapping this header sorts by the edited quantity.
        clickHeaderListener.addSortByView(txtQte, SerialNumberUtils.EditSerialHolder.ComparableFields.QTE_AFTER, txtQte);

        final TextView txtSerial = (TextView) headerLayout.findViewById(R.id.txtSerial);
        txtSerial.setText(Html.fromHtml("<b>" + title + "</b> "));
        txtSerial.setBackgroundResource(R.color.transparent);
        txtSerial.setFocusable(false);
        // Tapping this header sorts by serial number.
        clickHeaderListener.addSortByView(txtSerial, SerialNumberUtils.EditSerialHolder.ComparableFields.NUMERO_SERIE, txtSerial);

        //Initialisation de la liste des serials
        listSerialsAdapter = new ListSerialNumberInventaireAdapter();
        listView = (ListView) findViewById(R.id.listViewSerialsInventaire);
        listView.setScrollbarFadingEnabled(false);
        listView.setSelector(R.color.transparent);
        listView.setAdapter(listSerialsAdapter);
        listView.setOnScrollListener(this);


        validate = findViewById(R.id.yes_button);
        validate.setOnClickListener(this);

        cross = findViewById(R.id.cross);
        cross.setOnClickListener(this);

        txtInfos = (TextView) findViewById(R.id.message);

        // The scroller height shrinks as the list grows, with 8 rows matching 400: 16 displayed
        // rows give 8/16*400 = 200, and 4 rows give 800.
        float heightView = 8f / qtySerialsDisplayed.size() * 400f;

        scrollerLeft = gestionSN == 2 ? 550 : 400;

        // The scroller is 20 wide, as tall as computed above, and shifted right by scrollerLeft.
        positionScroller = new RelativeLayout.LayoutParams(20, (int) heightView);
        positionScroller.setMargins(scrollerLeft, 0, 0, 0);
        scroller = findViewById(R.id.container_scoller);
        scroller.setLayoutParams(positionScroller);


        //Image Article
        if (article != null) {
            List<LMBArticlePhoto> photos1 = article.getArticlePhotos();
            ImageView imgArticle = (ImageView) findViewById(R.id.imgArticle);
            // Only the first photo is loaded, using the active profile; an article without photos
            // leaves the image view unchanged.
            if (photos1.size() > 0) {
                RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();
                LMBImageLoader.getInstance().loadImage(activeProfile, photos1.get(0), imgArticle, true);
            }
        }

        // Sets the validate button's state for the starting list.
        refreshInfos();
    }

    /**
     * Inserts a serial unless the same text already exists anywhere in qtySerials, hidden rows
     * included. In that case only that holder's qtyAfter is overwritten, and qtyBefore, pos and
     * idStock are ignored. A new holder gets refID -1 and qtyBefore as both its before and its
     * stock quantity, and is inserted at pos, an index into qtySerials.
     */
    private SerialNumberUtils.EditSerialHolder addNewStockSN(String serialNumber, BigDecimal qtyBefore, BigDecimal qtyAfter, int pos, long idStock) {
        for (SerialNumberUtils.EditSerialHolder holder : qtySerials) {
            if (holder.getSN().equals(serialNumber)) {
                LogSerial("removeStockSN :: Le serial "+serialNumber+" n'est pas nouveau, on change juste la qty");
                holder.setQteAfter(qtyAfter);
                return holder;
            }
        }
        SerialNumberUtils.EditSerialHolder newStock = new SerialNumberUtils.EditSerialHolder(-1L,  qtyBefore,  qtyAfter,  qtyBefore,  serialNumber, String.valueOf(gestionSN), idStock);
        qtySerials.add(pos, newStock);
        return newStock;
    }

    /**
     * Drops the holder or zeroes it, depending on whether it had a quantity before the popup
     * opened. A zeroed holder stays in qtySerials, but canDisplaySerial then hides it unless its
     * serial is blank.
     */
    private void removeStockSN(SerialNumberUtils.EditSerialHolder holder, boolean addEmptyLine) {
        // Text typed for a removed holder must not come back if the holder is shown again.
        ((ListSerialNumberInventaireAdapter) listSerialsAdapter).save.remove(holder);
        if (holder.getQteBefore().compareTo(BigDecimal.ZERO) == 0) {
            LogSerial("removeStockSN :: Serial nouveau, remove de la liste");
            //supprimer de la liste si c'était un nouveau serial
            this.qtySerials.remove(holder);
        } else {
            LogSerial("removeStockSN :: Set qtyAfter 0");
            //Ou juste set à 0 si le serial était déjà existant
            holder.setQteAfter(BigDecimal.ZERO);
        }

        //Si il manque des sn
        if (gestionSN == 1 && qtySerialsDisplayed.size() <= qtyArticleTarget.intValue() && addEmptyLine) {
            //Ajouter une ligne vide
            LogSerial("removeStockSN :: Ajout d'un serial vide apr\u00e8s le remove d'un serial");
            // qtySerialsDisplayed hasn't been rebuilt yet, so it still holds the removed holder
            // and its index marks the slot it used; -1 falls back to 0. The size check uses that
            // same count: with a target of 3 and 3 displayed rows, deleting one adds a blank line.
            int pos = Math.max(0, qtySerialsDisplayed.indexOf(holder));
            qtySerials.add(pos, new SerialNumberUtils.EditSerialHolder(-1L, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "", String.valueOf(1)));
        }
    }

    /**
     * Applies an edited serial and quantity to a row and returns true when something changed. With
     * the same text, only a different quantity counts. With new text, it returns false if another
     * holder already has that serial with a positive quantity. Otherwise the new serial goes in at
     * the row's displayed position with the row's stock id, and the old holder is removed without
     * a blank line, since the new entry takes its place.
     */
    private boolean changeSerial(SerialNumberUtils.EditSerialHolder holder, String newSerial, BigDecimal qty) {

        if (holder.getSN().equals(newSerial)) {

            if (holder.getQteAfter().compareTo(qty) != 0) {
                //Juste la qte qui change
                LogSerial("changeSerial :: On change juste la qty \u00e0 "+qty);
                holder.setQteAfter(qty);
                return true;
            }else{
                LogSerial("changeSerial :: Aucun changement");
            }

        } else {
            //Si le serial est deja dans la liste affichée
            for (SerialNumberUtils.EditSerialHolder stock : qtySerials) {
                // Zeroed duplicates don't block, so a serial deleted earlier can be typed again,
                // and addNewStockSN then revives that holder.
                if (holder != stock && stock.getSN().equals(newSerial) && stock.getQteAfter().compareTo(BigDecimal.ZERO)>0) {
                    LogSerial("changeSerial :: Le serial "+newSerial+" est deja dans la liste affich\u00e9e");
                    return false;
                }
            }

            LogSerial("changeSerial :: Ajout d'un nouveau avec serial "+newSerial);
            //Remove de l'ancien et ajout d'un nouveau serial
            addNewStockSN(newSerial, BigDecimal.ZERO, qty, Math.max(0, qtySerialsDisplayed.indexOf(holder)), holder.idStock);
            LogSerial("changeSerial :: Remove du serial "+holder.getSN());
            removeStockSN(holder, false);
            return true;
        }

        return false;
    }


    @Override
    public void onBarCodeScanned(String barcodeStr) {
        super.onBarCodeScanned(barcodeStr);
        // A scanned code is inserted at the top of qtySerials with quantity 1 and the current
        // stock id. A code already in the list is not added twice; its quantity is set to 1
        // instead.
        addNewStockSN(barcodeStr, BigDecimal.ZERO, BigDecimal.ONE, 0, StocksHolder.getIdStock());
        updateAffichage(true);
    }

    /**
     * The validate button is enabled only when no line is being edited, getQtySerialsChanged
     * equals the target, and every holder in qtySerials, hidden ones included, has a non-blank
     * serial. For example, a target of 3 with two serials and one blank line leaves it disabled at
     * half alpha.
     */
    @Override
    protected void refreshInfos() {
        super.refreshInfos();
        BigDecimal qtySerialsChanged = getQtySerialsChanged();
        boolean b = (lineEditing == null && qtyArticleTarget.compareTo(qtySerialsChanged) == 0);

        for (int i = 0; i < qtySerials.size(); i++) {
            // The non-short-circuit & means one blank serial keeps b false for the rest of the
            // loop.
            b = b & StringUtils.isNotBlank(qtySerials.get(i).getSN());
        }

        validate.setAlpha(b ? 1f : 0.5f);
        validate.setEnabled(b);
    }

    /**
     * The message states the target quantity in bold, with lot or serial wording; for any other
     * mode, setText receives null.
     */
    @Override
    protected void refreshTxtInfos() {
        Spanned infos = null;
        if (gestionSN == 2) {
            infos = Html.fromHtml(CommonsCore.getResourceString(getBaseContext(), R.string.popup_gestion_serials_inventaire_add_X_lot, "<b>" + qtyArticleTarget.toPlainString() + "</b>"));
        } else if (gestionSN == 1) {
            infos = Html.fromHtml(CommonsCore.getResourceString(getBaseContext(), R.string.popup_gestion_serials_inventaire_add_X_serie, "<b>" + qtyArticleTarget.toPlainString() + "</b>"));
        }

        txtInfos.setText(infos);
    }

    /**
     * Appends to qtySerialsDisplayed without clearing it, then copies the result into a new
     * filtered list.
     */
    @Override
    protected void applyFilter() {
        for (SerialNumberUtils.EditSerialHolder current : qtySerials) {
            if (canDisplaySerial(current)) {
                qtySerialsDisplayed.add(current);
            }
        }
        qtySerialsFiltered = new ArrayList<>();
        qtySerialsFiltered.addAll(qtySerialsDisplayed);
    }

    /**
     * Shows a row when its edited quantity is nonzero or its serial is blank. Blank lines still to
     * be filled stay visible at quantity 0, while stored serials zeroed by removeStockSN are
     * hidden.
     */
    protected boolean canDisplaySerial(SerialNumberUtils.EditSerialHolder current) {
        return current.getQteAfter().compareTo(BigDecimal.ZERO) != 0 || !StringUtils.isNotBlank(current.getSN());
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        if (positionScroller != null && listView != null) {

            int scollX = absListView.getScrollX();
            int scollY = absListView.getScrollY();
        }
    }

    /**
     * Clamps the edited quantity at zero whatever the before quantity: -3 becomes 0, and 2.5 stays
     * 2.5.
     */
    @Override
    protected BigDecimal truncateQte(BigDecimal qtyAfter, BigDecimal qtyBefore) {
        return BigDecimal.ZERO.max(qtyAfter);
    }


    /**
     * Lists qtySerialsDisplayed. In lot mode, an extra entry row at position 0 holds the input
     * fields and the add button, which shifts every item down by one.
     */
    public class ListSerialNumberInventaireAdapter extends BaseAdapter {

        /**
         * Text typed per holder, kept across getView calls because each call builds a fresh view.
         * The lot entry row has a null holder, which HashMap accepts as a key.
         */
        private HashMap<SerialNumberUtils.EditSerialHolder, String> save = new HashMap<>();
        /**
         * The holder whose field last gained focus; onFocusChange uses it to validate the row
         * being left.
         */
        private SerialAdapterHolder holderFocused;

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new view is inflated on every call, and the passed one is never reused, so text
            // and listeners come only from the save map and the new SerialAdapterHolder.
            view = View.inflate(PopupGestionSerialInventaireNew.this, R.layout.popup_gestion_serial_inventaire_item, null);
            SerialNumberUtils.EditSerialHolder stockArticleSN = null;

            final EditText txtQte = view.findViewById(R.id.txtQte);
            txtQte.setVisibility(gestionSN == 2 ? View.VISIBLE : View.GONE);
            int offset = gestionSN == 2 ? 1 : 0;

            if (position < offset) {
                // Both factors are 0 or 1, so & acts as a logical and: the add button shows in lot
                // mode while the summed quantity is below the target. For example, 7 of 10 shows
                // it and 10 of 10 hides it.
                int visibility = (gestionSN == 2 ? 1 : 0)
                        & (getQtySerialsChanged().compareTo(qtyArticleTarget) < 0 ? 1 : 0);
                view.findViewById(R.id.btnAddSerial).setVisibility(visibility != 0 ? View.VISIBLE : View.GONE);
            } else {
                // Data rows map to qtySerialsDisplayed index position - offset, so row 1 in lot
                // mode is item 0.
                stockArticleSN = getItem(position - offset);
                txtQte.setText(stockArticleSN.getQteAfter().toPlainString());
                txtQte.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // Seeds the saved text with the holder's serial only once, so later typing is not
                // replaced when the row is redrawn.
                if (!save.containsKey(stockArticleSN)) {
                    save.put(stockArticleSN, stockArticleSN.getSN());
                }

                if (StringUtils.isNotBlank(stockArticleSN.getSN())) {
                    //Affichage du bouton supprimer
                    view.findViewById(R.id.btnDeleteSerial).setVisibility(View.VISIBLE);
                }
            }

            //Mémoriser le serial saisi même quand les views sont recyclées
            SerialAdapterHolder serialAdapterHolder = new SerialAdapterHolder(stockArticleSN, view);
            // The holder created above registers itself as listener on the view's fields and
            // buttons, which keeps it alive as long as the view.
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Lot mode adds one row for the entry row.
            return gestionSN == 2 ? qtySerialsDisplayed.size() + 1 : qtySerialsDisplayed.size();
        }

        @Override
        public SerialNumberUtils.EditSerialHolder getItem(int position) {
            // Indexes the displayed list directly; getView subtracts the lot offset before
            // calling.
            return qtySerialsDisplayed.get(position);
        }

        /**
         * Binds one row's serial field, quantity field and buttons to a holder, which is null for
         * the lot entry row.
         */
        private class SerialAdapterHolder implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
            public View view;
            private TextView txtSerial;
            private TextView txtQte;
            private SerialNumberUtils.EditSerialHolder stockArticleSN;
            /**
             * When true, the next validSerial call is skipped and clears the flag. Any text change
             * in either field clears it, so focus loss only validates a row after typing.
             */
            boolean doNothing = false;
            private TextWatcher textSerialWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every keystroke stores the current text for this holder, so a rebuilt row
                    // shows it again.
                    ListSerialNumberInventaireAdapter.this.save.put(stockArticleSN, s.toString());
                    LogSerial("textSerialWatcher :: set doNothing false");
                    doNothing = false;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            };

            private TextWatcher textQteWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    LogSerial("textQteWatcher :: set doNothing false");
                    doNothing = false;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            };

            /**
             * Listeners are attached before the saved text is restored. That setText fires the
             * watcher, which clears doNothing, so setting it true afterwards marks the freshly
             * built row as unedited.
             */
            public SerialAdapterHolder(SerialNumberUtils.EditSerialHolder stockArticleSN, View view) {
                this.stockArticleSN = stockArticleSN;
                this.view = view;
                txtSerial = (TextView) view.findViewById(R.id.txtSerial);
                txtSerial.setOnEditorActionListener(this);
                txtSerial.setOnFocusChangeListener(this);
                txtSerial.addTextChangedListener(textSerialWatcher);

                txtQte = (TextView) view.findViewById(R.id.txtQte);
                txtQte.setOnEditorActionListener(this);
                txtQte.setOnFocusChangeListener(this);
                txtQte.addTextChangedListener(textQteWatcher);

                view.findViewById(R.id.btnAddSerial).setOnClickListener(this);
                view.findViewById(R.id.btnDeleteSerial).setOnClickListener(this);

                if (stockArticleSN != null && save.containsKey(stockArticleSN)) {
                    txtSerial.setText(save.get(stockArticleSN));
                }
                doNothing = true;
            }

            @Override
            public void onClick(View v) {
                // Any click ends line editing, which refreshInfos checks.
                lineEditing = null;

                if (v.getId() == R.id.btnDeleteSerial) {
                    removeStockSN(stockArticleSN, true);
                    updateAffichage(false);
                }

                if (v.getId() == R.id.btnAddSerial) {

                    String serial = txtSerial.getText().toString();
                    // The typed quantity is capped at what remains to reach the target: with a
                    // target of 10, 7 already entered and 5 typed, the result is 3.
                    BigDecimal qte = GetterUtil.getBigDecimal(txtQte.getText().toString()).min(qtyArticleTarget.subtract(getQtySerialsChanged()));

                    if (!StringUtils.isBlank(serial) && qte.compareTo(BigDecimal.ZERO) != 0) {

                        // Inserted at the top with the article's stock id; a serial already in the
                        // list has its quantity replaced instead.
                        addNewStockSN(serial, BigDecimal.ZERO, qte, 0, article.getIdStock());
                        updateAffichage(false);
                        KeyboardUtils.hideKeyboard(PopupGestionSerialInventaireNew.this, txtSerial);
                    }
                }
            }

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The lot entry row has no holder; its add button handles input instead.
                if (stockArticleSN == null) {
                    return false;
                }


                // Done or an Enter key-down validates even without edits, since doNothing is
                // cleared first. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    doNothing = false;
                    validSerial();
                    KeyboardUtils.hideKeyboard(PopupGestionSerialInventaireNew.this, txtSerial);
                    lineEditing = null;
                    updateAffichage(false);
                    return false;
                }
                return false;
            }


            @Override
            public void onFocusChange(View v, boolean focused) {

                // Views are rebuilt on redraw, so the last focused holder may be another instance
                // for the same item; comparing stockArticleSN by reference matches them. Moving
                // between the serial and quantity fields of one row also loses focus and
                // validates.
                if (holderFocused != null) {
                    if (stockArticleSN != null && holderFocused.stockArticleSN == stockArticleSN) {
                        if (!focused) {
                            holderFocused.validSerial();
                            LogSerial("onFocusChange :: set doNothing true "+v);
                            // After validating, this row is marked unedited, so a later focus loss
                            // without typing skips validation.
                            doNothing = true;
                        }
                    }
                }

                if (focused) {
                    holderFocused = this;
                }
            }

            /**
             * Commits the row's text through changeSerial and returns true once past the skip,
             * null and blank checks, whether or not the change was accepted.
             */
            public boolean validSerial() {

                if (doNothing) {
                    LogSerial("validSerial :: doNothing, Skip");
                    doNothing = false;
                    return false;
                }

                if (stockArticleSN == null) {
                    return false;
                }

                String serial = txtSerial.getText().toString();
                if (StringUtils.isBlank(serial)) {
                    return false;
                }

                // Serial mode always counts each serial as quantity 1, while lot mode parses the
                // quantity field.
                if (gestionSN == 1) {
                    if (PopupGestionSerialInventaireNew.this.changeSerial(stockArticleSN, serial, BigDecimal.ONE)) {
                        updateAffichage(false);
                    } else if (stockArticleSN != null) {
                        // On rejection, such as a duplicate serial or no change, both fields go
                        // back to the holder's stored serial and quantity.
                        doNothing = true;
                        txtSerial.setText(stockArticleSN.getSN());
                        txtQte.setText(String.valueOf(stockArticleSN.getQteAfter()));
                    }

                } else {
                    BigDecimal qty = GetterUtil.getBigDecimal(txtQte.getText().toString());
                    if (PopupGestionSerialInventaireNew.this.changeSerial(stockArticleSN, serial, qty)) {
                        updateAffichage(false);
                    } else if (stockArticleSN != null) {
                        doNothing = true;
                        txtSerial.setText(stockArticleSN.getSN());
                        txtQte.setText(String.valueOf(stockArticleSN.getQteAfter()));
                    }
                }
                // The delete button appears once a non-blank serial has been submitted.
                view.findViewById(R.id.btnDeleteSerial).setVisibility(View.VISIBLE);
                refreshInfos();
                return true;
            }
        }
    }

    /**
     * Debug log helper; a null message is logged as the text null.
     */
    private void LogSerial(Object message){
        if(D){
            if(message == null){
                message = "null";
            }
            LMBLog.d(TAG, message.toString());
        }
    }

}
