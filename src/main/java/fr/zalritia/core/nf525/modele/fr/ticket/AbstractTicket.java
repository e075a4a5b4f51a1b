/*
 * Base for the per-document ticket exports. It reads the profit-centre code from configuration
 * once per instance. It also holds the map of first line numbers per line type, which subclasses
 * read in getFirstNumLine. Callers must set that map with setMapNumLine before any subclass that
 * reads it builds its content.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;

import java.util.HashMap;

public abstract class AbstractTicket<T extends LMDocument & NormeNFBehavior> extends ModelNF<T> {

    /**
     * Label pair: a fixed key plus a localized text read from string resources through the given
     * Context. ITEM_NOTE is the same pair for the note variant.
     */
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_details);
        }
    };
    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_details);
        }
    };
    protected String codeCentreProfit;
    /**
     * Null until setMapNumLine is called, so a getFirstNumLine that calls get on it throws
     * NullPointerException if the setter was skipped.
     */
    protected HashMap<InfoNfParam.TypeLine, Integer> mapNumLine;

    public AbstractTicket(T documentNF) {
        super(documentNF);
        codeCentreProfit = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CODE_CENTRE_PROFIT);
    }

    public void setMapNumLine(HashMap<InfoNfParam.TypeLine, Integer> mapNumLine) {
        this.mapNumLine = mapNumLine;
    }


    /**
     * Empty unless a subclass overrides it; TicketEntete derives it from the document instead.
     */
    @Override
    public String getTypeOperation() {
        return "";
    }
}
