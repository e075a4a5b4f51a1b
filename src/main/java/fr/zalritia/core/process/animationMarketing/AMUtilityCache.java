/*
 * Remembers the document and client current in DocHolder at the last clear() and reports whether
 * either has moved on since. The constructor takes the first snapshot, so somethingChanged() stays
 * false until DocHolder's current document or client changes, and callers call clear() again to
 * accept the new state.
 */
package fr.zalritia.core.process.animationMarketing;

import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;

public class AMUtilityCache {
    public LMDocument lastDoc;
    public Client lastClient;

    public AMUtilityCache() {
        lastDoc = null;
        lastClient = null;
        clear();
    }


    public void clear() {
        lastDoc = DocHolder.getInstance().getCurrentDoc();
        lastClient = DocHolder.getInstance().getCurrentClient();
    }

    public boolean somethingChanged() {
        return docHasChanged() || isOtherClient();
    }

    public boolean docHasChanged(){
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if (currentDoc == null)
            return false;
        // The type check uses String.matches, so the remembered type string is read as a regular
        // expression.
        return lastDoc == null || currentDoc.getKeyValue() != lastDoc.getKeyValue() || !currentDoc.getDocTypeString().matches(lastDoc.getDocTypeString());
    }

    public boolean isOtherClient(){
        Client currentClient = DocHolder.getInstance().getCurrentClient();
        if (lastClient == null && currentClient != null || lastClient != null && currentClient == null)
            return true;
        if (lastClient == null && currentClient == null)
            return false;
        return !currentClient.isSameAs(lastClient);
    }
}
