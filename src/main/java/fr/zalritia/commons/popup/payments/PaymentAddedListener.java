/*
 * Records payments and loyalty discounts chosen in a payment popup onto the current sale document.
 * Each payment is added to the document's payment list, and the cash drawer may be opened for it.
 * The document is then saved, and the onRefreshDatas hook is called, except on the refund path,
 * which calls actRefund instead. Subclasses supply the activity and document and override the
 * empty hooks to react.
 */
package fr.zalritia.commons.popup.payments;

import android.app.Activity;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.DrawerManager;

import java.util.ArrayList;
import java.util.List;

public abstract class PaymentAddedListener {

	public static final int CODE_REFUND = 121;
	protected Activity activity;
	protected LMDocument document;

	protected PaymentAddedListener(Activity activity, LMDocument document) {
		this.activity = activity;
		this.document = document;
	}

	public final void onPaymentAdded(Reglement payment) {
		onPaymentAdded(payment, false);
	}

	/**
	 * A null payment still applies the change-given completion, saves and refreshes. The
	 * completion runs after the payment is added, so it sees the new total.
	 */
	public final void onPaymentAdded(Reglement payment, boolean completeWithRendu) {
		if(payment != null) {
			document.getReglements().addReglement(payment);
			if(DrawerManager.mustOpen(payment, ReglementMode.OuvertureTiroirCaisseMode.validation_montant)){
				DrawerManager.openDrawer("ENCAISSER", document);
			}
		}
		if (completeWithRendu) {
			document.completeWithRendu();
		}
		document.doSaveOrUpdate();
		onRefreshDatas();
	}

	/**
	 * Only the first payment joins the document. The second is passed to actRefund after the save,
	 * and onRefreshDatas is not called on this path.
	 */
	public final void onPaymentAddedAndActRefund(Reglement payment, Reglement noAddedPayment) {
		if(payment != null) {
			document.getReglements().addReglement(payment);
			if(DrawerManager.mustOpen(payment, ReglementMode.OuvertureTiroirCaisseMode.validation_montant)){
				DrawerManager.openDrawer("ENCAISSER", document);
			}
		}
		document.doSaveOrUpdate();
		actRefund(noAddedPayment);
	}

	/**
	 * The drawer opens at most once for the whole list, on the first payment that requires it.
	 * Example: three cash payments give one openDrawer call. The list must be non-null;
	 * manageActivityResult checks this before calling.
	 */
	public final void onPaymentListAdded(List<Reglement> payments) {
		boolean hasOpenDrawer = false;
		for(Reglement payment : payments) {
			document.getReglements().addReglement(payment);
			if(! hasOpenDrawer && DrawerManager.mustOpen(payment, ReglementMode.OuvertureTiroirCaisseMode.validation_montant)){
				DrawerManager.openDrawer("ENCAISSER", document);
				hasOpenDrawer = true;
			}
		}
		document.doSaveOrUpdate();
		onRefreshDatas();
	}

	public final void onConsoAdvantageAdded(ConsoAdvantage ftca) {
		document.addRemiseFideliteFor(ftca);
		document.doSaveOrUpdate();
		onRefreshDatas();
	}

	public final void onConsosAdvantagesAdded(ArrayList<ConsoAdvantage> arrayList) {
		for(ConsoAdvantage currentVA : arrayList){
			document.addRemiseFideliteFor(currentVA);
		}
		document.doSaveOrUpdate();
		onRefreshDatas();
	}


	/**
	 * The hooks have empty default bodies, so a subclass overrides only the ones it needs.
	 */
	protected void actRefund(Reglement payment){};

	public void onRefreshDatas(){};

	public void onError(String errorMsg, String errorTitle){};

	public void onPoleSelected() {};
}
