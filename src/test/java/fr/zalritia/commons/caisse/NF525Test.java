package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.epson.eposprint.Print;

import fr.zalritia.commons.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.RCConfigCertificationWindow;

import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.nf525.modele.fr.duplicata.DuplicataNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureUtils;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketNF;

/**
 * Job 15: NF525. The certification tools (Config > Certification) are listed only when Legislation.isActive(); the
 * free ("découverte") account is refused: the norm reports COMPTE_DECOUVERTE, and the events that are recorded only
 * under an active norm (here the application stop, recorded at logout) write no fiscal record. With a back-office
 * profile and a licence, the certification window exports the NF files, sends the fiscal archive and checks a
 * record's signature (made with the NF key in the device keystore), a reprint is a signed duplicate, and the daily
 * archiving writes its archive rows.
 */
@RunWith(RobolectricTestRunner.class)
public class NF525Test {

	@After
	public void endProcess() throws ReflectiveOperationException {
		CloudFixture.endProcess();
	}

	private static long nfLines() throws IOException {
		long n = 0;
		File[] files = new File(ModelNF.NF_PATH_ENCOURS).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) n += Files.readAllLines(f.toPath()).size();
			}
		}
		return n;
	}

	@Test
	public void freeTierHasNoActiveNorm() throws IOException {
		CaisseFixture.liteCompany();
		long before = nfLines();

		Legislation.getInstance().enregistrerJet(NFEvenement.ARRET_APPLICATION);

		assertEquals(Legislation.ResultActive.COMPTE_DECOUVERTE, Legislation.getResultActive());
		assertFalse(Legislation.isActive());
		assertEquals(before, nfLines());
	}

	/**
	 * From the start, standard licence, after a cheque sale: the certification window shows its tools; "export"
	 * copies the NF files, the sale's ticket among them, to the exports folder; "save" makes the manual fiscal
	 * archive (SendSavesTask, archiveFiscaleManuel) and sends it to the cloud.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void certificationWindowExportsAndArchivesASalesRecords() throws Exception {
		CloudFixture app = CloudFixture.start();
		app.chequeSale();
		View window = new RCConfigCertificationWindow(app.home, R.string.config_certification, null).getView();
		assertEquals(View.GONE, window.findViewById(R.id.certification_version_restriction).getVisibility());

		window.findViewById(R.id.certification_btn_export).performClick();
		StartDriver.settle(500);
		File[] exported = new File(ModelNF.NF_PATH_EXPORTS).listFiles();
		assertTrue("NF files exported", exported != null && exported.length > 0);
		boolean ticket = false;
		for (File f : exported) {
			ticket |= f.getName().startsWith("Ticket") && Files.readAllLines(f.toPath()).size() > 1;
		}
		assertTrue("the sale's ticket exported", ticket);

		window.findViewById(R.id.certification_btn_save).performClick();
		CloudFixture.waitFor(() -> !CloudFixture.cloud().getNfSaves().getSaves().isEmpty(), "fiscal archive sent");
		assertEquals("global", CloudFixture.cloud().getNfSaves().getSaves().get(0).type);
	}

	/**
	 * The sale's record in TicketNF.csv carries the signature made with the device keystore's NF key; the
	 * certification window's "check a signature" takes the signed fields and the signature and says it is valid, and
	 * refuses it once an amount is changed.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void certificationWindowVerifiesASalesSignature() throws Exception {
		CloudFixture app = CloudFixture.start();
		app.chequeSale();
		List<String> signed = new ArrayList<>();
		String signature = signedRecord(TicketNF.FILE_NAME, signed);
		View window = new RCConfigCertificationWindow(app.home, R.string.config_certification, null).getView();

		assertEquals("Signature valide", verify(window, String.join(",", signed), signature));
		signed.set(1, signed.get(1) + "1");
		assertEquals("Signature invalide", verify(window, String.join(",", signed), signature));
	}

	/**
	 * The fiscal archive rows (archives_nf) are the daily archiving's (ProcessArchivage, run at the app's start and on
	 * the system's date change); the terminal closure posts its own archive straight to the cloud. The day after a
	 * sale, the date change closes that day: an archive row for its period, and the archive sent to the cloud.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void dateChangeArchivesTheDayOfASale() throws Exception {
		CloudFixture app = CloudFixture.start();
		app.chequeSale();
		// a day has passed: the sale and the last daily archive are yesterday's
		Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600_000L);
		ContentValues day = new ContentValues();
		day.put("date_validation", LMBDateFormatters.getFormatterForRequest().format(yesterday));
		QueryExecutor.rawUpdate("ventes", day, null);
		RoverCashVariableInstance.NFLastArchiveInfos.setDate(yesterday);

		app.home.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));

		CloudFixture.waitFor(() -> !CloudFixture.cloud().getNfSaves().getSaves().isEmpty(), "daily archive sent");
		List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT * FROM archives_nf");
		assertEquals(rows.toString(), 1, rows.size());
		assertEquals("periode", String.valueOf(rows.get(0).get("type")));
		assertTrue(rows.toString(), new File(String.valueOf(rows.get(0).get("fichier"))).getName().startsWith("Archive_Exported_"));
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
		String signature = signedRecord(DuplicataNF.FILE_NAME, new ArrayList<>());
		assertTrue(signature, signature.length() > 100 && Base64.getUrlDecoder().decode(signature).length == 256);
	}

	private static void reprint(CloudFixture app, LMBVente vente) throws InterruptedException {
		int before = Print.getPrinted().size();
		new PrintTicketPopup(app.home, vente, false).show();
		StartDriver.settle(500);
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.validate).performClick();
		CloudFixture.waitFor(() -> Print.getPrinted().size() > before, "ticket printed");
	}

	/**
	 * The last record of an NF file: its signed fields (in the order of its signature's composition) put in
	 * {@code signed}; returns its signature.
	 */
	private static String signedRecord(String file, List<String> signed) throws IOException {
		List<String> lines = Files.readAllLines(new File(ModelNF.NF_PATH_ENCOURS, file + ".csv").toPath());
		List<String> titles = Arrays.asList(lines.get(0).split(",", -1));
		String[] record = lines.get(lines.size() - 1).split(",", -1);
		for (String column : SignatureNF.getCompositionSignature(file)) {
			signed.add(record[titles.indexOf(column)]);
		}
		return record[titles.indexOf(ConstantNF.SIGNATURE.toString())];
	}

	/** "Vérifier la signature": the content and the signature typed in its pop-up, validated; the toast shown. */
	private static String verify(View window, String content, String signature) throws InterruptedException {
		window.findViewById(R.id.certification_btn_verif).performClick();
		StartDriver.settle(500);
		Dialog popup = CloudFixture.dialogWith(R.id.yes_button, "Vérifier la signature");
		List<EditText> fields = new ArrayList<>();
		collect(popup.getWindow().getDecorView(), fields);
		fields.get(0).setText(content);
		fields.get(1).setText(signature);
		popup.findViewById(R.id.yes_button).performClick();
		StartDriver.settle(500);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void collect(View view, List<EditText> fields) {
		if (view instanceof EditText) fields.add((EditText) view);
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), fields);
		}
	}
}
