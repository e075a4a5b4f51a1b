/*
 * Tests cash-in, cash-out and correction validation by giving
 * OperationsDeCaisse.validateOperationInThread a ValidateOperationProcess and a ControleDeCaisse
 * holding one cash amount in the current currency, then waiting on the main looper for its
 * callback. Each test resets the app through openTill before its first operation, so the drawer
 * starts empty and earlier tests leave nothing behind. Assertions read the result type, the signed
 * amount of the first recorded move, the stored rows and the theoretical cash in the drawer. The
 * last test drives the same cash-out by clicks on the till state screen.
 */
package fr.zalritia.commons.caisse;

import static fr.zalritia.commons.caisse.CaisseFixture.assertAmount;
import static fr.zalritia.commons.caisse.CaisseFixture.especes;
import static fr.zalritia.commons.caisse.CaisseFixture.euro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.os.Parcel;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.commons.R;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.caisse.OperationsDeCaisse.OperationType;
import fr.zalritia.core.caisse.OperationsDeCaisse.ResultType;
import fr.zalritia.core.caisse.OperationsDeCaisse.ResultValidateProcess;
import fr.zalritia.core.caisse.OperationsDeCaisse.ValidateOperationProcess;
import fr.zalritia.core.caisse.OuvertureDeCaisse;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseApport;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaissePrelevement;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation.TiroirCaisseOperationType;

/** Cash in/out and corrections, validated as OperationDeCaisseScreen and CorrectionDeCaisseScreen validate them. */
@RunWith(RobolectricTestRunner.class)
public class CashOperationsTest {

	/**
	 * Captures whichever callback fired; success stays false when onError delivered it.
	 */
	private static final class Outcome {
		ResultValidateProcess result;
		boolean success;
	}

	/**
	 * Blocks until onSuccess or onError hands its result to await; await fails the test if neither
	 * arrives within 20 seconds.
	 */
	private static Outcome run(ValidateOperationProcess process, ControleDeCaisse controle) {
		return CaisseFixture.<Outcome>await(done -> OperationsDeCaisse.validateOperationInThread(process, controle, new ValidateOperationProcess.IValidateOperationProcess() {
			@Override
			public void onSuccess(ResultValidateProcess result) {
				Outcome o = new Outcome();
				o.result = result;
				o.success = true;
				done.accept(o);
			}

			@Override
			public void onError(ResultValidateProcess result) {
				Outcome o = new Outcome();
				o.result = result;
				done.accept(o);
			}
		}));
	}

	/**
	 * Validates one classic operation with the counted cash as a single euro amount; a null info
	 * adds no operation info, which the bank withdrawal test uses to leave out the withdrawal
	 * number.
	 */
	private static Outcome classic(OperationType op, TiroirCaisseOperationType type, String info, String cash) {
		TiroirCaisseOperationType.Infos infos = new TiroirCaisseOperationType.Infos();
		if (info != null) {
			infos.addTo(type, info);
		}
		ControleDeCaisse controle = new ControleDeCaisse();
		controle.getControleReglementType(especes()).add(euro(), new BigDecimal(cash), 1);
		return run(new ValidateOperationProcess.Classic(op, type, infos), controle);
	}

	private static void openTill() {
		CaisseFixture.liteCompany();
		OuvertureDeCaisse.ouvrir();
	}

	/** Cash in then cash out: the withdrawal is stored negative and the drawer holds the rest. */
	@Test
	public void cashInThenCashOutLeavesTheRest() {
		openTill();
		// Puts 40 in the drawer so the cash-out below has something to take from.
		Outcome in = classic(OperationType.apport, TiroirCaisseOperationType.apport_externe, "fond", "40");
		assertTrue(in.success);
		assertEquals(ResultType.APPORT_SUCCESS, in.result.type);

		Outcome out = classic(OperationType.prelevement, TiroirCaisseOperationType.prelevement_externe, "banque", "30");

		assertTrue(out.success);
		assertEquals(ResultType.PRELEVEMENT_SUCCESS, out.result.type);
		// The withdrawal move is signed: 30 taken out is stored as -30, and the drawer holds 40 -
		// 30 = 10.
		assertAmount("-30", out.result.moves.get(0).getMontantDevise());
		assertAmount("10", CaisseFixture.cashInDrawer());
	}

	/** A stored cash-out passed through a Parcel comes back as a cash-out of its type. */
	@Test
	public void cashOutSurvivesAParcel() {
		openTill();
		classic(OperationType.apport, TiroirCaisseOperationType.apport_externe, "fond", "40");
		classic(OperationType.prelevement, TiroirCaisseOperationType.prelevement_externe, "banque", "30");
		// The only withdrawal stored in this test, so index 0 is the 30 just taken out.
		TiroirCaissePrelevement stored = (TiroirCaissePrelevement) UIFront.getListOf(TiroirCaissePrelevement.class, "SELECT * FROM " + TiroirCaissePrelevement.SQL_TABLE).get(0);
		Parcel parcel = Parcel.obtain();
		stored.writeToParcel(parcel, 0);
		// Rewinds the parcel so the creator reads from the first written byte instead of past the
		// end.
		parcel.setDataPosition(0);

		Object back = TiroirCaissePrelevement.CREATOR.createFromParcel(parcel);

		assertEquals(TiroirCaissePrelevement.class, back.getClass());
		// The type given by prelevement_externe is stored as "externe" and must survive the round
		// trip.
		assertEquals("externe", ((TiroirCaissePrelevement) back).getDataAsString(TiroirCaissePrelevement.PRELEVEMENT_TYPE));
	}

	/** Taking out more cash than the drawer holds is refused (MONNAIE_INSUFFISANTE) and nothing is recorded. */
	@Test
	public void cashOutBeyondTheDrawerIsRefused() {
		openTill();
		classic(OperationType.apport, TiroirCaisseOperationType.apport_externe, "fond", "40");

		// One cent more than the 40 held, the smallest amount that oversteps the drawer.
		Outcome out = classic(OperationType.prelevement, TiroirCaisseOperationType.prelevement_externe, "banque", "40.01");

		assertFalse(out.success);
		assertEquals(ResultType.MONNAIE_INSUFFISANTE, out.result.type);
		// The refused cash-out leaves the withdrawal table empty and the 40 untouched.
		assertEquals(0, QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM tiroir_caisses_prelevements"));
		assertAmount("40", CaisseFixture.cashInDrawer());
	}

	/** A bank withdrawal needs its withdrawal number: without it nothing is recorded. */
	@Test
	public void bankWithdrawalWithoutNumberIsRefused() {
		openTill();

		// No info given, so the withdrawal number is missing.
		Outcome in = classic(OperationType.apport, TiroirCaisseOperationType.apport_retrait_bancaire, null, "100");

		assertFalse(in.success);
		// The refusal comes from the operation type's own evaluation, so its type is a
		// ResultEvaluate rather than a ResultType.
		assertEquals(TiroirCaisseOperationType.ResultEvaluate.MISSING_NUMERO_RETRAIT, in.result.type);
		assertAmount("0", CaisseFixture.cashInDrawer());
	}

	/** A bank withdrawal is sent to the back office as an external cash-in (TiroirCaisseApport.getMapForEDI). */
	@Test
	public void bankWithdrawalIsSentAsExternalCashIn() {
		openTill();

		// RB-12 is given as the withdrawal number.
		Outcome in = classic(OperationType.apport, TiroirCaisseOperationType.apport_retrait_bancaire, "RB-12", "100");

		assertTrue(in.success);
		List<TiroirCaisseApport> apports = UIFront.getListOf(TiroirCaisseApport.class, "SELECT * FROM " + TiroirCaisseApport.SQL_TABLE);
		assertEquals(1, apports.size());
		assertEquals("retrait_bancaire", apports.get(0).getDataAsString(TiroirCaisseApport.APPORT_TYPE));
		// Stored locally as "retrait_bancaire", but its EDI map carries "externe" for the same
		// key.
		assertEquals("externe", String.valueOf(apports.get(0).getMapForEDI().get(TiroirCaisseApport.APPORT_TYPE)));
	}

	/** Correcting a cash-in of 50 to 80 records the difference, and the drawer holds 80. */
	@Test
	public void correctionRecordsTheDifference() {
		openTill();
		// The first move of the 50 cash-in is the move the correction applies to.
		TiroirCaisseMove apport = classic(OperationType.apport, TiroirCaisseOperationType.apport_externe, "fond", "50").result.moves.get(0);

		ControleDeCaisse corrige = new ControleDeCaisse();
		corrige.getControleReglementType(especes()).add(euro(), new BigDecimal("80"), 1);
		// The counted 80 is the corrected amount, not the difference.
		Outcome c = run(new ValidateOperationProcess.Correction(apport, new TiroirCaisseOperationType.Infos()), corrige);

		assertTrue(c.success);
		assertEquals(ResultType.CORRECTION_SUCCESS, c.result.type);
		// Only the difference is recorded: 80 - 50 = 30, so the drawer holds 50 + 30 = 80.
		assertAmount("30", c.result.moves.get(0).getMontantDevise());
		assertAmount("80", CaisseFixture.cashInDrawer());
	}

	/** A stored correction's type, looked up by its ref as a cash-in, is the correction type. */
	@Test
	public void correctionTypeIsFoundByItsRef() {
		assertEquals(TiroirCaisseOperationType.correction, TiroirCaisseOperationType.get("correction", true));
	}

	/** Correcting a cash-out of 50 to 30 gives the 20 back to the drawer. */
	@Test
	public void correctingACashOutGivesTheDifferenceBack() {
		openTill();
		classic(OperationType.apport, TiroirCaisseOperationType.apport_externe, "fond", "100");
		// After 100 in and 50 out the drawer holds 50.
		TiroirCaisseMove retrait = classic(OperationType.prelevement, TiroirCaisseOperationType.prelevement_externe, "banque", "50").result.moves.get(0);
		assertAmount("50", CaisseFixture.cashInDrawer());

		ControleDeCaisse corrige = new ControleDeCaisse();
		corrige.getControleReglementType(especes()).add(euro(), new BigDecimal("30"), 1);
		Outcome c = run(new ValidateOperationProcess.Correction(retrait, new TiroirCaisseOperationType.Infos()), corrige);

		assertTrue(c.success);
		// The cash-out of 50 corrected to 30 records +20, and the drawer goes from 50 to 70.
		assertAmount("20", c.result.moves.get(0).getMontantDevise());
		assertAmount("70", CaisseFixture.cashInDrawer());
	}

	/**
	 * Till state > PRÉLEVER: the withdrawal type pop-up, then the withdrawal screen; 60 typed on its keypad when the drawer
	 * holds 40 is refused and nothing is recorded. "C" then 30 typed replaces the 60, and 30 is taken out.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void cashOutFromTheTillStateScreen() {
		openTill();
		classic(OperationType.apport, TiroirCaisseOperationType.apport_externe, "fond", "40");
		// tillState allows external cash in and out in the drawer's params before building the
		// screen, which the PRÉLEVER flow relies on.
		Activity till = CaisseFixture.tillState();
		View root = till.getWindow().getDecorView();

		CaisseFixture.click(root, "PRÉLEVER");
		Dialog type = ShadowDialog.getLatestDialog();
		assertTrue(type.isShowing());
		// its Valider drawn whole, in a dialog of the theme's minimum width (a text-wide dialog squeezed it out of sight)
		View valider = type.findViewById(R.id.btn_valider);
		// Valider must be visible at full height, and the dialog wider than a third of the screen.
		assertTrue(valider.isShown() && valider.getHeight() >= valider.getMinimumHeight() && type.getWindow().getDecorView().getWidth() > root.getWidth() / 3);
		CaisseFixture.click(type.getWindow().getDecorView(), "Valider");
		assertFalse(type.isShowing());
		// 60 typed on the keypad while the drawer holds only 40.
		CaisseFixture.click(root, "6");
		CaisseFixture.click(root, "0");
		CaisseFixture.click(root, "Valider le prélèvement");

		// The refused 60 records nothing and leaves the 40.
		assertEquals(0, QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM tiroir_caisses_prelevements"));
		assertAmount("40", CaisseFixture.cashInDrawer());

		// "C" clears the 60 before 30 is typed, so 30 is validated, not 6030.
		for (String key : new String[] {"C", "3", "0", "Valider le prélèvement"}) {
			CaisseFixture.click(root, key);
		}
		assertEquals(1, QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM tiroir_caisses_prelevements"));
		// One withdrawal stored: 40 - 30 = 10 left.
		assertAmount("10", CaisseFixture.cashInDrawer());
	}
}
