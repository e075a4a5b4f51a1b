/*
 * Adapts LMBHPPrinter to the printer-service and reader interfaces used by the print pipeline.
 * instanciateForPrint opens the printer. The line, barcode, image and cut methods forward to the
 * printer's JavaPOS calls, and endForPrint hands it to printerClose for a delayed release.
 * Connection state is only a flag: connectService sets it without touching the device, and
 * disconnectService clears it once printerClose has scheduled the release. Drawer opening runs
 * separately on the printer pool with its own CashDrawer handle.
 */
package fr.zalritia.core.printer.hp;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.bixolon.BixolonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.util.List;

import jpos.CashDrawer;
import jpos.JposException;

public class LMBHPPrinterService  implements LMBPrinterService<LMBHPPrinter>, PrinterReader {

     private LMBHPPrinter printer;
     private boolean connected = false;
     private boolean connecting = false;

     public LMBHPPrinterService(LMBHPPrinter lmbhpPrinter) {
          printer = lmbhpPrinter;
     }

     @Override
     public void instanciateForPrint() {
          // Opens with the printer's displayable name as the logical device, in async mode; the
          // character set is set only when printerOpen returns true.
          if(printer.printerOpen(printer.getDisplayableName(), true)){
               printer.setCharacterSet(437);
          }
     }

     @Override
     public int getLineLenght() {
          return printer.getLineLenght();
     }

     @Override
     public int getReaderTitleTextSize() {
          return printer.getTitleTextSize();
     }

     @Override
     public int getReaderTitleWidth() {
          return printer.getTitleWidth();
     }

     @Override
     public int getBottomSpace() {
          return 0;
     }

     @Override
     public void addBarcode(String data) {
          printer.printBarcode(data, 123, printer.getBarcodeWidth(), printer.getBarcodeHeight(), -2, -11);
     }

     @Override
     public void printBitmap(Bitmap bitmap) {
          printer.printImage(bitmap, -11, -2);
     }

     @Override
     public void addCut() {
          // Two blank lines are fed before the cut.
          jump(2);
          printer.cutPaper();
     }

     @Override
     public void printLine(String line, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
          // Accents are stripped before printing; each call prints the line followed by a newline.
          line = StringsUtils.removeAccents(line);
          printer.printText(line+"\n", BixolonPrinter.ALIGNMENT_CENTER, BixolonPrinter.ATTRIBUTE_FONT_A, printer.getTitleTextSize());
     }

     @Override
     public void jump(int n) {
          // Feeds n empty lines; zero or a negative n prints nothing.
          for (int i = 0; i < n; i++) {
               printLine("", null, null);
          }
     }

     @Override
     public void setAlignement(JsonWrapperReader.TextAlign align) {
     }

     @Override
     public void endForPrint() {
          printer.printerClose();
     }

     @Override
     public void connectService(LMBHPPrinter lmbhpPrinter, LMBConnectionCallback callback) {
          // Marks the service connected and reports onConnected right away, without opening the
          // device.
          connected = true;
          if(callback != null){
               callback.onConnected();
          }
     }

     @Override
     public void disconnectService(LMBHPPrinter lmbhpPrinter, LMBDisconnectionCallback callback) {
          // printerClose always returns true, so the flag is cleared and the callback fires before
          // the device is actually released on the main thread.
          if(lmbhpPrinter.printerClose()){
               connected = false;

               if (callback != null) {
                    callback.onDisconnected();
               }
          }
     }

     @Override
     public boolean isServiceConnected() {
          return connected;
     }

     @Override
     public boolean isServiceConnecting() {
          return connecting;
     }

     @Override
     public boolean beforePrint(LMBHPPrinter lmbhpPrinter, LMBPrintingCallback callback) {
          // Swaps in the printer passed for this job, so later calls go to it.
          printer = lmbhpPrinter;
          return true;
     }

     @Override
     public void openDrawer(LMBHPPrinter lmbhpPrinter, LMBPrintingCallback callback) {
          // Runs on the printer pool, keeping the blocking claim off the caller's thread.
          new OpenDrawerAsync(lmbhpPrinter, callback).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
     }

     public static class OpenDrawerAsync extends AsyncTask<Void, Void, Void> {
          private LMBHPPrinter printer;
          private LMBPrintingCallback callback;


          public OpenDrawerAsync(LMBHPPrinter lmbhpPrinter, LMBPrintingCallback callback) {
               this.callback = callback;
               printer = lmbhpPrinter;
          }

          @Override
          protected Void doInBackground(Void... params) {
               try {
                    openDrawer(printer.getCashDrawerName());
               } catch (JposException e) {
                    callback.onFailed(e.getMessage());
                    LMBHPPrinter.displayConnexionError(e);
               }
               return null;
          }

          private void openDrawer(String cashDrawerName) throws JposException {
               CashDrawer myCashDrawer = new CashDrawer();
               // The drawer handle is closed in the finally block whether claiming, enabling or
               // opening succeeds or throws; onDone is reported before the drawer is disabled and
               // released.
               myCashDrawer.open(cashDrawerName);
               try {
                    myCashDrawer.claim(5000);
                    myCashDrawer.setDeviceEnabled(true);
                    myCashDrawer.openDrawer();
                    callback.onDone();
                    myCashDrawer.setDeviceEnabled(false);
                    myCashDrawer.release();
               } finally {
                    myCashDrawer.close();
               }
          }
     }
}
