package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.commons.activities.popup.RetourActivity;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

/**
 * Job 38 behind the free tier (the licence feature retour.depuis_ticket set here): on a back-office profile, the return
 * screen opened on a validated ticket's barcode puts its lines back in the basket as a return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.TABLET)
public class ReturnsFromTicketTest {

	/** The shown view with this id (the return screen's scan panel, hidden once the ticket is found, holds one too). */
	private static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void wholeTicketIsReturnedIntoTheBasket() throws Exception {
		BackOfficeData.Seller claire = BackOfficeData.sellers().get(0);
		Activity home = new StartDriver(claire.pseudo, claire.password).quiet().runUntil(AccueilActivity.class);
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		SaleFixture.add(vente, UIFront.get(LMBArticle.class, "1=1"), 2);
		BigDecimal total = vente.getMontantTTC();
		SaleFixture.payAndValidate(home, vente, SaleFixture.cash(vente), 15);
		DocHolder.getInstance().onDocValidated();
		Fonctionnalites.vente.retourDepuisTicket.set(true);

		Intent intent = new Intent(home, RetourActivity.class).putExtra(RetourArticle.CODE_BARRE_VENTE_RETOUR, vente.getCodeBarre());
		Activity ecran = Robolectric.buildActivity(RetourActivity.class, intent).setup().get();
		View toutRetourner = null;
		for (int i = 0; i < 100 && toutRetourner == null; i++) {
			StartDriver.settle(100);
			toutRetourner = shown(ecran.getWindow().getDecorView(), R.id.p_produit_tout_retourner);
		}
		assertNotNull("the ticket's lines are shown", toutRetourner);
		toutRetourner.performClick();
		for (int i = 0; i < 100 && !ecran.isFinishing(); i++) StartDriver.settle(100);

		LMDocument panier = DocHolder.getInstance().getCurrentDoc();
		assertTrue("the basket is a return", panier.isRetour());
		assertEquals(1, panier.getContentList().size());
		assertEquals(0, new BigDecimal("-2").compareTo(((LMBDocLine) panier.getContentList().get(0)).getQuantity()));
		assertEquals(0, total.negate().compareTo(panier.getMontantTTC()));
	}
}
