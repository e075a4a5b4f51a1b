package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAvoirActivity;
import fr.zalritia.commons.process.articleEffet.avoir.PopupAvoir;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.rovercash.StartDriver;

/**
 * Credit notes. They live in the back office (LMB): from the start, one the back office holds pays a sale and is
 * spent there; a lite profile can neither issue one nor find one by its code, and the checkout says so without adding a
 * payment.
 */
@RunWith(RobolectricTestRunner.class)
// the start (sync from the stand-in) runs before the lite profile that the other tests configure: the app keeps its profile in static state
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CreditNoteTest {

	/**
	 * From the start, on the tablet's checkout with a customer on the sale: a credit note of 1.50 issued at the back office
	 * as a refund issues it, its code typed in the "Avoir" popup; the sale is paid by it and the back office no longer lists it (spent).
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void aCheckoutPaysWithABackOfficeCreditNote() throws Exception {
		Activity checkout = PayFixture.checkout("Café expresso");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		Object[] issued = {null};
		LMBClientAvoir.createAvoirClient(new LMBVente(), new BigDecimal("1.50"), new LMBClientAvoir.AvoirResult() {
			public void onModeDegrade(fr.zalritia.core.utils.Utils.BooleanListener called) {
				issued[0] = "mode dégradé";
			}

			public void onSuccess(ReglementAvoir.AvoirGenerate avoir) {
				issued[0] = avoir.getAvoir();
			}

			public void onError(boolean definitif) {
				issued[0] = "refusé";
			}
		});
		PayFixture.waitFor(() -> issued[0] != null);
		assertTrue("credit note issued: " + issued[0], issued[0] instanceof LMBClientAvoir);
		String code = ((LMBClientAvoir) issued[0]).getCodeAvoir();

		// with a customer on the sale, the popup first looks up the customer's credit notes (its loading panel shown)
		PayFixture.attachCustomer(checkout, "Bernard");
		PayFixture.tap(checkout, "Avoir");
		Activity popup = PayFixture.next();
		EditText numero = popup.findViewById(R.id.edt_numero_avoir);
		numero.setText(code);
		numero.onEditorAction(EditorInfo.IME_ACTION_DONE);
		PayFixture.backTo(checkout, popup);
		PayFixture.waitFor(checkout::isFinishing);

		ReglementAvoir paid = (ReglementAvoir) vente.getReglementList().get(0);
		assertEquals(code, paid.getCodeAvoir());
		PayFixture.assertAmount("1.50", paid.getAmount());
		List<LMBClientAvoir> left = new ArrayList<>();
		boolean[] read = {false};
		LMBClientAvoir.getAvoirClientFromCode(null, code, found -> {
			left.addAll(found.avoirs);
			read[0] = true;
		});
		PayFixture.waitFor(() -> read[0]);
		assertTrue("spent at the back office: " + left, left.isEmpty());
	}

	/** The credit-note popup: a scanned code that the back office cannot confirm is reported as not found; nothing is paid. */
	@Test
	public void scannedCreditNoteIsNotFoundWithoutBackOffice() {
		LMBVente vente = PayFixture.basket("30.00");
		Intent it = PayFixture.choose(vente, ReglementMode.get(ReglementsTypes.usage_av_client));
		assertEquals(PopupAvoirActivity.class.getName(), it.getComponent().getClassName());
		PopupAvoirActivity popup = PayFixture.open(PopupAvoirActivity.class, it);

		popup.onBarCodeScanned("AV000123");
		PayFixture.waitFor(() -> PayFixture.dialogText().contains(PayFixture.str(R.string.aucun_avoir_trouve)));

		assertFalse(PayFixture.deliver(popup, vente));
		assertTrue(vente.getReglementList().isEmpty());
	}

	/**
	 * The credit note refund's popup (PopupAvoir) closed with its cross: a code that a key-wedge scanner then types on the
	 * screen is not looked up, and the refund gets no second answer.
	 */
	@Test
	public void closedRefundPopupTakesNoMoreScans() {
		PayFixture.basket("30.00");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(screen);
		screen.setContentView(field);
		int[] answers = {0};
		new PopupAvoir(screen, (ok, avoir) -> answers[0]++).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.cross).performClick();
		assertEquals(1, answers[0]);

		for (int key : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER}) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		ShadowLooper.idleMainLooper();
		assertEquals(1, answers[0]);
	}

	/** Issuing a credit note on a refund (PaymentListener.createAvoirGenerate) is refused outright outside an LMB profile. */
	@Test
	public void issuingCreditNoteIsRefusedOutsideBackOfficeProfile() {
		LMBVente retour = PayFixture.basket("30.00", -1);
		boolean[] refusedForGood = {false};
		ReglementAvoir.AvoirGenerate[] made = {null};
		LMBClientAvoir.createAvoirClient(retour, new BigDecimal("30.00"), new LMBClientAvoir.AvoirResult() {
			@Override
			public void onModeDegrade(fr.zalritia.core.utils.Utils.BooleanListener called) {
				throw new AssertionError("no degraded mode offered");
			}

			@Override
			public void onSuccess(ReglementAvoir.AvoirGenerate avoir) {
				made[0] = avoir;
			}

			@Override
			public void onError(boolean definitif) {
				refusedForGood[0] = definitif;
			}
		});
		assertTrue(refusedForGood[0]);
		assertEquals(null, made[0]);
	}
}
