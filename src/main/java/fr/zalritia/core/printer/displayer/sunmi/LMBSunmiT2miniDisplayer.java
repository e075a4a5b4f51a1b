/*
 * Drives the customer display of a Sunmi T2 mini through the printer's inner Sunmi service, as one
 * shared instance. display renders the action to a file with the inherited generateFileToSend,
 * decodes that file into a Bitmap and hands it to DisplayAsync, which pushes it on the printer
 * thread pool. When the service is not connected, display connects first and then runs again from
 * the connection callback, so the same action and callback are retried once the link is up.
 */
package fr.zalritia.core.printer.displayer.sunmi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.printer.displayer.DisplayAction;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;
import fr.zalritia.core.printer.printers.LMBSunmiT2MiniPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.io.FileInputStream;

public class LMBSunmiT2miniDisplayer extends LMBSunmiDisplayer {

   private static LMBSunmiT2miniDisplayer INSTANCE;

   private LMBSunmiT2MiniPrinter printer;

   /**
    * Display geometry handed to the superclass constructor: characters per line, text size,
    * maximum width and the spacing multiplier.
    */
   private static final int lineLenght = 20;
   private static final int textSize = 10;
   private static final int maxWidth = 128;
   private static final int spaceMulti = 2;

   private LMBSunmiT2miniDisplayer(LMBSunmiT2MiniPrinter printer){
      super(lineLenght, textSize, maxWidth, spaceMulti);
      this.printer = printer;
   }

   public static LMBSunmiT2miniDisplayer getInstance(LMBSunmiT2MiniPrinter printer){
      // Only the first call's printer is kept; later calls return the existing instance and ignore
      // their argument.
      if(INSTANCE == null){
         INSTANCE = new LMBSunmiT2miniDisplayer(printer);
      }
      return INSTANCE;
   }

   @Override
   public void display(final LineDisplayerCallback callback, final DisplayAction action) {
      if(getService().isServiceConnected()){
         Bitmap bitmapGenerated;
         try {
            FileInputStream inputStreamImage = new FileInputStream(generateFileToSend(action));
            bitmapGenerated = BitmapFactory.decodeStream(inputStreamImage);
            new DisplayAsync(callback, bitmapGenerated).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
         } catch (Exception e) {
            CrashlyticsUtils.recordException(e);
            callback.onFailed();
         }
      } else {
         getService().connectService(this.printer, new LMBConnectionCallback() {
            @Override
            public void onConnected() {
               display(callback, action);
            }

            @Override
            public void onAlreadyConnected() {
               display(callback, action);
            }

            @Override
            public void onDisconnected(Exception e) {
               callback.onFailed();
            }
         });
      }
   }

   @Override
   public void disconnect() {
      Log.e(getClass().getSimpleName(), "DISCONNECT");
   }

   private class DisplayAsync extends AsyncTask<Void, Void, Void> {

      private LineDisplayerCallback callback;
      private Bitmap bitmapMessage;

      private DisplayAsync(LineDisplayerCallback callback, Bitmap bitmapGenerated) {
         this.callback = callback;
         this.bitmapMessage = bitmapGenerated;
      }

      @Override
      protected Void doInBackground(Void... params) {
         // Runs off the main thread; the callback is passed along to the service rather than
         // called here.
         getService().displayLcdBitmap(bitmapMessage, callback);
         return null;
      }
   }

   private LMBSunmiInnerPrinterService getService(){
      return (LMBSunmiInnerPrinterService) printer.getService();
   }
}
