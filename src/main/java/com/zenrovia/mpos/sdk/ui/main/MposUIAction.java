/*
 * Action names and extra keys shared by UIBufferedHandler, which builds the intents, and by
 * DialogDispatcher and DialogManager, which read them.
 */
package com.zenrovia.mpos.sdk.ui.main;

public interface MposUIAction {
    String ACTION_OPEN = "com.zenrovia.mpos.sdk.ui.ACTION_OPEN";
    String ACTION_CLOSE = "com.zenrovia.mpos.sdk.ui.ACTION_CLOSE";
    /**
     * An extra key, not an action: it carries the transaction mode that DialogManager compares
     * with the test mode.
     */
    String TRANSACTION_MODE = "TRANSACTION_MODE";
    String ACTION_MESSAGE = "com.zenrovia.mpos.sdk.ui.ACTION_MESSAGE";
    String ACTION_ASK_FORCE_UPDATE = "com.lyranetworklyranetwork.mpos.sdk.ui.ACTION_ASK_FORCE_UPDATE";
    String ACTION_UPDATING = "com.zenrovia.mpos.sdk.ui.ACTION_UPDATING";
    String ACTION_ERROR = "com.zenrovia.mpos.sdk.ui.ACTION_ERROR";
    String ACTION_SHOW_RECEIPT = "com.zenrovia.mpos.sdk.ui.ACTION_SHOW_RECEIPT";
    String ACTION_REMOVE_CARD_MESSAGE = "com.zenrovia.mpos.sdk.ui.ACTION_REMOVE_CARD_MESSAGE";

    String EXTRA_MESSAGE = "MPOS_UI_MESSAGE";
    /**
     * Holds the payment end result serialized to JSON by UIBufferedHandler.
     */
    String EXTRA_RECEIPT = "MPOS_RECEIPT";
    String EXTRA_RECEIPT_MAIL = "MPOS_RECEIPT_MAIL";
    String EXTRA_RECEIPT_PHONE = "MPOS_RECEIPT_PHONE";
    String EXTRA_RECEIPT_SHOW_NOT_SEND = "EXTRA_RECEIPT_SHOW_NOT_SEND";
    String EXTRA_TRANSACTION_TYPE = "EXTRA_TRANSACTION_TYPE";
    String EXTRA_AMOUNT = "EXTRA_AMOUNT";
    String EXTRA_CURRENCY = "EXTRA_CURRENCY";
    String EXTRA_CODE_SUPERVISOR = "EXTRA_CODE_SUPERVISOR";
}
