package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import fr.zalritia.commons.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.RCConfigCertificationWindow;

import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketNF;

/**
 * NF525. The certification tools (Config > Certification) are listed only when Legislation.isActive(); the
 * free ("découverte") account is refused: the norm reports COMPTE_DECOUVERTE, and the events that are recorded only
 * under an active norm (here the application stop, recorded at logout) write no fiscal record. With a back-office
 * profile and a licence, the certification window exports the NF files, sends the fiscal archive and checks a
 * record's signature.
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
	 * archive (SendSavesTask, archiveFiscaleManuel) and sends it to the cloud; "check a signature" takes the sale's
	 * record's signed fields and its signature (made with the NF key in the device keystore) and says it is valid, and
	 * refuses it once an amount is changed.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void certificationWindowExportsArchivesAndVerifiesASalesRecords() throws Exception {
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

		List<String> signed = new ArrayList<>();
		String signature = signedRecord(TicketNF.FILE_NAME, signed);
		assertEquals("Signature valide", verify(window, String.join(",", signed), signature));
		signed.set(1, signed.get(1) + "1");
		assertEquals("Signature invalide", verify(window, String.join(",", signed), signature));
	}

	/**
	 * The last record of an NF file: its signed fields (in the order of its signature's composition) put in
	 * {@code signed}; returns its signature.
	 */
	static String signedRecord(String file, List<String> signed) throws IOException {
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
