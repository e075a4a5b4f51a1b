package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.commons.encaissement.PayFixture;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;

/**
 * Customer orders on the phone face (CustomerOrdersTest holds the tablet's): a class of its own, as in CustomerOrdersTest a
 * phone start after the tablet's does not reach the phone's home, and a second new connection stays on its sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.PHONE)
public class PhoneCustomerOrdersTest {

	/**
	 * The same order from the start on the phone: the coffee's barcode typed in the basket, Sophie Bernard, Options >
	 * "Transformer en commande", then "Encaisser" opens the delivery mode screen (PLivraisonActivity); "Valider la
	 * livraison" before a mode is chosen is refused, then home delivery to her address opens the checkout, where the
	 * 1.50 € are paid in cash, "Valider le règlement" and the receipt's "Terminer la vente": the order is saved.
	 */
	@Test
	public void phoneOrderGoesThroughItsDeliveryModeToTheCheckout() throws Exception {
		Activity home = new StartDriver("Claire", "1234").quiet().runUntil(RCPhoneAccueilActivity.class);
		EditText search = home.findViewById(R.id.p_search_bar);
		search.setText(BackOfficeData.ean13(1));
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		PayFixture.attach(home, UIFront.getByUuid(LMBClient.class, BackOfficeData.UUID_SOPHIE));
		PayFixture.tap(home, "Options");
		DocsFixture.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Transformer en commande");
		LMBCommande commande = (LMBCommande) DocHolder.getInstance().getCurrentDoc();
		PayFixture.tap(home, "Encaisser");
		Activity livraison = PayFixture.next();

		PayFixture.tap(livraison, "Valider la livraison");
		assertEquals(livraison.getString(R.string.required_input, ""), ShadowToast.getTextOfLatestToast());
		Spinner modes = livraison.findViewById(R.id.spinner);
		modes.setSelection(modes.getAdapter().getCount() - 1);
		PayFixture.tap(livraison, "Valider la livraison");
		Activity checkout = PayFixture.next();
		PayFixture.pay(checkout, "Espèces", popup -> ((EditText) popup.findViewById(R.id.edt_montant_recu)).setText("1.50"));
		PayFixture.tap(checkout, "Valider le règlement");
		Activity recu = PayFixture.next();
		PayFixture.tap(recu, "Terminer la vente");

		PayFixture.waitFor(recu::isFinishing);
		CustomerOrdersTest.assertInProgressDeliveredHome(commande, "1.50");
	}
}
