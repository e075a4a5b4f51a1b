/*
 * Drives an HP printer and its cash drawer through the JavaPOS POSPrinter API. A print job opens,
 * claims and enables the device with printerOpen. Text, barcodes, images and cuts are then sent
 * through methods that return false while the device is disabled. The job ends with printerClose,
 * which polls on the main thread until the printer is idle before releasing it. closeRequestId
 * links open and close, so a newer open or close cancels a pending release.
 */
package fr.zalritia.core.printer.hp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.LMBPOSPrinter;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.utils.Utils;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class LMBHPPrinter  extends LMBPOSPrinter<LMBHPPrinterService> {

    /**
     * Compared with getState() in printerClose; the printer is released only once it reports this
     * state.
     */
    public static final int HP_STATE_IDLE = 2;
    private static final String PRINTER_TYPE_HP = "HP";

    /**
     * Logical JavaPOS names of the two cash drawers the printer can use; the chosen name is later
     * opened by the service's drawer task.
     */
    public enum HPCashDrawer {
        INNER_CASH_DRAWER("HP_CashDrawerPort-1"),
        PRINTER_CASH_DRAWER("CashDrawerHPEngageOnePrimePrinter-1");

        String cashDrawerName;

        HPCashDrawer(String name){
            cashDrawerName = name;
        }
    }

    private LMBHPPrinterService service;
    private String cashDrawerName;
    private POSPrinter hpPrinter;
    /**
     * Counter shared by printerOpen and printerClose and read on the main thread; each pending
     * close remembers the value it set and stops as soon as the counter moves on.
     */
    private volatile int closeRequestId;

    @Override
    protected void init(){
        super.init();
        hpPrinter = new POSPrinter();
    }

    public LMBHPPrinter() {
        // Without an explicit choice the drawer attached to the printer is used.
        this(HPCashDrawer.PRINTER_CASH_DRAWER);
    }

    public LMBHPPrinter(HPCashDrawer cashDrawer){
        super(LMBAbstractPrinter.CONNEXION_TYPE.USB, LMBAbstractPrinter.DEVICE_MARQUE.HP, "HPEngageOnePrimePrinter");
        this.cashDrawerName = cashDrawer.cashDrawerName;
    }

    public LMBHPPrinter(PrinterModel model) {
        super(LMBAbstractPrinter.DEVICE_MARQUE.HP, model);
        this.cashDrawerName = HPCashDrawer.PRINTER_CASH_DRAWER.cashDrawerName;
    }

    public String getCashDrawerName(){
        return this.cashDrawerName;
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.HP();
    }

    public static class HPPrinterUtils extends LMBAbstractPrinter.AbstractPrinterUtils {

        /**
         * Shared by searchDevices and stopSearchDevices, so a stop closes whichever handle the
         * latest search created.
         */
        private static POSPrinter printer;

        @Override
        public void searchDevices(final Context context, final LMBPrinterUtils.DeviceSearchListener deviceSearchListener) {
            Utils.ThreadUtils.createAndStart(getClass(), "searchDevices", new Runnable() {
                @Override
                public void run() {
                    printer = new POSPrinter();
                    // A printer counts as found only if open, a claim within 5000 ms and enabling
                    // all succeed; the probe handle is then disabled, released and closed again.
                    try {
                        printer.open("HPEngageOnePrimePrinter");
                        printer.claim(5000);
                        printer.setDeviceEnabled(true);
                        deviceSearchListener.onDeviceFound(new LMBHPPrinter());
                        printer.setDeviceEnabled(false);
                        printer.release();
                        printer.close();
                    } catch (JposException e) {
                        displayConnexionError(e, context);
                        e.getMessage();
                        stopSearchDevices();
                    }
                }
            });
        }

        @Override
        public void stopSearchDevices() {
            try
            {
                if( printer != null ){
                    printer.close();
                    Log_Dev.printers.i(getClass(), "stopSearchDevices", "stop de la recherche");
                }
            } catch (JposException ex) {
            }
        }
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_HP;
    }

    @Override
    public boolean isTiroirCaisse() {
        return true;
    }

    @Override
    public LMBHPPrinterService executeGetService() {
        // Created lazily once per printer and reused afterwards.
        if(service == null){
            service = new LMBHPPrinterService(this);
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return getService();
    }

    public boolean printerOpen(final String logicalName, final boolean async)
    {
        // Any close still waiting on the main thread must not release this new job.
        closeRequestId++;
        try {
            // If the device is already claimed it is left as is and true is returned without
            // reopening; if the claim state cannot be read, the device is opened again.
            if(!hpPrinter.getClaimed()){
                return openHP(logicalName, async);
            }
        } catch (JposException e2)
        {
            return openHP(logicalName, async);
        }

        return true;
    }

    private boolean openHP(String logicalName, boolean async){
        try
        {
            // Open, claim within 5000 ms, enable, then set async mode; if any step throws, the
            // handle is closed so a later open starts from scratch.
            hpPrinter.open(logicalName);
            hpPrinter.claim(5000);
            hpPrinter.setDeviceEnabled(true);
            hpPrinter.setAsyncMode(async);
            return false;
        } catch (JposException ex)
        {
            // Tente de fermer le périphérique en cas d'erreur
            try
            {
                hpPrinter.close();
            } catch (JposException e2)
            {
                // The connection error is shown only when the close itself fails too.
                displayConnexionError(ex);
                e2.printStackTrace();

            }
            return true;
        }
    }

    public boolean printerClose()
    {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Taking a new id also cancels any earlier close still polling. Example: a close
            // posted with id 3 keeps rescheduling; a later printerOpen bumps the counter to 4, so
            // the next run sees 3 != 4 and returns without posting again.
            final int requestId = ++closeRequestId;
            // Attend que l'imprimante soit inactive avant de la libérer
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (requestId != closeRequestId) return;
                        int status = hpPrinter.getState();
                        // Release only when claimed and idle; otherwise check again one second
                        // later, so queued async output is not cut off.
                        if (hpPrinter.getClaimed() && status == HP_STATE_IDLE) {
                            handler.removeCallbacks(this);
                            hpPrinter.setDeviceEnabled(false);
                            hpPrinter.release();
                            hpPrinter.close();
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    } catch (JposException e) {
                        handler.removeCallbacks(this);
                        displayConnexionError(e);
                        e.printStackTrace();
                    }
                }
            });
            // Returns true at once; the actual release happens later on the main thread.
            return true;
    }

    public boolean printText(String data, int font, int width, int height)
    {
        boolean res = false;
        try
        {
            if (!hpPrinter.getDeviceEnabled()) return false;
            // The option prefix from getStrWithOptions goes out in the same printNormal call,
            // ahead of the text, on the receipt station.
            String strFormat = getStrWithOptions(font, width, height);
            hpPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, strFormat + data);
            res = true;
        } catch (JposException ex)
        {
            ex.printStackTrace();
            displayConnexionError(ex);
        }
        return res;
    }

    public boolean setCharacterSet(int hpEncoding)
    {
        try
        {
            hpPrinter.setCharacterSet(hpEncoding);
            return true;
        } catch (JposException ex)
        {
            ex.printStackTrace();
            displayConnexionError(ex);
            return false;
        }
    }

    public boolean printBarcode(String data, int symbology, int width, int height, int alignment, int textPosition)
    {
        boolean res = false;
        try
        {
            if (!hpPrinter.getDeviceEnabled()) return false;
            // JavaPOS takes height before width, so the arguments are passed in that order.
            hpPrinter.printBarCode(POSPrinterConst.PTR_S_RECEIPT, data, symbology, height, width, alignment, textPosition);
            res = true;
        } catch (JposException ex)
        {
            ex.printStackTrace();
            displayConnexionError(ex);
        }
        return res;
    }

    public boolean printImage(Bitmap image, int width, int align)
    {
        boolean res = false;
        try
        {
            if (!hpPrinter.getDeviceEnabled()) return false;
            int mode = 1;
            // The Bitmap is converted to a byte buffer by BitmapConvertor; printing is skipped
            // when the conversion yields null.
            byte[] img = convertBitmap2BmpBytes(image);
            if (img != null) {
                hpPrinter.printMemoryBitmap(POSPrinterConst.PTR_S_RECEIPT, img, mode, width, align);
            }
            res = true;
        } catch (JposException ex)
        {
            ex.printStackTrace();
            displayConnexionError(ex);
        }
        return res;
    }

    private byte[] convertBitmap2BmpBytes(Bitmap image)
    {
        BitmapConvertor bitmapConvertor = new BitmapConvertor();
        return bitmapConvertor.convertBitmapToBuffer(image);
    }

    public boolean cutPaper()
    {
        try {
            if (!hpPrinter.getDeviceEnabled()) return false;
            // In JavaPOS the cut argument is a percentage, so 100 requests a full cut.
            hpPrinter.cutPaper(100);
            return true;
        } catch (JposException ex)
        {
            ex.printStackTrace();
            displayConnexionError(ex);
            return false;
        }
    }

    static void displayConnexionError(JposException e){
        // Uses the application-wide context from CommonsCore.
        Context context = CommonsCore.getContext();
        displayConnexionError(e, context);
    }

    static void displayConnexionError(JposException e, final Context context){
        // Only error code 101 is reported, and only when the context is an Activity, since the
        // toast is posted through runOnUiThread.
        if(e.getErrorCode() == 101){
            if (context instanceof Activity) {
                ((Activity)context).runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.printer_hp_error_connection), Toast.LENGTH_SHORT).show());
            }
        }
    }

    @Override
    public int getBarcodeWidthStep() {
        return 0;
    }

    @Override
    public int getBarcodeHeightStep() {
        return 8;
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }
}
