package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.glstandin.GLServer;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.SaleFixture;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.maintenance.RCTestsMenu;

/** The GL template's order actions from the README's start, against the GL stand-in (a class of its own: one JVM, one start). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.TABLET)
public class GLTemplateStartTest {

	/**
	 * On the GL template from the start: the back office sends the GL settings (config_apk: the chain's servers,
	 * the order deposit (a first one, CCMPA, or a further one, CCMPB) and refund articles; the basket's search for their codes) and the maintenance's "Mode GL" is
	 * switched on. An order's deposit code typed in the basket puts its customer and the deposit due on the sale, which
	 * is paid; a refund code on an order with no return received is refused, then the code of the closed order's
	 * received return puts its refund in the basket, paid back in cash.
	 */
	@Test
	public void depositPaidThenReceivedReturnRefunded() throws Exception {
		Activity home = DocsFixture.home();
		GLServer gl = GLServer.start(0);
		JSONObject apk = new JSONObject(gl.configApk())
				.put("CCMPA", new JSONObject().put("id_article", BackOfficeData.ID_ACOMPTE))
				.put("CCMPB", new JSONObject().put("id_article", BackOfficeData.ID_ACOMPTE))
				.put("CCMRC", new JSONObject().put("id_article", BackOfficeData.ID_REMBOURSEMENT));
		BackOfficeServer bo = BackOfficeServer.getRunning();
		bo.queueMessage(bo.getCanaux().get(bo.getCanaux().size() - 1).getIdConnecteur(), "configuration.update",
				"{\"datas\":{\"configurations\":[{\"cle\":\"config_apk\",\"valeur\":" + apk + "},{\"cle\":\"panier_scan_rapide\",\"valeur\":["
						+ "{\"fonction\":\"GL_CCMPA\",\"actif\":1,\"criteres\":{}},{\"fonction\":\"GL_CCMRC\",\"actif\":1,\"criteres\":{}}]}]}}");
		// taken on one of the app's next pulls of messages (every 15 to 60 s) and stored (read from the database: a read of
		// the variable meanwhile would keep its former value in the app's cache)
		for (long end = System.currentTimeMillis() + 150000; !String.valueOf(QueryExecutor.rawSelectValue(
				"SELECT configuration_value FROM entreprise_configurations WHERE configuration_key = 'config_apk'")).contains("CCMRC"); StartDriver.settle(200)) {
			assertTrue("the GL settings were not pulled", System.currentTimeMillis() < end);
		}
		Activity maintenance = Robolectric.buildActivity(RCTestsMenu.class).setup().get();
		DocsFixture.tap(maintenance.getWindow().getDecorView(), "Animation Marketing");
		maintenance.findViewById(R.id.mode_gl).performClick();
		assertTrue(ApplicationTemplate.isGL());
		// the chain's id of its customer Durand, printed in the order's codes
		String idSocle = new JSONObject(gl.getCustomersJson().get(0)).getString("Id");

		type(home, "CCMPA-7751100000333-16500-" + idSocle + "-1");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		DocsFixture.assertAmount("165", vente.getMontantTTC());
		assertEquals(idSocle, vente.getClient().getRef_interne());
		assertEquals(LMBVente.VenteStatus.validee, DocsFixture.validate(vente).getStatut());
		DocHolder.getInstance().onDocValidated();

		type(home, "CCMRC-7751100000333-" + GLServer.RETOUR + "-3990-" + idSocle);
		assertTrue(StartDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Aucun retour possible"));
		ShadowDialog.getLatestDialog().dismiss();
		type(home, "CCMRC-7751100000444-" + GLServer.RETOUR + "-3990-" + idSocle);
		LMBVente remboursement = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		assertEquals(1, remboursement.getDocLines().size());
		DocsFixture.assertAmount("-39.90", remboursement.getMontantTTC());
		SaleFixture.payAndValidate(home, remboursement, new ReglementEspeces(ReglementMode.getRenduMonnaie(), remboursement.getToPayValue()), 60);
		gl.stop();
	}

	/** A code typed in the basket's search and validated, as a scanner does; waits for the GL stand-in's answers. */
	private static void type(Activity home, String code) throws InterruptedException {
		EditText search = home.findViewById(R.id.filter_search);
		search.setText(code);
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		StartDriver.settle(6000);
	}
}
