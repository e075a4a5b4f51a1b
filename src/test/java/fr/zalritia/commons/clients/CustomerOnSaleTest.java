package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.ui.CreationClientRapide;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;

/** Attach a customer to the sale, and take it off again, as the basket and its options do. */
@RunWith(RobolectricTestRunner.class)
public class CustomerOnSaleTest {

	private static LMDocument.ResultSetClient[] select(Activity activity, LMBClient client) {
		LMDocument.ResultSetClient[] result = {null};
		ListenerUtils.setClientForCurrentVente(activity, client, new ListenerUtils.SelectClientListener() {
			@Override
			public void onSuccess() {
				result[0] = LMDocument.ResultSetClient.SUCCESS;
			}

			@Override
			public void onError(LMDocument.ResultSetClient r) {
				result[0] = r;
			}
		});
		DocsFixture.settle();
		return result;
	}

	/** Picked in the directory, the customer goes on the sale; the basket option "Retirer le client" takes it off. */
	@Test
	public void customerIsAttachedThenRemovedByTheBasketOption() {
		LMBVente vente = DocsFixture.newBasket();
		LMBClient client = DocsFixture.client("Dupont", "Jeanne");
		Activity activity = DocsFixture.activity();

		assertEquals(LMDocument.ResultSetClient.SUCCESS, select(activity, client)[0]);
		assertEquals(client.getKeyValue(), DocHolder.getInstance().getCurrentClient().getKeyValue());
		assertTrue(vente.getClientName(activity), vente.getClientName(activity).contains("Dupont"));

		boolean[] removed = {false};
		PanierOptionsManager.OptionRetirerClient option = new PanierOptionsManager.OptionRetirerClient(activity) {
			@Override
			protected void onClientRemoved() {
				removed[0] = true;
			}
		};
		assertTrue(option.mustBeDisplayed());
		option.onClick(activity);
		DocsFixture.settle();
		assertTrue(removed[0]);
		assertNull(DocHolder.getInstance().getCurrentClient());
	}

	/** An archived customer is refused and the sale keeps no customer. */
	@Test
	public void archivedCustomerIsRefused() {
		DocsFixture.newBasket();
		LMBClient client = DocsFixture.client("Martin", "Paul");
		client.setActif(false);
		client.save();

		assertEquals(LMDocument.ResultSetClient.CLIENT_NOT_ACTIF, select(DocsFixture.activity(), client)[0]);
		assertNull(DocHolder.getInstance().getCurrentClient());
	}

	/** With the till closed nothing is attached: the seller is offered to open it first. */
	@Test
	public void closedTillAttachesNothing() {
		DocsFixture.newBasket();
		LMBClient client = DocsFixture.client("Durand", "Luc");
		TerminalCaisseHolder.getInstance().setTerminalOpen(false);

		assertNull(select(DocsFixture.activity(), client)[0]);
		assertNull(DocHolder.getInstance().getCurrentClient());
	}

	/**
	 * From the start on the tablet: the basket's options offer "Création rapide de client" (the back office allows it);
	 * validated with no name it is refused, with a name and first name the customer is created and put on the sale.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void quickCreationFromTheBasketPutsTheCustomerOnTheSale() throws Exception {
		Activity home = DocsFixture.home();
		View root = home.getWindow().getDecorView();
		DocsFixture.tap(root, "Café expresso");
		home.findViewById(R.id.panier_options).performClick();
		StartDriver.settle(500);
		DocsFixture.tap(root, home.getString(R.string.creation_client_rapide));
		home.findViewById(R.id.btn_valider_creation_client).performClick();
		StartDriver.settle(500);
		assertTrue(StartDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Le champ Nom est requis"));
		assertNull(DocHolder.getInstance().getCurrentClient());

		ShadowDialog.getLatestDialog().dismiss();
		((EditText) ((View) StartDriver.find(root, "Nom").getParent()).findViewById(R.id.edit_text)).setText("Lefèvre");
		((EditText) ((View) StartDriver.find(root, "Prénom").getParent()).findViewById(R.id.edit_text)).setText("Anne");
		home.findViewById(R.id.btn_valider_creation_client).performClick();
		StartDriver.settle(2000);
		assertEquals("Lefèvre", DocHolder.getInstance().getCurrentClient().getNom());
		assertTrue(StartDriver.texts(root).contains("M. LEFÈVRE Anne"));
	}

	/** Quick creation with the name only: the first name may stay empty once the name is filled. */
	@Test
	public void quickCreationWithTheNameOnlyPutsTheCustomerOnTheSale() {
		DocsFixture.newBasket();
		Activity activity = DocsFixture.activity();
		boolean[] saved = {false};
		View view = new CreationClientRapide(activity) {
			@Override
			protected void onClientSaved() {
				saved[0] = true;
			}
		}.generateView(activity, null);
		((EditText) ((View) StartDriver.find(view, "Nom").getParent()).findViewById(R.id.edit_text)).setText("Garnier");
		view.findViewById(R.id.btn_valider_creation_client).performClick();
		DocsFixture.settle();
		assertTrue(saved[0]);
		assertEquals("Garnier", DocHolder.getInstance().getCurrentClient().getNom());
	}
}
