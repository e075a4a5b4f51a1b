/*
 * Models each ticket option offered at the end of a sale, such as printing, email sending,
 * price-free ticket or invoice. Each subclass decides at call time whether the option is shown and
 * whether it is locked. It reads ticket configuration, licences, the active profile, paired
 * printers and the current document in DocHolder. The checked value is fixed from getDefaultValue
 * when the object is built and changes only through setValue. A manager built before the document
 * changes therefore keeps its earlier default.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.manager.LMBLicences;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.profile.ProfileHolder;

import java.math.BigDecimal;
import java.util.List;

public abstract class TicketOptionManager {
    public abstract boolean isVisible();
    public abstract boolean isLocked();
    public abstract String getTitle(Context context);
    public abstract boolean getDefaultValue();

    /**
     * Starts out as the default value until setValue is called.
     */
    private boolean value;

    /**
     * getDefaultValue is overridable and runs inside this constructor, so a subclass default must
     * not depend on subclass fields; the subclasses here read only global holders.
     */
    public TicketOptionManager(){
        value = getDefaultValue();
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value){
        this.value = value;
    }

    public static class PrintBonFabricationOptionManager extends TicketOptionManager {

        @Override
        public boolean getDefaultValue() {
            // On by default only when the configured default is set and the current document is an
            // LMBVente.
            return RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isBonFabricationActiveDefaut() && DocHolder.getInstance().getCurrentDoc() instanceof LMBVente  ;
        }

        @Override
        public boolean isVisible() {
            // Hidden under the demo profile even when the print parameters enable it.
            return !ProfileHolder.isActiveProfileDemo() && RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isBonFabricationActive() ;
        }

        @Override
        public String getTitle(Context context) {
            return CommonsCore.getResourceString(context, R.string.print_bon_fabrication);
        }

        @Override
        public boolean isLocked() {
            return false;
        }
    }

    public static class PrintTicketCadeauOptionManager extends TicketOptionManager {
        @Override
        public boolean isVisible() {
            boolean ticketSansPrixAllowed = Fonctionnalites.ticket.ticketSansPrix.get();


            return DocHolder.getInstance().isVente() && ticketSansPrixAllowed;
        }

        @Override
        public boolean getDefaultValue() {
            return false;
        }

        @Override
        public boolean isLocked() {
            // Locked unless some line has a zero or positive quantity and a paired printer exists.
            // Example: quantities -1 and -2 stay locked, and adding a line of 0 unlocks it only if
            // a printer is paired. An empty content list stays locked.
            boolean hasPrinters = LMBPrinterUtils.getPairedPrinterDevices().size() > 0;
            boolean isLocked = true;
            List<LMBDocLineStandard> ls = DocHolder.getInstance().getContentList();

            // The loop stops at the first such line, since later lines cannot change the result.
            for (LMBDocLineStandard l : ls) {
                if (l.getQuantity().compareTo(BigDecimal.ZERO) >= 0) {
                    isLocked = !hasPrinters;
                    break;
                }
            }

            return isLocked;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.p_print_without_price);
        }
    }

    public static class PrintRecuOptionManager extends TicketOptionManager {

        @Override
        public boolean isVisible() {
            // Shown only for documents that accept payments, and locked when no printer is paired.
            return DocHolder.getInstance().acceptPayments();
        }



        @Override
        public boolean isLocked() {
            return !(LMBPrinterUtils.getPairedPrinterDevices().size() > 0);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.print_receipt);
        }

        @Override
        public boolean getDefaultValue() {
            return false;
        }
    }

    public static class PrintFactureOptionManager extends TicketOptionManager {

        @Override
        public boolean isVisible() {
            return ApplicationTemplate.isGL()
                    && LMBLicences.isBoLMB()
                    && DocHolder.getInstance().isVente();
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.generer_facture);
        }

        @Override
        public boolean getDefaultValue() {
            return false;
        }
    }

    public static class SendFactureOptionManager extends TicketOptionManager {

        @Override
        public boolean isVisible() {
            // Uses the same gate as the invoice option but also accepts BLC documents. It is
            // locked for any profile other than the one isActiveProfileLMB checks.
            return ApplicationTemplate.isGL()
                    && LMBLicences.isBoLMB()
                    && (DocHolder.getInstance().isVente()||DocHolder.getInstance().isBLC());
        }

        @Override
        public boolean isLocked() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.send_facture);
        }

        @Override
        public boolean getDefaultValue() {
            return false;
        }
    }

    public static class PrintTicketSansDetailOptionManager extends TicketOptionManager {
        @Override
        public boolean isVisible() {
            // Always shown; only the lack of a paired printer locks it.
            return true;
        }

        @Override
        public boolean isLocked() {
            return !(LMBPrinterUtils.getPairedPrinterDevices().size() > 0);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.print_ticket_note_frais);
        }

        @Override
        public boolean getDefaultValue() {
            return false;
        }
    }

    public static class PrintTicketOptionManager extends TicketOptionManager {
        @Override
        public boolean isVisible() {
            return RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isPrintActive();
        }

        @Override
        public boolean getDefaultValue() {
            LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
            // intValue truncates toward zero. A total of -0.50 gives 0 and does not count as
            // negative, while -1.20 gives -1 and does.
            boolean isNegDoc = currentDoc != null && currentDoc.getMontantTTC().intValue() < 0;
            // A negative total turns printing on by default whatever the configured default.
            return RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isPrintActiveDefaut() || isNegDoc;
        }

        @Override
        public boolean isLocked() {
            return !(LMBPrinterUtils.getPairedPrinterDevices().size() > 0);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.printing);
        }
    }

    public static class SendTicketOptionManager extends TicketOptionManager {

        @Override
        public boolean isVisible() {
            // Shown only with ticketDemat enabled, a profile other than demo, and email active in
            // the print parameters.
            return Fonctionnalites.ticket.ticketDemat.get() && !ProfileHolder.isActiveProfileDemo() && RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isEmailActive();
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public String getTitle(Context context) {
            // Commande, BLC and devis each get their own title, checked in that order; any other
            // document uses the generic send email label.
            if(DocHolder.getInstance().isCommande()) {
                return context.getString(R.string.val_justi_ecommande_full);
            } else if(DocHolder.getInstance().isBLC()) {
                return context.getString(R.string.val_justi_eblc_full);
            } else if(DocHolder.getInstance().isDevis()) {
                return context.getString(R.string.val_justi_edevis_full);
            }
            return context.getString(R.string.send_email);
        }

        @Override
        public boolean getDefaultValue() {
            return RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isEmailActiveDefaut();
        }
    }
}
