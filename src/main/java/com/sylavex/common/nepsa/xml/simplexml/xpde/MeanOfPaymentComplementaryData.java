/*
 * Holds optional complementary data for a mean of payment as XML elements bound by Simple XML,
 * with one of four kinds (card, mobile, SBAN, cheque) chosen per instance. Each setter records its
 * kind through selectChoice before storing the value. The first setter called fixes the choice,
 * and a setter of another kind throws until clearChoiceSelect resets it. The is...Choice methods
 * read that recorded choice. The choice marker carries no annotation, so it is neither written to
 * nor read from XML.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;

public class MeanOfPaymentComplementaryData {

    @Element(required = false)
    public CardData cardData;

    @Element(required = false)
    private MobileData mobileData;

    @Element(required = false)
    private SbanData sbanData;

    @Element(required = false)
    private ChequeData chequeData;

    /**
     * -1 means no choice made yet; 0 to 3 match the constants below.
     */
    private int choiceSelect = -1;
    private static final int CARD_DATA_CHOICE = 0;
    private static final int MOBILE_DATA_CHOICE = 1;
    private static final int SBAN_DATA_CHOICE = 2;
    private static final int CHEQUE_DATA_CHOICE = 3;

    /**
     * Repeating the current choice is allowed, so calling the same setter twice just replaces the
     * value. Example: setCardData then setMobileData throws IllegalStateException, and
     * choiceSelect stays 0.
     */
    private void selectChoice(final int choice) {
        if (choiceSelect == -1) {
            choiceSelect = choice;
        } else if (choiceSelect != choice) {
            throw new IllegalStateException("Need to call clearChoiceSelect() before changing existing choice");
        }
    }

    private void setChequeData(ChequeData chequeData) {
        selectChoice(CHEQUE_DATA_CHOICE);
        this.chequeData = chequeData;
    }

    private void setMobileData(MobileData mobileData) {
        selectChoice(MOBILE_DATA_CHOICE);
        this.mobileData = mobileData;
    }

    private void setSbanData(SbanData sbanData) {
        selectChoice(SBAN_DATA_CHOICE);
        this.sbanData = sbanData;
    }

    /**
     * Resets only the marker; values stored by earlier setters stay in their fields.
     */
    private void clearChoiceSelect() {
        this.choiceSelect = -1;
    }

    private boolean isCardDataChoice() {
        return choiceSelect == CARD_DATA_CHOICE;
    }

    private boolean isMobileDataChoice() {
        return choiceSelect == MOBILE_DATA_CHOICE;
    }

    private MobileData getMobileData() {
        return mobileData;
    }

    private boolean isSbanDataChoice() {
        return choiceSelect == SBAN_DATA_CHOICE;
    }

    private SbanData getSbanData() {
        return sbanData;
    }

    private boolean isChequeDataChoice() {
        return choiceSelect == CHEQUE_DATA_CHOICE;
    }

    private ChequeData getChequeData() {
        return chequeData;
    }

    public final CardData getCardData() {
        return cardData;
    }

    /**
     * The choice is checked before assignment, so a conflicting call throws and leaves cardData
     * unchanged.
     */
    public final void setCardData(CardData cardData) {
        selectChoice(CARD_DATA_CHOICE);
        this.cardData = cardData;
    }
}
