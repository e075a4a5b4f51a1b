/*
 * Implemented by objects that supply the exchange event to send for a given log event type.
 */
package fr.zalritia.core.clientServeur;

import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.model.LMBEvent;

public interface CSEventMaker {
    ClientServerExchange.Event getCSE(LMBEvent.Type typeLog);
}
