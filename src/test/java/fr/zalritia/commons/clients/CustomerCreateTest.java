package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.commons.activities.clients.ClientsCreationFragment;
import fr.zalritia.commons.graphics.view.fillField.DateFillFieldLine;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.rovercash.R;

/** A customer created and edited as the creation screen saves it (LMBClient.save). */
@RunWith(RobolectricTestRunner.class)
public class CustomerCreateTest {

	private static LMBClient reread(LMBClient c) {
		return UIFront.getById(new LMBSimpleSelectById(LMBClient.class, c.getKeyValue()));
	}

	/** A private person is named "nom prénom" and typed particulier; an edit keeps the creation date. */
	@Test
	public void privateCustomerIsNamedAndKeepsItsCreationDate() {
		DocsFixture.liteCompany();
		LMBClient c = DocsFixture.client("Lefèvre", "Anaïs");
		assertTrue(c.getKeyValue() > 0);

		LMBClient lu = reread(c);
		assertEquals("Lefèvre Anaïs", lu.getNom_complet());
		assertEquals("particulier", lu.getType_contact());
		Date creation = lu.getDate_creation();

		lu.setMail("anais@example.org");
		lu.save();
		LMBClient relu = reread(lu);
		assertEquals("anais@example.org", relu.getMail());
		assertEquals(creation, relu.getDate_creation());
	}

	/** With an organisation name, the customer is named after it and typed professionnel. */
	@Test
	public void organisationNamesTheCustomer() {
		DocsFixture.liteCompany();
		LMBClient c = new LMBClient();
		c.setNom("Morel");
		c.setPrenom("Yves");
		c.setNom_organisation("Boulangerie Morel");
		c.setActif(true);
		c.save();

		LMBClient lu = reread(c);
		assertEquals("Boulangerie Morel", lu.getNom_complet());
		assertEquals("Boulangerie Morel", lu.getOrganisation_complet());
		assertEquals("professionnel", lu.getType_contact());
	}

	/** The creation form's country line shows the default country with its flag (assets/flags/<ISO2>.png). */
	@Test
	public void creationFormShowsTheCountryWithItsFlag() {
		DocsFixture.liteCompany();
		android.app.Activity activity = DocsFixture.activity();
		View form = new ClientsCreationFragment(activity, new FrameLayout(activity), null) {
			@Override
			public void onSelectForCurrentVente(Client client) {
			}
		}.initView();
		ImageView flag = form.findViewById(R.id.country_selected_flag);
		assertTrue("flag of the default country", flag.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) flag.getDrawable()).getBitmap() != null);
	}

	/** A date line of the customer form (the birthday) hidden before the form is built stays hidden and is not saved. */
	@Test
	public void dateLineHiddenBeforeTheFormIsBuiltStaysHidden() {
		DocsFixture.liteCompany();
		android.app.Activity activity = DocsFixture.activity();
		List<Date> saved = new ArrayList<>();
		DateFillFieldLine birthday = new DateFillFieldLine.Separated(activity.getString(R.string.date_birthday), new Date(), Log_User.Element.FICHE_CLIENT_DATE_BIRTHDAY) {
			@Override
			public void save(Date value) {
				saved.add(value);
			}
		};
		birthday.setVisible(false);
		View line = birthday.generateView(activity.getLayoutInflater(), new FrameLayout(activity));
		assertEquals(View.GONE, line.getVisibility());
		birthday.save();
		assertTrue("a hidden line is not saved", saved.isEmpty());
	}
}
