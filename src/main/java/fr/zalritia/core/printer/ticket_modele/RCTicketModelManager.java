/*
 * Ticket-model manager for RC tickets. It reports ticket_RC as the till model type and creates RC
 * headers when a header block is needed. It also builds the default model, "Ticket RC par défault"
 * with code DEFAULT_TICKET_RC, from a fixed list of blocks.
 */
package fr.zalritia.core.printer.ticket_modele;

import java.util.ArrayList;
import java.util.List;

public class RCTicketModelManager extends TicketModelManager {
    public RCTicketModelManager() {
        super();
    }

    @Override
    public LMBImpressionTicketModele.ImpressionTicketModelType getCaisseTicketModelType() {
        return LMBImpressionTicketModele.ImpressionTicketModelType.ticket_RC;
    }

    @Override
    public TicketWrapperBloc instanceEnteteBloc() {
        return new RCEnteteTicketWrapperBloc();
    }

    @Override
    protected LMBImpressionTicketModele getDefaultTicketModel(){
        // The list order is the print order from top to bottom, with SautLigne blocks placed
        // between sections. The second separator before the VAT block has no line break after it.
        // The AM message block comes last, so animation messages end the ticket.
        List<TicketWrapperBloc> list = new ArrayList<>();
        list.add(new LogoTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new LibTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new RCEnteteTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new SeparateurTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new LigneArticleV1TicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new SeparateurTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new TotalTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new ReglementTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new SeparateurTicketWrapperBloc());
        list.add(new TVATicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new CodeBarreTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new SignatureNFTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new RCIdentiteEntrepriseTicketWrapperBloc());
        list.add(new SautLigneTicketWrapperBloc());
        list.add(new MessageAMTicketWrapperBloc());
        return LMBImpressionTicketModele.instanceDefaultModel("Ticket RC par défault", "DEFAULT_TICKET_RC", LMBImpressionTicketModele.ImpressionTicketModelType.ticket_RC, list);
    }
}
