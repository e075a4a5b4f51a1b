/*
 * Scan-based entry of vouchers. Each barcode goes through addReglement, whether typed and
 * confirmed in the search field, read by the camera, or forwarded from the popup's hardware
 * scanner. addReglement refuses numbers already listed and otherwise asks AddReglementsListeners
 * to resolve the voucher. Resolved vouchers are appended to reglementsLite, which backs the
 * on-screen list and is what getTicketsToAdd returns. After every add or removal, refreshTotal
 * sums that list, reports the sum to the popup with fromScan true and displays it; subclasses only
 * supply layout and view ids.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.AddReglementsListeners;
import fr.zalritia.commons.activities.encaissement.ReglementLite;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementTicket;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class CheqTicketScanMode extends AddCheqTicketsView implements BarCodeListener {
    private Activity activity;
    private ListView ticketList;
    /**
     * Vouchers accepted so far, in scan order; the adapter rows and the returned payments both
     * read this same list.
     */
    private List<ReglementLite> reglementsLite = new ArrayList<>();
    private TextView montantTotalTv;
    /**
     * Declared again here, so inside this class the name refers to this field rather than the
     * inherited one; the constructor sets both to the same callback.
     */
    private PopupCheqTicketPaymentNew.OnChangeValeur onChangeValeur;


    /*****************************************************************
     *  _____      _
     * |_   _|    (_)
     *  _| |_ __  _  __ _
     * |_   _| '_ \| |/ _` |
     *  _| |_| | | | | (_| |
     * |_____|_| |_|_|\__, |
     *                 __/ |
     *                |___/
     ******************************************************************/

    public CheqTicketScanMode(Activity activity, ReglementMode reglementMode, PopupCheqTicketPaymentNew.OnChangeValeur onChangeValeur) {
        super(reglementMode, onChangeValeur);
        this.activity = activity;
        this.onChangeValeur = onChangeValeur;
    }

    /******************************************************************************
     *  ____           _     _ _
     * |  _ \         | |   | (_)
     * | |_) |_ __  __| | __| |_ _ __   __ _
     * |  _ <| '_ \ / _` |/ _` | | '_ \ / _` |
     * | |_) | | | | (_| | (_| | | | | | (_| |
     * |____/|_| |_|\__,_|\__,_|_|_| |_|\__, |
     *                                   __/ |
     *                                  |___/
     *******************************************************************************/

    @Override
    protected View initView(ViewGroup parent) {
        // The layout and every id come from the subclass; the label below is filled with the
        // payment mode's name in lower case.
        view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        ((TextView) view.findViewById(getScanLibResId())).setText(parent.getContext().getResources().getString(R.string.saisir_scanner_label, reglementMode.getLibelle().toLowerCase()));
        EditText edt_numero = (EditText) view.findViewById(getSearchBarResId());
        edt_numero.setOnEditorActionListener((v, actionId, event) -> {
            // The Enter key press and the keyboard Done action both submit the typed number. Other
            // actions are consumed without effect because the listener returns true.
            if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                onBarCodeScanned(v.getText().toString());
                // Clearing and refocusing the field lets the next number be typed or scanned right
                // away.
                v.setText("");
                v.requestFocus();
            }
            return true;
        });
        edt_numero.requestFocus();
        montantTotalTv = view.findViewById(getResMontantTotal());
        view.findViewById(getScanButton()).setOnClickListener(v -> onClickBarcode());
        ticketList = view.findViewById(getTicketListResId());

        // The adapter is attached only after ticketList is assigned, because its
        // notifyDataSetChanged resizes that list.
        ticketList.setAdapter(new TicketAdapter());
        return view;
    }

    @Override
    public List<ReglementLite> getTicketsToAdd() {
        // Returns the list field itself, so later removals in the screen are visible through the
        // returned reference.
        return reglementsLite;
    }

    /**
     * Resource ids supplied by the device-specific subclasses; initView looks up each of these
     * views in the inflated layout.
     */
    protected abstract int getLayoutResId();

    protected abstract int getSearchBarResId();

    protected abstract int getScanLibResId();

    protected abstract int getScanButton();

    protected abstract int getResMontantTotal();

    protected abstract int getTicketListResId();

    /******************************************************************************
     *  ____
     * |  _ \
     * | |_) | __ _ _ __ ___ ___ _   _  __ _ _ __ ___
     * |  _ < / _` | '__/ __/ _ \ | | |/ _` | '_ ` _ \
     * | |_) | (_| | | | (_| (_) | |_| | (_| | | | | | |
     * |____/ \__,_|_|  \___\___/ \__,_|\__,_|_| |_| |_|
     ******************************************************************************/

    private void onClickBarcode() {
        // Camera results go through the same duplicate check and lookup as typed numbers.
        ScannerUtils.startCamera(activity, this::addReglement);
    }

    @Override
    public void onBarCodeScanned(String barcode) {
        addReglement(barcode);
    }

    private class TicketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reglementsLite.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            ViewGroup.LayoutParams layoutParams = ticketList.getLayoutParams();
            // With more than five vouchers the list is held at a fixed height of 500 pixels; with
            // five or fewer it wraps its content.
            layoutParams.height = reglementsLite.size() > 5 ? 500 : ViewGroup.LayoutParams.WRAP_CONTENT;
            ticketList.setLayoutParams(layoutParams);
        }

        @Override
        public Object getItem(int position) {
            // Rows read reglementsLite directly by position, so the item and id are not used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TicketHolder holder;
            // A row layout is inflated and its views cached in a TicketHolder only when no
            // recycled row is given.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.view_line_cheque_ticket, parent, false);
                holder = new TicketHolder();
                holder.numTicket = convertView.findViewById(R.id.txt_numero_cheq_ticket);
                holder.amtTicket = convertView.findViewById(R.id.txt_montant_cheque_ticket);
                holder.remove = convertView.findViewById(R.id.img_poubelle_cheque_ticket);
                convertView.setTag(holder);
            } else {
                holder = (TicketHolder) convertView.getTag();
            }

            ReglementLite reglementLite = reglementsLite.get(position);
            holder.numTicket.setText(reglementLite.getNumero());
            holder.amtTicket.setText(reglementLite.getAmount().toPlainString());
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position bound when the row was drawn. notifyDataSetChanged
                    // redraws the rows, so each delete listener is rebound to its new index, and
                    // refreshTotal updates the sum.
                    reglementsLite.remove(position);
                    notifyDataSetChanged();
                    refreshTotal();
                }
            });

            return convertView;
        }
    }

    private class TicketHolder {
        TextView numTicket;
        PriceTextView amtTicket;
        View remove;
    }

    public void addReglement(String barcode) {
        // Duplicates are refused with a toast before any lookup starts.
        if (isAlreadyAdded(barcode)) {
            RCToast.makeText(activity, activity.getString(R.string.ticket_deja_ajoute));
            Log_Dev.reglement.i(getClass(), "addReglement", barcode + " déjà ajouté à la vente");
            return;
        }
        // The progress indicator stays up until the lookup calls back, and both the success and
        // failure branches dismiss it.
        LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity, activity.getString(R.string.recherche_en_cours));
        progressHUD.showInView();
        AddReglementsListeners.tryAddReglementTicket(activity, reglementMode, barcode, new AddReglementsListeners.AddTicketListener() {
            @Override
            public void onSuccess(ReglementTicket reglementTicket) {
                Log_Dev.reglement.i(getClass(), "addReglement", barcode + " ajouté à la vente");
                progressHUD.dismiss();
                // Only a resolved voucher enters the list; the list view and the total are
                // refreshed after it is added.
                reglementsLite.add(new ReglementLite(reglementTicket));
                ((BaseAdapter) ticketList.getAdapter()).notifyDataSetChanged();
                refreshTotal();
            }

            @Override
            public void onFailed(String failReason, String title_erreur) {
                Log_Dev.reglement.i(getClass(), "addReglement", barcode + " echec de l'ajout du règlement : " + failReason);
                progressHUD.dismiss();
                // A failed lookup leaves the list unchanged and shows the reason in a popup.
                IPopup.create(failReason, title_erreur).show(activity);
            }
        });
    }

    /**
     * Example: vouchers of 10.00 and 15.50 give 25.50, which is reported and displayed; an empty
     * list gives zero.
     */
    private void refreshTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ReglementLite lite : reglementsLite) {
            total = total.add(lite.getAmount());
        }
        // The popup validates on a fromScan report only when manual entry is shown; while
        // scanning, this just updates its total and lock.
        onChangeValeur.onChangeValeur(true, total);
        montantTotalTv.setText(total.toPlainString());
    }


    /*****************************************************************
     * // Utils
     *****************************************************************/

    private boolean isAlreadyAdded(String barcode) {
        // A barcode counts as already added when any listed voucher number matches it.
        if (contains(barcode)) return true;

        return false;
    }

    public boolean contains(String num) {
        for (ReglementLite lite : reglementsLite) {
            // String.matches treats num as a regular expression over the whole number, so a plain
            // digit barcode acts as an exact comparison; null entries are skipped.
            if (lite != null && lite.getNumero().matches(num)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The phone and tablet variants below return identical layout and view ids.
     */
    public static class PhoneCheqTicketScanMode extends CheqTicketScanMode {
        public PhoneCheqTicketScanMode(Activity activity, ReglementMode reglementMode, PopupCheqTicketPaymentNew.OnChangeValeur onChangeValeur) {
            super(activity, reglementMode, onChangeValeur);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_tablette_cheque_ticket_scan;
        }

        @Override
        protected int getSearchBarResId() {
            return R.id.edt_numero_cheq_ticket;
        }

        @Override
        protected int getScanLibResId() {
            return R.id.label_saisie_scan_cheque_ticket;
        }

        @Override
        protected int getScanButton() {
            return R.id.img_scan_cheque_ticket;
        }

        @Override
        protected int getResMontantTotal() {
            return R.id.txt_montant_cheque_ticket;
        }

        @Override
        protected int getTicketListResId() {
            return R.id.list_view_cheque_ticket;
        }
    }

    public static class TabletCheqTicketScanMode extends CheqTicketScanMode {
        public TabletCheqTicketScanMode(Activity activity, ReglementMode reglementMode, PopupCheqTicketPaymentNew.OnChangeValeur onChangeValeur) {
            super(activity, reglementMode, onChangeValeur);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_tablette_cheque_ticket_scan;
        }

        @Override
        protected int getSearchBarResId() {
            return R.id.edt_numero_cheq_ticket;
        }

        @Override
        protected int getScanLibResId() {
            return R.id.label_saisie_scan_cheque_ticket;
        }

        @Override
        protected int getScanButton() {
            return R.id.img_scan_cheque_ticket;
        }

        @Override
        protected int getResMontantTotal() {
            return R.id.txt_montant_cheque_ticket;
        }

        @Override
        protected int getTicketListResId() {
            return R.id.list_view_cheque_ticket;
        }
    }
}
