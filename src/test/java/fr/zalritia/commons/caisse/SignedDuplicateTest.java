package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.epson.eposprint.Print;

import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.modele.fr.duplicata.DuplicataNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureUtils;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.rovercash.R;

/**
 * A ticket printed again on a back-office profile with a standard licence, where the NF525 norm is active: the reprint is signed. In
 * its own class: the app keeps its state in static fields, so each class runs one start in a new JVM (the pom's
 * reuseForks).
 */
@RunWith(RobolectricTestRunner.class)
public class SignedDuplicateTest {

	@After
	public void endProcess() throws ReflectiveOperationException {
		CloudFixture.endProcess();
	}

	/**
	 * A reprint on the back-office profile, from the history's print pop-up: once the ticket was printed, the next
	 * print is a duplicate, recorded and signed (Duplicata.csv) and printed with its NF line, which ends with the
	 * first characters of the device's NF public key.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void reprintIsASignedDuplicate() throws Exception {
		CloudFixture app = CloudFixture.start();
		LMBAbstractPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM_T20 192.168.1.50", "192.168.1.50", "");
		printer.save(false);
		printer.setFavori(null);
		LMBVente vente = app.chequeSale();
		reprint(app, vente);
		int before = Print.getPrinted().size();

		reprint(app, vente);

		CloudFixture.waitFor(() -> Print.getPrinted().size() > before, "duplicate printed");
		String lines = Print.getPrinted().subList(before, Print.getPrinted().size()).toString();
		assertTrue(lines, lines.toUpperCase().contains("DUPLICATA"));
		String key = SignatureUtils.getShortFormattedPublicKey(8);
		assertEquals(4, key.length());
		assertTrue(key + " in " + lines, lines.contains(key));
		String signature = NF525Test.signedRecord(DuplicataNF.FILE_NAME, new ArrayList<>());
		assertTrue(signature, signature.length() > 100 && Base64.getUrlDecoder().decode(signature).length == 256);
	}

	private static void reprint(CloudFixture app, LMBVente vente) throws InterruptedException {
		int before = Print.getPrinted().size();
		new PrintTicketPopup(app.home, vente, false).show();
		StartDriver.settle(500);
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.validate).performClick();
		CloudFixture.waitFor(() -> Print.getPrinted().size() > before, "ticket printed");
	}
}
