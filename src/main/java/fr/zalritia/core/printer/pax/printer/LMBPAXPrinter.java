/*
 * Drives the built-in printer of a PAX payment terminal through the PAX DAL IPrinter. init()
 * fetches the device printer and sets its spacing, indent and gray level, then maps Build.MODEL to
 * a ModelPax. isConnected() only reports whether that fetch produced a printer.
 * LMBPAXPrinterService is created lazily here and returned as the PrinterReader, and it turns
 * reader calls into printText, printImage and cutPaper. Device errors in these calls are caught
 * and logged rather than thrown, and spaceSet, printImage and cutPaper return whether the call
 * succeeded.
 */
package fr.zalritia.core.printer.pax.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.gl.page.IPage;
import com.pax.neptunelite.api.NeptuneLiteUser;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.pax.PAXHolder;
import fr.zalritia.tpe.utils.Utils;

public class LMBPAXPrinter extends LMBAbstractPrinter<LMBPAXPrinterService> {

    /**
     * Created on the first executeGetService call and reused afterwards, so one service stays
     * bound to this printer.
     */
    private LMBPAXPrinterService service;
    private ModelPax modelPax;
    /**
     * Null until initInstance succeeds; every output method below calls it directly.
     */
    private IPrinter printer;

    public LMBPAXPrinter(String name) {
        super(LMBAbstractPrinter.CONNEXION_TYPE.USB, LMBAbstractPrinter.DEVICE_MARQUE.PAX, name);
    }

    private final static String PRINTER_TYPE_PAX = "PAX";

    /**
     * Fallback used when Build.MODEL is not exactly the name of a ModelPax constant.
     */
    private final static ModelPax defaultModel = ModelPax.E800;

    public LMBPAXPrinter(PrinterModel pModel) {
        super(LMBAbstractPrinter.DEVICE_MARQUE.PAX, pModel.setConnexionType(LMBAbstractPrinter.CONNEXION_TYPE.USB));
    }

    @Override
    protected void firstInit() {
        // modelPax is resolved before the parent's first initialisation, so getDefautParams
        // already has a model if it is called during that step.
        initModel();
        super.firstInit();
    }

    @Override
    protected void init() {
        super.init();
        // The DAL printer is fetched and configured before the model is resolved. If the fetch
        // fails, printer stays null and isConnected returns false.
        initInstance();
        initModel();
    }

    private void initModel() {
        try {
            // valueOf needs an exact, case-sensitive match. "A920" gives A920, while a model
            // string such as "A920 Pro" throws and falls back to E800. A null MODEL also throws
            // and takes the fallback.
            modelPax = ModelPax.valueOf(android.os.Build.MODEL);
        } catch (Exception e) {
            Log_Dev.printers.w(LMBPAXPrinter.class, "LMBPaxPrinter", "Impossible de trouver le model : " + Build.MODEL);
            modelPax = defaultModel;
        }
    }

    private void initInstance() {
        try {
            long time = System.currentTimeMillis();
            // Fetches the printer from the DAL and resets it. It then applies the default 8x16
            // ASCII and 16x16 extended font spacing, no left indent and gray level 1, and logs how
            // long this took.
            printer = NeptuneLiteUser.getInstance().getDal(CommonsCore.getContext()).getPrinter();
            printer.init();
            printer.spaceSet(EFontTypeAscii.FONT_8_16.getFontTypeAscii(), EFontTypeExtCode.FONT_16_16.getFontTypeExtCode());
            printer.leftIndent(0);
            printer.setGray(1);
            time = System.currentTimeMillis() - time;
            Log_Dev.printers.d(LMBPAXPrinter.class, "Test", "get dal cost:" + time + " ms");
        } catch (Exception e) {
            e.printStackTrace();
            Log_Dev.printers.e(LMBPAXPrinter.class, "Test", e.getMessage(), e.getStackTrace());
        }
    }

    @Override
    public boolean isConnected() {
        // Only checks that initInstance obtained a DAL printer. It does not query the device
        // state.
        return printer != null;
    }

    public enum ModelPax {
        A920, A920Pro, E800, E700, E600;
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Pax(modelPax);
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_PAX;
    }

    @Override
    public LMBPAXPrinterService executeGetService() {
        if (service == null) {
            service = new LMBPAXPrinterService(this);
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return getService();
    }

    public static class PAXPrinterUtils extends LMBAbstractPrinter.AbstractPrinterUtils {

        @Override
        public void searchDevices(Context ctx, final LMBPrinterUtils.DeviceSearchListener listener) {
            // The search runs on its own thread. A printer is reported only when PAXHolder says
            // the device is a PAX terminal and the new printer holds a DAL printer.
            Utils.ThreadUtils.createAndStart(this.getClass(), "searchDevices", new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PAXHolder.getINSTANCE().isPAX()) {
                            long time = System.currentTimeMillis();
                            LMBPAXPrinter paxPrinter = new LMBPAXPrinter("PAX Printer");
                            if (paxPrinter.isConnected()) {
                                listener.onDeviceFound(paxPrinter);
                            }

                            time = System.currentTimeMillis() - time;
                            Log_Dev.printers.d(LMBPAXPrinter.class, "Test", "get dal cost:" + time + " ms");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.printers.e(LMBPAXPrinter.class, "Test", e.getMessage(), e.getStackTrace());
                    }
                    // Placed after the try/catch so the listener always receives onFinish, whether
                    // a printer was found, none was found or an error was thrown.
                    listener.onFinish();
                }
            });
        }

        @Override
        public void stopSearchDevices() {

        }
    }

    public void printText(String stringToDisplay, JsonWrapperReader.TextAlign align) {
        // stringToDisplay must be non-null, because its length is read before any alignment
        // handling.
        int textSize = stringToDisplay.length();
        int lineLength = getLineLenght();
        int remaining;
        StringBuilder sb = new StringBuilder(stringToDisplay);
        try {
            // A null alignment is printed left-aligned.
            if(align == null){
                align = JsonWrapperReader.TextAlign.LEFT;
            }

            switch (align){
                case LEFT:
                    printer.printStr(stringToDisplay + "\n", null);
                    break;
                case RIGHT:
                    // Pads on the left so the text ends at the line edge. With a line length of 32
                    // and 10 characters, 22 spaces go in front. Text that fills the line or is
                    // longer is printed unchanged.
                    if (textSize < lineLength){
                        remaining = (lineLength - textSize);
                        sb.reverse();
                        for (int i = 0; i < remaining; i++){
                            sb.append(" ");
                        }
                        sb.reverse();
                        printer.printStr(sb + "\n", null);
                    }else{
                        printer.printStr(stringToDisplay + "\n", null);
                    }
                    break;
                case CENTER:
                    // Adds remaining/2 spaces on each side. With 32 and 11 characters, remaining
                    // is 21, so 10 spaces go before and 10 after, giving 31 characters. An odd
                    // remainder is dropped.
                    if (textSize < lineLength){
                        remaining = lineLength - textSize;
                        sb = new StringBuilder(stringToDisplay);
                        StringBuilder r = new StringBuilder(stringToDisplay);
                        r.reverse();
                        for (int i = 0; i < (remaining / 2); i++){
                            sb.reverse();
                            sb.append(" ");
                            sb.reverse();
                            sb.append(" ");
                        }
                        printer.printStr(sb + "\n", null);
                    }else{
                        printer.printStr(stringToDisplay + "\n", null);
                    }
                    break;
            }
        } catch (PrinterDevException e) {
            e.printStackTrace();
            displayConnexionError(e);
        }
    }

    public boolean spaceSet(byte ascSize, byte chSize) {
        try {
            printer.spaceSet(ascSize, chSize);
            return true;
        } catch (PrinterDevException e) {
            e.printStackTrace();
            displayConnexionError(e);
        }
        return false;
    }

    public boolean printImage(Bitmap printerBitmap) {
        // The bitmap is placed centred on a one-line page, which is then rendered for printing.
        IPage page = PAXHolder.getINSTANCE().createPage();
        page.addLine().addUnit(printerBitmap, IPage.EAlign.CENTER);
        boolean result = false;

        try {
            // The page is rendered at a width of 550 on E-series devices and 350 otherwise. Any
            // exception, not only device errors, makes this return false.
            printer.printBitmap(page.toBitmap(PAXHolder.getINSTANCE().isESerie() ? sizeForBitmapEserie : sizeForBitmapASerie));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            displayConnexionError(e);
        }
        return  result;
    }

    public boolean cutPaper() {
        try {
            // start() runs first so content already queued is printed ahead of the cut.
            start();
            printer.cutPaper(0);
            return true;
        } catch (PrinterDevException e) {
            e.printStackTrace();
            displayConnexionError(e);
        }
        return false;
    }

    public void start(){
        try {
            printer.start();
        } catch (PrinterDevException e) {
            e.printStackTrace();
            displayConnexionError(e);
        }
        // The printer is re-initialised after every start; failures here are ignored.
        try {
            printer.init();
        } catch (Exception e){

        }
    }

    /**
     * Only logs the exception message as a warning. Callers carry on after it.
     */
    static void displayConnexionError(Exception e) {
        displayConnexionError(e, CommonsCore.getContext());
    }

    static void displayConnexionError(Exception e, Context context) {
        Log_Dev.printers.w(LMBPAXPrinter.class, "displayConnexionError", e.getMessage());
    }

    /**
     * These constants are returned unchanged by getBarcodeHeightStep and getBarcodeWidthStep.
     */
    private static final int barcodeHeightStep = 8;
    private static final int sizeForBitmapASerie = 350;
    private static final int sizeForBitmapEserie = 550;
    private static final int barcodeWidthStep = 0;

    @Override
    public int getBarcodeHeightStep() {
        return barcodeHeightStep;
    }

    @Override
    public int getBarcodeWidthStep() {
        return barcodeWidthStep;
    }
}
