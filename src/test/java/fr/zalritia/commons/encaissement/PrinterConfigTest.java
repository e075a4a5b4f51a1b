package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

/**
 * Job 57: printer configuration as AddNewPrinterProcess ends it (setUtilisable, saveDevice, favourite when it is the first)
 * and as the printer's card deletes it (LMBPrinterUtils.deletePrinter). The emulator printer needs no device.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterConfigTest {

	@Test
	public void savedPrinterIsTheFavouriteUntilDeleted() {
		PayFixture.basket(null);
		LMBEmulatorPrinter printer = new LMBEmulatorPrinter();
		printer.setUtilisable();
		printer.saveDevice();
		LMBPrinterUtils.setFavori(printer.getUuid());

		LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
		assertTrue(favori instanceof LMBEmulatorPrinter);
		assertEquals(printer.getUuid(), favori.getUuid());
		LMBPrinterUtils.getPairedPrinterDevices();
		assertTrue(LMBPrinterUtils.contains(printer.getUuid()));

		LMBPrinterUtils.deletePrinter(printer.getUuid());
		LMBPrinterUtils.getPairedPrinterDevices();
		assertFalse(LMBPrinterUtils.contains(printer.getUuid()));
		assertNull(LMBPrinterUtils.getFavoriPrinter());
	}
}
