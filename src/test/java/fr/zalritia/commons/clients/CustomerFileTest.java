package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.commons.activities.phone.ficheClient.PFicheClientActivity;
import fr.zalritia.commons.encaissement.PayFixture;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.rovercash.SaleFixture;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.client.FicheClientActivity;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientAchat;
import fr.zalritia.core.model.document.LMBVente;

/** The customer file's purchase history (HistoFicheClientArticlesAdapter reads clients_achats for the customer's tickets). */
@RunWith(RobolectricTestRunner.class)
public class CustomerFileTest {

	private static List<String> achats(LMBClient client) {
		List<String> libs = new ArrayList<>();
		for (LMBClientAchat a : UIFront.<LMBClientAchat>getListOf(new LMBSimpleSelect<>(LMBClientAchat.class,
				"clients_achats.id_client = " + client.getKeyValue() + " AND clients_achats.type_doc = 'tic'"))) {
			libs.add(a.getDataAsString("lib_article") + " x" + new java.math.BigDecimal(a.getDataAsString("qte")).stripTrailingZeros().toPlainString());
		}
		Collections.sort(libs);
		return libs;
	}

	/** A validated sale shows its lines in its customer's file, and in no other customer's. */
	@Test
	public void validatedSaleLinesAppearInTheCustomerFile() {
		LMBVente vente = DocsFixture.newBasket();
		LMBClient jeanne = DocsFixture.client("Dupont", "Jeanne");
		LMBClient paul = DocsFixture.client("Martin", "Paul");
		DocHolder.getInstance().setCurrentClient(jeanne);
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 2);
		DocsFixture.add(vente, DocsFixture.article("Pain", "1.20", "5.5"), 1);
		assertEquals(List.of(), achats(jeanne));

		DocsFixture.validate(vente);

		assertEquals(List.of("Pain x1", "Vin x2"), achats(jeanne));
		assertEquals(List.of(), achats(paul));
	}

	/**
	 * A customer loaded from the database and handed on in a Parcel (the phone's customer file, the tablet's drag and
	 * drop), then saved again, keeps the seller and shop that created it.
	 */
	@Test
	public void loadedCustomerKeepsItsCreatorThroughAParcelAndASave() {
		LMBVendeur admin = DocsFixture.liteCompany();
		LMBClient created = new LMBClient();
		created.setNom("Dupont");
		created.setActif(true);
		created.setId_vendeur_creation(admin.getKeyValue());
		created.setId_magasin_creation(2);
		created.save();

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(UIFront.getById(LMBClient.class, created.getKeyValue()), 0);
		parcel.setDataPosition(0);
		LMBClient handed = parcel.readParcelable(LMBClient.class.getClassLoader());
		parcel.recycle();
		handed.setTel1("0102030405");
		handed.save();

		LMBClient saved = UIFront.getById(LMBClient.class, created.getKeyValue());
		assertEquals("0102030405", saved.getTel1());
		assertEquals(admin.getKeyValue(), saved.getDataAsLong(LMBClient.ID_VENDEUR_CREATION));
		assertEquals(2L, saved.getDataAsLong(LMBClient.ID_MAGASIN_CREATION));
	}

	/** The tablet's customer file opens on the stored customer: its menu lists the file's parts and the first one fills the detail frame. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void customerFileOpensOnItsDetail() {
		DocsFixture.liteCompany();
		Robolectric.setupContentProvider(PicassoProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".com.squareup.picasso");
		ClientUtils.storeClient(DocsFixture.client("Dupont", "Jeanne"));

		Activity file = Robolectric.buildActivity(FicheClientActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		ListView menu = file.findViewById(R.id.liste_menus_client);
		FrameLayout detail = file.findViewById(R.id.layout_fragment_info);
		assertTrue(menu.getAdapter().getCount() > 1);
		assertTrue(detail.getChildCount() > 0);
	}

	/** From the start on the phone, a sale for Sophie Bernard; her file's "Historique" option lists it from the back office. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void customerHistoryListsHerSaleFromTheBackOffice() throws Exception {
		StartDriver.newProcess();
		Activity home = new StartDriver("Claire", "1234").quiet().runUntil(RCPhoneAccueilActivity.class);
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		SaleFixture.add(vente, UIFront.getById(LMBArticle.class, 1), 1);
		LMBClient sophie = UIFront.getByUuid(LMBClient.class, BackOfficeData.UUID_SOPHIE);
		PayFixture.attach(home, sophie);
		SaleFixture.payAndValidate(home, vente, SaleFixture.cash(vente), 120);
		BackOfficeServer.Canal canal = BackOfficeServer.getRunning().getCanaux().get(BackOfficeServer.getRunning().getCanaux().size() - 1);
		PayFixture.waitFor(() -> canal.getReceivedTypes().contains("caisse_vente.create"));

		PFicheClientActivity.open(home, sophie);
		Activity file = PayFixture.next();
		file.findViewById(R.id.p_dot).performClick();
		DocsFixture.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Historique");
		Activity histo = PayFixture.next();
		PayFixture.waitFor(() -> StartDriver.texts(histo.getWindow().getDecorView()).contains("1.50 €"));
	}

	/**
	 * From the start on the phone, the back office sends a customer new to the till, with a characteristic, under its own
	 * id, which the till already gave a customer of its own: the till's customer's file doesn't show that characteristic,
	 * the new customer has it.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void newBackOfficeCustomerKeepsItsCaracsToItself() throws Exception {
		StartDriver.newProcess();
		Activity home = new StartDriver("Claire", "1234").quiet().runUntil(RCPhoneAccueilActivity.class);
		LMBClient jeanne = DocsFixture.client("Dupont", "Jeanne");
		BackOfficeServer bo = BackOfficeServer.getRunning();
		int canal = bo.getCanaux().get(bo.getCanaux().size() - 1).getIdConnecteur();
		bo.queueMessage(canal, "caracteristique.update", "{\"id_carac\":1,\"lib\":\"Statut\",\"type\":\"input_simple\",\"usage\":\"client\",\"parametre\":{}}");
		bo.queueMessage(canal, "client.update", "{\"id_client\":" + jeanne.getKeyValue() + ",\"uuid_lm\":\"cl-bo-marc-petit\",\"nom\":\"Petit\","
				+ "\"prenom\":\"Marc\",\"actif\":\"true\",\"caracs\":[{\"id_carac\":1,\"valeur\":\"Client VIP\"}]}");
		for (long end = System.currentTimeMillis() + 240000; UIFront.getByUuid(LMBClient.class, "cl-bo-marc-petit") == null; StartDriver.settle(200)) {
			assertTrue("the customer was not pulled", System.currentTimeMillis() < end);
		}
		StartDriver.settle(1000);
		assertEquals("Client VIP", UIFront.<LMBClient>getByUuid(LMBClient.class, "cl-bo-marc-petit").getListOfCaracs().get(0).getValue());

		PFicheClientActivity.open(home, UIFront.getById(LMBClient.class, jeanne.getKeyValue()));
		List<String> shown = StartDriver.texts(PayFixture.next().getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("DUPONT Jeanne"));
		assertFalse(shown.toString(), shown.contains("Client VIP"));
	}
}
