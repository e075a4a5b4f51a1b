package fr.zalritia.rovercash;

import static fr.zalritia.rovercash.SaleFixture.bd;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;

/** Job 20: discounts on a line and on the whole sale, applied as the discount screen (AddRemiseLayout) applies them. */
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
}
