package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;

/**
 * Job 15: NF525. The certification tools (Config > Certification) are listed only when Legislation.isActive(); the
 * free ("découverte") account is refused: the norm reports COMPTE_DECOUVERTE, and the events that are recorded only
 * under an active norm (here the application stop, recorded at logout) write no fiscal record.
 */
@RunWith(RobolectricTestRunner.class)
public class NF525Test {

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
}
