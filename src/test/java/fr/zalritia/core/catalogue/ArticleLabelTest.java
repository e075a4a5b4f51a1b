package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.rovercash.tablet.ui.activity.ficheArticle.RCFicheArticleActivity;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.rovercash.R;
import fr.zalritia.core.printer.wrappers.EtiquetteArticleWrapper;

/**
 * The article label that the label panel (LayoutImpressionEtiquetteArticle.printEtiquette) sends to the printer,
 * as the JSON document the printer services decode, and the label printed from the article sheet on a paired printer
 * (the Epson SDK stand-in keeps what it is sent).
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleLabelTest {

	/**
	 * The same Application serves the wrapper, the string resource used in the price pattern and
	 * the intent.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	@Test
	public void labelCarriesBarcodeReferenceLabelAndPrice() {
		LMBArticle gomme = CatalogueFixture.article("Gomme blanche", "3000000000134", "0.80");
		gomme.setData(LMBArticle.REFERENCE1, "GOM-01");
		gomme.save();
		// The label panel is opened from the article sheet, on the article read from the database.
		gomme = (LMBArticle) UIFront.getById(LMBArticle.class, gomme.getKeyValue());

		String label = new EtiquetteArticleWrapper(app, "3000000000134", gomme).getJsonWrapper(app).getFinalForm().toString();

		assertTrue(label.contains("3000000000134"));
		assertTrue(label.contains("GOM-01 Gomme blanche"));
		// 0.80 excluding tax at 20% gives 0.96 with tax (0.80 × 1.2, rounded to 2 places by the
		// fixture); the pattern accepts a dot or comma separator and any currency suffix up to the
		// closing quote, inside the pv_non_remise text, and prints the whole label on failure.
		assertTrue(label, label.matches("(?s).*\"" + app.getString(R.string.pv_non_remise, "0[.,]96 [^\"]+") + "\".*"));
	}

	/**
	 * Depth-first search of the view tree: returns the first TextView whose text equals the given
	 * string exactly, or null when none does.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void labelIsPrintedFromTheArticleSheetOnThePairedPrinter() throws Exception {
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
		LMBArticle gomme = CatalogueFixture.article("Gomme blanche", "3000000000134", "0.80");
		// A network Epson printer as Périphériques adds it (AddNewPrinterProcess), on this machine: the SDK stand-in.
		LMBAbstractPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM_T20 127.0.0.1", "127.0.0.1", "");
		printer.save(false);
		// Jobs already recorded before this test are counted so that only jobs sent by this sheet
		// are read below.
		int before = com.epson.eposprint.Print.getPrinted().size();

		Intent open = new Intent(app, RCFicheArticleActivity.class).putExtra(FicheArticle.SELECTED_ARTICLE, gomme.getKeyValue());
		RCFicheArticleActivity sheet = Robolectric.buildActivity(RCFicheArticleActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		// The text view is not the one that takes the click, so its parent is clicked instead.
		View label = withText(sheet.getWindow().getDecorView(), "Imprimer des étiquettes");
		((View) label.getParent()).performClick();
		ShadowLooper.idleMainLooper();
		sheet.findViewById(R.id.btn_imprimer).performClick();

		List<String> lines = new ArrayList<>();
		// Polls up to 200 times, 50 ms apart, about 10 seconds, idling the main looper each round
		// so the print work posted to the UI thread can run; Math.min guards the sublist start if
		// fewer jobs than before are recorded.
		for (int i = 0; i < 200 && lines.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			List<List<String>> jobs = com.epson.eposprint.Print.getPrinted();
			for (List<String> job : jobs.subList(Math.min(before, jobs.size()), jobs.size())) lines.addAll(job);
		}
		// The lines of all new jobs are joined so the name may be on any line.
		assertTrue("a label printed: " + lines, String.join("\n", lines).contains("Gomme blanche"));
	}
}
