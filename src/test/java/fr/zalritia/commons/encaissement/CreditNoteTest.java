package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAvoirActivity;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;

/**
 * Job 31: credit notes. They live in the back office (LMB): a lite profile can neither issue one nor find one by its code,
 * and the checkout says so without adding a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditNoteTest {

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
