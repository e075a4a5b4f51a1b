/*
 * Resolves the receipt rendering settings: line length, logo and barcode sizes, bottom spacing,
 * title size and width, timeout, and whether style and symbol output is shown. Nested subclasses
 * of PrinterDefautParams each override some base defaults for a printer family or model, and some
 * pick values from a model id or name given to their constructor. The PrinterDisplayParams
 * constructor reads each setting from a JSON object and hands GetterUtil the chosen subclass's
 * default as the fallback. It also gates the two display flags by that subclass's native
 * capability. toJson writes the resolved values back under the same keys, so its output can feed a
 * later constructor call.
 */
package fr.zalritia.core.printer;

import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.printer.pax.printer.LMBPAXPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.starPrinter.LMBStarUtils;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one resolved set of settings: built once from JSON plus a defaults object, then read
 * through getters and adjusted through setters.
 */
public class PrinterDisplayParams {

    /**
     * Base defaults for every value a subclass does not override; for example Seiko keeps bottom
     * space 1, title size 32 and timeout 7 from here.
     */
    public static class PrinterDefautParams {
        protected int getDefaultLineLength() {
            return 32;
        }

        protected int getDefaultLogoMaxHeight() {
            return 400;
        }

        protected int getDefaultLogoMaxWidth() {
            return 400;
        }

        protected int getDefaultBarcodeHeight() {
            return 100;
        }

        protected int getDefaultBarcodeWidth() {
            return 400;
        }

        public int getDefaultBottomSpace() {
            return 1;
        }

        protected int getDefaultTitleSize() {
            return 32;
        }

        protected int getDefaultTitleWidth() {
            return 400;
        }

        /**
         * Style par défaut si non configuré
         */
        protected boolean isStyleDisplayable() {
            return true;
        }

        /**
         * Style si disponible dans le code, si le système n'est pas capable d'imprimer ceux elements, iel ne doivent pas être proposé à la configuration.
         */
        protected boolean isStyleDisplayableNative() {
            return true;
        }

        /**
         * Symbol par défaut si non configuré
         */
        protected boolean isSymbolDisplayable() {
            return false;
        }

        /**
         * Symbol si disponible dans le code, si le système n'est pas capable d'imprimer ceux elements, iel ne doivent pas être proposé à la configuration.
         */
        protected boolean isSymbolDisplayableNative() {
            return true;
        }

        /**
         * Timeout default is 7, raised to 11 for Star and 14 for Mirivo.
         */
        public int getDefaultTimeOut() {
            return 7;
        }

    }

    /**
     * Widens lines to 40 columns and swaps the base barcode width and height of 400 and 100 for 2
     * and 150.
     */
    public static class Seiko extends PrinterDefautParams {
        @Override
        protected int getDefaultLineLength() {
            return 40;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 2;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 150;
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 400;
        }
    }

    /**
     * 48-column lines, with logo width 500 and logo height -1.
     */
    public static class XPrinter extends PrinterDefautParams {
        @Override
        protected int getDefaultLineLength() {
            return 48;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 2;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 150;
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 500;
        }

        /**
         * -1 is stored as is, because getMaxLogoHeight returns the field without any substitution.
         */
        @Override
        protected int getDefaultLogoMaxHeight() {
            return -1;
        }
    }

    /**
     * Restates the base values for line length, barcode size and logo width, so the result equals
     * PrinterDefautParams today; changing the base alone will not change these four here.
     */
    public static class AlbertParams extends PrinterDefautParams {
        @Override
        protected int getDefaultLineLength() {
            return 32;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 400;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 100;
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 400;
        }
    }

    /**
     * The reverse of XPrinter for the logo: the width is -1 and the height is 500.
     */
    public static class Advantech extends PrinterDefautParams {
        @Override
        protected int getDefaultLineLength() {
            return 48;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 2;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 150;
        }

        /**
         * -1 passes through getMaxLogoWidth unchanged, since that getter only replaces 0.
         */
        @Override
        protected int getDefaultLogoMaxWidth() {
            return -1;
        }

        @Override
        protected int getDefaultLogoMaxHeight() {
            return 500;
        }

    }

    /**
     * Only the logo width differs from the base; the 32-column line length restates the base
     * value.
     */
    public static class MyPos extends PrinterDefautParams {
        @Override
        protected int getDefaultLineLength() {
            return 32;
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 500;
        }
    }

    /**
     * SunmiT2 and its sibling classes extend Sunmi, so they take logo width 500, title size 30 and
     * title width 580 from it and set only line length and barcode size; SunmiT2, SunmiT2Mini and
     * SunmiT give identical results, and SunmiV differs only in its 32-column line.
     */
    public static class SunmiT2 extends Sunmi {
        @Override
        protected int getDefaultLineLength() {
            return 48;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 500;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 150;
        }
    }

    public static class SunmiT2Mini extends Sunmi {
        @Override
        protected int getDefaultLineLength() {
            return 48;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 500;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 150;
        }
    }

    public static class SunmiV extends Sunmi {
        @Override
        protected int getDefaultLineLength() {
            return 32;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 500;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 150;
        }
    }

    public static class SunmiT extends Sunmi {
        @Override
        protected int getDefaultLineLength() {
            return 48;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 500;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 150;
        }
    }

    /**
     * Keeps the base 32-column line and the 400 by 100 barcode, changing only the logo width and
     * title values; Java allows it to be declared after the nested classes that extend it.
     */
    public static class Sunmi extends PrinterDefautParams {

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 500;
        }

        @Override
        protected int getDefaultTitleSize() {
            return 30;
        }

        @Override
        protected int getDefaultTitleWidth() {
            return 580;
        }

    }

    /**
     * The public timeout override gives 14; the 32-column line and 400 logo width restate base
     * values.
     */
    public static class Mirivo extends PrinterDefautParams {

        @Override
        public int getDefaultTimeOut() {
            return 14;
        }

        @Override
        protected int getDefaultLineLength() {
            return 32;
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 400;
        }
    }

    /**
     * Line length and barcode size restate the base; only the logo bounds rise to 500 by 500.
     */
    public static class HP extends PrinterDefautParams {
        @Override
        protected int getDefaultLineLength() {
            return 32;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 400;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 100;
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 500;
        }

        @Override
        protected int getDefaultLogoMaxHeight() {
            return 500;
        }

    }

    /**
     * Overrides every numeric default except bottom space and timeout, and Emulator builds on it.
     */
    public static class BasicPrinterDefautParams extends PrinterDefautParams {
        @Override
        protected int getDefaultLineLength() {
            return 40;
        }

        @Override
        protected int getDefaultLogoMaxHeight() {
            return 500;
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 500;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 100;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 400;
        }

        @Override
        protected int getDefaultTitleSize() {
            return 40;
        }

        @Override
        protected int getDefaultTitleWidth() {
            return 500;
        }
    }

    /**
     * Inherits the 40-column line, logo height 500, 400 by 100 barcode and title size 40 from
     * BasicPrinterDefautParams, then narrows logo and title width and turns symbols on by default;
     * symbol native capability stays true from the base, so that default reaches the constructor.
     */
    public static class Emulator extends BasicPrinterDefautParams {
        @Override
        protected int getDefaultLogoMaxWidth() {
            return 250;
        }

        @Override
        protected int getDefaultTitleWidth() {
            return 400;
        }

        @Override
        protected boolean isSymbolDisplayable() {
            return true;
        }

    }


    /**
     * modelPax must be non-null, because a switch on a null enum reference throws
     * NullPointerException in both switch-based getters.
     */
    public static class Pax extends PrinterDefautParams {
        LMBPAXPrinter.ModelPax modelPax;

        public Pax(LMBPAXPrinter.ModelPax modelPax) {
            this.modelPax = modelPax;
        }

        /**
         * Example: A920 gives 5; E600, A920Pro or any other model gives 2.
         */
        @Override
        public int getDefaultBottomSpace() {
            switch (modelPax) {
                case A920:
                    return 5;
                default:
                    return 2;
            }
        }

        /**
         * E600, A920 and A920Pro share 32 columns, and every other model falls to 36.
         */
        @Override
        protected int getDefaultLineLength() {
            switch (modelPax) {
                case E600:
                case A920:
                case A920Pro:
                    return 32;
                default:
                    return 36;
            }
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 250;
        }

        @Override
        protected int getDefaultLogoMaxHeight() {
            return 250;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 100;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 400;
        }

        /**
         * Style and symbol default to off here, but both native flags stay true from the base, so
         * the JSON may still turn them on.
         */
        @Override
        protected boolean isSymbolDisplayable() {
            return false;
        }

        @Override
        protected boolean isStyleDisplayable() {
            return false;
        }

    }

    public static class Bixolon extends PrinterDefautParams {
        boolean isSmall;


        /**
         * isSmall is true only for model ids 3, 4 and -1; it is computed once and drives three
         * getters. Example: modelId 3 gives 32 columns and a barcode 120 high and 1 wide, while
         * modelId 5 gives 42, 150 and 2.
         */
        public Bixolon(int modelId) {
            this.isSmall = modelId == 3 || modelId == 4 || modelId == -1;
        }

        @Override
        protected int getDefaultLineLength() {
            return this.isSmall ? 32 : 42;
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 500;
        }

        @Override
        protected int getDefaultLogoMaxHeight() {
            return -1;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return this.isSmall ? 120 : 150;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return this.isSmall ? 1 : 2;
        }

        @Override
        protected boolean isSymbolDisplayable() {
            return false;
        }

        @Override
        protected boolean isStyleDisplayable() {
            return false;
        }
    }

    public static class Epson extends PrinterDefautParams {
        int idModel;

        public Epson(int idModel) {
            this.idModel = idModel;
        }

        /**
         * Compares idModel with the modelId of two EpsonModels entries; a match on either gives 42
         * columns, and any other id, unknown ones included, gives 48.
         */
        @Override
        protected int getDefaultLineLength() {
            return idModel == LMBEpsonPrinter.EpsonModels.TM_T88.modelId || idModel == LMBEpsonPrinter.EpsonModels.TM_H6000.modelId ? 42 : 48;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 100;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 2;
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return 500;
        }

        @Override
        protected int getDefaultTitleSize() {
            return 30;
        }

        @Override
        protected int getDefaultTitleWidth() {
            return 580;
        }

        @Override
        protected int getDefaultLogoMaxHeight() {
            return -1;
        }

        @Override
        protected boolean isSymbolDisplayable() {
            return true;
        }
    }

    public static class Star extends PrinterDefautParams {
        String modeLName;
        Integer[] defaultValues;

        /**
         * defaultValues is fetched once by model name, and the getters index into it. The array
         * needs at least two entries (0 is line length, 1 is logo width), each non-null because it
         * unboxes to int; otherwise those getters throw.
         */
        public Star(String modeLName) {
            this.modeLName = modeLName;
            defaultValues = LMBStarUtils.getDefaultValues(modeLName);
        }

        @Override
        protected int getDefaultLineLength() {
            return defaultValues[0];
        }

        @Override
        protected int getDefaultLogoMaxWidth() {
            return defaultValues[1];
        }

        /**
         * When a third entry exists, that same value feeds both the title size and the title
         * width; with only two entries the base 32 and 400 apply.
         */
        @Override
        protected int getDefaultTitleSize() {
            return defaultValues.length > 2 ? defaultValues[2] : super.getDefaultTitleSize();
        }

        @Override
        protected int getDefaultTitleWidth() {
            return defaultValues.length > 2 ? defaultValues[2] : super.getDefaultTitleWidth();
        }

        @Override
        protected int getDefaultLogoMaxHeight() {
            return -1;
        }

        @Override
        protected int getDefaultBarcodeHeight() {
            return 100;
        }

        @Override
        protected int getDefaultBarcodeWidth() {
            return 400;
        }

        @Override
        public int getDefaultTimeOut() {
            return 11;
        }

        /**
         * The default and the native capability come from the same LMBStarUtils call. Where it
         * returns false, the constructor forces the flag to false whatever the JSON says; where it
         * returns true, the JSON value is consulted with true as the fallback.
         */
        @Override
        protected boolean isSymbolDisplayable() {
            return LMBStarUtils.getSymbolDisplayable(modeLName);
        }

        @Override
        protected boolean isSymbolDisplayableNative() {
            return LMBStarUtils.getSymbolDisplayable(modeLName);
        }

        @Override
        protected boolean isStyleDisplayable() {
            return LMBStarUtils.getStyleDisplayable(modeLName);
        }

        @Override
        protected boolean isStyleDisplayableNative() {
            return LMBStarUtils.getStyleDisplayable(modeLName);
        }
    }


    /**
     * These keys are shared by the constructor and toJson, so renaming one changes both the read
     * and the written format, and JSON saved earlier would no longer match it.
     */
    private static final String LINE_LENGTH = "line_length";
    private static final String LOGO_MAX_HEIGHT = "logo_max_height";
    private static final String LOGO_MAX_WIDTH = "logo_max_width";
    private static final String BARCODE_HEIGHT = "barcode_height";
    private static final String BARCODE_WIDTH = "barcode_width";
    private static final String BOTTOM_SPACE = "bottom_space";
    private static final String TITLE_TEXT_SIZE = "title_text_size";
    private static final String TIME_OUT_DURATION = "time_out_duration";
    private static final String TITLE_WIDTH = "title_width";

    private static final String IS_STYLE_DISPLAYABLE = "is_style_displayable";
    private static final String IS_SYMBOL_DISPLAYABLE = "is_symbol_displayable";

    private int lineLenght;
    private int titleTextSize;
    private int timeOut;

    private int maxLogoHeight;
    private int maxLogoWidth;
    private int barcodeWidth;
    private int barcodeHeight;
    private int bottomSpace;
    private int titleWidth;

    /**
     * These hold the configured flags after the constructor has ANDed them with native capability.
     */
    private boolean isSymbolDisplayable;
    private boolean isStyleDisplayable;
    /**
     * The initial true values are overwritten at the end of every constructor call. toJson never
     * writes them, so they are always re-derived from the defaults object.
     */
    private boolean isSymbolDisplayableNative = true;
    private boolean isStyleDisplayableNative = true;


    /**
     * Each numeric setting calls GetterUtil.getInt with its key and the defaults object's value as
     * the fallback. The defaults object is called for every field, so passing null throws
     * NullPointerException.
     */
    public PrinterDisplayParams(JSONObject jsonObject, PrinterDefautParams defaultParams) {
        setLineLenght(GetterUtil.getInt(jsonObject, LINE_LENGTH, defaultParams.getDefaultLineLength()));
        setBarcodeHeight(GetterUtil.getInt(jsonObject, BARCODE_HEIGHT, defaultParams.getDefaultBarcodeHeight()));
        setBarcodeWidth(GetterUtil.getInt(jsonObject, BARCODE_WIDTH, defaultParams.getDefaultBarcodeWidth()));

        setMaxLogoHeight(GetterUtil.getInt(jsonObject, LOGO_MAX_HEIGHT, defaultParams.getDefaultLogoMaxHeight()));
        setMaxLogoWidth(GetterUtil.getInt(jsonObject, LOGO_MAX_WIDTH, defaultParams.getDefaultLogoMaxWidth()));

        setBottomSpace(GetterUtil.getInt(jsonObject, BOTTOM_SPACE, defaultParams.getDefaultBottomSpace()));

        setTitleTextSize(GetterUtil.getInt(jsonObject, TITLE_TEXT_SIZE, defaultParams.getDefaultTitleSize()));
        setTitleWidth(GetterUtil.getInt(jsonObject, TITLE_WIDTH, defaultParams.getDefaultTitleWidth()));

        setTimeOut(GetterUtil.getInt(jsonObject, TIME_OUT_DURATION, defaultParams.getDefaultTimeOut()));

        // && short-circuits: when native capability is false, getBoolean is never called and the
        // flag is false. For example, a Star model without style support yields false even if the
        // JSON holds true.
        setStyleDisplayable(defaultParams.isStyleDisplayableNative()
                && GetterUtil.getBoolean(jsonObject, IS_STYLE_DISPLAYABLE, defaultParams.isStyleDisplayable()));

        setSymbolDisplayable(defaultParams.isSymbolDisplayableNative()
                && GetterUtil.getBoolean(jsonObject, IS_SYMBOL_DISPLAYABLE, defaultParams.isSymbolDisplayable()));

        // The native flags are assigned after the display flags and come only from the defaults
        // object, never from the JSON.
        isStyleDisplayableNative = defaultParams.isStyleDisplayableNative();
        isSymbolDisplayableNative = defaultParams.isSymbolDisplayableNative();

    }

    /**
     * Writes eleven keys from the raw fields, so a logo width of 0 is saved as 0, not the 400 the
     * getter reports, and the native flags are left out. On JSONException the stack trace is
     * printed and the object built so far is returned, possibly without the later keys.
     */
    public JSONObject toJson() {
        JSONObjectParcelable jsonGenerated = new JSONObjectParcelable();
        try {
            jsonGenerated.put(LINE_LENGTH, lineLenght);
            jsonGenerated.put(BARCODE_HEIGHT, barcodeHeight);
            jsonGenerated.put(BARCODE_WIDTH, barcodeWidth);
            jsonGenerated.put(LOGO_MAX_HEIGHT, maxLogoHeight);
            jsonGenerated.put(LOGO_MAX_WIDTH, maxLogoWidth);
            jsonGenerated.put(BOTTOM_SPACE, bottomSpace);
            jsonGenerated.put(TITLE_TEXT_SIZE, titleTextSize);
            jsonGenerated.put(TITLE_WIDTH, titleWidth);
            jsonGenerated.put(TIME_OUT_DURATION, timeOut);
            jsonGenerated.put(IS_STYLE_DISPLAYABLE, isStyleDisplayable);
            jsonGenerated.put(IS_SYMBOL_DISPLAYABLE, isSymbolDisplayable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonGenerated;
    }

    public int getLineLenght() {
        return lineLenght;
    }

    public int getMaxLogoHeight() {
        return maxLogoHeight;
    }

    /**
     * A stored width of 0 reads as 400; any other value, including -1, passes through.
     */
    public int getMaxLogoWidth() {
        return maxLogoWidth == 0 ? 400 : maxLogoWidth;
    }


    public int getBarcodeHeight() {
        return barcodeHeight;
    }

    public int getBarcodeWidth() {
        return barcodeWidth;
    }

    public int getBottomSpace() {
        return bottomSpace;
    }

    public int getTitleWidth() {
        return titleWidth;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public boolean isStyleDisplayable() {
        return isStyleDisplayable;
    }

    public boolean isStyleDisplayableNative() {
        return isStyleDisplayableNative;
    }

    public boolean isSymbolDisplayable() {
        return isSymbolDisplayable;
    }

    public boolean isSymbolDisplayableNative() {
        return isSymbolDisplayableNative;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setLineLenght(int lineLenght) {
        this.lineLenght = lineLenght;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setTitleWidth(int titleWidth) {
        this.titleWidth = titleWidth;
    }

    public void setBarcodeHeight(int barcodeHeight) {
        this.barcodeHeight = barcodeHeight;
    }

    public void setBarcodeWidth(int barcodeWidth) {
        this.barcodeWidth = barcodeWidth;
    }

    public void setMaxLogoHeight(int maxLogoHeight) {
        this.maxLogoHeight = maxLogoHeight;
    }

    public void setMaxLogoWidth(int maxLogoWidth) {
        this.maxLogoWidth = maxLogoWidth;
    }

    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * The setters skip the native gating: setStyleDisplayable(true) stores true even when
     * isStyleDisplayableNative is false, and toJson then writes that true.
     */
    public void setStyleDisplayable(boolean styleDisplayable) {
        isStyleDisplayable = styleDisplayable;
    }

    public void setSymbolDisplayable(boolean symbolDisplayable) {
        isSymbolDisplayable = symbolDisplayable;
    }
}
