/*
 * Changes a seller's password through the account page by hosting CompteUserPwd, and then
 * AvatarFragment, in a bare FragmentActivity, typing into its fields and clicking validate.
 * RoverCashLogin is then asked whether the active profile accepts a given password for the lite
 * company's admin seller. The last test reloads the seller into VendeurHolder between two changes,
 * then checks that choosing an avatar leaves the newest password in place.
 */
package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.fragment.compteUtilisateur.AvatarFragment;
import fr.zalritia.commons.activities.fragment.compteUtilisateur.CompteUserPwd;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;

/** The seller changes his password on the "Mon compte" password page (CompteUserPwd). */
@RunWith(RobolectricTestRunner.class)
public class SellerAccountTest {

	/**
	 * commitNow attaches the fragment synchronously, so getView is non-null as soon as this
	 * returns.
	 */
	private static CompteUserPwd passwordPage() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CompteUserPwd page = new CompteUserPwd();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		return page;
	}

	/**
	 * Fills both fields and validates. Idling the main looper runs any work the validation posted
	 * before the caller checks the outcome.
	 */
	private static void type(CompteUserPwd page, String nouveau, String confirmation) {
		((EditText) page.getView().findViewById(R.id.new_mp)).setText(nouveau);
		((EditText) page.getView().findViewById(R.id.confirm_mp)).setText(confirmation);
		page.getView().findViewById(R.id.validate).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The seller is identified by its key value, and the check runs against the profile that is
	 * active.
	 */
	private static RoverCashLogin.LoginResult login(LMBVendeur vendeur, String password) {
		return RoverCashLogin.login(ProfileHolder.getInstance().getActiveProfile(), vendeur.getKeyValue(), password);
	}

	/** The new password, typed twice, is the one the login screen then accepts. */
	@Test
	public void newPasswordIsTheOneLoginAccepts() {
		LMBVendeur admin = CaisseFixture.liteCompany();

		type(passwordPage(), "s3cret", "s3cret");

		// Checking a wrong password as well shows that the new one was really stored, not that any
		// password is accepted.
		assertEquals(RoverCashLogin.LoginResult.OK, login(admin, "s3cret"));
		assertEquals(RoverCashLogin.LoginResult.INVALID_PASSWORD, login(admin, "autre"));
	}

	/** A confirmation that differs changes nothing. */
	@Test
	public void mismatchedConfirmationKeepsTheOldPassword() {
		LMBVendeur admin = CaisseFixture.liteCompany();
		CompteUserPwd page = passwordPage();
		// A first change fixes a known password to compare against after the refused one.
		type(page, "s3cret", "s3cret");

		// The confirmation differs only in the case of its last letter, so the comparison has to
		// be case-sensitive for this to be refused.
		type(page, "nouveau", "nouveaU");

		assertEquals(RoverCashLogin.LoginResult.OK, login(admin, "s3cret"));
		assertEquals(RoverCashLogin.LoginResult.INVALID_PASSWORD, login(admin, "nouveau"));
	}

	/** Choosing an avatar (AvatarFragment) after changing the password keeps the new password. */
	@Test
	public void avatarChosenAfterANewPasswordKeepsIt() {
		LMBVendeur admin = CaisseFixture.liteCompany();
		// The first change is made before the seller is loaded into the holder.
		type(passwordPage(), "1234", "1234");
		// logged in with it: the login screen holds the seller as it loaded it, password included
		VendeurHolder.getInstance().setCurrentVendeur(UIFront.getById(LMBVendeur.class, admin.getKeyValue()));
		// This second change comes after the holder took its copy, so the holder's seller is older
		// than the stored password; the final login shows whether the avatar save brings that
		// older one back.
		type(passwordPage(), "s3cret", "s3cret");

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AvatarFragment avatars = new AvatarFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, avatars).commitNow();
		GridView grid = avatars.getView().findViewById(R.id.avatar_grid_view);
		// Builds the grid's view at position 1 and clicks it; that position is expected to save
		// avatar_homme1.
		grid.getAdapter().getView(1, null, grid).performClick();
		ShadowLooper.idleMainLooper();

		// The seller is read back from the database, not from the holder, so the check covers what
		// was actually saved.
		assertEquals("avatar_homme1", UIFront.getById(LMBVendeur.class, admin.getKeyValue()).getDataAsString(LMBVendeur.PHOTO));
		assertEquals(RoverCashLogin.LoginResult.OK, login(admin, "s3cret"));
	}
}
