/*
 * Checks a ticket string against a payment mode and reports the result through AddTicketListener.
 * The format check comes first. Only a well-formatted ticket is turned into a ReglementTicket and
 * asked, through a callback, whether it can be used. Each returned status then leads to onSuccess
 * or to onFailed, which gets a localized message and the generic error title.
 */
package fr.zalritia.commons.activities.encaissement;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.ReglementTicket;

public class AddReglementsListeners {

	public interface AddTicketListener {
		void onSuccess(ReglementTicket reglement);

		void onFailed(String message, String title);
	}

	public static void tryAddReglementTicket(Context context, ReglementMode reglementMode, String ticket, AddTicketListener listener) {
		// The cast requires the mode's manager to be a TicketManager; any other manager type
		// throws ClassCastException before any callback runs.
		if (((ReglementsTypes.TicketManager) reglementMode.getReglementManager()).isWellFormatted(ticket)) {
			ReglementTicket reg = ReglementUtils.getCheqValFrom(ticket, reglementMode);
			reg.canBeUsed(new ReglementTicket.UseTicketListener() {
				@Override
				public void onResponse(ReglementTicket.TicketStatut statut) {
					Log_Dev.reglement.i(AddReglementsListeners.class, "tryAddReglementTicket#onResponse", "Statut: " + statut.name() + " for " + reglementMode.getLibelle());
					switch (statut) {
						case OK:
							listener.onSuccess(reg);
							break;
						case DATE_IN_PAST:
							listener.onFailed(context.getString(R.string.reglement_perime, reglementMode.getLibelle()), context.getString(R.string.error));
							break;
						case ALREADY_USED:
							listener.onFailed(context.getString(R.string.ticket_deja_ajoute), context.getString(R.string.error));
							break;
						case UNSUPORTED:
							listener.onFailed(context.getString(R.string.reglement_pas_accepte, reglementMode.getLibelle()), context.getString(R.string.error));
							break;
						case UNKNOW:
							listener.onFailed(context.getString(R.string.reglement_inconnu, reglementMode.getLibelle()), context.getString(R.string.error));
							break;
						// Any status not handled above triggers neither onSuccess nor onFailed.
						default:
							break;
					}
				}

				@Override
				public void onAlreadyUse(String documentLib) {
					listener.onFailed(context.getString(R.string.error_reglement_encaisse, reglementMode.getLibelle(), documentLib), context.getString(R.string.error));
				}

			});
		} else {
			// A malformed ticket gets the same message as the UNKNOW status.
			listener.onFailed(context.getString(R.string.reglement_inconnu, reglementMode.getLibelle()), context.getString(R.string.error));
		}
	}
}
