/*
 * Shows a print dialog for a sale, order or invoice where the user picks which related documents
 * to print, how many copies and, when several printers are paired, the favourite printer. The
 * constructor fills docList before show() builds the view. Row toggles flip DocToPrint.print, and
 * that flag is what enables or disables validate. On validation, checked priced entries go into
 * the DocQueueBuilder queue with the copy count. Then printDuplicata asks for the duplicate
 * permission, printTicketCadeau lets the user pick gift-ticket lines, and doPrint sends the queue
 * and closes the dialog, each step starting the next through a Runnable.
 */
package fr.zalritia.commons.popup.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.composantView.lineSelection.SelectedDocLines;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.SelectDeviceViewItem;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.modele_lmb.TicketCadeauLMBWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nfc.NFC;

public class PrintTicketPopup {
    private EditText edtNb;
    private Activity activity;
    private LinearLayout selectPrinterItemContainer;
    private View btnPlus, btnMoins, validate;
    /**
     * Entries shown as rows in choice mode; in direct mode it holds at most one entry. Their print
     * flags are read by show, OnValidated and toggleActivation.
     */
    private java.util.List<DocToPrint> docList;
    private LMDocument doc;
    private AlertDialog alertDialog;
    /**
     * True shows a selectable list of related documents; false prints the constructor's document
     * (or an order's related sale) directly, with no list.
     */
    private boolean isChoixDocToPrint;
    private ListView listViewPrint;

    /**
     * Defaults to choice mode.
     */
    public PrintTicketPopup(final Activity activity, LMDocument doc){
        this(activity, doc, true);
    }

    /**
     *
     * @param isChoixDocToPrint Si faux, alors on va directement imprimer le doc de param, sinon, on présente une liste afin de choisir (vente/ticket de caisse, facture).
     */
    public PrintTicketPopup(final Activity activity, LMDocument doc, boolean isChoixDocToPrint){
        this.activity = activity;
        this.isChoixDocToPrint = isChoixDocToPrint;
        this.doc = doc;
        // docList is built here, so the rights and feature checks are read at construction, not
        // when show() runs.
        initDocList();
    }

    private void initDocList(){
        docList = new ArrayList<>();

        if(isChoixDocToPrint){
            // The no-price entry, used for the gift ticket, is listed first and starts unchecked;
            // it is offered only for a sale with the ticket-without-price feature on.
            if(doc.isVente() && Fonctionnalites.ticket.ticketSansPrix.get()){
                docList.add(new DocToPrint(doc, false, false));
            }

            java.util.List<LMBAbstractDocument> allDocs = doc.getAllRelatedDocs();
            // Reversed so the rows appear in the opposite order to the one getAllRelatedDocs
            // returns.
            Collections.reverse(allDocs);

            for (LMBAbstractDocument relatedDoc : allDocs) {
                if(relatedDoc instanceof LMDocument){
                    // The popup's own document is a duplicate: it is listed only for a seller with
                    // the duplicate-printing admin right or under supervisor intervention, and it
                    // starts checked only when the seller holds that right, so a supervisor alone
                    // gets it unchecked.
                    if(relatedDoc.getClass() == doc.getClass() && relatedDoc.getKeyValue() == doc.getKeyValue()){
                        if(VendeurHolder.getCurrentVendeur().canAdminImpressionDuplicata() || ActionAccess.getInstance().interventionSuperviseur()){
                            docList.add(new DocToPrint((LMDocument) relatedDoc, true, VendeurHolder.getCurrentVendeur().canAdminImpressionDuplicata(), VendeurHolder.getCurrentVendeur().canAdminImpressionDuplicata()));
                        }
                    }else{
                        // Any other related document is listed priced and unchecked.
                        docList.add(new DocToPrint((LMDocument) relatedDoc, true, false));
                    }
                }
            }
        }else{
            // Direct mode adds one checked, priced entry when the document is an invoice or the
            // rights allow a duplicate; otherwise docList stays empty and show() dims validate
            // without attaching a listener.
            if(doc.getClass() == LMBFacture.class || VendeurHolder.getCurrentVendeur().canAdminImpressionDuplicata() || ActionAccess.getInstance().interventionSuperviseur()){
                // For an order with a related sale, the sale is printed instead of the order.
                LMBVente vente = doc instanceof LMBCommande ? ((LMBCommande) doc).getRelatedVente() : null;
                if(vente != null){
                    docList.add(new DocToPrint(vente, true, true));
                }else{
                    docList.add(new DocToPrint(doc, true, true));
                }
            }
        }
    }

    /**
     * Affiche la popup.
     */
    public void show(){
        LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layProduit = (LinearLayout)inf.inflate(R.layout.print_ticket_popup,null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        alertDialog = builder.create();
        alertDialog.setView(layProduit, 0, 0, 0, 0);

        TextView title = (TextView)layProduit.findViewById(R.id.popup_print_ticket_title);
        String docTypeDisplay = doc.getDisplayableDocType(activity);
        // The reference is the bar-code number when the document has one, else its nice id; an
        // order overrides both with its reference without prefix. getView labels rows by the same
        // rule.
        String docReference = ( doc instanceof WithBarCode) ? ((WithBarCode) doc).getCodeBarreNumber() : doc.getNiceId();
        if(doc.isCommande()){
            docReference = ((LMBCommande) doc).getReferenceWithoutPrefix();
        }
        title.setText(activity.getString(R.string.impression_, docTypeDisplay + " " + docReference));

        selectPrinterItemContainer = (LinearLayout)layProduit.findViewById(R.id.select_printer_item);
        // Must run after selectPrinterItemContainer is assigned, since the printer selector is
        // built into it.
        initSpinnerLstImprimantes();

        btnMoins   = layProduit.findViewById(R.id.print_popup_action_moins);
        btnPlus    = layProduit.findViewById(R.id.print_popup_action_plus);
        edtNb      = (EditText) layProduit.findViewById(R.id.print_popup_edt_nb_exemplaires);
        initNbPrint();
        if(isChoixDocToPrint){
            listViewPrint = (ListView)layProduit.findViewById(R.id.print_doc_list);
            listViewPrint.setAdapter(new DocListPrintAdapter());
        }else{
            layProduit.findViewById(R.id.print_doc_list).setVisibility(View.GONE);
        }

        layProduit.findViewById(R.id.popup_cross).setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(activity, v);
            alertDialog.dismiss();
        });
        validate = layProduit.findViewById(R.id.validate);
        validate.setBackground(RCCommons.getColoredDrawable(activity, R.drawable.dr_arrondi_bot_green));
        // With an empty docList no click listener is attached, so validate only looks dimmed and
        // does nothing.
        if(docList.size() >0) {
            validate.setOnClickListener(OnValidated);
        }else{
            validate.setAlpha(0.3f);
        }

        // Validate also starts disabled when no entry is checked, as when every listed entry
        // starts unchecked.
        boolean anyToPrint = false;
        for (DocToPrint docToPrint : docList) {
            if(docToPrint.print){
                anyToPrint = true;
                break;
            }
        }
        if(!anyToPrint){
            validate.setEnabled(false);
            validate.setAlpha(0.3f);
        }

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Queues the checked priced documents, then chains the duplicate permission, gift-ticket and
     * printing steps. Validate is disabled first so a second tap cannot queue the documents again
     * while the chain runs.
     */
    private View.OnClickListener OnValidated = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            validate.setEnabled(false);
            validate.setAlpha(0.3f);

            // One-element arrays because the lambdas below may capture only effectively final
            // locals, so the flags are changed through the array.
            final boolean[] giftTicketToDo = {false};
            final boolean[] oneTicketToDo = {false};
            for (DocToPrint doc : docList) {
                if (doc.print) {
                    if(!doc.withPrice){
                        // A checked no-price entry is not queued here; it only marks that the
                        // gift-ticket step must run.
                        giftTicketToDo[0] = doc.print;
                    }else{
                        // When the legislation is active, a document carrying a note number has
                        // its NF data validated before it is queued.
                        if(Legislation.isActive() && doc.doc instanceof NormeNFBehavior && ((NormeNFBehavior)doc.doc).hasNumNote()){
                            Legislation.getInstance().validateNFDatas((NormeNFBehavior) doc.doc);
                        }
                        Log_Dev.vente.i(PrintTicketPopup.class, "OnValidated.onClick", "queue impression de " + doc.doc.getReference());
                        // The copy count is read from the text field at this moment, with 0 passed
                        // to GetterUtil as the default.
                        DocQueueBuilder.getInstance().queue(doc.doc, GetterUtil.getInt(edtNb.getText().toString(), 0), doc.withPrice);
                        oneTicketToDo[0] = true;
                    }
                }
            }

            KeyboardUtils.hideKeyboard(activity, v);
            // Order of steps: duplicate permission, then the gift ticket when one was checked,
            // then doPrint. With only a gift ticket, the permission step is skipped.
            if(oneTicketToDo[0]) {
                printDuplicata(() -> {
                    if (giftTicketToDo[0]) {
                        printTicketCadeau(() -> doPrint());
                    }else{
                        doPrint();
                    }
                });
            }else if(giftTicketToDo[0]) {
                printTicketCadeau(new Runnable() {
                    @Override
                    public void run() {
                        doPrint();
                    }
                });
            }

        }
    };


    private void initNbPrint(){
        // Starts with the configured number of copies from the ticket printing parameters.
        edtNb.setText(activity.getResources().getString(R.string.escape_string, GetterUtil.getString(RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().getPrintNbCopies())));

        btnMoins.setOnClickListener(view -> {
            int nb = GetterUtil.getInt(edtNb.getText().toString(), 0);
            // Minus stops at 0, while plus has no upper bound. Both reparse the field, so a typed
            // value is the starting point.
            if (nb > 0) {
                nb--;
                edtNb.setText(String.valueOf(nb));
            }
        });

        btnPlus.setOnClickListener(view -> {
            int nb = GetterUtil.getInt(edtNb.getText().toString(), 0);
            nb++;
            edtNb.setText(String.valueOf(nb));
        });
    }

    private void initSpinnerLstImprimantes(){
        List<LMBAbstractPrinter> pairedLst = LMBPrinterUtils.getPairedPrinterDevices();
        // The selector appears only with more than one paired printer. In that case the activity
        // is cast to NFC.ActivityListenable, so it must implement that interface or a
        // ClassCastException is thrown.
        if(pairedLst.size() > 1){
            selectPrinterItemContainer.setVisibility(View.VISIBLE);
            SelectDeviceViewItem<LMBAbstractPrinter> selecteurPrinter =  new SelectDeviceViewItem<LMBAbstractPrinter>((NFC.ActivityListenable) activity, pairedLst, LMBPrinterUtils.getFavoriPrinter(),
                    new SelectDeviceViewItem.OnDeviceSelected<LMBAbstractPrinter>() {
                        @Override
                        public void selectedDevice(LMBAbstractPrinter device) {
                            // Choosing a printer makes it the favourite; the device is saved only
                            // on success, and a failure does nothing.
                            UiUtils.Printers.setFavori(activity, device, new LMBAbstractPrinter.SetFavoriListener() {
                                @Override
                                public void onSuccess() {
                                    device.saveDevice();
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        }
                    });
            selecteurPrinter.initView(selectPrinterItemContainer);
        }
    }

    private void printDuplicata(Runnable runnable){
        // Invoices skip the duplicate permission and go straight to the next step.
        if (doc.getClass() == LMBFacture.class) {
            runnable.run();
        }else{
            PermissionsManager.getInstance().askPermDuplicata(activity, new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean accept, LMBVendeur authVendeur) {
                    if(!accept){
                        // On refusal, the queued document is removed (the popup's document in
                        // choice mode, else the single entry's document, which may be an order's
                        // sale) and validate is re-enabled.
                        DocQueueBuilder.getInstance().clear(isChoixDocToPrint ? doc : docList.get(0).doc);
                        validate.setEnabled(true);
                        validate.setAlpha(1f);
                    }
                    runnable.run();
                }
            });
        }

    }

    private void printTicketCadeau(Runnable runnable){
        // Only lines with a positive quantity are offered. The chosen lines become one gift
        // ticket, queued once per copy in the field, so a count of 0 queues none.
        SelectedDocLines selectedDocLines = new SelectedDocLines(activity.getResources().getString(R.string.ticket_cadeau), LineAndQtes.getLinesByQtePositive(doc), selectedLines -> {
            int qte = GetterUtil.getInt(edtNb.getText().toString(), 0);
            Log_Dev.vente.i(PrintTicketPopup.class, "printTicketCadeau", "queue impression ticket cadeau " + doc.getReference() + " x " + qte);
            for (int i = 0; i < qte ; i++) {
                RCSinglePrinterManager.Queue(TicketCadeauLMBWrapper.getWrapper(doc, selectedLines));
            }
            runnable.run();
        });
        selectedDocLines.setMessageNoLine(activity.getResources().getString(R.string.error_no_ticket_cadeau));
        // Dismissing the line picker also runs the next step, so doPrint is reached even when no
        // gift ticket is queued.
        selectedDocLines.setOnDismissListener(runnable);
        selectedDocLines.show(activity);
    }

    private void doPrint(){
        Log_Dev.vente.i(PrintTicketPopup.class, "doPrint");
        // Both outcomes close the popup; with no favourite printer, a message popup follows.
        EasyPrintingProcess.printQueue(new EasyPrintingProcess.OrderSendListener() {
            @Override
            public void orderSend() {
                alertDialog.dismiss();
            }

            @Override
            public void noPrinter() {
                alertDialog.dismiss();
                // afficher une popup indiquant qu'il n'y a pas d'imprimante favorite paramétrée
                MessagePopupNice.show(activity, "Aucune imprimante en favori", "Erreur");
            }
        });
    }

    /**
     * Binds docList to the rows of the choice list; each row is inflated fresh and its toggle is
     * wired to the entry it shows.
     */
    private class DocListPrintAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return docList.size();
        }

        @Override
        public Object getItem(int i) {
            return docList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup viewGroup) {
            View view = View.inflate(activity, R.layout.print_ticket_popup_doc_to_print_line, null);

            DocToPrint docToPrint = docList.get(row);
            LMDocument docToStr = docToPrint.doc;

            ToggleButtonAnimation toggle = (ToggleButtonAnimation)view.findViewById(R.id.print_doc_popup_line);
            TextView txtView = (TextView) view.findViewById(R.id.print_doc_popup_txt);

            String textDisplayed = "";
            // Only the popup's own sale gets the duplicate or no-price label. Every other row
            // shows the row document's own type and reference.
            if(doc instanceof LMBVente && docToStr.isSameAs(doc)){
                textDisplayed = CommonsCore.getResourceString(activity, docToPrint.withPrice ? R.string.vente_duplicata : R.string.vente_no_price);
            }else{
                String docTypeDisplay = docToStr.getDisplayableDocType(activity) + " ";
                if(docToStr.isCommande()){
                    docTypeDisplay += ((LMBCommande) docToStr).getReferenceWithoutPrefix();
                }else{
                    docTypeDisplay += docToStr instanceof WithBarCode ? ((WithBarCode) docToStr).getCodeBarreNumber() : docToStr.getNiceId();
                }
                textDisplayed = docTypeDisplay;
            }
            txtView.setText(textDisplayed);

            // Priced rows are always enabled; only no-price rows depend on their lines. For
            // example, lines at -1 and -2 leave the row locked at 0.5 opacity, while a single line
            // at 0 enables it.
            if(!docToPrint.withPrice) {
                // Le ticket sans prix n'est activable que s'il reste au moins une ligne de quantité non négative
                boolean hasNonNegativeLine = false;
                for (LMBDocLineStandard line : (List<LMBDocLineStandard>) docToStr.getContentList()) {
                    if(line.getQuantity().compareTo(BigDecimal.ZERO) >= 0){
                        hasNonNegativeLine = true;
                        break;
                    }
                }
                if(hasNonNegativeLine) {
                    enableButton(view, docToPrint, toggle, txtView);
                }else{
                    toggle.disableToggle();
                    toggle.setAlpha(0.5f);
                    txtView.setAlpha(0.5f);
                }
            }else{
                enableButton(view, docToPrint, toggle, txtView);
            }
            return view;
        }

        /**
         * Tapping the toggle or anywhere on the row both go through toggleActivation, so the
         * entry's print flag and validate stay in step with what is shown.
         */
        private void enableButton(View view, DocToPrint docToPrint, ToggleButtonAnimation toggle, TextView txtView){
            toggle.enableToggle();
            toggle.setAlpha(1f);
            txtView.setAlpha(1f);

            // Restores the entry's checked state, since the row view is rebuilt each time the list
            // redraws it.
            toggle.setToggled(docToPrint.print);
            toggle.setOnToggledListener((element, toggled) -> {
                toggleActivation(docToPrint, toggled);
            });

            view.setOnClickListener(view1 -> {
                boolean isToggled = !toggle.isToggled();
                toggle.setToggled(isToggled);
                toggleActivation(docToPrint, isToggled);
            });
        }

        private void toggleActivation(DocToPrint docToPrint, boolean toggled){
            // Unchecking disables validate only if no row is still checked. The scan reads the
            // checked state of every entry of docList.
            if(!toggled) {
                docToPrint.print = false;
                for(DocToPrint other : docList){
                    if(other.print){
                        return;
                    }
                }
                validate.setEnabled(false);
                validate.setAlpha(0.3f);
            }else{
                // Checking any entry re-enables validate at full opacity.
                docToPrint.print = true;
                validate.setEnabled(true);
                validate.setAlpha(1f);
            }
        }

    }

    /**
     * One candidate for printing: withPrice false marks the gift-ticket entry, and print is its
     * checked state. The three-argument constructor sets isAllowed to true.
     */
    private static class DocToPrint {
        LMDocument doc;
        boolean withPrice, isAllowed, print;

        DocToPrint(LMDocument doc, boolean withPrice, boolean print) {
            this(doc, withPrice, print, true);
        }

        DocToPrint(LMDocument doc, boolean withPrice, boolean print, boolean isAllowed) {
            this.doc = doc;
            this.withPrice = withPrice;
            this.print = print;
            this.isAllowed = isAllowed;
        }
    }
}
