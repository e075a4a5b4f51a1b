/*
 * Base for wrappers that print a document through a ticket template. initJsonWrapper runs a fixed
 * order: the initBeforeJSON hook, loading full articles for lines with characteristics, creating
 * the JsonWrapper keyed on the document id and type, taking parameters from the subclass, letting
 * the template write, then adding the cut and end markers. Subclasses supply the template and its
 * parameters.
 */
package fr.zalritia.core.printer.wrappers.modele_lmb;

import android.content.Context;

import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.util.List;

public abstract class TicketModeleLMBWrapper extends LMBWrapper {

    protected LMDocument doc;
    protected LMBModelParam modelParam;

    public TicketModeleLMBWrapper(LMDocument doc){
        this.doc = doc;
    }

    @Override
    public void initJsonWrapper(Context context) {
        initBeforeJSON(context);
        loadArticles();
        LMBImpressionTicketModele lmbImpressionTicket = getModele();
        jsonWrapper = new JsonWrapper(1,doc.getKeyValue(), doc.getDocTypeString());
        modelParam = getModelParam();
        lmbImpressionTicket.generateWrapper(context, jsonWrapper, this.doc, modelParam);
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    /**
     * Empty by default. It runs first in initJsonWrapper, so subclasses can prepare state before
     * articles load and the template runs.
     */
    protected void initBeforeJSON(Context context){ }

    protected void loadArticles(){
        // Certains articles de certaines lignes doivent etre chargé avant que le modele ne soit généré
        List<LMBDocLine> lines = doc.getContentList();
        for(LMBDocLine current : lines){
            // Only lines of type LMBDocLineWithCarac load their full article; other line types are
            // left as they are.
            if(current instanceof LMBDocLineWithCarac){
                ((LMBDocLineWithCarac)current).loadFullArticle();
            }
        }
    }

    @Override
    public long getIdObjet() {
        // When no document is set, the id is 0 and the version is 1.
        return doc != null ? doc.getKeyValue() : 0;
    }

    @Override
    public Long getVersion() {
        return doc != null ? doc.getVersion().longValue() : 1L;
    }

    protected abstract LMBImpressionTicketModele getModele();
    protected abstract LMBModelParam getModelParam();

}
