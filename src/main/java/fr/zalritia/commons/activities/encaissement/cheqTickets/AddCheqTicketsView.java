/*
 * Base for the voucher-payment entry screens. A subclass builds its view once through initView and
 * reports the payments it collected through getTicketsToAdd. The payment mode and change callback
 * stored here are shared with subclasses.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.encaissement.ReglementLite;
import fr.zalritia.core.model.payment.ReglementMode;

import java.util.List;

public abstract class AddCheqTicketsView {
    protected View view;
    protected ReglementMode reglementMode;
    protected PopupCheqTicketPaymentNew.OnChangeValeur onChangeValeur;

    public AddCheqTicketsView(ReglementMode reglementMode, PopupCheqTicketPaymentNew.OnChangeValeur onChangeValeur) {
        this.reglementMode = reglementMode;
        this.onChangeValeur = onChangeValeur;
    }

    /**
     * Creates the view on the first call and returns the cached one afterwards, so a later parent
     * argument is ignored. A subclass that also assigns view inside initView gets the same result.
     */
    public View getView(ViewGroup parent) {
        if (view == null) {
            view = initView(parent);
        }
        return view;
    }

    /*****************************************************************
     *   _____      _   _
     *  / ____|    | | ( )
     * | |  __  ___| |_|/ ___
     * | | |_ |/ _ \ __| / __|
     * | |__| |  __/ |_  \__ \
     *  \_____|\___|\__| |___/
     ******************************************************************/

    public abstract List<ReglementLite> getTicketsToAdd();

    /*****************************************************************
     *  _____      _
     * |_   _|    (_)
     *  _| |_ __  _  __ _
     * |_   _| '_ \| |/ _` |
     *  _| |_| | | | | (_| |
     * |_____|_| |_|_|\__, |
     *                 __/ |
     *                |___/
     ******************************************************************/

    protected abstract View initView(ViewGroup parent);

}
