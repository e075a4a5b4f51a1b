/*
 * Picks the actions a user can take on a document by dispatching on its concrete type (quote,
 * order or delivery note) and then on its status or validation state. Each branch returns a
 * non-null list, empty when nothing applies. The non-empty lists come from Arrays.asList or
 * Collections.singletonList and are fixed-size, so callers must not add or remove entries.
 */
package fr.zalritia.core.model.utils;

import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DocumentActionUtils {

    /**
     * A null document or any other type fails every instanceof test and gets an empty list.
     */
    public static List<DocAction> getActionsForDoc(LMDocument document){
        if(document instanceof LMBDevis){
            return getActionForDevis((LMBDevis) document);
        }else if(document instanceof LMBCommande){
            return getActionsForCommande((LMBCommande) document);
        }else if(document instanceof LMBBlc){
            return getActionsForBlc((LMBBlc) document);
        }else{
            return new ArrayList<>();
        }
    }

    public static List<DocAction> getActionForDevis(LMBDevis doc){
        if(doc.getStatut() == LMBDevis.DevisStatut.encours){
            return Arrays.asList(DocAction.DEVIS_ACTION_ACCEPT, DocAction.DEVIS_ACTION_REFUSE);
        }
        return new ArrayList<>();
    }

    public static List<DocAction> getActionsForCommande(LMBCommande doc){
        if(doc.getStatut() == LMBCommande.CmdStatus.encoursdetraitement){
            // An unpaid order in processing also offers payment, placed between deliver and wait;
            // a paid one offers only deliver and wait.
            if(doc.isPaid()) return Arrays.asList(DocAction.COMMANDE_ACTION_DELIVER, DocAction.COMMANDE_ACTION_WAIT);
            else return Arrays.asList(DocAction.COMMANDE_ACTION_DELIVER, DocAction.COMMANDE_ACTION_PAY, DocAction.COMMANDE_ACTION_WAIT);
        }else if(doc.getStatut() == LMBCommande.CmdStatus.enattente){
            return Collections.singletonList(DocAction.COMMANDE_ACTION_CONTINUE);
        }
        return new ArrayList<>();
    }

    public static List<DocAction> getActionsForBlc(LMBBlc doc){
        // Only a delivery note that is not yet validated can be delivered.
        if(doc.isValidated() == false){
            return Collections.singletonList(DocAction.BLC_DELIVER);
        }
        return new ArrayList<>();
    }

    public enum DocAction{
        DEVIS_ACTION_REFUSE,
        DEVIS_ACTION_ACCEPT,
        COMMANDE_ACTION_DELIVER,
        COMMANDE_ACTION_PAY,
        COMMANDE_ACTION_WAIT,
        COMMANDE_ACTION_CONTINUE,
        BLC_DELIVER
    }
}
