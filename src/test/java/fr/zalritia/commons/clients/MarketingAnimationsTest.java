package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.commons.activities.popup.ScanTicketActivity;
import fr.zalritia.commons.graphics.view.ScanTicketView;
import fr.zalritia.commons.popup.lineEdition.PopUpEncaissementLibre;
import fr.zalritia.core.animationMarketing.AMConditionsCheck;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;

import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.event.EventDispacher;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.process.animationMarketing.AMApplicationResume;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;

/** Marketing animations the back office sends (ESB messages), applied to a basket. */
@RunWith(RobolectricTestRunner.class)
public class MarketingAnimationsTest {

	private static void receive(String type, JSONObject contenu, long id) {
		EventDispacher.getInstance().dispachEvents(List.of(new LMBMessage(contenu, type, id, false)));
	}

	/**
	 * A new basket with the marketing licence feature (set here), in a shop fed by the back office, which keeps the back
	 * office's ids (catalogue in esclave mode, as its sync sets it), and has received the condition type AUCUNE and the
	 * effect type REMISE_GLOBALE.
	 */
	private static LMBVente marketingBasket() throws Exception {
		LMBVente vente = DocsFixture.newBasket();
		LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive(LMBLicencesFonctionnalites.REF_MARKETING_AM);
		Fonctionnalites.clearAll();
		fr.zalritia.core.config.variable.instance.RoverCashVariableInstance.CATALOGUE_MODE.set(
				fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueMode.getLastEsclaveCatalogueMode());
		receive("am_condition_type.update", new JSONObject().put("id_am_condition_type", 1).put("ref_am_condition_type", "AUCUNE").put("lib", "Aucune").put("actif", 1), 901);
		receive("am_effet_type.update", new JSONObject().put("id_am_effet_type", 5).put("ref_am_effet_type", "REMISE_GLOBALE").put("lib", "Remise globale").put("actif", 1), 902);
		return vente;
	}

	/**
	 * With the marketing licence feature (set here): an automatic animation "10 % sur le panier" (no condition, triggered
	 * on an article) is received, and adding an article to the basket applies it: the basket carries the discount.
	 */
	@Test
	public void automaticAnimationDiscountsTheBasket() throws Exception {
		LMBVente vente = marketingBasket();

		JSONObject am = new JSONObject()
				.put("id_am", 7).put("ref_interne", "AM-SOLDES").put("lib", "Soldes 10 %")
				.put("date_debut", "2000-01-01 00:00:00").put("date_fin", "2099-12-31 23:59:59")
				.put("activation_mode", AnimationMarketing.ActivationMode.auto.name())
				.put("activation_trigger", "[\"" + AnimationMarketing.Declencheur.article.name() + "\"]")
				.put("priorite", 1).put("cumulable", 1).put("actif", 1)
				.put("conditions_groupes", new JSONArray().put(new JSONObject().put("id_am_condition_groupe", 70).put("ordre", 1)
						.put("uuid_am_condition_groupe", "cg-70")
						.put("conditions", new JSONArray().put(new JSONObject().put("id_am_condition", 700).put("id_am_condition_group", 70)
								.put("id_am_condition_groupe", 70).put("id_am_condition_type", 1).put("params", "{}").put("uuid_am_condition", "c-700")))))
				.put("effets_groupes", new JSONArray().put(new JSONObject().put("id_am_effet_groupe", 71).put("ordre", 1)
						.put("uuid_am_effet_groupe", "eg-71").put("id_condition_groupe", 70)
						.put("effets", new JSONArray().put(new JSONObject().put("id_am_effet", 710).put("id_am_effet_groupe", 71).put("id_am_effet_type", 5)
								.put("params", new JSONObject().put("type", "pourcent").put("valeur", 10).put("regle_application", "CASCADE").toString()).put("uuid_am_effet", "e-710")))));
		receive("animation_marketing.update", am, 903);
		DocsFixture.settle();

		DocsFixture.add(vente, DocsFixture.article("Pull", "50.00", "20"), 2);
		boolean[] done = {false};
		CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "ajout article", result -> done[0] = true);
		for (int i = 0; i < 40 && !done[0]; i++) DocsFixture.settle();
		assertTrue("animations checked", done[0]);
		DocsFixture.assertAmount("90.00", vente.getMontantTTC());

		// another article: the animation is checked again and its discount is not taken twice
		DocsFixture.add(vente, DocsFixture.article("Bonnet", "10.00", "20"), 1);
		boolean[] again = {false};
		CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "ajout article", result -> again[0] = true);
		for (int i = 0; i < 40 && !again[0]; i++) DocsFixture.settle();
		DocsFixture.assertAmount("99.00", vente.getMontantTTC());
	}

	/** An animation received with a condition of a type the till doesn't know (no such type received): the condition is kept. */
	@Test
	public void conditionOfAnUnknownTypeIsKept() throws Exception {
		receive("animation_marketing.update", new JSONObject().put("id_am", 7).put("lib", "Soldes").put("activation_trigger", "[\"article\"]")
				.put("conditions_groupes", new JSONArray().put(new JSONObject().put("id_am_condition_groupe", 70).put("uuid_am_condition_groupe", "cg-70")
						.put("conditions", new JSONArray().put(new JSONObject().put("id_am_condition", 701).put("id_am_condition_groupe", 70)
								.put("id_am_condition_type", 98).put("params", "{}").put("uuid_am_condition", "c-701"))))), 903);
		DocsFixture.settle();
		assertEquals(1, QueryExecutor.getCountOf("am_conditions", "id_am_condition = 701 AND id_am_condition_groupe = 70"));
	}

	/**
	 * An automatic animation "10 % sur le panier" triggered by a price change: an article put in the basket through its
	 * line popup (PopUpEncaissementLibre) with 40 keyed for its 50.00 takes the discount.
	 */
	@Test
	public void priceKeyedInTheLinePopupTriggersThePriceAnimation() throws Exception {
		LMBVente vente = marketingBasket();
		receive("animation_marketing.update", new JSONObject().put("id_am", 7).put("lib", "Prix 10 %").put("date_debut", "2000-01-01 00:00:00").put("date_fin", "2099-12-31 23:59:59")
				.put("activation_mode", "auto").put("activation_trigger", "[\"prix\"]").put("priorite", 1).put("cumulable", 1).put("actif", 1)
				.put("conditions_groupes", new JSONArray().put(new JSONObject().put("id_am_condition_groupe", 70).put("uuid_am_condition_groupe", "cg-70")
						.put("conditions", new JSONArray().put(new JSONObject().put("id_am_condition", 700).put("id_am_condition_groupe", 70).put("id_am_condition_type", 1).put("params", "{}").put("uuid_am_condition", "c-700")))))
				.put("effets_groupes", new JSONArray().put(new JSONObject().put("id_am_effet_groupe", 71).put("ordre", 1).put("uuid_am_effet_groupe", "eg-71").put("id_condition_groupe", 70)
						.put("effets", new JSONArray().put(new JSONObject().put("id_am_effet", 710).put("id_am_effet_groupe", 71).put("id_am_effet_type", 5)
								.put("params", new JSONObject().put("type", "pourcent").put("valeur", 10).put("regle_application", "CASCADE").toString()).put("uuid_am_effet", "e-710"))))), 903);
		DocsFixture.settle();

		Activity screen = DocsFixture.activity();
		PopUpEncaissementLibre.open(screen, new LMDocument.SourceAddArticle(), DocsFixture.article("Pull", "50.00", "20"), 0);
		Activity popup = Robolectric.buildActivity(PopUpEncaissementLibre.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		popup.findViewById(R.id.quatre).performClick();
		popup.findViewById(R.id.zero).performClick();
		popup.findViewById(R.id.buttonEncaisser).performClick();
		for (int i = 0; i < 40 && !popup.isFinishing(); i++) DocsFixture.settle();
		assertTrue("popup closed", popup.isFinishing());
		DocsFixture.assertAmount("36.00", vente.getMontantTTC());
	}

	/**
	 * From the start on the tablet, with the marketing feature (set here): the basket's marketing panel, "Utiliser un
	 * coupon", an unknown code refused, then the back office's coupon BIENVENUE taken: once its popup is closed, the
	 * welcome campaign takes 5 € off the five croissants, its effect read without an error logged; typed again, it is
	 * refused as already applied.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void backOfficeCouponTypedAtTheTillTakesItsDiscount() throws Exception {
		Activity home = DocsFixture.home();
		LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive(LMBLicencesFonctionnalites.REF_MARKETING_AM);
		Fonctionnalites.clearAll();
		for (int i = 0; i < 5; i++) DocsFixture.tap(home.getWindow().getDecorView(), "Croissant");
		LMDocument vente = DocHolder.getInstance().getCurrentDoc();
		DocsFixture.assertAmount("5.50", vente.getMontantTTC());
		assertEquals("Coupon invalide", typeCoupon(home, "INCONNU"));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			assertEquals("Coupon valide", typeCoupon(home, BackOfficeData.COUPON_BIENVENUE));
		} finally {
			System.setErr(stderr);
		}
		DocsFixture.assertAmount("0.50", vente.getMontantTTC());
		assertFalse(err.toString(), err.toString().contains("IllegalArgumentException"));
		assertEquals("Ce coupon est déjà appliqué", typeCoupon(home, BackOfficeData.COUPON_BIENVENUE));
	}

	/**
	 * An active animation holding the coupon BIENVENUE: "%" typed as a code is no code of it, so it is not found and the
	 * basket takes no coupon.
	 */
	@Test
	public void wildcardCodeFindsNoCoupon() throws Exception {
		DocsFixture.newBasket();
		QueryExecutor.rawQuery("INSERT INTO animations_marketing (id_am, actif) VALUES (8, 1)");
		QueryExecutor.rawQuery("INSERT INTO am_conditions_groupes (id_am_condition_groupe, id_am) VALUES (80, 8)");
		QueryExecutor.rawQuery("INSERT INTO am_conditions (id_am_condition, id_am_condition_groupe) VALUES (800, 80)");
		QueryExecutor.rawQuery("INSERT INTO am_conditions_types_coupons (id_am_condition, code) VALUES (800, 'BIENVENUE')");
		String[] outcome = {null};
		ScanTicketView.CheckCouponProcess.launchCheck("%", new ScanTicketView.CheckCouponProcess.CheckCouponListener() {
			@Override public void onCouponAlreadyApplied() { outcome[0] = "applied"; }
			@Override public void onCouponAlreadyUsed() { outcome[0] = "used"; }
			@Override public void onCouponNotFound() { outcome[0] = "not found"; }
			@Override public void onCouponAdded() { outcome[0] = "added"; }
		});
		assertEquals("not found", outcome[0]);
		assertFalse(DocHolder.getInstance().containCoupon("BIENVENUE"));
	}

	/**
	 * Two active animations for the customers of one tarif each (5 and 6): for a customer on tarif 5, only the first
	 * one's condition holds.
	 */
	@Test
	public void tarifConditionHoldsOnlyForItsOwnTarif() throws Exception {
		LMBVente vente = basketOfATarif5Customer();
		QueryExecutor.rawQuery("INSERT INTO am_conditions_types (id_am_condition_type, ref_am_condition_type) VALUES (90, 'tarif')");
		for (int am = 8; am <= 9; am++) {
			QueryExecutor.rawQuery("INSERT INTO animations_marketing (id_am, actif) VALUES (" + am + ", 1)");
			QueryExecutor.rawQuery("INSERT INTO am_conditions_groupes (id_am_condition_groupe, id_am) VALUES (" + am * 10 + ", " + am + ")");
			QueryExecutor.rawQuery("INSERT INTO am_conditions (id_am_condition, id_am_condition_groupe, id_am_condition_type) VALUES (" + am * 100 + ", " + am * 10 + ", 90)");
			QueryExecutor.rawQuery("INSERT INTO am_conditions_types_tarif (id_am_condition, id_tarif) VALUES (" + am * 100 + ", " + (am - 3) + ")");
		}
		CheckActiveAMProcess.ConditionResult result = new AMConditionsCheck.ConditionTarif().writeCondition(vente, "tarif", List.of(8L, 9L));
		assertEquals(List.of(800L), result.ok);
		assertEquals(List.of(900L), result.ko);
	}

	/**
	 * An automatic animation with two groups: the first one's two tarif conditions fail, the second one's holds, so the
	 * animation stays active through its second group.
	 */
	@Test
	public void secondGroupHoldsWhenTheFirstFailsTwice() throws Exception {
		LMBVente vente = basketOfATarif5Customer();
		QueryExecutor.rawQuery("INSERT INTO am_conditions_types (id_am_condition_type, ref_am_condition_type) VALUES (90, 'TARIF')");
		QueryExecutor.rawQuery("INSERT INTO animations_marketing (id_am, actif, priorite, activation_mode, activation_trigger, date_debut, date_fin)"
				+ " VALUES (8, 1, 1, 'auto', '[\"article\"]', '2000-01-01 00:00:00', '2099-12-31 23:59:59')");
		for (int[] c : new int[][] {{800, 80, 6}, {801, 80, 7}, {810, 81, 5}}) {
			QueryExecutor.rawQuery("INSERT OR IGNORE INTO am_conditions_groupes (id_am_condition_groupe, id_am) VALUES (" + c[1] + ", 8)");
			QueryExecutor.rawQuery("INSERT INTO am_conditions (id_am_condition, id_am_condition_groupe, id_am_condition_type) VALUES (" + c[0] + ", " + c[1] + ", 90)");
			QueryExecutor.rawQuery("INSERT INTO am_conditions_types_tarif (id_am_condition, id_tarif) VALUES (" + c[0] + ", " + c[2] + ")");
		}
		AMApplicationResume[] resume = {null};
		new CheckActiveAMProcess(vente, AnimationMarketing.ActivationMode.auto, List.of(AnimationMarketing.Declencheur.article), r -> resume[0] = r).execute();
		for (int i = 0; i < 40 && resume[0] == null; i++) DocsFixture.settle();
		assertTrue(resume[0].getGroupes(8L).toString(), resume[0].getGroupes(8L).contains(81L));
	}

	/**
	 * A per-client counter condition with rows for two customers: the back office's counter update for the first one
	 * sets that one's counter, and the second one's stays.
	 */
	@Test
	public void individualCounterUpdateSetsOnlyItsCustomersRow() throws Exception {
		DocsFixture.newBasket();
		QueryExecutor.rawQuery("INSERT INTO am_conditions_types (id_am_condition_type, ref_am_condition_type) VALUES (91, 'AM_COMPTEUR_INDIVIDUEL')");
		QueryExecutor.rawQuery("INSERT INTO am_conditions (id_am_condition, id_am_condition_type, uuid) VALUES (800, 91, 'c-800')");
		String table = "am_conditions_types_clients_compteur_individuel_ref_interne";
		QueryExecutor.rawQuery("INSERT INTO " + table + " (id_am_condition, ref_interne_client, compteur, limite) VALUES (800, 'CLI-A', 1, 5), (800, 'CLI-B', 1, 5)");
		receive("update_am_compteur_individuel", new JSONObject().put("uuid_am_condition", "c-800").put("ref_interne_client", "CLI-A").put("compteur", 3), 904);
		DocsFixture.settle();
		assertEquals("3", QueryExecutor.rawSelectValue("SELECT compteur FROM " + table + " WHERE ref_interne_client = 'CLI-A'"));
		assertEquals("1", QueryExecutor.rawSelectValue("SELECT compteur FROM " + table + " WHERE ref_interne_client = 'CLI-B'"));
	}

	/**
	 * The basket's marketing panel, "Utiliser un coupon": the code typed in the coupon screen and validated; returns the
	 * message of the popup shown, once it is closed and the coupon screen with it.
	 */
	private static String typeCoupon(Activity home, String code) throws InterruptedException {
		home.findViewById(R.id.add_animation_marketing).performClick();
		StartDriver.settle(1000);
		home.findViewById(R.id.img_add_coupon).performClick();
		Intent started = Shadows.shadowOf(home).getNextStartedActivity();
		Activity coupon = Robolectric.buildActivity(ScanTicketActivity.class, started).setup().get();
		((EditText) coupon.findViewById(R.id.edt_barcode)).setText(code);
		coupon.findViewById(R.id.btn_validate).performClick();
		StartDriver.settle(1500);
		Dialog popup = ShadowDialog.getLatestDialog();
		String message = ((TextView) popup.findViewById(R.id.message)).getText().toString();
		popup.findViewById(R.id.yes_button).performClick();
		for (int i = 0; i < 60 && !coupon.isFinishing(); i++) StartDriver.settle(200);
		assertTrue("coupon screen closed", coupon.isFinishing());
		// its result handed back to the home, as Android does when it closes
		Shadows.shadowOf(home).receiveResult(started, Shadows.shadowOf(coupon).getResultCode(), Shadows.shadowOf(coupon).getResultIntent());
		StartDriver.settle(500);
		return message;
	}

	/** A new basket for a customer on tarif 5. */
	private static LMBVente basketOfATarif5Customer() {
		LMBVente vente = DocsFixture.newBasket();
		LMBClient client = DocsFixture.client("Roux", "Marc");
		vente.setClient(client);
		client.setId_tarif(5);
		return vente;
	}
}
