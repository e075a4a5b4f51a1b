package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.activities.encaissement.especes.PopupPayMonnayeurActivity;
import fr.zalritia.commons.activities.encaissement.especes.PopupRefundMonnayeurActivity;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.DrawerCallback;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

/**
 * Job 59: peripherals. The cash drawer is opened through the favourite printer (DrawerManager, as the checkout opens it on "ENCAISSER");
 * with no printer configured the request reports it instead of opening anything.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralsTest {

	@Test
	public void drawerRequestWithoutPrinterReportsNoPrinter() {
		PayFixture.basket(null);
		LMBPrinterUtils.setFavori("");
		StringBuilder outcome = new StringBuilder();
		DrawerManager.openDrawer("ENCAISSER", null, new DrawerCallback() {
			@Override
			public void onOpenSuccessed() {
				outcome.append("opened");
			}

			@Override
			public void onNoPrinter() {
				outcome.append("no printer");
			}

			@Override
			public void onNotAuthorized() {
				outcome.append("not authorized");
			}
		});
		assertEquals("no printer", outcome.toString());
	}

	/**
	 * A cash machine saved active for the shop's currency (as AddNewMonnayeurProcess saves it) takes over cash:
	 * the checkout opens the cash-machine popup for a sale, and its refund popup for a return.
	 */
	@Test
	public void activeCashMachineTakesOverCashPayments() {
		LMBVente vente = PayFixture.basket("20.00");
		MonnayeurModel glory = new MonnayeurModel();
		glory.setIdDevise(DeviseHolder.getCurrentId());
		glory.setStatutAppairage(true);
		glory.setActif(true);
		glory.save();
		try {
			Intent it = PayFixture.choose(vente, ReglementMode.getEspecesEntrant());
			assertEquals(PopupPayMonnayeurActivity.class.getName(), it.getComponent().getClassName());
			Intent rendu = PayFixture.choose(vente, ReglementMode.getRenduMonnaie());
			assertEquals(PopupRefundMonnayeurActivity.class.getName(), rendu.getComponent().getClassName());
		} finally {
			glory.setActif(false);
			glory.save();
		}
	}
}
