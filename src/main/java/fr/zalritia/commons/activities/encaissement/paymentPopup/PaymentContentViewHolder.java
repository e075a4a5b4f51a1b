package fr.zalritia.commons.activities.encaissement.paymentPopup;

/**
 * Per-payment-mode content plugged into PopupAbstractPayActivity, which calls getLayoutResId, then
 * init, then fillContent on it.
 */
public abstract class PaymentContentViewHolder {

    protected abstract void init();

    protected abstract void fillContent();

    protected abstract int getLayoutResId();

    /**
     * Permet de gérer des action qui impose le validate bouton à l'utilisateur pour continuer
     */
    protected void onValidate(){};

    protected abstract void onFinishWithReglementToAdd();

    /**
     * Si false la popup ce ferme automatiquement
     */
    protected boolean onReglementNotAdded(){return false;};
}
