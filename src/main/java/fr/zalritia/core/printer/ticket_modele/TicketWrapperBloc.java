/*
 * Base type for the printable blocs that make up a ticket model, with BlocType naming each kind
 * and creating a new bloc of that kind. A caller instantiates a bloc from its BlocType, gives it
 * its JSON settings and model type through setParams, which then lets the subclass read them in
 * manageParams. Rendering happens in manageJSONWrapper, which receives the context, a generic
 * wrapper, the document and model-wide parameters.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import org.json.JSONObject;

public abstract class TicketWrapperBloc {

    /**
     * Each constant is mapped by instantiateBloc to a concrete bloc class; several constants can
     * share one class.
     */
    public enum BlocType{
        Logo,
        LibTicket,
        LibTicketGL,
        LibCommande,
        EnteteTicketRC,
        EnteteTicketAK,
        EnteteTicketGL,
        EnteteCommandeRC,
        LignesArticlesV1,
        LignesArticlesCadeau,
        LignesArticlesGL,
        Total,
        TotalGL,
        Reglements,
        ReglementsGL,
        TVA,
        TVAGL,
        Fidelite,
        CodeBarreTicket,
        QRCodeTicket,
        Signature,
        SignatureCommande,
        IdentiteEntreprise,
        IdentiteEntrepriseGL,
        Message,
        MessageAM,
        Separateur,
        SautLigne,

        /**
         * Blocs GL
         */
        IdentifiantFacture,
        EnteteFacture,
        LignesArticlesFacture,
        TotalFacture,
        ReglementFacture,
        IdentiteEntrepriseFactureGL,
        LignesArticlesFactureGL
        ;


        /**
         * Returns a new bloc for every call, except that EnteteTicketAK depends on whichever
         * manager getInstance returns.
         */
        public TicketWrapperBloc instantiateBloc(){
            switch (this){
                case Logo:
                    return new LogoTicketWrapperBloc();
                case LibTicket:
                // Both labels share one class, so the bloc cannot tell from its class which of the
                // two it came from.
                case LibCommande:
                    return new LibTicketWrapperBloc();
                case LibTicketGL:
                    return new LibTicketWrapperBlocGL();
                case EnteteTicketRC:
                    return new RCEnteteTicketWrapperBloc();
                case EnteteTicketAK:
                    // The header class is chosen by the current manager subclass, so the result
                    // changes when setCurrentManager swaps managers.
                    return TicketModelManager.getInstance().instanceEnteteBloc();
                case EnteteTicketGL:
                    return new GLEnteteTicketWrapperBloc();
                case EnteteCommandeRC:
                    return new RCEnteteCommandeWrapperBloc();
                case EnteteFacture:
                    return new EnteteFactureWrapperBloc();
                case IdentiteEntrepriseFactureGL:
                    return new GLIdentiteEntrepriseFactureWrapperBloc();
                case IdentifiantFacture:
                    return new GLFactureInfosWrapperBloc();
                case LignesArticlesV1:
                    return new LigneArticleV1TicketWrapperBloc();
                case LignesArticlesCadeau:
                    return new LigneArticleCadeauWrapperBloc();
                case LignesArticlesGL:
                    return new LigneArticleGLWrapperBloc();
                case LignesArticlesFacture:
                    return new LigneArticleFactureWrapperBloc();
                case LignesArticlesFactureGL:
                    return new LigneArticleFactureWrapperBlocGL();

                case Total:
                    return new TotalTicketWrapperBloc();
                case TotalGL:
                    return new TotalTicketWrapperBlocGL();
                case TotalFacture:
                    // Invoice total and payment constants map to the GL classes.
                    return new TotalFactureWrapperBlocGL();
                case Reglements:
                    return new ReglementTicketWrapperBloc();
                case ReglementsGL:
                    return new ReglementTicketWrapperBlocGL();
                case ReglementFacture:
                    return new ReglementFactureWrapperBlocGL();
                case TVA:
                    return new TVATicketWrapperBloc();
                case TVAGL:
                    return new GLTVATicketWrapperBloc();
                case Fidelite:
                    return new FideliteWrapperBloc();
                case CodeBarreTicket:
                    return new CodeBarreTicketWrapperBloc();
                case QRCodeTicket:
                    return new QRCodeTicketWrapperBloc();
                case Signature:
                    return new SignatureNFTicketWrapperBloc();
                case IdentiteEntreprise:
                    return new RCIdentiteEntrepriseTicketWrapperBloc();
                case IdentiteEntrepriseGL:
                    return new GLIdentiteEntrepriseTicketWrapperBloc();
                case Message:
                    return new MessageTicketWrapperBloc();
                case MessageAM:
                    return new MessageAMTicketWrapperBloc();
                case Separateur:
                    return new SeparateurTicketWrapperBloc();
                case SautLigne:
                    return new SautLigneTicketWrapperBloc();
                case SignatureCommande:
                    return new SignatureCommandeWrapperBloc();

                //NOT ENCORE CREE
                default:
                    // Reached only by a constant with no case above; the warning is logged and
                    // callers receive null.
                    Log_Dev.ticket.w(BlocType.class, "instantiateBloc", "Attention, il manque l'instanciation de " + this.toString());
                    return null;
            }
        }

    }

    protected LMBModelParam modelParam;
    protected JSONObject params;
    protected LMBImpressionTicketModele.ImpressionTicketModelType modelType;
    /**
     * The fields are assigned before manageParams runs, so an override can read params and
     * modelType.
     */
    public void setParams(JSONObject blocParams, LMBImpressionTicketModele.ImpressionTicketModelType type) {
        this.params = blocParams;
        this.modelType = type;
        manageParams();
    }

    /**
     * Changes the type without calling manageParams, so settings derived from the previous type
     * are not recomputed.
     */
    public void setModelType(LMBImpressionTicketModele.ImpressionTicketModelType modelType) {
        this.modelType = modelType;
    }

    /**
     * Hook with no default behaviour; called by setParams after the fields are set.
     */
    public void manageParams() {
    }

    public abstract BlocType getType();
    public abstract JsonWrapper manageJSONWrapper(Context context, JsonWrapper genericWrapper, LMDocument document, LMBModelParam modelParam);

    /**
     * Default serialisation is an empty object for blocs with no settings to save.
     */
    public JSONObject toJson() {
        return new JSONObject();
    }
}
