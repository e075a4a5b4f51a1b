package fr.zalritia.rovercash;

import static fr.zalritia.rovercash.SaleFixture.bd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

/** Articles put in the basket (a sale), its lines and VAT. */
@RunWith(RobolectricTestRunner.class)
public class BasketLinesAndVatTest {

	private static void assertAmount(String expected, BigDecimal actual) {
		assertEquals(expected + " vs " + actual, 0, bd(expected).compareTo(actual));
	}

	/** The same article added twice makes one line of 2; the basket is restored, as at a restart, from the database. */
	@Test
	public void basketLinesAreKeptAndRestored() {
		LMBVente vente = SaleFixture.newBasket();
		LMBArticle cafe = SaleFixture.article("Café", "2.20", "10");
		SaleFixture.add(vente, cafe, 1);
		LMBDocLineStandard ligne = SaleFixture.add(vente, cafe, 1);
		assertEquals(1, vente.getContentList().size());
		assertAmount("2", ligne.getQuantity());
		assertAmount("4.40", vente.getMontantTTC());

		DocHolder.setCurrentHolder(new RCDocHolder());
		LMDocument relu = DocHolder.getInstance().getCurrentDoc();
		assertNotNull("active basket restored", relu);
		assertEquals(vente.getKeyValue(), relu.getKeyValue());
		assertEquals(1, relu.getContentList().size());
		assertAmount("4.40", relu.getMontantTTC());
		assertAmount("4.00", relu.getMontantHT());
	}

	/** A line's quantity changed and another line removed, as the line menu does; the restored basket shows both. */
	@Test
	public void editedAndRemovedLinesAreSaved() {
		LMBVente vente = SaleFixture.newBasket();
		LMBDocLineVente vin = (LMBDocLineVente) SaleFixture.add(vente, SaleFixture.article("Vin", "12.00", "20"), 1);
		LMBDocLineStandard livre = SaleFixture.add(vente, SaleFixture.article("Livre", "10.55", "5.5"), 1);

		vente.updateQtyOf(vin, bd("3"));
		vente.remove(livre, () -> { throw new AssertionError("not the last line"); });
		assertAmount("36.00", vente.getMontantTTC());

		DocHolder.setCurrentHolder(new RCDocHolder());
		LMDocument relu = DocHolder.getInstance().getCurrentDoc();
		assertEquals(1, relu.getContentList().size());
		assertAmount("3", ((LMBDocLineStandard) relu.getContentList().get(0)).getQuantity());
		assertAmount("36.00", relu.getMontantTTC());
	}

	/** An article added with its options, as the pack edition does (CommandeController), makes a line of 1 at its price. */
	@Test
	public void articleAddedWithItsOptionsIsOneAtItsPrice() {
		LMBVente vente = SaleFixture.newBasket();
		long id = vente.addArticleAndComposants(SaleFixture.article("Fromage", "8.50", "5.5"), new ArrayList<>(), new ArrayList<>());
		LMBDocLineStandard fromage = vente.getDocLineByID(id);
		assertAmount("1", fromage.getQuantity());
		assertAmount("8.50", fromage.getPuTtc());
		assertAmount("8.50", vente.getMontantTTC());
	}

	/** HT and TTC totals and the per-rate summary printed on tickets, with two VAT rates. */
	@Test
	public void totalsWithSeveralVatRates() {
		LMBVente vente = SaleFixture.newBasket();
		SaleFixture.add(vente, SaleFixture.article("Vin", "12.00", "20"), 2);
		SaleFixture.add(vente, SaleFixture.article("Livre", "10.55", "5.5"), 1);

		assertAmount("34.55", vente.getMontantTTC());
		assertAmount("30.00", vente.getMontantHT());

		List<TVAResume> tvas = TVAResume.getListOfTvaResume(vente);
		assertEquals(2, tvas.size());
		for (TVAResume r : tvas) {
			if (r.getTva().getTvaValue().compareTo(bd("20")) == 0) {
				assertAmount("20.00", r.getBaseHT());
				assertAmount("4.00", r.getTvaAmt());
			} else {
				assertAmount("5.5", r.getTva().getTvaValue());
				assertAmount("10.00", r.getBaseHT());
				assertAmount("0.55", r.getTvaAmt());
			}
		}
	}
}
