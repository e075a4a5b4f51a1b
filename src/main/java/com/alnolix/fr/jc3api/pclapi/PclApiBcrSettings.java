/*
 * Holds one barcode reader configuration and turns it into key/value text. The configuration is
 * made of enum choices, a trigger flag and two range-checked beep values. Each setting group is an
 * enum that pairs a numeric code with a display label, and each enum has a linear lookup from code
 * back to constant. toProperties stores the labels, not the numeric codes, under fixed lowercase
 * keys. toString flattens those properties into name=value lines, and both CRC16 methods hash that
 * text, one of them with a serial number in front, so any change to a label, key or value format
 * changes the resulting CRC.
 */
package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import java.util.Properties;

/**
 * Define an entity to manage barcode settings.<br/>
 * Allow to store parameters in Properties
 */
public class PclApiBcrSettings implements JC3ApiConstants {

    /**
     * Enumeration for available symbologies
     */
    public enum Symbologies {
        /**
         * SYMBOLOGY_UNKNOWN carries -1, below every other code here; the other codes are not
         * contiguous, so values such as 0x0E, 0x12 and 0x14 have no constant.
         */
        SYMBOLOGY_UNKNOWN(-1, "Unknown"),
        SYMBOLOGY_ALL_SYMBOLOGIES(0x00, "All Symbologies"),
        SYMBOLOGY_EAN13(0x01, "EAN13"),
        SYMBOLOGY_EAN8(0x02, "EAN8"),
        SYMBOLOGY_UPCA(0x03, "UPCA"),
        SYMBOLOGY_UPCE(0x04, "UPCE"),
        SYMBOLOGY_EAN13_2(0x05, "EAN13 add-on 2"),
        SYMBOLOGY_EAN8_2(0x06, "EAN8 add-on 2"),
        SYMBOLOGY_UPCA_2(0x07, "UPCA add-on 2"),
        SYMBOLOGY_UPCE_2(0x08, "UPCE add-on 2"),
        SYMBOLOGY_EAN13_5(0x09, "EAN13 add-on 5"),
        SYMBOLOGY_EAN8_5(0x0A, "EAN8 add-on 5"),
        SYMBOLOGY_UPCA_5(0x0B, "UPCA add-on 5"),
        SYMBOLOGY_UPCE_5(0x0C, "UPCE add-on 5"),
        SYMBOLOGY_CODE39(0x0D, "Code39"),
        SYMBOLOGY_INTERLEAVED_2_OF_5(0x0F, "Interleaved 2 of 5"),
        SYMBOLOGY_STANDARD_2_OF_5(0x10, "Standard 2 of 5"),
        SYMBOLOGY_MATRIX_2_OF_5(0x11, "Matrix 2 of 5"),
        SYMBOLOGY_CODABAR(0x13, "CodaBar"),
        SYMBOLOGY_MSI(0x15, "MSI"),
        SYMBOLOGY_PLESSEY(0x16, "Plessey"),
        SYMBOLOGY_CODE128(0x17, "Code128"),
        SYMBOLOGY_CODE93(0x19, "Code93"),
        SYMBOLOGY_CODE11(0x1A, "Code11"),
        SYMBOLOGY_TELEPEN(0x1B, "Telepen"),
        SYMBOLOGY_CODE39_ITALIAN_CPI(0x1D, "Code39 ItalianCPI"),
        SYMBOLOGY_CODABLOCKA(0x1E, "CodaBlockA"),
        SYMBOLOGY_CODABLOCKF(0x1F, "CodaBlockF"),
        SYMBOLOGY_PDF417(0x21, "PDF417"),
        SYMBOLOGY_GS1_128(0x22, "GS1-128"),
        SYMBOLOGY_ISBT128(0x23, "ISBT128"),
        SYMBOLOGY_MICROPDF(0x24, "MicroPDF"),
        SYMBOLOGY_GS1_DATABAR_OMNI(0x25, "GS1_DataBarOmni"),
        SYMBOLOGY_GS1_DATABAR_LIMITED(0x26, "GS1_DataBarLimited"),
        SYMBOLOGY_GS1_DATABAR_EXPANDED(0x27, "GS1_DataBarExpanded"),
        SYMBOLOGY_DATAMATRIX(0x28, "DataMatrix"),
        SYMBOLOGY_QRCODE(0x29, "QRCode"),
        SYMBOLOGY_MAXICODE(0x2A, "Maxicode"),
        SYMBOLOGY_UPC_E1(0x2B, "UPC-E1"),
        SYMBOLOGY_AZTEC(0x4A, "Aztec");

        /**
         * Numeric code that findSymbology matches against.
         */
        private int value_;
        private String label_;

        Symbologies(int value, String label) {
            value_ = value;
            label_ = label;
        }

        public int getValue() {
            return value_;
        }

        public String getLabel() {
            return label_;
        }

        /**
         * Walks values() in declaration order and returns the first constant whose code equals
         * value, or null when none matches, not SYMBOLOGY_UNKNOWN: findSymbology(0x0E) returns
         * null, while findSymbology(-1) returns SYMBOLOGY_UNKNOWN, so callers must handle null.
         */
        public static Symbologies findSymbology(int value) {
            for (Symbologies s : Symbologies.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Enumeration for available barcode scan modes
     */
    public enum ScanModes {
        SCAN_MODE_SINGLE_SCAN(0, "Single Scan"),
        SCAN_MODE_MULTI_SCAN(1, "Multi Scan");

        private int value_;
        private String label_;

        ScanModes(int value, String label) {
            value_ = value;
            label_ = label;
        }

        public int getValue() {
            return value_;
        }

        public String getLabel() {
            return label_;
        }

        /**
         * Same linear lookup as findSymbology; any value other than 0 or 1 yields null.
         */
        public static ScanModes findScanMode(int value) {
            for (ScanModes s : ScanModes.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Enumeration for available barcode good scan beep settings
     */
    public enum GoodScanBeeps {
        GOOD_SCAN_BEEP_DISABLE(0, "Disable"),
        GOOD_SCAN_BEEP_ONE_BEEP(1, "One Beep"),
        GOOD_SCAN_BEEP_TWO_BEEPS(2, "Two Beeps");

        private int value_;
        private String label_;

        GoodScanBeeps(int value, String label) {
            value_ = value;
            label_ = label;
        }

        public int getValue() {
            return value_;
        }

        public String getLabel() {
            return label_;
        }

        /**
         * Returns null for values outside 0 to 2, for example findGoodScanBeep(3).
         */
        public static GoodScanBeeps findGoodScanBeep(int value) {
            for (GoodScanBeeps s : GoodScanBeeps.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Enumeration for available imager modes
     */
    public enum ImagerModes {
        IMAGER_MODE_1D(0, "1D"),
        IMAGER_MODE_1D2D(1, "1D2D"),
        IMAGER_MODE_1D2D_BRIGHT(2, "1D2D Bright"),
        IMAGER_MODE_1D2D_REFLECTIVE(3, "1D2D Reflective");

        private int value_;
        private String label_;

        ImagerModes(int value, String label) {
            value_ = value;
            label_ = label;
        }

        public int getValue() {
            return value_;
        }

        public String getLabel() {
            return label_;
        }

        /**
         * Returns null for any value outside 0 to 3.
         */
        public static ImagerModes findImagerMode(int value) {
            for (ImagerModes s : ImagerModes.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Enumeration for available lighting modes
     */
    public enum LightingModes {
        LIGHTING_MODE_ILLUMINATION_PRIORITY(0, "Illumination Priority"),
        LIGHTING_MODE_APERTURE_PRIORITY(1, "Aperture Priority");

        private int value_;
        private String label_;

        LightingModes(int value, String label) {
            value_ = value;
            label_ = label;
        }

        public int getValue() {
            return value_;
        }

        public String getLabel() {
            return label_;
        }

        /**
         * Returns null for any value other than 0 or 1.
         */
        public static LightingModes findLightingMode(int value) {
            for (LightingModes s : LightingModes.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Enumeration for available illumination modes
     */
    public enum IlluminationModes {
        ILLUMINATION_MODE_AIMER_AND_LEDS(0, "Aimer And Leds"),
        ILLUMINATION_MODE_AIMER_ONLY(1, "Aimer Only"),
        ILLUMINATION_MODE_LEDS_ONLY(2, "Leds Only"),
        ILLUMINATION_MODE_NONE(3, "None");

        private int value_;
        private String label_;

        IlluminationModes(int value, String label) {
            value_ = value;
            label_ = label;
        }

        public int getValue() {
            return value_;
        }

        public String getLabel() {
            return label_;
        }

        /**
         * Returns null for any value outside 0 to 3.
         */
        public static IlluminationModes findIlluminationMode(int value) {
            for (IlluminationModes s : IlluminationModes.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
    }

    //
    // Current Settings
    //
    protected Symbologies[] symbologies_;
    protected ScanModes scanMode_;
    protected GoodScanBeeps goodScanBeep_;
    protected ImagerModes imagerMode_;
    protected LightingModes lightingMode_;
    protected IlluminationModes illuminationMode_;
    protected boolean enableTrigger_;
    /**
     * Kept within 1000 to 5110 by setBeepFrequency; out-of-range input becomes 1000.
     */
    protected int beepFrequency_;
    /**
     * Kept within 0 to 2550 by setBeepDuration; out-of-range input becomes 100.
     */
    protected int beepDuration_;

    /**
     * Because it is private, other classes can only create an instance through the full
     * constructor, so the beep range checks in its setters always run.
     */
    private PclApiBcrSettings() {
    }

    /**
     * Constructor
     *
     * @param symbologies param BCR parameter
     * @param scanMode param BCR parameter
     * @param goodScanBeep param BCR parameter
     * @param imagerMode param BCR parameter
     * @param lightingMode param BCR parameter
     * @param illuminationMode param BCR parameter
     * @param enableTrigger param BCR parameter
     * @param beepFrequency param BCR parameter in frequency (Hz)
     * @param beepDuration param BCR parameter in period (ms)
     */
    public PclApiBcrSettings(Symbologies[] symbologies, ScanModes scanMode, GoodScanBeeps goodScanBeep,
                             ImagerModes imagerMode, LightingModes lightingMode, IlluminationModes illuminationMode,
                             boolean enableTrigger, int beepFrequency, int beepDuration) {
        // Goes through the setters rather than assigning fields, so the beep values are
        // range-checked the same way as later updates; the enum and array arguments are stored as
        // given, null included.
        setSymbologies(symbologies);
        setScanMode(scanMode);
        setGoodScanBeep(goodScanBeep);
        setImagerMode(imagerMode);
        setLightingMode(lightingMode);
        setIlluminationMode(illuminationMode);
        setEnableTrigger(enableTrigger);
        setBeepFrequency(beepFrequency);
        setBeepDuration(beepDuration);
    }

    /**
     * @return the symbologies_
     */
    public Symbologies[] getSymbologies() {
        return symbologies_;
    }

    /**
     * @param symbologies_ the symbologies_ to set
     */
    public void setSymbologies(Symbologies[] symbologies_) {
        // Keeps the caller's array itself, so later changes to that array's elements show up in
        // toProperties and in the CRC.
        this.symbologies_ = symbologies_;
    }

    /**
     * @return the scanMode_
     */
    public ScanModes getScanMode() {
        return scanMode_;
    }

    /**
     * @param scanMode_ the scanMode_ to set
     */
    public void setScanMode(ScanModes scanMode_) {
        this.scanMode_ = scanMode_;
    }

    /**
     * @return the goodScanBeep_
     */
    public GoodScanBeeps getGoodScanBeep() {
        return goodScanBeep_;
    }

    /**
     * @param goodScanBeep_ the goodScanBeep_ to set
     */
    public void setGoodScanBeep(GoodScanBeeps goodScanBeep_) {
        this.goodScanBeep_ = goodScanBeep_;
    }

    /**
     * @return the imagerMode_
     */
    public ImagerModes getImagerMode() {
        return imagerMode_;
    }

    /**
     * @param imagerMode_ the imagerMode_ to set
     */
    public void setImagerMode(ImagerModes imagerMode_) {
        this.imagerMode_ = imagerMode_;
    }

    /**
     * @return the lightingMode_
     */
    public LightingModes getLightingMode() {
        return lightingMode_;
    }

    /**
     * @param lightingMode_ the lightingMode_ to set
     */
    public void setLightingMode(LightingModes lightingMode_) {
        this.lightingMode_ = lightingMode_;
    }

    /**
     * @return the illuminationMode_
     */
    public IlluminationModes getIlluminationMode() {
        return illuminationMode_;
    }

    /**
     * @param illuminationMode_ the illuminationMode_ to set
     */
    public void setIlluminationMode(IlluminationModes illuminationMode_) {
        this.illuminationMode_ = illuminationMode_;
    }

    /**
     * @return the enableTrigger_
     */
    public boolean isEnableTrigger() {
        return enableTrigger_;
    }

    /**
     * @param enableTrigger_ the enableTrigger_ to set
     */
    public void setEnableTrigger(boolean enableTrigger_) {
        this.enableTrigger_ = enableTrigger_;
    }

    /**
     * @return the beepFrequency_
     */
    public int getBeepFrequency() {
        return beepFrequency_;
    }

    /**
     * @param beepFrequency the beepFrequency to set
     */
    public void setBeepFrequency(int beepFrequency) {
        // Accepts 1000 to 5110 inclusive; anything else, for example 500 or 6000, is replaced by
        // 1000 instead of being rejected, so the getter may not return what was passed in.
        this.beepFrequency_ = beepFrequency >= 1000 && beepFrequency <= 5110 ? beepFrequency : 1000;
    }

    /**
     * @return the beepDuration_
     */
    public int getBeepDuration() {
        return beepDuration_;
    }

    /**
     * @param beepDuration the beepDuration to set
     */
    public void setBeepDuration(int beepDuration) {
        // Accepts 0 to 2550 inclusive; anything else, for example -1 or 3000, becomes 100.
        this.beepDuration_ = beepDuration >= 0 && beepDuration <= 2550 ? beepDuration : 100;
    }

    private static void setProperty(Properties prop, String name, String val) {
        // Properties is a Hashtable and throws NullPointerException on a null value, so a missing
        // setting is written as an empty string and its key is still present.
        prop.setProperty(name, val != null ? val : "");
    }

    /**
     * Save method
     *
     * @return Properties object containing barcode settings properties
     */
    public Properties toProperties() {
        Properties prop = new Properties();

        // Joins the symbology labels with semicolons, so {EAN13, Code128} gives "EAN13;Code128"; a
        // null array yields an empty string, and a null element would throw NullPointerException
        // at getLabel.
        StringBuilder sb = new StringBuilder();
        if (getSymbologies() != null) {
            for (int i = 0; i < getSymbologies().length; i++) {
                if (i > 0) {
                    sb.append(";");
                }
                sb.append(getSymbologies()[i].getLabel());
            }
        }
        setProperty(prop, "symbologies", sb.toString());
        // Labels are stored, not numeric codes, so the find methods, which take codes, cannot turn
        // these values back into constants.
        setProperty(prop, "scanmode", getScanMode() != null ? getScanMode().getLabel() : null);
        setProperty(prop, "goodscanbeep", getGoodScanBeep() != null ? getGoodScanBeep().getLabel() : null);
        setProperty(prop, "imagermode", getImagerMode() != null ? getImagerMode().getLabel() : null);
        setProperty(prop, "lightingmode", getLightingMode() != null ? getLightingMode().getLabel() : null);
        setProperty(prop, "illuminationmode", getIlluminationMode() != null ? getIlluminationMode().getLabel() : null);
        // The flag and the two ints are converted directly, so these three keys never hold an
        // empty string.
        setProperty(prop, "enabletrigger", Boolean.toString(isEnableTrigger()));
        setProperty(prop, "beepfrequency", Integer.toString(getBeepFrequency()));
        setProperty(prop, "beepduration", Integer.toString(getBeepDuration()));

        return prop;
    }

    @Override
    public String toString() {
        // Builds key=value lines from toProperties, separated by LS with no trailing separator;
        // their order follows the Properties hash table's key iteration, not the order in which
        // toProperties added the keys.
        Properties prop = toProperties();
        StringBuilder sb = new StringBuilder();
        for (Object objKey : prop.keySet()) {
            Object value = prop.get(objKey);
            if (sb.length() > 0) {
                sb.append(LS);
            }
            sb.append(objKey + "=" + value);
        }
        return sb.toString();
    }

    /**
     * Wraps the text in a ByteBuffer and passes it to JC3ApiUtils.computeCrc16, so the result
     * depends on the whole text.
     */
    private int getCRC16Settings(String buffer) {
        ByteBuffer bb = new ByteBuffer(buffer);
        return JC3ApiUtils.computeCrc16(bb);
    }

    /**
     * Computes barcode settings CRC16
     *
     * @return CRC16 of barcode settings
     */
    public int getCRC16Settings() {
        // Hashes the toString text, so the CRC changes whenever any label, key or value produced
        // by toProperties changes.
        return getCRC16Settings(toString());
    }

    /**
     * Computes barcode settings CRC16
     *
     * @param sn serial number
     * @return CRC16 of barcode settings with serial number
     */
    public int getCRC16SettingsSN(String sn) {
        // Puts sn in front of the settings text before hashing; a null sn is concatenated as the
        // characters "null", which gives a different CRC than an empty sn.
        return getCRC16Settings(sn + toString());
    }
}
