/*
 * Lists the test print options: checkout ticket, gift ticket, payment receipt, credit note and
 * transfer ticket. For each checked option it queues the matching wrapper on the chosen printer.
 * It uses the given document when it is an LMBVente and the venteTest sample otherwise. The caller
 * is told whether anything was queued.
 */
package fr.zalritia.rovercash;

import fr.zalritia.commons.activities.configurationsNew.TestImpressionPopupActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.wrappers.RCRecuPaiementWrapper;
import fr.zalritia.core.printer.wrappers.avoir.ClientAvoirWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.printer.wrappers.document.LMBDocumentEnAttenteWrapperNew;
import fr.zalritia.core.printer.wrappers.modele_lmb.TicketCadeauLMBWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

public class RCTestImpressionPopupActivity extends TestImpressionPopupActivity {

	@Override
	protected List<WrapperTest> getListTestsImpression() {
		List<WrapperTest> wrapperTestList = new ArrayList<WrapperTest>();
		// Only the checkout ticket carries the list of caisse ticket models, so it is the only
		// entry where a model can be chosen.
		wrapperTestList.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.ticket_de_caisse), DocumentWrapper.class, TicketModelManager.getAllTicketModel(TicketModelManager.getInstance().getCaisseTicketModelType())));
		wrapperTestList.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.ticket_cadeau), TicketCadeauLMBWrapper.class));
		wrapperTestList.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.recu_de_paiement), RCRecuPaiementWrapper.class));
		wrapperTestList.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.ticket_avoir), ClientAvoirWrapper.class));
		wrapperTestList.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.ticket_de_transfert), LMBDocumentEnAttenteWrapperNew.class));
		return wrapperTestList;
	}

	@Override
	protected boolean generateAndQueueWrappersSelected(LMBAbstractPrinter printer, LMDocument doc) {
		boolean printSuccess = false;
		// The spinner quantity applies only to the checkout ticket. Every other option is queued
		// once, or once per payment for receipts.
		int quantite = GetterUtil.getInt(spinnerQuantite.getSelectedItem());
		List<WrapperTest> listWrapperChecked = testImpresstionAdapter.getCheckedTickets();
		for (WrapperTest wrapperTest : listWrapperChecked) {
			if (wrapperTest.getWrapperClass() == DocumentWrapper.class) {
				LMBImpressionTicketModele modeleImpressionSelected = testImpresstionAdapter.getModeleSelected(wrapperTest);
				// With a quantity of 3 the same wrapper is queued three times. With 0 nothing is
				// queued and printSuccess stays false for this entry.
				for (int i = 0; i < quantite; i++) {
					// When no model was picked in the adapter, the manager's default ticket model
					// is used.
					RCSinglePrinterManager.Queue(printer, DocumentWrapper.createDocumentWrapper(doc instanceof LMBVente ? doc : venteTest, LMBImpression.TypeImpressions.preview, false, true, 0, modeleImpressionSelected != null ? modeleImpressionSelected : TicketModelManager.getInstance().getTicketModele()));
					printSuccess = true;
				}
			}
			else if (wrapperTest.getWrapperClass() == TicketCadeauLMBWrapper.class){
				boolean estVente = doc instanceof LMBVente;
				List<LineAndQtes> linesCadeaux = LineAndQtes.getLinesByQtePositive(estVente ? doc : venteTest);
				for (LineAndQtes linesCadeau : linesCadeaux) {
					// Every gift line is printed at its full positive quantity rather than a
					// user-chosen part of it.
					linesCadeau.selectedQte = linesCadeau.maxQte;
				}
				RCSinglePrinterManager.Queue(printer,TicketCadeauLMBWrapper.getWrapper(estVente ? doc : venteTest, linesCadeaux));
				printSuccess = true;
			}
			else if (wrapperTest.getWrapperClass() == RCRecuPaiementWrapper.class) {
				boolean estVente = doc instanceof LMBVente;
				// One receipt is queued per payment. A document with no payments queues nothing
				// here.
				for (Reglement reglement : (estVente ? doc.getReglements() : venteTest.getReglements()).getList()) {
					RCSinglePrinterManager.Queue(printer, new RCRecuPaiementWrapper(estVente ? doc : venteTest, reglement));
					printSuccess = true;
				}
			}
			else if (wrapperTest.getWrapperClass() == ClientAvoirWrapper.class) {
				// The credit note always comes from the avoirTest sample, paired with the sale or
				// sample document.
				RCSinglePrinterManager.Queue(printer, ClientAvoirWrapper.createAvoirWrapper(avoirTest, doc instanceof LMBVente ? doc : venteTest));
				printSuccess = true;
			}
			else if (wrapperTest.getWrapperClass() == LMBDocumentEnAttenteWrapperNew.class) {
				// The transfer ticket is built with DocumentWrapper, not its own class. It passes
				// true as the third argument where the checkout ticket passes false, and always
				// uses the default ticket model.
				RCSinglePrinterManager.Queue(printer, DocumentWrapper.createDocumentWrapper(doc instanceof LMBVente ? doc : venteTest, LMBImpression.TypeImpressions.preview, true, true, 0, TicketModelManager.getInstance().getTicketModele()));
				printSuccess = true;
			}
		}

		// True when at least one wrapper was queued. It is false when nothing was checked, or when
		// the checked options queued nothing.
		return printSuccess;
	}

}
