/*
 * Drives the company information form through Robolectric: each form test sets up the lite
 * company, builds the activity, waits for its country spinner, types values into the fields and
 * taps validate, then reads the saved values back from MappingManager and checks whether the
 * activity is finishing. The third test calls the static open entry point instead and checks that
 * it shows no dialog and starts no activity.
 */
package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.informations.InformationsEntrepriseActivity;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

/** The company information form (InformationsEntrepriseActivity), filled and validated as a user does. */
@RunWith(RobolectricTestRunner.class)
public class CompanyInformationTest {

	/**
	 * Every form starts from the lite company, so each test sees the same initial variables before
	 * typing.
	 */
	private static Activity form() throws InterruptedException {
		CaisseFixture.liteCompany();
		Activity activity = Robolectric.buildActivity(InformationsEntrepriseActivity.class).setup().get();
		// The country list loads in the background, then fills the spinner on the main thread.
		for (int i = 0; i < 100 && ((android.widget.Spinner) activity.findViewById(R.id.spinner_pays_informations_entreprise)).getSelectedItem() == null; i++) {
			// The sleep gives the background country load real time to run, and idling then runs
			// the spinner fill it posted to the paused main looper; without the idle, no selection
			// would ever appear. After 100 rounds of 20 ms (about 2 s) the loop gives up and
			// returns the activity anyway, so a late load would only show up as a failure further
			// on.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return activity;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Nine fields are filled and the website is left empty, so a successful validation also shows
	 * that the website is optional.
	 */
	private static void fillAllButWebsite(Activity a) {
		type(a, R.id.edt_nom_informations_entreprise, "Boulangerie Lune");
		type(a, R.id.edt_adresse_informations_entreprise, "3 rue du Four");
		type(a, R.id.edt_cp_informations_entreprise, "69001");
		type(a, R.id.edt_ville_informations_entreprise, "Lyon");
		type(a, R.id.edt_phone_informations_entreprise, "0478000000");
		type(a, R.id.edt_mail_informations_entreprise, "contact@lune.fr");
		// The same 14-digit string is what the SIRET variable must hold once the form is
		// validated.
		type(a, R.id.edt_siren_informations_entreprise, "12345678900011");
		type(a, R.id.edt_ape_informations_entreprise, "1071C");
		type(a, R.id.edt_tva_informations_entreprise, "FR12345678900");
	}

	/** All mandatory fields filled (the website is optional): the values are saved and the form closes. */
	@Test
	public void validatedFormSavesTheCompanyInformation() throws Exception {
		Activity a = form();
		fillAllButWebsite(a);

		// The click runs the validation at once; the assertions that follow do not idle the
		// looper, so they see only what happens synchronously.
		a.findViewById(R.id.validate_button).performClick();

		// The form closing is read from isFinishing, since no other screen is started here.
		assertTrue(a.isFinishing());
		MappingManager m = MappingManager.getInstance();
		assertEquals("Boulangerie Lune", m.getVariableValue(RoverCashVariableInstance.COMPANY_NAME));
		assertEquals("12345678900011", m.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET));
		assertEquals("Lyon", m.getVariableValue(RoverCashVariableInstance.COMPANY_CITY));
	}

	/** A mandatory field left empty: the error shows, nothing is saved, the form stays. */
	@Test
	public void missingMandatoryFieldSavesNothing() throws Exception {
		Activity a = form();
		fillAllButWebsite(a);
		// Only the SIREN is blanked after a full fill, so it is the one possible cause of the
		// refusal.
		type(a, R.id.edt_siren_informations_entreprise, "");

		a.findViewById(R.id.validate_button).performClick();

		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_erreur_msg).getVisibility());
		assertFalse(a.isFinishing());
		// Only the typed name is ruled out, so whatever value the variable held before may remain.
		assertFalse("Boulangerie Lune".equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_NAME)));
	}

	/** The missing-information reminder is not offered in the free tier (InformationsEntrepriseActivity.open). */
	@Test
	public void reminderIsNotOfferedInTheFreeTier() {
		CaisseFixture.liteCompany();
		// A bare Activity is enough to act as the caller of open.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();

		InformationsEntrepriseActivity.open(home, false);
		// Idling runs anything open posted to the main thread before the checks look for a result.
		ShadowLooper.idleMainLooper();

		assertNull(ShadowDialog.getLatestDialog());
		// Together with the dialog check, this shows that neither a reminder pop-up nor the form
		// itself was opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
