/*
 * Abandons a sales document that has no payments, first choosing an abandonment reason. start
 * settles the reason: zero or one active reason is used directly, several make the listener ask
 * the user, and an order skips the question. cancel passes a Runnable to DeleteAMProcess that
 * starts DocCancellationTask, which runs cancelDoc in the background and calls act on the main
 * thread. cancelDoc zeroes the amounts, marks the document cancelled, saves and broadcasts it,
 * then starts a thread for legal recording and connector queuing.
 */
package fr.zalritia.core.process.document;

import android.content.Context;
import android.os.AsyncTask;

import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.animationMarketing.AMDocContenu;
import fr.zalritia.core.model.animationMarketing.AMVenteEntete;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementFidelite;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.process.animationMarketing.DeleteAMProcess;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DocCancellationProcess {

	public final static String IS_FROM_ABANDON = "is_from_abandon_process";

	/**
	 * cancel means the document was cancelled; current means it still had payments and was left
	 * untouched.
	 */
	public enum CancelResult {
		cancel,
		current
	}

	private LMDocument doc;
	private CancellationListener listener;
	/**
	 * Ids of the abandonment reasons on offer; their count decides whether the user is asked to
	 * pick one.
	 */
	private List<String> idMotifs;

	public interface CancellationListener {
		void onDocHasReglements();
		void askMotifAbandon(ResultMotifAbandon resultMotifAbandon);
		void onEnd();
	}

	public interface ResultMotifAbandon {
		void result(LMBVentesMotifsAbandon value);
	}

	public DocCancellationProcess(LMDocument doc, List<String> idMotifs, CancellationListener listener){
		this.doc = doc;
		this.listener = listener;
		this.idMotifs = idMotifs;
	}

	/**
	 * Offers every reason whose row in ventes_motifs_abandon has actif = 1.
	 */
	public DocCancellationProcess(LMDocument doc, CancellationListener listener){
		this(  doc
				, QueryExecutor.rawSelectValues("SELECT id_vente_motif_abandon FROM ventes_motifs_abandon WHERE actif = 1")
				, listener);
	}

	public void start(final Context context){
		// A document with any payment is never cancelled here; the listener is told and nothing
		// else runs.
		if(!doc.getReglements().isEmpty()){
			listener.onDocHasReglements();
			return;
		}
		if(idMotifs.size() <= 1){
			// With a single id "3" the reason is 3 after GetterUtil.getLong; with an empty list -1
			// is passed.
			final long idAbandon = !idMotifs.isEmpty() ? GetterUtil.getLong(idMotifs.get(0)) : -1l;
			cancel(context, idAbandon);
		} else {
			// Orders (isCommande) never prompt for a reason and are cancelled with -1, even when
			// several reasons exist.
			if(!doc.isCommande()) {
				listener.askMotifAbandon(new ResultMotifAbandon() {
					public void result(LMBVentesMotifsAbandon value) {
						cancel(context, value.getKeyValue());
					}
				});
			}
			else {
				cancel(context, -1L);
			}
		}
	}

	private void cancel(final Context context, final Long idMotif){
		// The KPI measure starts here and is ended only when the task reports cancel.
		final Log_Kpi logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.VENTE_ABANDON);
		Log_Dev.vente.i(getClass(), "cancel", "Annulation: idMotif = "+idMotif);
		new DeleteAMProcess(doc, new Runnable() {
			@Override
			public void run() {
				new DocCancellationTask(context, doc, idMotif){
					@Override
					protected void act(CancelResult result) {
						// Runs whatever the result, on the main thread after the background work.
						RCPaymentDevice.Utils.stopOperationOnActivePaymentDevice();
						if(result == CancelResult.cancel) {
							logKpi.end();
							listener.onEnd();
						}
					}
				}.execute();
			}
		}).execute();
	}



	/**
	 * Holds the Context in a WeakReference so the running task does not keep it alive; get() may
	 * return null and that null is passed on to cancelDoc.
	 */
	private static abstract class DocCancellationTask extends AsyncTask<Void, Void, CancelResult>{

		private LMDocument doc;
		private Long idMotif;
		private WeakReference<Context> context;

		DocCancellationTask(Context context, LMDocument doc, Long idMotif){
			this.context = new WeakReference<Context>(context);
			this.doc = doc;
			this.idMotif = idMotif;
		}

		protected abstract void act(CancelResult result);

		@Override
		protected CancelResult doInBackground(Void... voids) {
			return cancelDoc(context.get(), doc, idMotif);
		}

		@Override
		protected void onPostExecute(CancelResult result) {
			act(result);
		}
	}

	/**
	 * Checks payments again, so a payment added since start yields current with no change. Content
	 * lines are loaded when the list is empty so the line-level cleanup below sees them.
	 */
	public static CancelResult cancelDoc(Context context, LMDocument doc, Long idMotif){
		if(doc.getContentList().isEmpty())
			doc.selectContentLines();
		CancelResult cancelResult = doc.getReglements().isEmpty() ? CancelResult.cancel : CancelResult.current;
		if(cancelResult == CancelResult.cancel) {
			doc.setData("id_vente_motif_abandon", idMotif);
			doc.setMontantTTC(BigDecimal.ZERO);
			doc.setMontantHT(BigDecimal.ZERO);
			if(doc instanceof LMBVente)
				((LMBVente)doc).removeDocLineOrigineDetailsQte();
			// Runs before save so the saved document no longer carries loyalty payments.
			removeReglementsAbandon(doc);
			doc.setCancelled();
			// The validation date becomes the cancellation time, formatted for requests.
			doc.setData("date_validation", LMBDateFormatters.getFormatterForRequest().format(new Date()));
			doc.updateCodeBarre();
			doc.removeRelatedEffetArticle();

			// Saving and sending the CREATE event happen on the calling thread, before the
			// secondary thread is started.
			doc.save();
			doc.send(LMBEvent.Type.CREATE);

			// Plain references captured by the Runnable, despite their names.
			final Context contextWeak = context;
			final LMDocument docWeak = doc;
			Utils.ThreadUtils.createAndStart(DocCancellationProcess.class, "cancelDoc", new Runnable() {
				@Override
				public void run() {
					// The AM tables are cleared on every cancellation, whatever the legislation or
					// profile.
					AMDocContenu.cleanTable();
					AMVenteEntete.cleanTable();
					// When legislation applies, NF data is validated for NormeNFBehavior documents
					// and a sale also gets its abandonment recorded.
					if (Legislation.isActive()) {
						if (docWeak instanceof NormeNFBehavior)
							Legislation.getInstance().validateNFDatas((NormeNFBehavior) docWeak);
						if (docWeak instanceof LMBVente) {
							LMBVente vente = (LMBVente) docWeak;
							Legislation.getInstance().enregistrerJetAbandonVente(vente);
						}
					}

					// Only the LMB profile builds a print wrapper with the context and queues it
					// to the connectors as CREATE.
					if (ProfileHolder.isActiveProfileLMB()) {
						DocumentWrapper wrapper = DocumentWrapper.createDocumentWrapper(docWeak, LMBImpression.TypeImpressions.impression, false);
						wrapper.initJsonWrapper(contextWeak);
						ConnecteurManager.queueIn(wrapper, LMBEvent.Type.CREATE);
					}
				}
			});
		}
		return cancelResult;
	}

	/**
	 * Strips every payment whose class is listed, currently only ReglementFidelite. Removal goes
	 * through the iterator so entries can be dropped mid-traversal without a
	 * ConcurrentModificationException; each listed class gets a fresh pass.
	 */
	private static void removeReglementsAbandon(LMDocument doc) {
		ArrayList<Class> toRemove = new ArrayList<>(Arrays.asList(
				ReglementFidelite.class
		));
		for(Class<?> reglementClass : toRemove) {
			Iterator<Reglement> iterator = doc.getReglementList().iterator();
			while (iterator.hasNext()) {
				Reglement next = iterator.next();
				if (reglementClass.isInstance(next)) {
					iterator.remove();
				}
			}
		}
	}
}
