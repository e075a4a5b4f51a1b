package com.alnolix.fr.jc3api.concert;

import com.alnolix.fr.jc3api.JC3ApiConstants;

/**
 * Fabrique de commandes Concert. Elle envoie une commande Concert selon le protocole Concert indique
 */
public class JC3ApiConcertCmdeFactory
	implements JC3ApiConstants, JC3ApiConcertConstants
{
	/**
	 * Variable contenant la version du protocole Concert demande
	 * ("5", "6", "E" ou "E+").
	 */
	protected String concertProtocol_;
	
	public JC3ApiConcertCmdeFactory(String concertProtocol)
	{
		concertProtocol_ = concertProtocol;
	}
	
	/**
	 * Construction d'un objet protocole concert repondant aux parametres eventuels
	 * @param modeIdx MODE de la commande concert
	 * @return Objet concert de type correct.
	 */
	public JC3ApiConcertCmde getConcertCmde(String modeIdx) {
		// Exact, case-sensitive match on the protocol string; anything else throws.
		if (concertProtocol_.equals("5")) {
			return new JC3ApiConcertCmdeP5(modeIdx);
		}
		if (concertProtocol_.equals("6")) {
			return new JC3ApiConcertCmdeP6(modeIdx);
		}
		if (concertProtocol_.equals("E")) {
			return new JC3ApiConcertCmdePE(modeIdx);
		}
		if (concertProtocol_.equals("E+")) {
			return new JC3ApiConcertCmdePEext(modeIdx);
		}
		throw new IllegalArgumentException("Protocol type `" + concertProtocol_ + " unknown");
	}
	
	/**
	 * Each mode must be supported by the chosen protocol, else the constructor throws.
	 */
	public JC3ApiConcertCmde getConcertCmdeAny()        { return getConcertCmde("0"); };
	public JC3ApiConcertCmde getConcertCmdeCardOnly()   { return getConcertCmde("1");   };
	public JC3ApiConcertCmde getConcertCmdeChequeOnly() { return getConcertCmde("C");   };	
	public JC3ApiConcertCmde getConcertCmdePrint()      { return getConcertCmde("I");   };
}
