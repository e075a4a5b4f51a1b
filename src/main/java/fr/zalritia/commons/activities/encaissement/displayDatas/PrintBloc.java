/*
 * Builds the print-and-send section of the checkout screen for the document that DocHolder holds
 * when the bloc is created. Subclasses supply the lines through getLines, which the constructor
 * adds, and through initExpandLine, which runs once the bloc's views are bound. The getters here
 * create the lines and keep them in fields that other lines read: toggling the print line expands
 * the model, gift and receipt lines, and toggling invoice generation expands and shows the invoice
 * quantity line. On save the base save runs first; then, if printing was chosen, the model
 * quantities gathered by the model lines are queued for printing. Invoice choices are read
 * separately through getPrintFactureInfo.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.fillField.DisplayFieldLine;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TicketQuantityFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TicketToggleFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.utils.DocModeleQty;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.printer.wrappers.RCRecuPaiementWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public abstract class PrintBloc extends FillFieldBloc {

    /**
     * Toggle line for e-mailing the ticket. When it is validated with a non-blank address, it
     * flags the document for an e-ticket and queues the mail.
     */
    public class SendMailTicket extends TicketToggleFillFieldLine {
        private EditText txtMail;
        /**
         * Set true once the user changes the address text; it decides whether a confidential
         * client's real address or the typed text is used as the recipient.
         */
        private boolean isEdited;

        public SendMailTicket() {
            super(context, new TicketOptionManager.SendTicketOptionManager(), Log_User.Element.ENCAISSEMENT_ENVOI_TICKET);
        }


        @Override
        protected int getResLayoutId() {
            return R.layout.print_bloc_send_mail;
        }

        @Override
        protected void initOtherContent() {
            super.initOtherContent();
            txtMail = fieldView.findViewById(R.id.encaissement_client_impression_txt_email);
            // Prefill rule: a confidential GL client shows its confidential address, any other
            // client shows its plain address, and no client leaves the field empty.
            Client client = DocHolder.getInstance().getCurrentClient();
            if (client != null) {
                if (client instanceof GLClient && ((GLClient) client).isConfidentiel()) {
                    txtMail.setText(client.getMailConfidentiel());
                } else {
                    txtMail.setText(client.getMail());
                }
            } else {
                txtMail.setText("");
            }

            // The listener is attached after the prefill above, so that setText does not count as
            // an edit; a later setTxtMail call does set isEdited.
            txtMail.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    isEdited = true;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Brings the field's visibility in line with the toggle's current value.
            refreshMailEditText(getValue());
        }

        @Override
        public void onValidate() {
            String mail = txtMail.getText().toString();
            // Blank or whitespace-only text leaves the document untouched, even with the toggle
            // on.
            if (StringUtils.isNotBlank(mail)) {
                doc.setData("eticket", 1);
                doc.setData("ticket_with_price", 1);
                JSONArray array = new JSONArrayParcelable();
                Client client = DocHolder.getInstance().getCurrentClient();
                // When the field is untouched and the client is a confidential GL client, the
                // field shows the confidential address but the mail goes to client.getMail(). Any
                // edit makes the typed text the recipient instead.
                if (!isEdited && client instanceof GLClient && ((GLClient) client).isConfidentiel()) {
                    LMBResendMail.queue(doc, true, Arrays.asList(client.getMail()));
                    array.put(client.getMail());
                } else {
                    LMBResendMail.queue(doc, true, Arrays.asList(mail));
                    array.put(mail);
                }

                // The single chosen recipient is also stored on the document as a JSON array under
                // mails_eticket.
                doc.setData("mails_eticket", array);
                Client docClient = doc.getClient();
                if (docClient instanceof LMBClient) {
                    // This only fills an empty address on the local client row and never
                    // overwrites an existing one. sqlEscapeString quotes the typed text as an SQL
                    // literal.
                    if (StringUtils.isBlank(docClient.getMail()) && StringUtils.isNotBlank(mail)) {
                        String updateClient = "UPDATE clients SET mail = " + DatabaseUtils.sqlEscapeString(mail) + " WHERE id_client = " + docClient.getKeyValue();
                        QueryExecutor.rawQuery(updateClient);
                    }
                }
            }

        }

        public String getTxtMail() {
            return txtMail.getText().toString();
        }

        public void setTxtMail(String value) {
            txtMail.setText(value);
        }

        @Override
        protected void onToggled(boolean value) {
            super.onToggled(value);
            refreshMailEditText(value);
        }

        /**
         * Expands the field when the toggle is on and the field is hidden, and otherwise collapses
         * it if it is showing. The null check covers calls made before initOtherContent has looked
         * up the view.
         */
        private void refreshMailEditText(boolean value) {
            if (txtMail == null) {
                return;
            }
            if (value && txtMail.getVisibility() != View.VISIBLE) {
                AnimationUtils.expand(txtMail);
            } else if (txtMail.getVisibility() == View.VISIBLE) {
                AnimationUtils.collapse(txtMail);
            }
        }
    }

    /**
     * Callback used when an invoice is asked for on a sale that has neither a client nor an
     * internal contact reference.
     */
    public interface IGenerateFacture {
        void onNoClient();
    }

    /**
     * Toggle line for e-mailing the invoice; getPrintFactureInfo reads its recipient through
     * getMail.
     */
    private class SendMailFacture extends TicketToggleFillFieldLine {

        private EditText txtMail;
        private IGenerateFacture listener;

        public SendMailFacture(IGenerateFacture listener) {
            super(context, new TicketOptionManager.SendFactureOptionManager(), Log_User.Element.ENCAISSEMENT_ENVOI_FACTURE);
            this.listener = listener;
        }


        @Override
        protected int getResLayoutId() {
            return R.layout.print_bloc_send_mail;
        }

        @Override
        protected void initOtherContent() {
            super.initOtherContent();
            txtMail = fieldView.findViewById(R.id.encaissement_client_impression_txt_email);
            // Same prefill rule as SendMailTicket, but with no edit listener; getMail compares the
            // text against the confidential address instead.
            Client client = DocHolder.getInstance().getCurrentClient();
            if (client != null) {
                if (client instanceof GLClient && ((GLClient) client).isConfidentiel()) {
                    txtMail.setText(client.getMailConfidentiel());
                } else {
                    txtMail.setText(client.getMail());
                }
            } else {
                txtMail.setText("");
            }
            refreshMailEditText(getValue());
        }

        /**
         * Returns the real address while the field still holds a confidential GL client's
         * confidential address, and the typed text otherwise. Example: if the confidential address
         * is left as shown, client.getMail() is returned; after any change, the new text is
         * returned.
         */
        private String getMail() {
            String mail = txtMail.getText().toString();
            Client client = DocHolder.getInstance().getCurrentClient();
            if (client instanceof GLClient && ((GLClient) client).isConfidentiel() && mail.equals(client.getMailConfidentiel())) {
                return client.getMail();
            }
            return mail;
        }

        @Override
        protected void onValidate() {
            // Validating only back-fills an empty address on a local client. The invoice recipient
            // itself is read later through getMail.
            String mail = txtMail.getText().toString();
            Client client = doc.getClient();
            if (client instanceof LMBClient) {
                if (StringUtils.isBlank(client.getMail()) && StringUtils.isNotBlank(mail)) {
                    String updateClient = "UPDATE clients SET mail = " + DatabaseUtils.sqlEscapeString(mail) + " WHERE id_client = " + client.getKeyValue();
                    QueryExecutor.rawQuery(updateClient);
                }
            }
        }

        @Override
        protected void onToggled(boolean value) {
            super.onToggled(value);
            // For a sale with no client and an empty internal contact reference, the toggle is
            // forced off, the listener is told, and the field is not expanded.
            if (value && doc instanceof LMBVente) {
                if (doc.getClient() == null && doc.getContactRefInterne().isEmpty()) {
                    toggle.setToggled(false);
                    listener.onNoClient();
                    return;
                }
            }

            refreshMailEditText(value);
        }

        private void refreshMailEditText(boolean value) {
            if (txtMail == null) {
                return;
            }
            if (value && txtMail.getVisibility() != View.VISIBLE) {
                AnimationUtils.expand(txtMail);
            } else if (txtMail.getVisibility() == View.VISIBLE) {
                AnimationUtils.collapse(txtMail);
            }
        }
    }

    /**
     * Master print toggle. Its value gates the model, gift and receipt lines, and sendOrderPrint
     * checks it to decide whether anything is queued.
     */
    public class PrintTicketLine extends TicketToggleFillFieldLine {

        public PrintTicketLine() {
            super(context, new TicketOptionManager.PrintTicketOptionManager(), Log_User.Element.ENCAISSEMENT_IMPRIMER_TICKET);
        }

        @Override
        protected void onToggled(boolean toggled) {
            super.onToggled(toggled);
            // Each dependent line may still be null because it exists only after its getter has
            // run. Their setExpanded overrides also require the bloc to be expanded, so toggling
            // while the bloc is collapsed keeps them hidden.
            if (modeleTicketLines != null) {
                for (TicketQuantityFillFieldLine line : modeleTicketLines) {
                    line.setExpanded(toggled);
                }
            }

            if (cadeauLine != null) {
                cadeauLine.setExpanded(toggled);
            }
            if (recuLine != null) {
                recuLine.setExpanded(toggled);
            }
        }

        /**
         * Left empty: the print order is sent by PrintBloc.save through sendOrderPrint.
         */
        @Override
        protected void onValidate() {
        }
    }

    /**
     * Link line for picking the cash drawer used by the document's payments. It is shown only for
     * a shared till while the bloc is expanded.
     */
    private static class SwitchCaisseTiroir extends DisplayFieldLine {
        private boolean expanded = false;

        public SwitchCaisseTiroir(String libelle) {
            super(libelle, LINE_STYLE.BASIC, libelle);
        }


        @Override
        public int getResLayoutId() {
            return R.layout.switch_tiroir_caisse;
        }

        /**
         * Title and value share one view id, so the label is written into a single text view that
         * also serves as the link.
         */
        @Override
        public int getTitleResId() {
            return R.id.txt;
        }

        @Override
        public int getValueResId() {
            return R.id.txt;
        }

        @Override
        public void initOtherContent(final Context context) {
            // Adds underlining while keeping the view's existing paint flags.
            valueTv.setPaintFlags(valueTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            valueTv.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    SwitchDevicePopup.Builder popup = TerminalCaisseHolder.getInstance().hasTiroir() ? SwitchDevicePopup.TiroirsCaisse.build(context) : SwitchDevicePopup.TiroirsCaisse.build(context);
                    popup.open(context, new SwitchDevicePopup.ChangeDeviceListener() {
                        @Override
                        public void onSelected(Object selected) {
                            // A selected drawer's key is written into every payment held by
                            // DocHolder. Any other non-null selection is logged as malformed, and
                            // a null selection changes nothing.
                            if (selected instanceof LMBTiroirCaisse) {
                                for (Reglement reglement : (List<Reglement>) DocHolder.getInstance().getReglementList()) {
                                    reglement.setIdTiroirCaisse(((LMBTiroirCaisse) selected).getKeyValue());
                                }
                            } else if (selected != null) {
                                Log_Dev.caisse.e(PrintBloc.class, "performClick", "Tiroir caisse malformé");
                            }
                        }
                    });
                }
            });
            initVisibility();
        }

        /**
         * Stores the bloc's state and reapplies visibility straight away.
         */
        public void setExpanded(boolean value) {
            this.expanded = value;
            initVisibility();
        }

        private void initVisibility() {
            // Visible only when both conditions hold: the bloc is expanded and the till is shared.
            fieldView.setVisibility(expanded && TerminalCaisseHolder.getInstance().isCaissePartage() ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Taken from DocHolder once, in the constructor.
     */
    protected LMDocument doc;
    /**
     * Bloc-level expanded state. expandAllLines flips it, and the setExpanded overrides of the
     * quantity lines read it.
     */
    protected boolean expanded = false;

    protected PrintTicketLine printTicketLine;
    protected TicketQuantityFillFieldLine recuLine;
    /**
     * One line per ticket model, created by getModeleTicketLines; the field stays null until that
     * method runs.
     */
    private List<TicketQuantityFillFieldLine> modeleTicketLines;
    private TicketQuantityFillFieldLine cadeauLine;
    private GenerateFactureLine generateFactureLine;
    private TicketQuantityFillFieldLine factureQtyLine;
    private SendMailTicket sendTicketLine;
    private SendMailFacture sendFacture;
    /**
     * Filled by the model lines' onValidate and handed to DocQueueBuilder in sendOrderPrint. Each
     * getModeleTicketLines call replaces it with a new empty list.
     */
    private List<DocModeleQty> lstDocModeleQties;
    private Drawable icone;
    protected Activity context;
    private View changePrinter;
    private ImageViewColored imgv;

    public PrintBloc(Activity context, String title, Drawable icone) {
        super(title);
        this.context = context;
        this.doc = DocHolder.getInstance().getCurrentDoc();
        this.icone = icone;
        // Runs last so that context, doc and icone are already set for the lines that getLines
        // builds. Subclass field initializers have not run yet at this point, because Java runs
        // them only after the super constructor returns.
        init();
    }

    protected abstract List<FillFieldLine> getLines();

    @Override
    public void save() {
        // The base save comes first, then the print order is sent.
        super.save();

        sendOrderPrint();
    }

    private void sendOrderPrint() {
        // If the print line was never created or is off, nothing is queued and only a log line is
        // written.
        if (printTicketLine != null && printTicketLine.getValue()) {
            DocQueueBuilder.getInstance().queue(doc, lstDocModeleQties, true);
            Log_Dev.printers.i(PrintTicketLine.class, "onValidate", "Ticket(s) placé dans la file d'attente pour impression : " + getLogFrom(lstDocModeleQties));
        } else {
            Log_Dev.printers.i(PrintTicketLine.class, "onValidate", "Pas d'impressiond de ticket demandé");
        }
    }

    private void init() {
        for (FillFieldLine line : getLines()) {
            addFieldFillLine(line);
        }
    }

    /**
     * Called at the end of initOtherBlocContents, after the icon and printer views are bound.
     */
    protected abstract void initExpandLine();


    /**
     * Override point used by getPrintTicketLine when it creates the print line lazily.
     */
    protected PrintTicketLine initPrintTicketLine() {
        return new PrintTicketLine();
    }

    protected TicketQuantityFillFieldLine initCadeauLine() {
        return new TicketQuantityFillFieldLine(context, new TicketOptionManager.PrintTicketCadeauOptionManager(), Log_User.Element.ENCAISSEMENT_IMPRIMER_TICKET_CADEAU) {

            @Override
            public void setExpanded(boolean value) {
                // Expands only when asked to, while the bloc is expanded and the print line is on.
                // Example: with the bloc expanded but printing off, the line stays collapsed.
                // getPrintTicketLine creates the print line if it does not exist yet.
                super.setExpanded(value && PrintBloc.this.expanded && getPrintTicketLine().getValue());
            }

            @Override
            protected void onValidate(LMBImpressionTicketModele modele, int qty) {
            }


            @Override
            protected LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType() {
                return LMBImpressionTicketModele.ImpressionTicketModelType.ticket_cadeau;
            }

        };
    }

    protected TicketQuantityFillFieldLine initRecuLine() {
        return new TicketQuantityFillFieldLine(context, new TicketOptionManager.PrintRecuOptionManager(), Log_User.Element.ENCAISSEMENT_IMPRIMER_RECU) {
            @Override
            public void setExpanded(boolean value) {
                super.setExpanded(value && PrintBloc.this.expanded && getPrintTicketLine().getValue());
            }

            @Override
            public void onValidate(LMBImpressionTicketModele modele, int qty) {
                // Queues one receipt per payment for each copy. Example: a quantity of 2 with
                // three payments queues six receipt jobs.
                for (int i = 0; i < qty; i++) {
                    for (Reglement reglement : doc.getReglements().getList()) {
                        RCSinglePrinterManager.Queue(new RCRecuPaiementWrapper(doc, reglement));
                    }
                }
            }

            @Override
            protected LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType() {
                return null;
            }
        };
    }

    protected TicketQuantityFillFieldLine getPrintFacture() {
        // The invoice quantity option is visible only while the generate-invoice line exists and
        // is toggled on.
        TicketOptionManager.PrintFactureOptionManager optionManager = new TicketOptionManager.PrintFactureOptionManager() {
            @Override
            public String getTitle(Context cont) {
                return cont.getString(R.string.facture);
            }

            @Override
            public boolean isVisible() {
                return super.isVisible() && generateFactureLine != null && generateFactureLine.getValue();
            }
        };
        // Kept in a field so that GenerateFactureLine can expand it and getPrintFactureInfo can
        // read its count.
        factureQtyLine = new TicketQuantityFillFieldLine(context, optionManager, 1, Log_User.Element.ENCAISSEMENT_IMPRIMER_FACTURE) {

            @Override
            public void setExpanded(boolean value) {
                super.setExpanded(value);
            }

            @Override
            public void onValidate(LMBImpressionTicketModele modele, int qty) {
                System.out.println("Debug Print Facture");

                System.out.println("Fin Print Facture");

            }


            @Override
            protected LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType() {
                return LMBImpressionTicketModele.ImpressionTicketModelType.facture;
            }

        };
        return factureQtyLine;
    }

    protected SwitchCaisseTiroir getSwitchTC() {
        return new SwitchCaisseTiroir(context.getString(R.string.change_tiroir_caisse));
    }

    /**
     * Created on first call and reused afterwards. sendTicketLine() returns the same field without
     * creating it.
     */
    public SendMailTicket getSendTicketLine() {
        if (sendTicketLine == null) {
            sendTicketLine = new SendMailTicket();
        }
        return sendTicketLine;
    }

    /**
     * Each call replaces the stored line, so getPrintFactureInfo and the invoice option always
     * read the latest one.
     */
    protected GenerateFactureLine getGenerateFactureLine(IGenerateFacture listener) {
        generateFactureLine = new GenerateFactureLine(listener);
        return generateFactureLine;
    }

    protected List<TicketQuantityFillFieldLine> getModeleTicketLines() {
        modeleTicketLines = new ArrayList<>();

        // The till's model is read first: with none in the database yet, reading it inserts the default one.
        LMBImpressionTicketModele modeleCaisse = TicketModelManager.getInstance().getTicketModele();
        // Lists every model of the till's ticket type; each one gets its own quantity line below.
        List<LMBImpressionTicketModele> modeles = TicketModelManager.getAllTicketModel(TicketModelManager.getInstance().getCaisseTicketModelType());
        lstDocModeleQties = new ArrayList<>();
        for (LMBImpressionTicketModele modele : modeles) {
            // Only the till's own model is given the configured copy count; every other model is
            // given 0. Example: with the copy setting at 2, the matching model line gets 2 and the
            // rest get 0.
            TicketQuantityFillFieldLine line = new TicketQuantityFillFieldLine(context, modele, new TicketOptionManager.PrintTicketOptionManager()
                    , modeleCaisse.getKeyValue() == modele.getKeyValue() ? RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().getPrintNbCopies() : 0, Log_User.Element.ENCAISSEMENT_IMPRIMER_TICKET) {
                @Override
                public void setExpanded(boolean value) {
                    super.setExpanded(value && PrintBloc.this.expanded && getPrintTicketLine().getValue());
                }


                @Override
                protected void onValidate(LMBImpressionTicketModele modele, int qty) {
                    // Each validated model line appends one model-and-quantity entry to the shared
                    // list.
                    lstDocModeleQties.add(new DocModeleQty(modele, qty));

                }

                @Override
                protected LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType() {
                    return modele.getModelType();
                }

                @Override
                protected void onIncremented(int qty) {
                    // Sums the quantities of every model line, this one included, so copies spread
                    // across several models also count as duplicates.
                    int totalQty = 0;
                    for (TicketQuantityFillFieldLine tqffl : modeleTicketLines) {
                        totalQty += tqffl.getValue();
                    }
                    // The check applies only when the total is above 1 and the current seller
                    // lacks the duplicate-printing admin right.
                    if (totalQty > 1 && !VendeurHolder.getCurrentVendeur().canAdminImpressionDuplicata()) {
                        //Alors l'utilisateur doit voir s'il a pas le droit de faire le doublon.
                        if (ActionAccess.getInstance().interventionSuperviseur()) {
                            // Copied into a final local so the permission callback can use it.
                            final int finalTotalQty = totalQty;
                            PermissionsManager.getInstance().askPermDuplicata(context, new PermissionsManager.OnPermissionAccepted() {
                                @Override
                                public void accepted(boolean value, LMBVendeur user) {
                                    if (!value) {
                                        // A refused permission resets this spinner: to position 0
                                        // if other lines already hold copies, otherwise to
                                        // position 1. Example: this line at 1 and another at 1
                                        // give a total of 2, which is greater than 1, so position
                                        // 0. This line alone at 2 gives a total of 2, which is not
                                        // greater than 2, so position 1.
                                        spinnerQuantity.setSelection(finalTotalQty > qty ? 0 : 1);
                                    }
                                }
                            });
                        } else {
                            // Without supervisor intervention, the same reset happens at once and
                            // a toast says authorisation is required.
                            spinnerQuantity.setSelection(totalQty > qty ? 0 : 1);
                            RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.autorisation_requise));
                        }
                    }
                }

            };
            modeleTicketLines.add(line);
        }


        return modeleTicketLines;
    }

    /**
     * Requires getModeleTicketLines to have run first, since modeleTicketLines is null until then.
     * It saves each model line and then returns the shared list.
     */
    public List<DocModeleQty> getLstDocModeleQties() {
        for (TicketQuantityFillFieldLine line : modeleTicketLines) {
            line.save();
        }
        return lstDocModeleQties;
    }

    /**
     * Returns the field as it stands, without creating the line; it may be null.
     */
    public SendMailTicket sendTicketLine() {
        return sendTicketLine;
    }

    /**
     * Like sendTicketLine(), returns the field without creating the line, so it may be null.
     */
    public PrintTicketLine printTicketLine() {
        return printTicketLine;
    }


    /**
     * Created once through initPrintTicketLine, so subclasses can supply their own print line.
     */
    public PrintTicketLine getPrintTicketLine() {
        if (printTicketLine == null) {
            printTicketLine = initPrintTicketLine();
        }
        return printTicketLine;
    }

    public TicketQuantityFillFieldLine getTicketCadeauLine() {
        if (cadeauLine == null) {
            cadeauLine = initCadeauLine();
        }
        return cadeauLine;
    }

    public TicketQuantityFillFieldLine getPrintRecu() {
        if (recuLine == null) {
            recuLine = initRecuLine();
        }
        return recuLine;
    }

    /**
     * Each call replaces the stored line that getPrintFactureInfo reads.
     */
    protected FillFieldLine getSendFacturesLine(IGenerateFacture listener) {
        sendFacture = new SendMailFacture(listener);
        return sendFacture;
    }

    /**
     * Toggle for generating the invoice. It gates the invoice quantity line and the visibility of
     * that line's option.
     */
    private class GenerateFactureLine extends TicketToggleFillFieldLine {

        private final IGenerateFacture listener;

        public GenerateFactureLine(IGenerateFacture listener) {
            super(context, new TicketOptionManager.PrintFactureOptionManager(), Log_User.Element.ENCAISSEMENT_GENERER_FACTURE);
            this.listener = listener;
        }

        @Override
        protected void onToggled(boolean toggled) {
            super.onToggled(toggled);
            if (toggled && doc instanceof LMBVente) {
                // Same rule as the invoice mail line: a sale with no client and no internal
                // contact reference cannot be invoiced.
                if (doc.getClient() == null && doc.getContactRefInterne().isEmpty()) {
                    toggle.setToggled(false);
                    listener.onNoClient();
                    return;
                }
            }
            if (factureQtyLine != null) {
                // The quantity line expands only while this toggle is on and this line itself is
                // expanded.
                factureQtyLine.setExpanded(toggled && isExpanded);
            }
        }


        @Override
        protected void onValidate() {
            System.out.println("Debut Generate Facture");
            System.out.println("Fin Generate Facture");
        }


    }

    @Override
    protected int getBlocViewResId() {
        return R.layout.ticket_data_bloc;
    }

    @Override
    public int getTitleResId() {
        return R.id.ticket_data_bloc_title;
    }

    @Override
    public int getContainerResId() {
        return R.id.ticket_data_bloc_container;
    }

    /**
     * Binds the icon tinted white, the options shortcut shown in debug or staging only, and the
     * printer switch, then hands over to initExpandLine.
     */
    @Override
    public void initOtherBlocContents() {
        imgv = mLayout.findViewById(R.id.ticket_data_bloc_icone);
        imgv.setImageDrawable(icone);
        imgv.setColorId(R.color.blanc);
        if (DebugHolder.isDebugOrStaging()) {
            View view = mLayout.findViewById(R.id.encaissement_ticket_options);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log_User.logClick(Log_User.Element.ENCAISSEMENT_CHANGER_TICKETS_OPTIONS);
                    Intent intent = new Intent(context, ActivityBridge.getInstance().getTestImpressionActivity());
                    context.startActivity(intent);
                }
            });
        }
        changePrinter = mLayout.findViewById(R.id.encaissement_img_printer);
        changePrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchDevicePopup.Builder popup = SwitchDevicePopup.Printers.build();
                // Opens the printer choice with no listener, so this bloc is not notified of the
                // result.
                popup.open(context, null);
            }
        });
        initExpandLine();
    }

    /**
     * Each call flips the state, so two calls restore it. It requires initOtherBlocContents to
     * have bound changePrinter first.
     */
    protected void expandAllLines() {
        expanded = !expanded;
        changePrinter.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // A line that matches several of the types below gets setExpanded once per match, and the
        // quantity lines apply their own gating on top.
        for (FillFieldLine line : getFieldLines()) {
            if (line instanceof TicketToggleFillFieldLine) {
                ((TicketToggleFillFieldLine) line).setExpanded(expanded);
            }
            if (line instanceof TicketQuantityFillFieldLine) {
                ((TicketQuantityFillFieldLine) line).setExpanded(expanded);
            }
            if (line instanceof SwitchCaisseTiroir) {
                ((SwitchCaisseTiroir) line).setExpanded(expanded);
            }
        }
    }

    /**
     * Example: entries A with quantity 2 and B with quantity 1 give " - A qte 2 -  - B qte 1 - ".
     * A null list gives empty text, and an exception partway through returns whatever was built so
     * far.
     */
    private String getLogFrom(List<DocModeleQty> lst){
        String result = "";
        try {
            if(lst == null)return "";
            for(DocModeleQty docModeleQty : lst){
                result += " - "+docModeleQty.getModele().getLib()+" qte "+docModeleQty.getQuantite()+" - ";
            }
        }catch (Exception ignored){}
        return result;
    }

    /**
     * Takes a snapshot of the invoice choices. Any missing line falls back to no invoice, one
     * copy, no mail and an empty address.
     */
    public PrintFactureInfo getPrintFactureInfo() {
        boolean printFacture = generateFactureLine != null ? generateFactureLine.getValue() : false;
        int nbImpression = factureQtyLine != null ? factureQtyLine.getValue() : 1;
        boolean sendFacture = this.sendFacture != null ? this.sendFacture.getValue() : false;
        String mail = this.sendFacture != null ? this.sendFacture.getMail() : "";
        return new PrintFactureInfo(printFacture, nbImpression, sendFacture, mail);
    }

    /**
     * Plain value holder; the only constructor overwrites every field default.
     */
    public static class PrintFactureInfo {
        public boolean printFacture = false;
        public int nbImpression = 1;
        public boolean sendFacture = false;
        public String mail = "";

        public PrintFactureInfo(boolean printFacture, int nbImpression, boolean sendFacture, String mail) {
            this.printFacture = printFacture;
            this.nbImpression = nbImpression;
            this.sendFacture = sendFacture;
            this.mail = mail;
        }
    }
}
