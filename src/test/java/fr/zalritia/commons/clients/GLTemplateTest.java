package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.datas.InformationEnseigne;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.glstandin.AuthentService;
import fr.zalritia.glstandin.GLServer;
import fr.zalritia.core.GL.SSO.ServiceSSO;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.LMBVendeurLogin;
import fr.zalritia.commons.activities.phone.ficheClient.PFicheClientActivity;
import fr.zalritia.commons.encaissement.PayFixture;
import fr.zalritia.rovercash.StartDriver;

/** The GL template against the chain's servers' stand-in: customers and loyalty (socle, CLM) and orders (OMS). */
@RunWith(RobolectricTestRunner.class)
public class GLTemplateTest {

	/**
	 * Started in each setup and stopped in stop; tests read back the requests, accounts and
	 * tickets it records to check what the app sent.
	 */
	private GLServer gl;
	private final AuthentService authent = new AuthentService();
	/**
	 * Seller created by liteCompany; the login test ties her to employee E1001 so the SSO token
	 * resolves to her.
	 */
	private LMBVendeur claire;

	@Before
	public void glTemplate() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(AuthentService.INTENT_ACTION).setPackage(AuthentService.PACKAGE), AuthentService.COMPONENT, authent);
		claire = DocsFixture.liteCompany();
		gl = GLServer.start(0);
		// what the maintenance window's "mode GL" switch (AnimationMarketingWindow) does
		ApplicationTemplate.setTemplate(ApplicationTemplate.GL_TEMPLATE);
		RoverCashVariableInstance.CONFIG_APK.set(new JSONObject(gl.configApk()));
		// Run after the set so that the settings read next come from the value just stored.
		ConfigAPK.reset();
		InformationEnseigne.update(new JSONObject().put("ref_interne", GLServer.BRAND).put("lib", "GL"));
	}

	@After
	public void stop() {
		gl.stop();
	}

	/**
	 * The flag is an array because anonymous listeners can only write through a final reference.
	 * There are at most 100 settle rounds, ending early once the flag is set. The assert turns a
	 * listener that never answers into a failure instead of a hang.
	 */
	private static void waitFor(boolean[] flag) {
		for (int i = 0; i < 100 && !flag[0]; i++) DocsFixture.settle();
		assertTrue("answered", flag[0]);
	}

	/**
	 * onError also ends the wait, leaving the list empty, so a caller's get(0) then throws instead
	 * of asserting.
	 */
	private static List<GLClient> search(String nom) {
		List<GLClient> found = new ArrayList<>();
		boolean[] done = {false};
		GLHttpRequest.ClientRequest.search(new GLHttpRequest.ClientRequest.SearchClientListener() {
			@Override
			protected void onError() {
				done[0] = true;
			}

			@Override
			protected void onFound(List<GLClient> clients) {
				found.addAll(clients);
				done[0] = true;
			}
		}, nom);
		waitFor(done);
		return found;
	}

	/**
	 * Returns null on error or not found; both end the wait the same way as a found customer.
	 */
	private static GLClient get(String id) {
		GLClient[] found = {null};
		boolean[] done = {false};
		GLHttpRequest.ClientRequest.get(id, new GLHttpRequest.ClientRequest.GetClientListener() {
			@Override
			protected void onError(String messages) {
				done[0] = true;
			}

			@Override
			protected void onNotFound() {
				done[0] = true;
			}

			@Override
			protected void onFound(GLClient client) {
				found[0] = client;
				done[0] = true;
			}
		});
		waitFor(done);
		return found[0];
	}

	/** A name typed in the GL customer search finds the chain's customer; opened, the customer comes with the loyalty account and its points. */
	@Test
	public void customerSearchedAndOpenedWithItsLoyaltyAccount() {
		assertTrue(ApplicationTemplate.isGL());
		List<GLClient> found = search("durand");
		assertEquals(1, found.size());
		String id = found.get(0).getRef_interne();

		GLClient client = get(id);
		assertNotNull("customer loaded", client);
		assertEquals("Durand", client.getNom());
		GLClient.GLFideliteCompteClient compte = client.getFideliteCompte();
		assertNotNull("loyalty account loaded", compte);
		assertTrue(compte.isActif());
		// compareTo ignores the scale, so 120 and 120.00 are equal, where BigDecimal.equals would
		// differ.
		assertEquals(0, compte.getNbPoints().compareTo(new java.math.BigDecimal(120)));
		assertEquals("2990000000999", compte.getNumCompte());
		assertTrue(gl.getRequests().toString(), gl.getRequests().contains("GET /ws/socli/v2/customer/" + id + " -> 200"));
	}

	/** On the phone, the chain's customer opened from the directory (her row's "Fiche client"): her file shows her loyalty, its pages taking a chain's customer. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneCustomerFileOpensOnTheChainsCustomer() throws Exception {
		// as the app's start does (ApplicationInitializer)
		ServiceSSO.getService().initService(RuntimeEnvironment.getApplication());
		PFicheClientActivity.open(DocsFixture.activity(), search("durand").get(0));
		// The customer file opened by the call above.
		Activity file = PayFixture.next();
		PayFixture.waitFor(() -> StartDriver.texts(file.getWindow().getDecorView()).contains("120 points"));
	}

	/** The customer's orders come from the OMS, and one order by its code (as the order actions fetch it). */
	@Test
	public void customerOrdersAndOneOrderFromTheOms() {
		String id = search("durand").get(0).getRef_interne();
		List<GLClientCommande> commandes = new ArrayList<>();
		boolean[] done = {false};
		// The window is the last 365 days: 365 × 86,400,000 ms = 31,536,000,000, which would
		// overflow an int, hence the long literal.
		GLHttpRequest.OMS.getClientCommandes(id, new Date(System.currentTimeMillis() - 365L * 86400000L), new Date(), new GLHttpRequest.OMS.OMS_Commandes_listener() {
			@Override
			public void loadedCommandes(List<GLClientCommande> list) {
				commandes.addAll(list);
				done[0] = true;
			}

			@Override
			public void onFail() {
				done[0] = true;
			}
		});
		waitFor(done);
		assertEquals(2, commandes.size());
		assertTrue(commandes.stream().anyMatch(c -> c.getRef().equals("7751100000332")));
		// Each order carries the socle id of the customer it was asked for.
		assertTrue(commandes.stream().allMatch(c -> id.equals(c.getIdSocle())));

		GLClientCommande[] one = {null};
		boolean[] got = {false};
		GLHttpRequest.OMS.getCommande("7751100000333", new GLHttpRequest.OMS.OMS_Commande_listener() {
			@Override
			public void loadedCommande(GLClientCommande commande) {
				one[0] = commande;
				got[0] = true;
			}

			@Override
			public void onFail() {
				got[0] = true;
			}
		});
		waitFor(got);
		assertNotNull("order fetched", one[0]);
		// The single order fetched by its code brings its paid total, 50.
		assertEquals(0, one[0].getTotalPaid().compareTo(new java.math.BigDecimal(50)));
	}

	/** A customer without an account gets a loyalty card: the account opens at the chain, the customer now has loyalty. */
	@Test
	public void loyaltyAccountOpenedForACustomer() {
		GLClient martin = get(search("martin").get(0).getRef_interne());
		assertNotNull(martin);
		GLClient[] saved = {null};
		String[] error = {null};
		boolean[] done = {false};
		// Opens account 2990000000555 for Martin; a field error ends the wait with its message and
		// description kept.
		GLHttpRequest.CompteFidelityRequest.create(martin, "2990000000555", new GLHttpRequest.CompteFidelityRequest.GLClientCompteUpdateListener() {
			@Override
			public void onSuccess(GLClient glClient) {
				saved[0] = glClient;
				done[0] = true;
			}

			@Override
			public void onFieldError(String message, String description) {
				error[0] = message + " " + description;
				done[0] = true;
			}
		});
		waitFor(done);
		assertEquals(null, error[0]);
		assertNotNull(saved[0]);
		assertTrue(gl.getAccountsJson().toString(), gl.getAccountsJson().toString().contains("2990000000555"));

		GLClient reloaded = get(martin.getRef_interne());
		assertEquals("2990000000555", reloaded.getFideliteCompte().getNumCompte());
	}

	/** GL staff login: the till hands over to the chain's SSO app, the signed-in employee is the till's seller; logout signs out there too. */
	@Test
	public void staffLogsInThroughTheChainsSso() {
		// Links Claire to the GL employee id E1001, which the SSO answer carries.
		LMBVendeurLogin.setLogin(claire.getKeyValue(), LMBVendeurLogin.RefType.piste_gl, "E1001");
		ServiceSSO sso = ServiceSSO.getService();
		sso.initService(RuntimeEnvironment.getApplication());
		// Lets the service binding complete before isActif is read.
		DocsFixture.settle();
		assertTrue("SSO in use", sso.isActif());

		authent.enter("E1001", "1234");
		LMBVendeur[] connected = {null};
		boolean[] done = {false};
		sso.goToLogin(new ServiceSSO.VendeurLoginListener() {
			@Override
			public void onVendeurConnected(LMBVendeur vendeur) {
				connected[0] = vendeur;
				done[0] = true;
			}

			@Override
			public void onVendeurNoFound() {
				done[0] = true;
			}

			@Override
			public void onNoConnexion() {
				done[0] = true;
			}

			@Override
			public void onSSOError() {
				done[0] = true;
			}
		});
		waitFor(done);
		assertNotNull("seller found from the SSO token", connected[0]);
		assertEquals(claire.getKeyValue(), connected[0].getKeyValue());
		assertEquals("E1001", authent.getSignedInEmployeeId());

		boolean[] out = {false};
		sso.logout(() -> out[0] = true);
		waitFor(out);
		assertEquals(null, authent.getSignedInEmployeeId());
	}

	/** GL loyalty at the checkout: a sale to the chain's loyalty customer, once paid and validated, posts its ticket; the points earned come back on the sale. */
	@Test
	public void paidSalePostsItsTicketForLoyaltyPoints() {
		GLClient durand = get(search("durand").get(0).getRef_interne());
		// Takes the current sale, creating one if none exists, so the customer is attached to this
		// basket.
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		boolean[] attached = {false};
		// Both callbacks end the wait; the ticket assertions below show whether the customer was
		// attached.
		ListenerUtils.setClientForCurrentVente(DocsFixture.activity(), durand, new ListenerUtils.SelectClientListener() {
			@Override
			public void onSuccess() {
				attached[0] = true;
			}

			@Override
			public void onError(LMDocument.ResultSetClient error) {
				attached[0] = true;
			}
		});
		waitFor(attached);
		DocsFixture.add(vente, DocsFixture.article("Chemise", "45.50", "20"), 1);

		LMBVente validated = DocsFixture.validate(vente);
		// The ticket is posted after validation on its own, so the test polls up to 40 settles for
		// it.
		for (int i = 0; i < 40 && gl.getTicketsJson().isEmpty(); i++) DocsFixture.settle();
		assertEquals(gl.getRequests().toString(), 1, gl.getTicketsJson().size());
		String ticket = gl.getTicketsJson().get(0);
		// The ticket id is the validated sale's barcode, which links the posted ticket to this
		// sale.
		assertTrue(ticket, ticket.contains("\"ticketId\":\"" + validated.getCodeBarre() + "\""));
		assertTrue(ticket, ticket.contains("\"clientId\":" + durand.getRef_interne()));
		assertTrue(gl.getAccountsJson().get(0), gl.getAccountsJson().get(0).contains("\"amount\":165"));
	}
}
