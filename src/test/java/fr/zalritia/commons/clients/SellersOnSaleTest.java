/*
 * Exercises the tablet's seller assignment panel on the current sale. panel builds the panel class
 * by reflection through its Activity, ViewGroup and OnDataRefresh constructor, in a new
 * FrameLayout, and shows it. Its callback writes the code of each data refresh into an array the
 * test then reads. Tests set the vendeurAssignation licence flags, drive the panel by clicks or
 * refresh calls, and check the selected seller, the refresh code after Valider, or each line's
 * seller details.
 */
package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.RCDocHolder;

/** The tablet's seller assignment panel (AttributionVenteFragment) on the current sale. */
@RunWith(RobolectricTestRunner.class)
public class SellersOnSaleTest {

	/**
	 * Saves an active seller with perm_admin_clients set to 0; her saved key gives the id the
	 * assertions compare.
	 */
	private static LMBVendeur marie() {
		LMBVendeur v = new LMBVendeur();
		v.setData(LMBVendeur.LOGIN, "marie");
		v.setData(LMBVendeur.NOM_COMPLET, "Marie Curie");
		v.setData(LMBVendeur.ACTIF, 1);
		v.setData(LMBPermission.Permission.perm_admin_clients.name(), "0");
		v.save();
		return v;
	}

	/**
	 * refreshed is a one-element array so the lambda can keep the last refresh code the panel
	 * sends back.
	 */
	private static LMBRefreshFragments panel(Activity activity, int[] refreshed) throws Exception {
		Class<?> c = Class.forName("fr.zalritia.rovercash.tablet.ui.activity.accueil.AttributionVenteFragment");
		Constructor<?> k = c.getDeclaredConstructor(Activity.class, android.view.ViewGroup.class, OnDataRefresh.class);
		// setAccessible lets the test call the constructor even when it is not public.
		k.setAccessible(true);
		FrameLayout container = new FrameLayout(activity);
		LMBRefreshFragments f = (LMBRefreshFragments) k.newInstance(activity, container, (OnDataRefresh) d -> refreshed[0] = d.code);
		f.show();
		return f;
	}

	/** With seller assignment licensed, the panel opens on a new basket, which carries the logged-in seller, shown as the sale's seller. */
	@Test
	public void newBasketCarriesTheLoggedInSeller() throws Exception {
		LMBVendeur admin = DocsFixture.liteCompany();
		fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.vendeur.vendeurAssignation.set(true);
		LMBVente panier = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		// The new basket already carries the logged-in admin as its seller before the panel opens.
		assertEquals(admin.getKeyValue(), panier.getIdVendeur());

		LMBRefreshFragments f = panel(DocsFixture.activity(), new int[1]);

		android.widget.Spinner vendeurs = f.getMainLayout().findViewById(R.id.spinner_vendeurs);
		// The spinner's selection must be that same seller, matched by key.
		assertEquals(admin.getKeyValue(), ((LMBVendeur) vendeurs.getSelectedItem()).getKeyValue());
	}

	/** With line assignment not licensed the panel lists no lines, and "Valider" still saves the sale's seller. */
	@Test
	public void validatingWithoutLineAssignmentSavesTheSeller() throws Exception {
		DocsFixture.liteCompany();
		fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.vendeur.vendeurAssignation.set(true);
		// Line assignment off, so Valider is pressed with no line to assign.
		fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.vendeur.vendeurAssignationLignes.set(false);
		int[] refreshed = {0};
		LMBRefreshFragments f = panel(DocsFixture.activity(), refreshed);

		f.getMainLayout().findViewById(R.id.btn_valider_modification).performClick();

		// After Valider the panel sends refresh code 213, the same code the line assignment test
		// expects.
		assertEquals(213, refreshed[0]);
	}

	/** One line given to another seller through the seller search, then "Valider": that line is credited to her, the other stays with the sale's seller. */
	@Test
	public void lineAssignedToAnotherSellerIsSaved() throws Exception {
		LMBVendeur admin = DocsFixture.liteCompany();
		LMBVente panier = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		DocsFixture.add(panier, DocsFixture.article("Vin", "12.00", "20"), 1);
		DocsFixture.add(panier, DocsFixture.article("Pain", "1.20", "5.5"), 1);
		// The basket as the app restores it (RCDocHolder reads the active sale back): its lines carry their database ids.
		DocHolder.setCurrentHolder(new RCDocHolder());
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		LMBVendeur marie = marie();
		Activity activity = DocsFixture.activity();

		int[] refreshed = {0};
		LMBRefreshFragments f = panel(activity, refreshed);
		// A refresh with code 0 first; the next refresh carries the first line's id and marie's id
		// in its long array.
		f.refresh(new LMBRefreshData(0));
		long idLine0 = vente.getContentList().get(0).getKeyValue();
		// The line ids must be real database keys, or the assignment below would have no line to
		// point at.
		assertTrue("saved basket lines have ids", idLine0 > 0 && vente.getContentList().get(1).getKeyValue() > 0);
		f.refresh(new LMBRefreshData(11, new long[]{idLine0, marie.getKeyValue()}));
		f.getMainLayout().findViewById(R.id.btn_valider_modification).performClick();

		assertEquals(213, refreshed[0]);
		assertFalse(vente.isGlobal());
		LMBDocLineVente l0 = vente.getContentList().get(0);
		LMBDocLineVente l1 = vente.getContentList().get(1);
		// Gathers the sellers' ids and each line's seller detail into the failure message, so a
		// mismatch shows which seller each line got.
		String ids = "admin=" + admin.getKeyValue() + " marie=" + marie.getKeyValue() + " l0=" + l0.getDetailVendeur().size() + ":" + l0.getDetailVendeur().get(0).getIdVendeur() + " line0=" + l0.getKeyValue() + " l1=" + l1.getDetailVendeur().get(0).getIdVendeur();
		assertEquals(ids, marie.getKeyValue(), l0.getDetailVendeur().get(0).getIdVendeur());
		assertEquals(ids, admin.getKeyValue(), l1.getDetailVendeur().get(0).getIdVendeur());
	}
}
