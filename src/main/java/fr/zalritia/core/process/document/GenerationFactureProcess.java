/*
 * Gets the invoice for a sale, creating one when the sale has none, and reports through
 * IGenerationFactureProcess. A newly created invoice is offered for editing, then validated, saved
 * and reported ready. An existing invoice is reported ready without being validated again.
 */
package fr.zalritia.core.process.document;

import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMBVente;

public class GenerationFactureProcess {

	/**
	 * Set only on the creation path and never reset, so reusing this object keeps later calls on
	 * the creation branch.
	 */
	boolean isCreation = false;

	public interface YesNoListener{
		void onAnswer(boolean value);
	}

	public interface IGenerationFactureProcess {
		void onEditFacture(LMBFacture facture, Runnable whenEnd);

		void onCannotFacture();

		void onFactureNotFound();

		void onFactureReady(LMBFacture facture);

		void askGenerateFacture(YesNoListener yesNoListener);

		void askEditFacture(YesNoListener yesNoListener);
	}

	public void start(LMBVente vente, IGenerationFactureProcess listener){
		if(!vente.hasFacture()){
			isCreation = true;
			LMBVente.ResultFacturation resultFacturation = vente.facturer(false);
			// Only CANNOT_FACTURE stops here; any other result goes on to fetch the invoice.
			if(resultFacturation == LMBVente.ResultFacturation.CANNOT_FACTURE){
				listener.onCannotFacture();
				return;
			}
		}
		getFacture(vente, listener);
	}

	private void getFacture(LMBVente vente, IGenerationFactureProcess listener){
		vente.getFacture(facture -> {
			if(facture == null){
				listener.onFactureNotFound();
			} else {
				ClientUtils.loadClientFromDoc(facture, old -> {
					// The client loaded from the document replaces the invoice's client only when
					// it is non-null.
					if(old!=null) {
						facture.setClient(old);
					}
					if(isCreation) {
						listener.askEditFacture(new YesNoListener() {
							@Override
							public void onAnswer(boolean value) {
								// Shared by both answers: after editing, the listener must run r
								// itself or the invoice is never validated, saved or reported
								// ready.
								final Runnable r = () ->{
									facture.setValidated();
									facture.doSaveOrUpdate(true);
									listener.onFactureReady(facture);
								};
								if(value) {
									listener.onEditFacture(facture, r);
								} else {
									r.run();
								}
							}
						});
					} else {
						listener.onFactureReady(facture);
					}

				});
			}
		});
	}


}
