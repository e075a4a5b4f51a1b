/*
 * Carries the outcome of handling one LMBMessage: a result type, the meta model involved, the
 * message it came from and an optional callback. The callback is registered with setMessageTraited
 * and fired with onMessageTraited, independently of the other fields.
 */
package fr.zalritia.core.connecteurs.esb2;

import fr.zalritia.core.model.LMBMetaModel;

public class LMBMessageResult {

    public enum MessageResultType {
        /**
         * INSERT_OR_UPDATE and DELETED report true from mustClearExtras and OTHER reports false;
         * the flag is fixed per constant.
         */
        INSERT_OR_UPDATE(true),
        DELETED(true),
        OTHER(false);

        private boolean clearExtras;

        MessageResultType(boolean clearExtras) {
            this.clearExtras = clearExtras;
        }

        public boolean mustClearExtras() {
            return clearExtras;
        }
    }

    private MessageResultType messageResultType;
    private LMBMetaModel model;
    private Runnable onMessageTraited;
    private LMBMessage messageFrom;

    public LMBMessageResult(MessageResultType type, LMBMetaModel metaModel) {
        this.messageResultType = type;
        this.model = metaModel;
    }

    public MessageResultType getMessageResultType() {
        return messageResultType;
    }

    public LMBMetaModel getModel(){
        return model;
    }

    public void setModel(LMBMetaModel model) {
        this.model = model;
    }

    public void setMessageTraited(Runnable runnable){
        this.onMessageTraited = runnable;
    }

    /**
     * Does nothing when no callback was set; a callback that was set runs again on every call.
     */
    public void onMessageTraited(){
        if(onMessageTraited != null){
            onMessageTraited.run();
        }
    }

    public void setMessageFrom(LMBMessage messageFrom) {
        this.messageFrom = messageFrom;
    }

    public LMBMessage getMessageFrom() {
        return messageFrom;
    }
}
