package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoVendeur;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.security.LMBDigest;

/**
 * A supervisor authorises a restricted action. The screens call PermissionsManager only when
 * ActionAccess.interventionSuperviseur() allows it (perm_intervenir_superviseur needs the rc_plus licence): the free
 * tier refuses it. The popup's own rules (IdentificationSuperviseurPopup) are checked below as the paid tiers reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorAuthorisationTest {

	private Boolean accepted;
	private LMBVendeur by;

	/** The lite company's admin, with a password, supervises a new seller who may not take cash out. */
	private static LMBVendeur withRestrictedSeller() {
		LMBVendeur admin = CaisseFixture.liteCompany();
		admin.setData("password", LMBDigest.MD5("1234"));
		admin.saveAndSend();
		LMBVendeur marie = new LMBVendeur();
		marie.setData(LMBVendeur.LOGIN, "marie");
		marie.setData(LMBVendeur.NOM_COMPLET, "Marie Curie");
		marie.setData(LMBVendeur.ACTIF, 1);
		marie.setData(LMBPermission.Permission.perm_caisse_prelevement_externe.name(), "0");
		marie.save();
		VendeurHolder.getInstance().setCurrentVendeur(marie);
		return admin;
	}

	private void askToTakeCashOut(Activity activity) {
		PermissionsManager.getInstance().askPermPreleverEspeces(activity, (accept, vendeur) -> {
			accepted = accept;
			by = vendeur;
		});
		ShadowLooper.idleMainLooper();
	}

	private static Dialog supervisorLogin(String password) {
		Dialog popup = ShadowDialog.getLatestDialog();
		assertNotNull("supervisor popup shown", popup);
		popup.findViewById(R.id.btn_superviseur).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) popup.findViewById(R.id.switch_vendeur_password)).setText(password);
		popup.findViewById(R.id.switch_vendeur_connect).performClick();
		ShadowLooper.idleMainLooper();
		return popup;
	}

	/** Free tier: a seller without the right to take cash out gets no supervisor prompt (OperationCaisseActivity shows a refusal). */
	@Test
	public void freeTierRefusesSupervisorIntervention() {
		withRestrictedSeller();

		assertFalse(VendeurHolder.getCurrentVendeur().canAdminPreleverEspeces());
		assertFalse(ActionAccess.getInstance().interventionSuperviseur());
	}

	/**
	 * The seller lacks the right: the admin picks himself as supervisor, types his password, the action is allowed. The
	 * seller history records the admin as the supervisor who intervened for the seller.
	 */
	@Test
	public void supervisorWithTheRightAuthorisesTheAction() {
		LMBVendeur admin = withRestrictedSeller();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		askToTakeCashOut(activity);
		assertNull("not decided before the supervisor logs in", accepted);
		Dialog popup = supervisorLogin("1234");

		assertEquals(Boolean.TRUE, accepted);
		assertEquals(admin.getKeyValue(), by.getKeyValue());
		assertFalse(popup.isShowing());
		List<LMBHistoVendeur> histo = UIFront.getListOf(LMBHistoVendeur.class, "SELECT * FROM " + LMBHistoVendeur.SQL_TABLE);
		LMBHistoVendeur intervention = histo.get(histo.size() - 1);
		assertEquals(admin.getKeyValue(), intervention.getDataAsLong(LMBHistoVendeur.ID_SUPERVISEUR));
		assertEquals(VendeurHolder.getCurrentVendeur().getKeyValue(), intervention.getDataAsLong(LMBHistoAbstract.ID_USER));
	}

	/** A wrong password decides nothing: the popup stays. */
	@Test
	public void wrongPasswordDoesNotAuthorise() {
		withRestrictedSeller();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		askToTakeCashOut(activity);
		Dialog popup = supervisorLogin("9999");

		assertNull(accepted);
		assertTrue(popup.isShowing());
	}

	/** Cancelling the popup refuses the action. */
	@Test
	public void cancellingRefuses() {
		withRestrictedSeller();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		askToTakeCashOut(activity);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_annuler).performClick();

		assertEquals(Boolean.FALSE, accepted);
		assertNull(by);
	}

	/** A seller who holds the right is not asked for a supervisor. */
	@Test
	public void sellerWithTheRightIsNotAsked() {
		LMBVendeur admin = CaisseFixture.liteCompany();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		askToTakeCashOut(activity);

		assertEquals(Boolean.TRUE, accepted);
		assertEquals(admin.getKeyValue(), by.getKeyValue());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
