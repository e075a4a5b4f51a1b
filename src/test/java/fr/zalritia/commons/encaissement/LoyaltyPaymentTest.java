package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.commons.activities.encaissement.paymentPopup.fidelite.PopupPayFidelite;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.fidelity.FideliteUtils;
import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAmtAdvantage;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoArticleAdvantage;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoPercentAdvantage;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.ReglementFidelite;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

/** Paying with loyalty points (PopupPayFidelite) needs a customer with an active loyalty account. */
@RunWith(RobolectricTestRunner.class)
// the start (sync from the stand-in) runs before the lite profile that the other tests configure: the app keeps its profile in static state
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoyaltyPaymentTest {

	/**
	 * From the start, the back office's customer with 300 points on the sale (0.50 off per 100 points): "Points de
	 * fidélité" proposes the most the points pay, 1.50, which pays the coffee; the validated sale spends her points.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void checkoutPaysWithTheCustomerLoyaltyPoints() throws Exception {
		Activity home = new StartDriver("Claire", "1234").quiet().runUntil(AccueilActivity.class);
		PayFixture.attachCustomer(home, "Bernard");
		PayFixture.tap(home, "Café expresso");
		home.findViewById(fr.zalritia.commons.R.id.btn_encaisser).performClick();
		Activity checkout = PayFixture.next();
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		assertTrue(StartDriver.texts(checkout.getWindow().getDecorView()).contains("300 points"));

		PayFixture.pay(checkout, "Points de fidélité", popup -> {
		});
		PayFixture.waitFor(checkout::isFinishing);

		assertEquals("TIC-00001", vente.getReference());
		assertTrue(vente.getReglementList().get(0) instanceof ReglementFidelite);
		// the 300 points spent, the 1.50 EUR sale's point (1 per euro) earned
		PayFixture.assertAmount("1.5", new java.math.BigDecimal(QueryExecutor.rawSelectValue("SELECT solde_points FROM fidelite_comptes WHERE id_client = 1")));
	}

	private static LMBClient attachNewCustomer() {
		LMBClient client = new LMBClient();
		client.setNom("Martin");
		client.setPrenom("Paul");
		client.setActif(true);
		client.save();
		PayFixture.attach(Robolectric.buildActivity(Activity.class).setup().get(), client);
		return client;
	}

	/** A programme giving the article free for 100 points: a customer with 250 points is offered 2 articles for 200 points. */
	@Test
	public void pointsOfferTheFreeArticlesForTheirOwnCost() {
		LMBVente vente = PayFixture.basket("20.00");
		LMBClient client = attachNewCustomer();
		android.database.sqlite.SQLiteDatabase db = fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase();
		db.execSQL("INSERT INTO fidelite_programmes (lib_fid_programme, regles_consommation, actif) VALUES (?, ?, 1)",
				new Object[]{"Cadeaux", "[{\"ref_regle\":\"articles\",\"params\":[{\"cumulable\":1}]}]"});
		LMBFideliteProgramme programme = (LMBFideliteProgramme) fr.zalritia.core.database.UIFront.getListOf(LMBFideliteProgramme.class, "SELECT * FROM fidelite_programmes WHERE actif = 1").get(0);
		db.execSQL("INSERT INTO articles_fidelite (id_article, id_fid_programme, params_consommation) VALUES (?, ?, ?)",
				new Object[]{vente.getContentList().get(0).getArticle().getKeyValue(), programme.getKeyValue(), "{\"ratio\":\"100\"}"});
		client.addFidelityProgram(programme).addFidelityPoints(new java.math.BigDecimal("250"));

		java.util.List<ConsoAdvantage> offers = FideliteUtils.getUsefullConsoAdvantageFor(vente, client);

		assertEquals(1, offers.size());
		PayFixture.assertAmount("2", ((ConsoArticleAdvantage) offers.get(0)).getNbArticles());
		PayFixture.assertAmount("200", offers.get(0).getQteMove());
	}

	/** A loyalty discount read back from the sale's stored discounts keeps the advantage that the points paid for. */
	@Test
	public void loyaltyDiscountReadBackKeepsItsAdvantage() {
		Remise.RemiseFidelite remise = new Remise.RemiseFidelite(new ConsoAmtAdvantage(new java.math.BigDecimal("100"), new java.math.BigDecimal("0.50")), Remise.RegleApplication.CUMUL, java.math.BigDecimal.ZERO);

		Remise.RemiseFidelite relue = (Remise.RemiseFidelite) Remise.fromStr(new org.json.JSONArray().put(remise.toJson()), 3).get(0);

		assertEquals(1, relue.getAdvantages().size());
		PayFixture.assertAmount("100", relue.getAdvantages().get(0).getQteMove());
	}

	/** A rate loyalty discount that the points pay, handed to the sale as the points popup does, is read back from the stored sale as that rate. */
	@Test
	public void rateLoyaltyDiscountReadBackFromTheSaleKeepsItsRate() {
		LMBVente vente = PayFixture.basket("20.00");
		new PaymentAddedListener(null, vente) {
		}.onConsosAdvantagesAdded(new java.util.ArrayList<>(java.util.Collections.singletonList(new ConsoPercentAdvantage(new java.math.BigDecimal("100"), new java.math.BigDecimal("10")))));

		LMBVente lue = fr.zalritia.core.database.UIFront.getById(new fr.zalritia.core.database.query.LMBSimpleSelectById(LMBVente.class, vente.getKeyValue()));
		ConsoAdvantage advantage = ((Remise.RemiseFidelite) lue.getRemises(Remise.Origine.REMISE_FIDELITE).get(0)).getAdvantages().get(0);

		assertEquals(Remise.Type.TAUX, advantage.getRemiseCalcul());
		PayFixture.assertAmount("10", advantage.getAdvantageValue());
	}

	/** On the checkout grid the points mode is hidden until a customer is on the sale. */
	@Test
	public void pointsModeIsHiddenWithoutCustomer() {
		LMBVente vente = PayFixture.basket("20.00");
		ReglementMode points = ReglementMode.get(ReglementsTypes.fid_pts_entrant);
		assertFalse(points.getStatutForVente(vente, true).isVisible());
		attachNewCustomer();
		assertTrue(points.getStatutForVente(vente, true).isAvailable());
	}

	/** A customer without a loyalty account: the points popup closes at once with a warning, and nothing is paid. */
	@Test
	public void customerWithoutLoyaltyAccountCannotPayWithPoints() {
		LMBVente vente = PayFixture.basket("20.00");
		attachNewCustomer();
		Intent it = PayFixture.choose(vente, ReglementMode.get(ReglementsTypes.fid_pts_entrant));
		assertEquals(PopupPayFidelite.class.getName(), it.getComponent().getClassName());
		PopupPayFidelite popup = PayFixture.open(PopupPayFidelite.class, it);

		assertTrue(popup.isFinishing());
		assertFalse(PayFixture.deliver(popup, vente));
		assertTrue(vente.getReglementList().isEmpty());
	}
}
