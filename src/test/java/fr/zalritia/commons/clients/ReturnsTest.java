/*
 * Drives the article-return process from a ticket barcode under Robolectric and checks what it
 * answers. Each return test builds sales through DocsFixture and starts RetourCreateProcess.create
 * with a Recorder as its callback. The process answers later, so the test pumps DocsFixture.settle
 * until the Recorder holds a result or lines. One test checks that the free tier's licence row
 * turns returns from a ticket off. Another checks that a returned quantity survives writing a
 * LineAndQtes to a Parcel and reading it back.
 */
package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.process.retourArticle.DocLinesHolder;
import fr.zalritia.core.process.retourArticle.RetourCreateProcess;
import fr.zalritia.core.process.retourArticle.RetourResult;
import fr.zalritia.core.utils.Utils;

/** Article returns from a ticket barcode (RetourCreateProcess, as RetourArticle starts it); refused by the free tier. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsTest {

	/**
	 * Callback that keeps the last RetourResult and the lines given to executeRetour, so tests can
	 * poll these two fields; progress and message callbacks do nothing, and getContext gives the
	 * Robolectric application.
	 */
	private static class Recorder implements RetourCreateProcess.IRetourCreateProcess {
		RetourResult result;
		List<DocLinesHolder> lines;

		public void showProgress(String s) {
		}

		public void hideProgress() {
		}

		public Context getContext() {
			return RuntimeEnvironment.getApplication();
		}

		public void onResult(RetourResult r) {
			result = r;
		}

		/**
		 * executeRetour stores its result too, so a wait on result also ends when lines are
		 * offered, not only on onResult.
		 */
		public void executeRetour(List<DocLinesHolder> l, RetourResult r) {
			lines = l;
			result = r;
		}

		/**
		 * Answers true at once to the different-client question, so the process never waits on a
		 * choice.
		 */
		public void onDifferentClient(Utils.BooleanListener booleanListener) {
			booleanListener.run(true);
		}

		public void showMessage(String message) {
		}
	}

	/**
	 * Starts a return for the reference and settles up to 60 rounds for any answer; the test fails
	 * if none came.
	 */
	private static Recorder retour(String reference) {
		Recorder r = new Recorder();
		RetourCreateProcess.create(reference, r);
		for (int i = 0; i < 60 && r.result == null; i++) DocsFixture.settle();
		assertNotNull("the return process answered", r.result);
		return r;
	}

	/** Returns from a ticket are a licence feature (retour.depuis_ticket) that the free tier doesn't give: the menu entry is not offered. */
	@Test
	public void freeTierRefusesReturnsFromATicket() {
		DocsFixture.liteCompany();
		assertEquals(1, fr.zalritia.core.database.QueryExecutor.rawSelectInt(
				"SELECT COUNT(*) FROM licences_fonctionnalites WHERE ref_licence_fonctionnalite = 'retour.depuis_ticket' AND valeur = 0"));
		assertFalse(Fonctionnalites.vente.retourDepuisTicket.get());
	}

	/** An unknown barcode ends with "sale not found" and nothing to return. */
	@Test
	public void unknownBarcodeIsNotFound() {
		DocsFixture.newBasket();
		// The null check on lines below shows executeRetour was not reached for this reference,
		// only onResult.
		Recorder r = retour("0000000000000");
		assertTrue(r.result.venteSourceNotFound);
		assertEquals(null, r.lines);
	}

	/** A sold line refunded by a validated return keeps its returned quantity once the line picker hands it through an Intent (LineAndQtes, parcelled on a device). */
	@Test
	public void returnedQuantitySurvivesTheLinePickersParcel() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 2);
		LMBVente validee = DocsFixture.validate(vente);
		DocHolder.getInstance().onDocValidated();
		Recorder r = new Recorder();
		RetourCreateProcess process = RetourCreateProcess.create(validee.getCodeBarre(), r);
		// Waits on lines rather than result, because the test needs the lines to set a quantity
		// before going on.
		for (int i = 0; i < 60 && r.lines == null; i++) DocsFixture.settle();
		// A quantity of -1 on the first of the two bottles sold; result is cleared so the next
		// loop waits for the answer to onRetourExecuted.
		r.lines.get(0).setQte(new BigDecimal("-1"));
		r.result = null;
		process.onRetourExecuted();
		for (int i = 0; i < 60 && r.result == null; i++) DocsFixture.settle();
		// The return left as the current doc is validated before the source sale is read back from
		// the database, whose first line must then show 1 returned.
		DocsFixture.validate((LMBVente) DocHolder.getInstance().getCurrentDoc());
		LMBVente source = UIFront.getById(new LMBSimpleSelectById(LMBVente.class, validee.getKeyValue()));
		assertEquals(0, BigDecimal.ONE.compareTo(((LMBDocLineVente) source.getContentList().get(0)).getQteRetour()));

		// Round trip through a Parcel: write, rewind to position 0 so the read starts at the data,
		// read with the class's loader, then recycle.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(LineAndQtes.getLinesByQtePositive(source).get(0), 0);
		parcel.setDataPosition(0);
		LineAndQtes handed = parcel.readParcelable(LineAndQtes.class.getClassLoader());
		parcel.recycle();
		assertEquals(0, BigDecimal.ONE.compareTo(((LMBDocLineVente) handed.docLine).getQteRetour()));
	}
}
