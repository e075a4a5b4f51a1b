package fr.zalritia.rovercash;

import static fr.zalritia.rovercash.SaleFixture.bd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.commons.activities.popup.PopupGestionSerialVenteNew;
import fr.zalritia.commons.activities.popup.serial.PopupEditSerials;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.StocksHolder;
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

	/** An article sold by serial number, its serials of no set length (format 0). */
	private static LMBArticle serialArticle() {
		LMBArticle telephone = SaleFixture.article("Téléphone", "99.00", "20");
		telephone.setGestionStockSN(LMBArticle.GESTION_SN_SERIAL_NUMBER);
		telephone.setData(LMBArticle.GESTION_SN_FORMAT, 0);
		telephone.save();
		return telephone;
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

	/** A serial typed on a sale line (the line menu's serials, PopupEditSerials) for an article whose serials have no set length (format 0). */
	@Test
	public void serialTypedOnALineIsKeptWhenItsLengthIsFree() {
		LMBVente vente = SaleFixture.newBasket();
		LMBArticle telephone = serialArticle();
		LMBDocLineVente ligne = (LMBDocLineVente) SaleFixture.add(vente, telephone, 1);

		new PopupEditSerials(Robolectric.buildActivity(Activity.class).setup().get(), ligne, telephone, () -> {
		}).show();
		Dialog popup = ShadowDialog.getLatestDialog();
		EditText saisie = popup.findViewById(R.id.popup_edit_serials_recherche);
		saisie.setText("IMEI-0042");
		saisie.onEditorAction(EditorInfo.IME_ACTION_DONE);
		popup.findViewById(R.id.popup_edit_serials_validate).performClick();

		assertEquals(1, ligne.getSerials().size());
		assertEquals("IMEI-0042", ligne.getSerials().get(0).serial);
	}

	/** In the serials popup, a wider search lists more serials in stock; its new rows are reported inserted into the results list. */
	@Test
	public void widerSerialSearchInsertsItsNewRows() {
		LMBVente vente = SaleFixture.newBasket();
		LMBArticle telephone = serialArticle();
		long stock = StocksHolder.getIdStock();
		DatabaseMaster.getInstance().getDatabase().execSQL("INSERT INTO stocks_articles (id_stock, id_article, qte) VALUES (?, ?, 3)", new Object[]{stock, telephone.getKeyValue()});
		for (String serial : new String[]{"IMEI-01", "IMEI-02", "IMEI-03"}) {
			DatabaseMaster.getInstance().getDatabase().execSQL("INSERT INTO stocks_articles_sn (id_stock, id_article, numero_serie, qte) VALUES (?, ?, ?, 1)", new Object[]{stock, telephone.getKeyValue(), serial});
		}
		StocksHolder.refreshInstance();
		LMBDocLineVente ligne = (LMBDocLineVente) SaleFixture.add(vente, telephone, 3);

		new PopupEditSerials(Robolectric.buildActivity(Activity.class).setup().get(), ligne, telephone, () -> {
		}).show();
		Dialog popup = ShadowDialog.getLatestDialog();
		EditText saisie = popup.findViewById(R.id.popup_edit_serials_recherche);
		RecyclerView resultats = popup.findViewById(R.id.popup_edit_serials_recherche_recycler);
		saisie.setText("IMEI-01");
		int[] inserted = {0};
		resultats.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				inserted[0] += itemCount;
			}
		});
		saisie.setText("IMEI");

		assertEquals(3, resultats.getAdapter().getItemCount());
		assertEquals(2, inserted[0]);
	}

	/** The serials popup of a sale line turned with the screen (built again): its serial in stock is still offered, and ticking and validating it puts it on the line. */
	@Test
	public void serialsPopupTurnedWithTheScreenStillSetsTheLine() {
		LMBVente vente = SaleFixture.newBasket();
		LMBArticle telephone = serialArticle();
		long stock = StocksHolder.getIdStock();
		DatabaseMaster.getInstance().getDatabase().execSQL("INSERT INTO stocks_articles (id_stock, id_article, qte) VALUES (?, ?, 1)", new Object[]{stock, telephone.getKeyValue()});
		DatabaseMaster.getInstance().getDatabase().execSQL("INSERT INTO stocks_articles_sn (id_stock, id_article, numero_serie, qte) VALUES (?, ?, 'IMEI-01', 1)", new Object[]{stock, telephone.getKeyValue()});
		StocksHolder.refreshInstance();
		LMBDocLineVente ligne = (LMBDocLineVente) SaleFixture.add(vente, telephone, 1);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PopupGestionSerialVenteNew.showForDocLine(screen, vente, ligne);

		ActivityController<PopupGestionSerialVenteNew> popup = Robolectric.buildActivity(PopupGestionSerialVenteNew.class,
				Shadows.shadowOf(screen).getNextStartedActivity()).setup();
		popup.recreate();
		ListView serials = popup.get().findViewById(R.id.listViewSerials);
		assertEquals(1, serials.getAdapter().getCount());
		((CustomCheckbox) serials.getAdapter().getView(0, null, serials).findViewById(R.id.checkboxSelectSerial)).setChecked(true);
		popup.get().findViewById(R.id.yes_button).performClick();

		assertEquals(1, ligne.getSerials().size());
		assertEquals("IMEI-01", ligne.getSerials().get(0).serial);
	}

	/** The serials popup of a sale line left with back, its warning answered "Quitter": the popup is closed as its cross closes it. */
	@Test
	public void serialsPopupLeftWithBackIsClosed() {
		SaleFixture.liteCompanyLoggedIn();
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		LMBDocLineVente ligne = (LMBDocLineVente) SaleFixture.add(vente, serialArticle(), 1);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PopupGestionSerialVenteNew.showForDocLine(screen, vente, ligne);
		boolean[] closed = {false};
		PopupGestionSerialVenteNew.addOnClosePopupSerialsListener(new PopupGestionSerialVenteNew.OnClosePopupSerialsListener() {
			@Override
			public void onDismiss() {
				closed[0] = true;
			}
		});
		Robolectric.buildActivity(PopupGestionSerialVenteNew.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get().onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();

		assertTrue(closed[0]);
	}
}
