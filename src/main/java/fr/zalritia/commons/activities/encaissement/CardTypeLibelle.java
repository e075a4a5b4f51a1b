/*
 * Immutable pair of a card type and its label. Both fields are set once in the constructor and
 * only read afterwards.
 */
package fr.zalritia.commons.activities.encaissement;

import fr.zalritia.tpe.CardType;

public class CardTypeLibelle {
    private final CardType cardType;
    private final String libelle;

    public CardTypeLibelle(CardType cardType, String libelle) {
        this.cardType = cardType;
        this.libelle = libelle;
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getLibelle() {
        return libelle;
    }
}
