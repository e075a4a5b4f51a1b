package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.utils.TvaUtils;

/** A new company's database, made and migrated by the app's own lite-profile path. */
@RunWith(RobolectricTestRunner.class)
public class NewCompanyDatabaseTest {

	/** The lite profile as RoverCashProfiles builds it: asset copy, migration chain, admin seller, default drawer. */
	static SQLiteDatabase createLiteCompany() {
		// Payment modes are cached statically; the previous test's company is not this one.
		ReglementMode.clear();
		ReglementType.clear();
		boolean[] configured = {false};
		RoverCashProfiles.handleLiteProfileConfiguration(RuntimeEnvironment.getApplication(), null, () -> configured[0] = true);
		assertTrue("lite profile configured", configured[0]);
		// then the basket holder, as RoverCashFirstActivity.InitDocHolderTask after the profile is loaded
		DocHolder.setCurrentHolder(new RCDocHolder());
		return DatabaseMaster.getInstance().getDatabase();
	}

	@Test
	public void liteCompanyDatabaseIsMigratedToTheLastVersion() {
		SQLiteDatabase db = createLiteCompany();
		assertEquals("DBMigrationManager.VERSION_121", 121, db.getVersion());
		// migration121 adds the creating seller to clients, migration119 the unique uuid index.
		try (Cursor c = db.rawQuery("SELECT id_vendeur_creation, id_magasin_creation FROM clients LIMIT 1", null)) {
			assertEquals(2, c.getColumnCount());
		}
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND name = 'unik_clients_uuid_index'", null)) {
			assertTrue(c.moveToFirst());
		}
		// The admin seller saved by the lite set-up, read back as the login screen reads sellers.
		List<LMBVendeur> actifs = UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'");
		assertEquals(1, actifs.size());
		assertEquals("admin", actifs.get(0).getLogin());
		assertTrue(actifs.get(0).canAdminClients());
	}

	@Test
	public void savedSellerAndArticleAreReadBack() {
		createLiteCompany();

		LMBVendeur vendeur = new LMBVendeur();
		vendeur.setData(LMBVendeur.LOGIN, "marie");
		vendeur.setData(LMBVendeur.NOM_COMPLET, "Marie Curie");
		vendeur.setData(LMBVendeur.ACTIF, 1);
		vendeur.setData(LMBPermission.Permission.perm_admin_clients.name(), "0");
		vendeur.setData(LMBPermission.Permission.perm_modifier_prix_ligne.name(), "1");
		vendeur.save();
		assertTrue(vendeur.getKeyValue() > 0);
		LMBVendeur lu = UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, vendeur.getKeyValue()));
		assertNotNull(lu);
		assertEquals("Marie Curie", lu.getNomComplet());
		// Rights come back from users_permissions, under the id given at insertion.
		assertFalse(lu.canAdminClients());
		assertTrue(lu.canAdminModifierPrixLigne());

		// Priced as CreateArticleMaintenance does (HT price and the TVA chosen in the list), then saved.
		LMBTaxe tva10 = null;
		for (LMBTaxe t : TvaUtils.getTvaListAndDefaultIndex().first) {
			if (t.getTvaValue().compareTo(BigDecimal.TEN) == 0) tva10 = t;
		}
		assertNotNull("TVA 10% in the seed taxes", tva10);
		LMBArticle article = new LMBArticle();
		article.setLibelle("Café crème");
		article.setCodeBarre1("3760000000017");
		article.setPuHT(new BigDecimal("2.50"));
		article.upsertTVA(tva10);
		article.save();

		List<LMBArticle> trouves = LMBArticle.simpleSearchCodeBarre("3760000000017");
		assertEquals(1, trouves.size());
		LMBArticle relu = trouves.get(0);
		assertEquals("Café crème", relu.getLibelle());
		assertEquals(0, new BigDecimal("2.50").compareTo(relu.getPuHT()));
		assertEquals(0, BigDecimal.TEN.compareTo(relu.getTVA().getTvaValue()));
	}
}
