/*
 * Turns a ticket text taken from a Reglement into a print job, one left-aligned line per text
 * line. A subclass hook, a cut and an end marker follow. The constructor is private, so only the
 * nested client and merchant wrappers can extend it. The merchant wrapper uses the hook to append
 * the signature.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public abstract class LMBGieTicketWrapper extends LMBWrapper{
    private Reglement reglement;
    private String ticket;

    private LMBGieTicketWrapper(Reglement reglement, String ticket) {
        this.reglement = reglement;
        this.ticket = ticket;
    }

    @Override
    public void initJsonWrapper(Context context) {
        jsonWrapper = new JsonWrapper(-1, -1, "GIE");
        AtomicReference<String> printString = new AtomicReference<>("");
        printString.set(ticket);
        // String.split drops trailing empty strings, so "A\n\nB\n" yields three lines, the middle
        // one empty.
        final String[] split = printString.get().split("\n");
        for (final String s : split) {
            try {

                // A line whose creation throws NullPointerException is skipped, and the remaining
                // lines still print.
                jsonWrapper.addLine(new ColLine(s, JsonWrapperReader.TextAlign.LEFT));
            } catch (NullPointerException e) {
                // ligne ignorée
            }
        }
        // Runs after the text and before the cut, so anything a subclass adds lands above the cut.
        doMore();


        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    protected void doMore(){}

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.GIE_TICKET;
    }

    @Override
    public long getIdObjet() {
        // The job is identified by the Reglement's id rather than 0.
        return reglement.getIdReglement();
    }

    public static class GieTicketClientWrapper extends LMBGieTicketWrapper{
        public GieTicketClientWrapper(Reglement reglement) {
            super(reglement, reglement.getTicketClient());

        }

    }

    public static class GieTicketMerchantWrapper extends LMBGieTicketWrapper{

        String base64Signature;

        public GieTicketMerchantWrapper(Reglement reglement) {
            super(reglement, reglement.getTicketMerchant());
            base64Signature = reglement.getTicketSignature();
        }

        @Override
        protected void doMore(){
            // isNotBlank skips a null, empty or whitespace-only signature; otherwise a blank line
            // and then the signature image entry follow.
            if(StringUtils.isNotBlank(base64Signature)) {
                jsonWrapper.jumpLine();
                jsonWrapper.addSignature(base64Signature.toString());
            }
        }
    }
}
