/*
 * Drives Star printers through the StarIO extension command builder. A printer comes either from a
 * discovered PortInfo, whose port name prefix gives model, port and connection type via StarInfos,
 * or from a saved PrinterModel. In both cases StarSDKParams then derives type, port settings and
 * emulation from the model name. initEmulationAndBuilder must run before any printing call,
 * because it creates the ICommandBuilder and picks a StarBuilder: graphic emulation renders each
 * line as a bitmap, while every other emulation sends text bytes. The printing calls all append to
 * that one builder, and getCommands closes the document and returns the bytes. Services are cached
 * per printer uuid in a static map.
 */
package fr.zalritia.core.printer.starPrinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.LMBStarDisplayer;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LMBStarPrinter extends LMBAbstractPrinter implements PrinterReader, WithDisplayer {

    private final static String PRINTER_TYPE_STAR = "Star";
    /**
     * Base pixel size for lines drawn by the graphic builder; the size styles multiply it, so
     * TAILLE2 gives 48, TAILLE3 72 and TAILLE4 96.
     */
    private final static int textSize = 24;


    private LMBStarPrinterService service;
    private StarBuilder starBuilder;
    private ICommandBuilder builder;
    private LMBStarDisplayer displayer;
    /**
     * Keyed by getUuid, so every instance for the same printer, including ones created later,
     * shares one service; nothing in this class removes entries.
     */
    private static HashMap<String, LMBStarPrinterService> services = new HashMap<>();


    public static LMBStarPrinter create(PortInfo portInfo) {
        return new LMBStarPrinter(new StarInfos(portInfo));
    }

    private LMBStarPrinter(StarInfos infos) {
        this(infos.connexionType, infos.modelName, infos.portName, infos.macAddress);
    }

    /**
     * The MAC address becomes the inherited address, while the port and model names go into
     * StarSDKParams, which derives the rest from the model name.
     */
    private LMBStarPrinter(CONNEXION_TYPE type, String modelName, String portName, String macAddress) {
        super(type, DEVICE_MARQUE.STAR, modelName);
        this.address = macAddress;
        sdkParams = new StarSDKParams(portName, modelName);
    }

    public LMBStarPrinter(PrinterModel printerModel) {
        super(DEVICE_MARQUE.STAR, printerModel);
    }

    /**
     * Restores params from saved JSON; only the port and model names are read, and type, port
     * settings and emulation are derived from the model again.
     */
    @Override
    public SDKParams init(JSONObject sdk_params) {
        return new StarSDKParams(sdk_params);
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Star(getSdkModelName());
    }


    /**
     * Falls back to the generic model name when sdkParams is null or not a StarSDKParams, since
     * the cast or the field access then throws.
     */
    public String getSdkModelName() {
        try {
            return ((StarSDKParams) sdkParams).modelName;
        } catch (Exception e) {
            return getModelName();
        }
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    /**
     * Looks first at this instance's field, then at the shared map, and only then creates a
     * service. Creation is done on the main looper: directly if already on the main thread,
     * otherwise by posting a Runnable there. The calling thread then polls every 10 ms until the
     * field is set, and the result is stored under the uuid for other instances.
     */
    @Override
    public LMBStarPrinterService executeGetService() {
        if(service == null) {
            if (services.containsKey(getUuid())) {
                service = services.get(getUuid());
            } else {
                Looper looper = Looper.myLooper();
                if (looper == Looper.getMainLooper()) {
                    service = new LMBStarPrinterService(this);
                } else {
                    Handler ui_handler = new Handler( Looper.getMainLooper());

                    ui_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            service = new LMBStarPrinterService(LMBStarPrinter.this);
                        }
                    });
                    while (service == null) {
                        Utils.sleep(10);
                    }
                }
                services.put(getUuid(), service);
            }
        }
        return service;
    }

    /**
     * Like the other Star getters below, this requires sdkParams to be a StarSDKParams; any other
     * value makes the cast throw ClassCastException.
     */
    public String getPortSettings(){
        return ((StarSDKParams) sdkParams).portSettings;
    }


    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_STAR;
    }




    public String getPortName() {
    return ((StarSDKParams) sdkParams).portName;
}

    public StarIoExtManager.Type getStarType() {
        return ((StarSDKParams) sdkParams).starType;
    }


    /**
     * Defaults the emulation to StarPRNT when the model gave none and writes that default back
     * into the params. It then creates a fresh ICommandBuilder, so anything appended before is
     * dropped. If creation throws, the error is logged and the previous builder, possibly null,
     * stays. Only StarGraphic selects the graphic builder; every other emulation gets the text
     * builder.
     */
    public void initEmulationAndBuilder(){
        if(((StarSDKParams) sdkParams).emulation == null){
            ((StarSDKParams) sdkParams).emulation = StarIoExt.Emulation.StarPRNT;
        }

        try {
            builder = StarIoExt.createCommandBuilder(((StarSDKParams) sdkParams).emulation);
        }catch (Exception e){
            LMBLog.exception("LMBStarPrinter", e.getMessage(), e);
        }

        starBuilder =((StarSDKParams) sdkParams).emulation == StarIoExt.Emulation.StarGraphic ?
                  new StarGraphicsBuilder()
                : new StarTextLineBuilder();
    }

    /**
     * Because the builder is recreated first, any pending print commands are discarded; the result
     * is a complete document that only triggers peripheral channel 1.
     */
    public void addOpenDrawerCmds() {
        initEmulationAndBuilder();

        builder.beginDocument();
        builder.appendPeripheral(ICommandBuilder.PeripheralChannel.No1);
        builder.endDocument();
    }

    /**
     * Ends the document opened by instanciateForPrint and returns everything appended to the
     * current builder as raw bytes.
     */
    public byte[] getCommands() {
        builder.endDocument();
        return builder.getCommands();
    }

    /**
     * No handle to the task is kept, so a search started here cannot be cancelled through this
     * class.
     */
    public static void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
        new LMBStarUtils.SearchStarDeviceTask(context, listener).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }


    /**
     * Opens the document and selects the UTF-8 code page and the USA international set; it uses
     * builder as is, so initEmulationAndBuilder must have run first.
     */
    @Override
    public void instanciateForPrint() {
        builder.beginDocument();
        builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);
        builder.appendInternational(ICommandBuilder.InternationalType.USA);
    }

    @Override
    public int getReaderTitleTextSize() {
        return getTitleTextSize();
    }

    @Override
    public int getReaderTitleWidth() {
        return getTitleWidth();
    }


    /**
     * Does nothing; only the text builder uses alignment, taken from the argument of each
     * printLine call.
     */
    @Override
    public void setAlignement(JsonWrapperReader.TextAlign alignement) {
    }

    @Override
    public void addBarcode(String barcode) {
        starBuilder.addBarcode(barcode);
    }

    @Override
    public void printBitmap(Bitmap bmpToPrint) {
        starBuilder.printBitmap(bmpToPrint);
    }


    @Override
    public void addCut() {
        starBuilder.addCut();
    }

    /**
     * Order matters: accents are stripped first, then style commands are appended and the spacing
     * adjusted, all before the line itself is added.
     */
    @Override
    public void printLine(String strToPrint, JsonWrapperReader.TextAlign alignement, List<JsonWrapper.TextStyle> styles) {
        if (!isSymbolDisplayable()) {
            strToPrint = StringsUtils.removeAccents(strToPrint);
        }
        if (isStyleDisplayable()) {
            strToPrint = applyStyles(strToPrint, styles);
        }
        starBuilder.printLine(strToPrint, alignement, styles);
        // Size, emphasis and underline are reset after each line so styles do not leak into the
        // next one.
        builder.appendMultiple(1, 1);
        builder.appendEmphasis(false);
        builder.appendUnderLine(false);
    }

    /**
     * Each style other than NONE appends its command ahead of the text. appendMultiple takes width
     * then height: TAILLE2 doubles both, TAILLE3 and TAILLE4 triple and quadruple them, and LARGE
     * doubles width only. Size styles also re-space the string against the line length using the
     * same factor. Styles are applied in list order, so a later size command overrides an earlier
     * one for this line.
     */
    private String applyStyles(String strToPrint, List<JsonWrapper.TextStyle> styles) {
        for (JsonWrapper.TextStyle style : styles) {
            if (!style.equals(JsonWrapper.TextStyle.NONE)) {
                switch (style) {
                    case BOLD:
                        builder.appendEmphasis(true);
                        break;
                    case UNDERLINE:
                        builder.appendUnderLine(true);
                        break;
                    case TAILLE2:
                        builder.appendMultiple(2, 2);
                        strToPrint = DisplayUtils.recalculateSpaceIfNeeded(strToPrint, getLineLenght(), 2, 1);
                        break;
                    case TAILLE3:
                        builder.appendMultiple(3, 3);
                        strToPrint = DisplayUtils.recalculateSpaceIfNeeded(strToPrint, getLineLenght(), 3);
                        break;
                    case TAILLE4:
                        builder.appendMultiple(4, 4);
                        strToPrint = DisplayUtils.recalculateSpaceIfNeeded(strToPrint, getLineLenght(), 4);
                        break;
                    case LARGE:
                        builder.appendMultiple(2, 1);
                        strToPrint = DisplayUtils.recalculateSpaceIfNeeded(strToPrint, getLineLenght(), 2);
                        break;
                }
            }
        }
        return strToPrint;
    }

    @Override
    public void jump(int numberLines) {
        starBuilder.jump(numberLines);
    }

    @Override
    public int getBarcodeHeightStep() {
        return 0;
    }

    @Override
    public int getBarcodeWidthStep() {
        return 0;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return this;
    }

    /**
     * Built once, around the service returned by executeGetService, so the first call off the main
     * thread waits the same way that method does.
     */
    @Override
    public LMBDisplayer getDisplayer() {
        if (displayer == null) {
            displayer = new LMBStarDisplayer(this, executeGetService());
        }
        return displayer;
    }


    public static void activeBarcodeListener(BarCodeListener listener) {
        LMBPrinterUtils.getFavoriPrinter();
    }

    /**
     * toJSON persists only the port and model names; type, port settings and emulation are always
     * recomputed from the model name through LMBStarUtils. Restoring from JSON therefore yields
     * the same values as the discovery path.
     */
    private class StarSDKParams extends SDKParams{
        private String portName;
        private String modelName;
        private StarIoExtManager.Type starType;
        private String portSettings;
        private StarIoExt.Emulation emulation;

        StarSDKParams(JSONObject jsonObject){
            this(GetterUtil.getString(jsonObject, PORT_NAME), GetterUtil.getString(jsonObject, MODEL_NAME));
            init();
        }

        StarSDKParams(String portName, String modelName){
            this.portName = portName;
            this.modelName = modelName;
            init();
        }

        private void init(){
            starType = LMBStarUtils.getStarType(modelName);
            portSettings = LMBStarUtils.getPortSettings(modelName);
            emulation = LMBStarUtils.getEmulation(modelName);
        }

        public static final String PORT_NAME = "port_name";
        public static final String MODEL_NAME = "model_name";

        @Override
        protected JSONObject toJSON() {
            JSONObject json = new JSONObject();
            Utils.JSONUtils.put(json,PORT_NAME, portName);
            Utils.JSONUtils.put(json,MODEL_NAME, modelName);
            return json;
        }

    }

    /**
     * Shared by both modes: a barcode becomes a CODE_128 bitmap at the printer's barcode height
     * and width and is printed through the subclass's printBitmap, and a cut is always a partial
     * cut with feed.
     */
    private abstract class StarBuilder{

        public abstract void printBitmap(Bitmap bitmap);

        public abstract void printLine(String strToPrint, JsonWrapperReader.TextAlign alignement, List<JsonWrapper.TextStyle> styles);

        public abstract void jump(int numberLines);


        public void addBarcode(String barcode) {
            Bitmap bmBarcode = BarcodeUtils.createBarCode(barcode, BarcodeFormat.CODE_128, getBarcodeHeight(), getBarcodeWidth());
            printBitmap(bmBarcode);
        }

        public void addCut() {
            builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        }

    }

    /**
     * Renders every text line as a bitmap using monospace typefaces that are created once per
     * builder.
     */
    private class StarGraphicsBuilder extends  StarBuilder{
        private Typeface normal;
        private Typeface bold;
        private StarGraphicsBuilder(){
            normal = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
            bold = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        }


        @Override
        public void printBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                builder.appendBitmapWithAlignment(bitmap, false, getMaxLogoWidth(), true, ICommandBuilder.AlignmentPosition.Center);
            }
        }

        @Override
        public void printLine(String strToPrint, JsonWrapperReader.TextAlign alignement, List<JsonWrapper.TextStyle> styles) {
            // When styles are not displayable, an empty list makes the line plain; alignment is
            // ignored here and the bitmap is appended without an alignment position.
            List<JsonWrapper.TextStyle> _styles = !isStyleDisplayable() ? new ArrayList<>() : styles;
            Bitmap bmBarcode = createBitmapFromLine(strToPrint, _styles);
            builder.appendBitmap(bmBarcode, false);
        }

        /**
         * Each blank line is an empty string drawn with null styles, so createBitmapFromLine falls
         * back to all defaults.
         */
        @Override
        public void jump(int numberLines) {
            for (int i = 0; i < numberLines; i++) {
                printLine("", JsonWrapperReader.TextAlign.CENTER, null);
            }
        }


        /**
         * Size styles are tested in a fixed order, so the last match wins: for example [TAILLE4,
         * LARGE] ends with size 28 and multiple 3, since LARGE is checked after the TAILLE sizes.
         * The text is black on white and its width is capped at getMaxLogoWidth.
         */
        private Bitmap createBitmapFromLine(String mText, List<JsonWrapper.TextStyle> styles) {
            boolean underline = false;
            Typeface tmpTypeFace = normal;
            int color = Color.BLACK;
            int backgroundColor = Color.WHITE;
            int tmpTextSize = textSize;
            int multiple = 1;

            if (styles != null) {
                underline = styles.contains(JsonWrapper.TextStyle.UNDERLINE);

                if (styles.contains(JsonWrapper.TextStyle.BOLD)) {
                    tmpTypeFace = bold;
                }
                if (styles.contains(JsonWrapper.TextStyle.TAILLE2)) {
                    tmpTextSize = textSize * 2;
                }
                if (styles.contains(JsonWrapper.TextStyle.TAILLE3)) {
                    tmpTextSize = textSize * 3;
                }
                if (styles.contains(JsonWrapper.TextStyle.TAILLE4)) {
                    tmpTextSize = textSize * 4;
                }
                if (styles.contains(JsonWrapper.TextStyle.LARGE)) {
                    tmpTextSize = 28;
                    multiple = 3;
                }
            }

            int maxWidth = getMaxLogoWidth();

            return BitmapUtils.createBitmapFromText(mText, tmpTypeFace, tmpTextSize, maxWidth, backgroundColor, color, multiple, underline);
        }
    }

    /**
     * Sends text as bytes with alignment and line feeds, and converts bitmaps to black and white
     * before appending them centered.
     */
    private class StarTextLineBuilder extends  StarBuilder {

        @Override
        public void printBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                Bitmap bmpResized = BitmapUtils.blackAndWhite(bitmap);
                builder.appendBitmapWithAlignment(bmpResized, false, getMaxLogoWidth(), true, ICommandBuilder.AlignmentPosition.Center);
            }
        }

        @Override
        public void printLine(String strToPrint, JsonWrapperReader.TextAlign alignement, List<JsonWrapper.TextStyle> styles) {
            // LEFT and RIGHT map directly; CENTER and any other value, including null, fall to
            // center alignment.
            if (alignement == JsonWrapperReader.TextAlign.LEFT) {
                builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);
            } else if (alignement == JsonWrapperReader.TextAlign.RIGHT) {
                builder.appendAlignment(ICommandBuilder.AlignmentPosition.Right);
            } else {
                builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the code page chosen in instanciateForPrint.
            builder.append(strToPrint.getBytes());
            builder.appendLineFeed();
        }

        @Override
        public void jump(int numberLines) {
            for (int i = 0; i < numberLines; i++) {
                builder.appendLineFeed();
            }
        }
    }

    /**
     * Classifies a port by its name prefix. Network ports keep their model and port names.
     * Bluetooth ports use the port name as the model and rebuild the port name from the BT prefix
     * plus the MAC address. Anything else counts as USB. The MAC address is kept in every case.
     */
    private static class StarInfos{
        public String modelName;
        public String portName;
        public CONNEXION_TYPE connexionType;
        public String macAddress;

        private StarInfos(final PortInfo portInfo) {
            if (portInfo.getPortName().startsWith(CONNEXION_TYPE.NETWORK.prefix)) {
                // LAN or WiFi
                this.modelName = portInfo.getModelName();
                this.portName = portInfo.getPortName();
                this.connexionType = CONNEXION_TYPE.NETWORK;
            } else if (portInfo.getPortName().startsWith(CONNEXION_TYPE.BT.prefix)) {
                // Bluetooth
                this.modelName = portInfo.getPortName();
                this.portName = CONNEXION_TYPE.BT.prefix + portInfo.getMacAddress();
                this.connexionType = CONNEXION_TYPE.BT;
            } else {
                // USB or Other Devices
                this.modelName = portInfo.getModelName();
                this.portName = portInfo.getPortName();
                this.connexionType = CONNEXION_TYPE.USB;
            }
            this.macAddress = portInfo.getMacAddress();
        }
    }
}
