package fr.zalritia.rovercash;

import static fr.zalritia.rovercash.SaleFixture.bd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;

/**
 * Discounts on a line and on the whole sale, applied as the discount screen (AddRemiseLayout) applies them,
 * and a discount code picked on the basket's discount screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleDiscountsTest {

	private static void assertAmount(String expected, BigDecimal actual) {
		assertEquals(expected + " vs " + actual, 0, bd(expected).compareTo(actual));
	}

	@Test
	public void lineDiscountLowersOnlyItsLine() {
		LMBVente vente = SaleFixture.newBasket();
		LMBDocLineStandard vin = SaleFixture.add(vente, SaleFixture.article("Vin", "12.00", "20"), 2);
		SaleFixture.add(vente, SaleFixture.article("Livre", "10.55", "5.5"), 1);

		vente.updatePromOf(vin, RemiseInstanceType.unitaire, new Remise.RemiseManuelle(SaleFixture.codeRemise(), bd("10")));

		assertAmount("21.60", vin.getMontantTtc());
		assertAmount("18.00", vin.getMontantHt());
		assertAmount("32.15", vente.getMontantTTC());
		assertAmount("28.00", vente.getMontantHT());
	}

	/** A global discount is spread over the lines by their share of the TTC total, so each VAT rate bears its part. */
	@Test
	public void globalDiscountIsSpreadByShareOfTheSale() {
		LMBVente vente = SaleFixture.newBasket();
		LMBDocLineStandard vin = SaleFixture.add(vente, SaleFixture.article("Vin", "30.00", "20"), 1);
		LMBDocLineStandard livre = SaleFixture.add(vente, SaleFixture.article("Livre", "90.00", "5.5"), 1);

		vente.addRemiseGlobale(SaleFixture.codeRemise(), 10f);

		assertAmount("27.00", vin.getMontantTtcWithGlobale());
		assertAmount("81.00", livre.getMontantTtcWithGlobale());
		assertAmount("108.00", vente.getMontantTTC());
		// 27.00 / 1.20 + 81.00 / 1.055
		assertAmount("99.28", vente.getMontantHT());
	}

	/** A trailing return line takes no share: the last sold line takes what is left, so the whole discount is spread. */
	@Test
	public void globalDiscountIsSpreadWhenTheLastLineIsAReturn() {
		LMBVente vente = SaleFixture.newBasket();
		LMBDocLineStandard vin = SaleFixture.add(vente, SaleFixture.article("Vin", "30.00", "20"), 1);
		LMBDocLineStandard livre = SaleFixture.add(vente, SaleFixture.article("Livre", "90.00", "5.5"), 1);
		SaleFixture.add(vente, SaleFixture.article("Retour", "10.00", "20"), -1);

		vente.addRemiseGlobale(SaleFixture.codeRemise(), 10f);

		assertAmount("108.00", vin.getMontantTtcWithGlobale().add(livre.getMontantTtcWithGlobale()));
		assertAmount("98.00", vente.getMontantTTC());
	}

	/**
	 * From the start (back-office profile), with the discount features set here (the free tier hides them): the
	 * basket's discount button lists the back office's code REMISE; 10 typed on it and applied lowers the total by 10 %.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void discountCodeFromTheBasketLowersTheTotal() throws Exception {
		// The app's holders are per-process singletons: the start is a new process's, not the lite tests'.
		StartDriver.newProcess();
		BackOfficeData.Seller claire = BackOfficeData.sellers().get(0);
		AccueilActivity home = (AccueilActivity) new StartDriver(claire.pseudo, claire.password).quiet().runUntil(AccueilActivity.class);
		Fonctionnalites.vente.gestionRemiseGlobale.set(true);
		Fonctionnalites.vente.gestionCodeRemise.set(true);
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		SaleFixture.add(vente, UIFront.get(LMBArticle.class, "1=1"), 2);
		BigDecimal total = vente.getMontantTTC();
		home.refresh();
		StartDriver.settle(500);

		assertTrue("the basket's discount button", StartDriver.visible(home, R.id.add_remise_globale));
		StartDriver.click(home, R.id.add_remise_globale);
		View code = StartDriver.find(home.getWindow().getDecorView(), "REMISE - Remise");
		View ligne = code;
		while (ligne.findViewById(R.id.input_devise_lockable) == null) ligne = (View) ligne.getParent();
		EditText valeur = first(ligne.findViewById(R.id.input_devise_lockable), EditText.class);
		valeur.setText("10");
		code.performClick();
		StartDriver.click(home, R.id.phone_remise_apply);

		BigDecimal attendu = total.multiply(bd("0.9"));
		assertAmount(attendu.toPlainString(), DocHolder.getInstance().getCurrentDoc().getMontantTTC());
		String affiche = LMBPriceDisplay.getDisplayablePrice(attendu, true);
		List<String> textes = StartDriver.texts(home.getWindow().getDecorView());
		assertTrue(affiche + " in " + textes, textes.stream().anyMatch(t -> t.contains(affiche)));
	}

	private static <V extends View> V first(View v, Class<V> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
