/*
 * Passes the lines and their quantities to a gift ticket model; the list reference is stored and
 * returned as given.
 */
package fr.zalritia.core.printer.ticket_modele.param;

import fr.zalritia.core.objectTools.LineAndQtes;

import java.util.List;

public class TicketCadeauModelParam extends LMBModelParam{

    private List<LineAndQtes> lineAndQtes;

    public TicketCadeauModelParam(List<LineAndQtes> lineAndQtes) {
        this.lineAndQtes = lineAndQtes;
    }

    public List<LineAndQtes> getLineAndQtes() {
        return lineAndQtes;
    }
}
