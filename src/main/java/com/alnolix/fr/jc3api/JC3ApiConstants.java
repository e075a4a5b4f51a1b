/*
 * Collects the configuration property keys and their string defaults, protocol control bytes,
 * return and error codes, and enums that turn the one- or two-character codes of C3 command and
 * response fields into constants with readable labels. Most enums pair a code with a label and
 * offer a static finder that scans values() in declaration order. Many finders accept any input
 * that merely starts with a code, so declaration order decides which entry wins. C3Operations
 * instead combines up to six code fields and picks the entry that matches the most of them. Every
 * field here is implicitly public static final, and the fields read from system properties are
 * fixed when the interface is first initialized.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrSettings;

import java.util.regex.Pattern;

/**
 * JC3Api constants
 *
 */
public interface JC3ApiConstants {

    /**
     * Charset names kept as plain strings in the form the standard Charset and String encoding
     * methods accept; CHARSET_JC3API below falls back to the ISO-8859-1 name.
     */
    String CHARSET_US_ASCII = "US-ASCII";
    String CHARSET_ISO_8859_1 = "ISO-8859-1";
    String CHARSET_UTF_8 = "UTF-8";
    String CHARSET_UTF_16 = "UTF-16";

    /**
     * Captured from the JVM system properties once, when the interface is initialized, so a later
     * System.setProperty call does not change these fields.
     */
    String FS = System.getProperty("file.separator");
    String LS = System.getProperty("line.separator");
    String CWD = System.getProperty("user.dir");

    String TAB = "\t";

    /**
     * Name of the system property that CHARSET_JC3API reads to override the default charset.
     */
    String C3PARAM_ENCODING = "jc3api.encoding";

    /**
     * Uses the jc3api.encoding system property when it is set and ISO-8859-1 otherwise. For
     * example, a JVM started with -Djc3api.encoding=UTF-8 gets "UTF-8", and one started without
     * the property gets "ISO-8859-1". The property is not a compile-time constant, so the choice
     * is made once at interface initialization and stays fixed for the life of the class loader.
     */
    String CHARSET_JC3API = System.getProperty(C3PARAM_ENCODING) != null ?
    System.getProperty(C3PARAM_ENCODING) : CHARSET_ISO_8859_1;

    /**
     * Key of the log level setting; the level names that follow run from OFF to ALL, in that
     * order.
     */
    String C3PARAM_LOG4J_LEVEL = "jc3api.log4j.level";
    String C3PARAM_LOG4J_LEVEL_OFF = "OFF";
    String C3PARAM_LOG4J_LEVEL_FATAL = "FATAL";
    String C3PARAM_LOG4J_LEVEL_ERROR = "ERROR";
    String C3PARAM_LOG4J_LEVEL_WARN = "WARN";
    String C3PARAM_LOG4J_LEVEL_INFO = "INFO";
    String C3PARAM_LOG4J_LEVEL_DEBUG = "DEBUG";
    String C3PARAM_LOG4J_LEVEL_ALL = "ALL";
    /**
     * The empty level name is left out of C3PARAM_LOG4J_LEVEL_VALUES, which holds only the seven
     * named levels, so a check against that array rejects it.
     */
    String C3PARAM_LOG4J_LEVEL_EMPTY = "";
    String[] C3PARAM_LOG4J_LEVEL_VALUES = {
        C3PARAM_LOG4J_LEVEL_OFF,
        C3PARAM_LOG4J_LEVEL_FATAL,
        C3PARAM_LOG4J_LEVEL_ERROR,
        C3PARAM_LOG4J_LEVEL_WARN,
        C3PARAM_LOG4J_LEVEL_INFO,
        C3PARAM_LOG4J_LEVEL_DEBUG,
        C3PARAM_LOG4J_LEVEL_ALL
    };

    /**
     * Key of the logging configuration file name, with a default file name beside it.
     */
    String C3PARAM_LOG4J_PROPERTIES = "jc3api.log4j.properties";
    String C3PARAM_LOG4J_PROPERTIES_DEFAULT = "jc3api-log4j.properties";

    /**
     * Boolean options in this table, this one included, keep their defaults as the strings "true"
     * or "false", the same type as values read from a properties source.
     */
    String C3PARAM_C3API_EXTENDED = "jc3api.c3api.extended";
    String C3PARAM_C3API_EXTENDED_DEFAULT = "false";

    /**
     * Key that selects how the C3 component is reached. C3PARAM_C3_TYPE_VALUES holds the six
     * accepted texts, and the default is the first of them.
     */
    String C3PARAM_C3_TYPE = "jc3api.c3.type";
    String C3PARAM_C3_TYPE_C3DRIVER = "c3driver"; // C3 type using C3Driver
    String C3PARAM_C3_TYPE_C3I_WW = "c3i-ww"; // C3 type using C3i_WW
    String C3PARAM_C3_TYPE_C3I_UK = "c3i-uk"; // C3 type using C3i_UK
    String C3PARAM_C3_TYPE_C3I_ES = "c3i-es"; // C3 type using C3i_ES
    String C3PARAM_C3_TYPE_C3I = "c3i"; // C3 type using C3i
    String C3PARAM_C3_TYPE_STANDALONE = "standalone"; // C3 type using C3api in stand-alone mode
    String C3PARAM_C3_TYPE_DEFAULT = C3PARAM_C3_TYPE_C3DRIVER;
    String[] C3PARAM_C3_TYPE_VALUES = {
        C3PARAM_C3_TYPE_C3DRIVER,
        C3PARAM_C3_TYPE_C3I_WW,
        C3PARAM_C3_TYPE_C3I_UK,
        C3PARAM_C3_TYPE_C3I_ES,
        C3PARAM_C3_TYPE_C3I,
        C3PARAM_C3_TYPE_STANDALONE
    };

    /**
     * Key that chooses where the TPV number is taken from. The three choices are listed in
     * C3PARAM_C3TPV_FROM_VALUES, and the default is the C3Cmde choice.
     */
    String C3PARAM_C3TPV_FROM = "jc3api.c3tpv.from";
    String C3PARAM_C3TPV_FROM_FROMC3CMDE = "fromc3cmde"; // C3 TPV obtained from C3Cmde numTPV tag
    String C3PARAM_C3TPV_FROM_FROMFILE = "fromfile"; // C3 TPV obtained from a file
    String C3PARAM_C3TPV_FROM_FROMPARAMS = "fromparams"; // C3 TPV obtained from configuration params
    String C3PARAM_C3TPV_FROM_DEFAULT = C3PARAM_C3TPV_FROM_FROMC3CMDE;
    String[] C3PARAM_C3TPV_FROM_VALUES = {
        C3PARAM_C3TPV_FROM_FROMC3CMDE,
        C3PARAM_C3TPV_FROM_FROMFILE,
        C3PARAM_C3TPV_FROM_FROMPARAMS
    };

    /**
     * Companion keys for the fromfile and fromparams choices of C3PARAM_C3TPV_FROM; none of them
     * has a default here.
     */
    String C3PARAM_C3TPV_FROMFILE = "jc3api.c3tpv.fromfile";
    String C3PARAM_C3TPV_FROMFILE_PROPERTY = "jc3api.c3tpv.fromfile.property";
    String C3PARAM_C3TPV_FROMPARAMS = "jc3api.c3tpv.fromparams";

    /**
     * Holds the same text as C3TAG_LOYALTY_SMART_CARD_DEFAULT further down, but the two are
     * separate constants, so changing one leaves the other as it is.
     */
    String C3TAG_LOYALTY_SWIPE_CARD_CONSTANT = "DF71";

    /**
     * The PCL API version default is kept as the string "2" and not as a number.
     */
    String C3PARAM_PCL_APIVERSION = "jc3api.pcl.apiversion";
    String C3PARAM_PCL_APIVERSION_DEFAULT = "2";

    String C3PARAM_PCLMETHODS_TOC3API = "jc3api.pclmethods.toc3api";
    String C3PARAM_PCLMETHODS_TOC3API_DEFAULT = "false";

    String C3PARAM_PCLPAIRING_FILE = "jc3api.pclpairing.file";
    String C3PARAM_PCLPAIRING_FILE_DEFAULT = "pairing_addr.txt";

    String C3PARAM_PCL_COMPANIONTYPE = "jc3api.pcl.companiontype";

    /**
     * Each of the four start/stop options below comes as three keys. A boolean key defaults to
     * "false", a message key has French and English texts, and an error-message key has its own
     * French and English texts. Every *_DEFAULT message points at the French text.
     */
    String C3PARAM_PCL_STARTBEFORE = "jc3api.pcl.startbefore";
    String C3PARAM_PCL_STARTBEFORE_DEFAULT = "false";
    String C3PARAM_PCL_STARTBEFORE_POSDISPLAY = "jc3api.pcl.startbefore.posdisplay";
    String C3PARAM_PCL_STARTBEFORE_POSDISPLAY_FR = "ETABLISSEMENT COMMUNICATION";
    String C3PARAM_PCL_STARTBEFORE_POSDISPLAY_EN = "ESTABLISHING COMMUNICATION";
    String C3PARAM_PCL_STARTBEFORE_POSDISPLAY_DEFAULT = C3PARAM_PCL_STARTBEFORE_POSDISPLAY_FR;
    String C3PARAM_PCL_STARTBEFORE_POSDISPLAY_ERR = "jc3api.pcl.startbefore.posdisplay.err";
    String C3PARAM_PCL_STARTBEFORE_POSDISPLAY_ERR_FR = "ECHEC ETABLISSEMENT COMMUNICATION";
    String C3PARAM_PCL_STARTBEFORE_POSDISPLAY_ERR_EN = "FAILED TO ESTABLISH COMMUNICATION";
    String C3PARAM_PCL_STARTBEFORE_POSDISPLAY_ERR_DEFAULT = C3PARAM_PCL_STARTBEFORE_POSDISPLAY_ERR_FR;

    String C3PARAM_C3NET_STARTBEFORE = "jc3api.c3net.startbefore";
    String C3PARAM_C3NET_STARTBEFORE_DEFAULT = "false";
    String C3PARAM_C3NET_STARTBEFORE_POSDISPLAY = "jc3api.c3net.startbefore.posdisplay";
    String C3PARAM_C3NET_STARTBEFORE_POSDISPLAY_FR = "DEMARRAGE MONETIQUE";
    String C3PARAM_C3NET_STARTBEFORE_POSDISPLAY_EN = "STARTING EFT COMPONENT";
    String C3PARAM_C3NET_STARTBEFORE_POSDISPLAY_DEFAULT = C3PARAM_C3NET_STARTBEFORE_POSDISPLAY_FR;
    String C3PARAM_C3NET_STARTBEFORE_POSDISPLAY_ERR = "jc3api.c3net.startbefore.posdisplay.err";
    String C3PARAM_C3NET_STARTBEFORE_POSDISPLAY_ERR_FR = "ECHEC DEMARRAGE MONETIQUE";
    String C3PARAM_C3NET_STARTBEFORE_POSDISPLAY_ERR_EN = "FAILED TO START EFT COMPONENT";
    String C3PARAM_C3NET_STARTBEFORE_POSDISPLAY_ERR_DEFAULT = C3PARAM_C3NET_STARTBEFORE_POSDISPLAY_ERR_FR;

    /**
     * The payment message has only a key and its two texts, with no boolean switch and no error
     * text; its default is the French text.
     */
    String C3PARAM_PCL_PAYMENT_POSDISPLAY = "jc3api.pcl.payment.posdisplay";
    String C3PARAM_PCL_PAYMENT_POSDISPLAY_FR = "OPERATION EN COURS";
    String C3PARAM_PCL_PAYMENT_POSDISPLAY_EN = "OPERATION IN PROGRESS";
    String C3PARAM_PCL_PAYMENT_POSDISPLAY_DEFAULT = C3PARAM_PCL_PAYMENT_POSDISPLAY_FR;

    String C3PARAM_PCL_STOPAFTER = "jc3api.pcl.stopafter";
    String C3PARAM_PCL_STOPAFTER_DEFAULT = "false";
    String C3PARAM_PCL_STOPAFTER_POSDISPLAY = "jc3api.pcl.stopafter.posdisplay";
    String C3PARAM_PCL_STOPAFTER_POSDISPLAY_FR = "ARRET COMMUNICATION";
    String C3PARAM_PCL_STOPAFTER_POSDISPLAY_EN = "STOPPING COMMUNICATION";
    String C3PARAM_PCL_STOPAFTER_POSDISPLAY_DEFAULT = C3PARAM_PCL_STOPAFTER_POSDISPLAY_FR;
    String C3PARAM_PCL_STOPAFTER_POSDISPLAY_ERR = "jc3api.pcl.stopafter.posdisplay.err";
    String C3PARAM_PCL_STOPAFTER_POSDISPLAY_ERR_FR = "ECHEC ARRET COMMUNICATION";
    String C3PARAM_PCL_STOPAFTER_POSDISPLAY_ERR_EN = "FAILED TO STOP COMMUNICATION";
    String C3PARAM_PCL_STOPAFTER_POSDISPLAY_ERR_DEFAULT = C3PARAM_PCL_STOPAFTER_POSDISPLAY_ERR_FR;

    String C3PARAM_C3NET_STOPAFTER = "jc3api.c3net.stopafter";
    String C3PARAM_C3NET_STOPAFTER_DEFAULT = "false";
    String C3PARAM_C3NET_STOPAFTER_POSDISPLAY = "jc3api.c3net.stopafter.posdisplay";
    String C3PARAM_C3NET_STOPAFTER_POSDISPLAY_FR = "ARRET MONETIQUE";
    String C3PARAM_C3NET_STOPAFTER_POSDISPLAY_EN = "STOPPING EFT COMPONENT";
    String C3PARAM_C3NET_STOPAFTER_POSDISPLAY_DEFAULT = C3PARAM_C3NET_STOPAFTER_POSDISPLAY_FR;
    String C3PARAM_C3NET_STOPAFTER_POSDISPLAY_ERR = "jc3api.c3net.stopafter.posdisplay.err";
    String C3PARAM_C3NET_STOPAFTER_POSDISPLAY_ERR_FR = "ECHEC ARRET MONETIQUE";
    String C3PARAM_C3NET_STOPAFTER_POSDISPLAY_ERR_EN = "FAILED TO STOP EFT COMPONENT";
    String C3PARAM_C3NET_STOPAFTER_POSDISPLAY_ERR_DEFAULT = C3PARAM_C3NET_STOPAFTER_POSDISPLAY_ERR_FR;

    /**
     * The keyboard test texts have no property key of their own here, only the two language
     * variants and a French default.
     */
    String C3PARAM_C3_KEYBOARDTEST_PEDDISPLAY_FR = "TEST CLAVIER";
    String C3PARAM_C3_KEYBOARDTEST_PEDDISPLAY_EN = "KEYBOARD TEST";
    String C3PARAM_C3_KEYBOARDTEST_PEDDISPLAY_DEFAULT = C3PARAM_C3_KEYBOARDTEST_PEDDISPLAY_FR;

    /**
     * Key and accepted texts for the PCL link type. The texts are short tags, and
     * C3PARAM_PCLMEDIA_TYPE_VALUES lists all four with USB first.
     */
    String C3PARAM_PCL_MEDIATYPE = "jc3api.pcl.mediatype";
    String C3PARAM_PCLMEDIA_TYPE_USB = "USB";
    String C3PARAM_PCLMEDIA_TYPE_RS232 = "RS";
    String C3PARAM_PCLMEDIA_TYPE_BLUETOOTH = "BT";
    String C3PARAM_PCLMEDIA_TYPE_IP = "IP";
    String[] C3PARAM_PCLMEDIA_TYPE_VALUES = {
        C3PARAM_PCLMEDIA_TYPE_USB,
        C3PARAM_PCLMEDIA_TYPE_RS232,
        C3PARAM_PCLMEDIA_TYPE_BLUETOOTH,
        C3PARAM_PCLMEDIA_TYPE_IP
    };

    /**
     * The PCL connection wait is held as a numeric string, like the other timeout defaults in this
     * table.
     */
    String C3PARAM_PCLCONNECT_TIMEOUT = "jc3api.pclconnect.timeout";
    String C3PARAM_PCLCONNECT_TIMEOUT_DEFAULT = "12000";

    /**
     * Two ways to wait for the PCL connection are offered, with polling as the default; the values
     * array lists polling first.
     */
    String C3PARAM_PCLCONNECT_METHOD = "jc3api.pclconnect.method";
    String C3PARAM_PCLCONNECT_METHOD_POLLING = "polling";
    String C3PARAM_PCLCONNECT_METHOD_EVENT = "event";
    String C3PARAM_PCLCONNECT_METHOD_DEFAULT = C3PARAM_PCLCONNECT_METHOD_POLLING;
    String[] C3PARAM_PCLCONNECT_METHOD_VALUES = {
        C3PARAM_PCLCONNECT_METHOD_POLLING,
        C3PARAM_PCLCONNECT_METHOD_EVENT
    };

    /**
     * Default DLL folders for 32-bit and 64-bit installs. Each doubled backslash is a Java string
     * escape that stands for one backslash in the path. The default is the 64-bit folder.
     */
    String C3PARAM_PCLDLL_PATH = "jc3api.pcldll.path";
    String C3PARAM_PCLDLL_PATH_32BITS = "C:\\Program Files\\SDK30\\Add-on PCL for Windows 2.15.00\\Bin\\Legacy\\Win7_8\\x86";
    String C3PARAM_PCLDLL_PATH_64BITS = "C:\\Program Files\\SDK30\\Add-on PCL for Windows 2.15.00\\Bin\\Legacy\\Win7_8\\x64";
    String C3PARAM_PCLDLL_PATH_DEFAULT = C3PARAM_PCLDLL_PATH_64BITS;

    /**
     * Component names for the PCL service library and the PCL utilities library, each with a
     * default.
     */
    String C3PARAM_PCLDLL_COMPONENT = "jc3api.pcldll.component";
    String C3PARAM_PCLDLL_COMPONENT_DEFAULT = "PCLService";

    String C3PARAM_PCLUTILSDLL_COMPONENT = "jc3api.pclutilsdll.component";
    String C3PARAM_PCLUTILSDLL_COMPONENT_DEFAULT = "PclUtilities";

    String C3PARAM_PCLLOG_ENABLED = "jc3api.pcllog.enabled";
    String C3PARAM_PCLLOG_ENABLED_DEFAULT = "false";

    /**
     * The bridge port default has the same text as C3PARAM_PROT9_TCPPORT_DEFAULT, but the two are
     * independent constants.
     */
    String C3PARAM_PCLBRIDGE_TCPPORT = "jc3api.pclbridge.tcpport";
    String C3PARAM_PCLBRIDGE_TCPPORT_DEFAULT = "9599";

    String C3PARAM_PCLBRIDGE_LOCAL = "jc3api.pclbridge.local";
    String C3PARAM_PCLBRIDGE_LOCAL_DEFAULT = "true";

    /**
     * Separator text placed between ports in a bridge port setting. In a regular expression "|"
     * means alternation, so String.split needs it quoted, for example with Pattern.quote.
     */
    String C3PARAM_PCLBRIDGE_TCPPORT_SEPARATOR = "|";

    /**
     * Protocol selector. The default "E" has the same text as C3PARAM_CONCERT_PROTOCOL_E, and
     * C3PARAM_CONCERT_PROTOCOL_VALUES holds the four choices in the order 5, 6, E, E+.
     */
    String C3PARAM_CONCERT_PROTOCOL = "jc3api.concert.protocol";
    String C3PARAM_CONCERT_PROTOCOL_DEFAULT = "E";
    String C3PARAM_CONCERT_PROTOCOL_5 = "5";
    String C3PARAM_CONCERT_PROTOCOL_6 = "6";
    String C3PARAM_CONCERT_PROTOCOL_E = "E";
    String C3PARAM_CONCERT_PROTOCOL_E_EXT = "E+";

    String[] C3PARAM_CONCERT_PROTOCOL_VALUES = {
        C3PARAM_CONCERT_PROTOCOL_5,
        C3PARAM_CONCERT_PROTOCOL_6,
        C3PARAM_CONCERT_PROTOCOL_E,
        C3PARAM_CONCERT_PROTOCOL_E_EXT
    };

    /**
     * Maps barcode symbology names to constants, and those constants on to
     * PclApiBcrSettings.Symbologies. Each constant carries its name text, and the <symbology> XML
     * constants further down take their text from it. findSymbology goes from text to constant,
     * and toPCLSymbology goes from constant to the PCL value.
     */
    enum C3BarcodeSymbologies {
        C3_BARCODESYMBOLOGY_UNKNOWN("Unknown"), // Symbology unknown
        C3_BARCODESYMBOLOGY_ALL("All"), // All valid symbologies for all barcode readers
        C3_BARCODESYMBOLOGY_EAN13("EAN13"), // EAN13
        C3_BARCODESYMBOLOGY_EAN8("EAN8"), // EAN8
        C3_BARCODESYMBOLOGY_UPCA("UPCA"), // UPCA
        C3_BARCODESYMBOLOGY_UPCE("UPCE"), // UPCE
        C3_BARCODESYMBOLOGY_EAN13_2("EAN13_2"), // EAN13_2
        C3_BARCODESYMBOLOGY_EAN8_2("EAN8_2"), // EAN8_2
        C3_BARCODESYMBOLOGY_UPCA_2("UPCA_2"), // UPCA_2
        C3_BARCODESYMBOLOGY_UPCE_2("UPCE_2"), // UPCE_2
        C3_BARCODESYMBOLOGY_EAN13_5("EAN13_5"), // EAN13_5
        C3_BARCODESYMBOLOGY_EAN8_5("EAN8_5"), // EAN8_5
        C3_BARCODESYMBOLOGY_UPCA_5("UPCA_5"), // UPCA_5
        C3_BARCODESYMBOLOGY_UPCE_5("UPCE_5"), // UPCE_5
        C3_BARCODESYMBOLOGY_CODE39("Code39"), // Code39
        C3_BARCODESYMBOLOGY_INTERLEAVED_2_OF_5("Interleaved2of5"), // Interleaved 2 of 5
        C3_BARCODESYMBOLOGY_STANDARD_2_OF_5("Standard2of5"), // Standard 2 of 5
        C3_BARCODESYMBOLOGY_MATRIX_2_OF_5("Matrix2of5"), // Matrix 2 of 5
        C3_BARCODESYMBOLOGY_CODABAR("CodaBar"), // Codabar
        C3_BARCODESYMBOLOGY_MSI("MSI"), // MSI
        C3_BARCODESYMBOLOGY_PLESSEY("Plessey"), // Plessey
        C3_BARCODESYMBOLOGY_CODE128("Code128"), // Code128
        C3_BARCODESYMBOLOGY_CODE93("Code93"), // Code93
        C3_BARCODESYMBOLOGY_CODE11("Code11"), // Code11
        C3_BARCODESYMBOLOGY_TELEPEN("Telepen"), // Telepen
        C3_BARCODESYMBOLOGY_CODE39_ITALIAN_CPI("Code39_Italian_CPI"), // Code39 Italian CPI
        C3_BARCODESYMBOLOGY_CODABLOCKA("CodaBlockA"), // CodaBlock A
        C3_BARCODESYMBOLOGY_CODABLOCKF("CodaBlockF"), // CodaBlock F
        C3_BARCODESYMBOLOGY_PDF417("PDF417"), // PDF417
        C3_BARCODESYMBOLOGY_GS1_128("GS1_128"), // EAN128 (UCC_128)
        C3_BARCODESYMBOLOGY_ISBT128("ISBT128"), // ISBT128
        C3_BARCODESYMBOLOGY_MICROPDF("MicroPDF"), // MicroPDF
        C3_BARCODESYMBOLOGY_GS1_DATABAR_OMNI("GS1_DataBarOmni"), // DataBar Omni (RSS14)
        C3_BARCODESYMBOLOGY_GS1_DATABAR_LIMITED("GS1_DataBarLimited"), // DataBar Limited (RSSLIM)
        C3_BARCODESYMBOLOGY_GS1_DATABAR_EXPANDED("GS1_DataBarExpanded"), // DataBar Expanded (RSSEXP)
        C3_BARCODESYMBOLOGY_DATAMATRIX("DataMatrix"), // Data Matrix
        C3_BARCODESYMBOLOGY_QRCODE("QRCode"), // QR Code
        C3_BARCODESYMBOLOGY_MAXICODE("Maxicode"), // Maxicode
        C3_BARCODESYMBOLOGY_UPC_E1("UPC_E1"), // UPCE1
        C3_BARCODESYMBOLOGY_AZTEC("Aztec"); // Aztec

        /**
         * Name text compared by findSymbology and returned by getSymbology.
         */
        private String symbology_;

        /**
         * Constructor
         * @param symbology
         */
        C3BarcodeSymbologies(final String symbology) {
            this.symbology_ = symbology;
        }

        /**
         * Symbology getter
         * @return symbology
         */
        public String getSymbology() {
            return symbology_;
        }

        /**
         * Symbology finder
         * @param symbology
         * @return C3BarcodeSymbologies symbology (null if not found)
         */
        public static C3BarcodeSymbologies findSymbology(final String symbology) {
            // A null argument returns null rather than throwing. Otherwise the text must equal a
            // name exactly, case included: "Code128" finds C3_BARCODESYMBOLOGY_CODE128, but
            // "CODE128" returns null.
            if (symbology == null) {
                return null;
            }
            for (C3BarcodeSymbologies c3BarcodeSymbology : C3BarcodeSymbologies.values()) {
                if (c3BarcodeSymbology.getSymbology().equals(symbology)) {
                    return c3BarcodeSymbology;
                }
            }
            return null;
        }

        /**
         * C3 symbology to PCL symbology
         * @param c3BarcodeSymbology
         * @return PCL symbology
         */
        public static PclApiBcrSettings.Symbologies toPCLSymbology(final C3BarcodeSymbologies c3BarcodeSymbology) {
            // As with any enum switch in Java, a null argument throws NullPointerException here.
            // Every current constant has its own case, so the default branch returns null only for
            // a constant added later without a case.
            switch (c3BarcodeSymbology) {
                case C3_BARCODESYMBOLOGY_UNKNOWN:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_UNKNOWN;
                case C3_BARCODESYMBOLOGY_ALL:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_ALL_SYMBOLOGIES;
                case C3_BARCODESYMBOLOGY_EAN13:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN13;
                case C3_BARCODESYMBOLOGY_EAN8:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN8;
                case C3_BARCODESYMBOLOGY_UPCA:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCA;
                case C3_BARCODESYMBOLOGY_UPCE:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCE;
                case C3_BARCODESYMBOLOGY_EAN13_2:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN13_2;
                case C3_BARCODESYMBOLOGY_EAN8_2:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN8_2;
                case C3_BARCODESYMBOLOGY_UPCA_2:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCA_2;
                case C3_BARCODESYMBOLOGY_UPCE_2:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCE_2;
                case C3_BARCODESYMBOLOGY_EAN13_5:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN13_5;
                case C3_BARCODESYMBOLOGY_EAN8_5:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN8_5;
                case C3_BARCODESYMBOLOGY_UPCA_5:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCA_5;
                case C3_BARCODESYMBOLOGY_UPCE_5:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCE_5;
                case C3_BARCODESYMBOLOGY_CODE39:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE39;
                case C3_BARCODESYMBOLOGY_INTERLEAVED_2_OF_5:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_INTERLEAVED_2_OF_5;
                case C3_BARCODESYMBOLOGY_STANDARD_2_OF_5:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_STANDARD_2_OF_5;
                case C3_BARCODESYMBOLOGY_MATRIX_2_OF_5:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_MATRIX_2_OF_5;
                case C3_BARCODESYMBOLOGY_CODABAR:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODABAR;
                case C3_BARCODESYMBOLOGY_MSI:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_MSI;
                case C3_BARCODESYMBOLOGY_PLESSEY:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_PLESSEY;
                case C3_BARCODESYMBOLOGY_CODE128:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE128;
                case C3_BARCODESYMBOLOGY_CODE93:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE93;
                case C3_BARCODESYMBOLOGY_CODE11:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE11;
                case C3_BARCODESYMBOLOGY_TELEPEN:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_TELEPEN;
                case C3_BARCODESYMBOLOGY_CODE39_ITALIAN_CPI:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE39_ITALIAN_CPI;
                case C3_BARCODESYMBOLOGY_CODABLOCKA:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODABLOCKA;
                case C3_BARCODESYMBOLOGY_CODABLOCKF:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODABLOCKF;
                case C3_BARCODESYMBOLOGY_PDF417:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_PDF417;
                case C3_BARCODESYMBOLOGY_GS1_128:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_GS1_128;
                case C3_BARCODESYMBOLOGY_ISBT128:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_ISBT128;
                case C3_BARCODESYMBOLOGY_MICROPDF:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_MICROPDF;
                case C3_BARCODESYMBOLOGY_GS1_DATABAR_OMNI:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_GS1_DATABAR_OMNI;
                case C3_BARCODESYMBOLOGY_GS1_DATABAR_LIMITED:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_GS1_DATABAR_LIMITED;
                case C3_BARCODESYMBOLOGY_GS1_DATABAR_EXPANDED:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_GS1_DATABAR_EXPANDED;
                case C3_BARCODESYMBOLOGY_DATAMATRIX:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_DATAMATRIX;
                case C3_BARCODESYMBOLOGY_QRCODE:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_QRCODE;
                case C3_BARCODESYMBOLOGY_MAXICODE:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_MAXICODE;
                case C3_BARCODESYMBOLOGY_UPC_E1:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPC_E1;
                case C3_BARCODESYMBOLOGY_AZTEC:
                    return PclApiBcrSettings.Symbologies.SYMBOLOGY_AZTEC;
                default:
                    return null;
            }
        }
    }

    /**
     * Compression names used for the <encoding> element text. findMode needs the exact lower-case
     * text: "gzip" matches, while "GZIP" returns null.
     */
    enum C3CompressionModes {
        C3_COMPRESSIONMODE_GZIP("gzip"),
        C3_COMPRESSIONMODE_DEFLATE("deflate");

        private String mode_;

        /**
         * Constructor
         * @param mode
         */
        C3CompressionModes(final String mode) {
            this.mode_ = mode;
        }

        /**
         * Getter
         * @return mode
         */
        public String getMode() {
            return mode_;
        }

        /**
         * Compression mode finder
         * @param mode
         * @return C3CompressionModes mode (null if not found)
         */
        public static C3CompressionModes findMode(final String mode) {
            // A null mode returns null before the scan, as in the other finders of this interface.
            if (mode == null) {
                return null;
            }
            for (C3CompressionModes cMode : C3CompressionModes.values()) {
                if (cMode.getMode().equals(mode)) {
                    return cMode;
                }
            }
            return null;
        }
    }

    /**
     * Image kinds used for the <type> element. The bmp and png names are also joined to an
     * "image/" prefix in the C3XML_ELEMENT_MEDIA_TYPE_IMAGE_* constants further down.
     */
    enum C3ImageTypes {
        C3_IMAGETYPE_BMP("bmp"),
        C3_IMAGETYPE_PNG("png"),
        C3_IMAGETYPE_BARCODE("barcode");

        private String type_;

        /**
         * Constructor
         * @param type
         */
        C3ImageTypes(final String type) {
            this.type_ = type;
        }

        /**
         * Getter
         * @return type
         */
        public String getType() {
            return type_;
        }

        /**
         * Image type finder
         * @param type
         * @return C3ImageTypes type (null if not found)
         */
        public static C3ImageTypes findType(final String type) {
            // Exact, case-sensitive match: "png" finds C3_IMAGETYPE_PNG, but "PNG" and "image/png"
            // return null.
            if (type == null) {
                return null;
            }
            for (C3ImageTypes iType : C3ImageTypes.values()) {
                if (iType.getType().equals(type)) {
                    return iType;
                }
            }
            return null;
        }
    }

    /**
     * Default link address for the protocol, held as one string of serial settings.
     */
    String C3PARAM_CONCERT_ADDRESS = "jc3api.concert.address";
    String C3PARAM_CONCERT_ADDRESS_DEFAULT = "rs232a:com1,9600,7,e,1,n";

    /**
     * The protocol read and connect timeout defaults are numeric strings, and the C3NET group
     * below uses the same two default texts.
     */
    String C3PARAM_CONCERT_TIMEOUT = "jc3api.concert.timeout";
    String C3PARAM_CONCERT_TIMEOUT_DEFAULT = "180000";

    String C3PARAM_CONCERT_TIMEOUT_CONNECT = "jc3api.concert.timeout.connect";
    String C3PARAM_CONCERT_TIMEOUT_CONNECT_DEFAULT = "20000";

    /**
     * Install folders are given per operating system. The lib key has macOS and Linux defaults,
     * and on macOS both the bin and lib keys default to the same folder.
     */
    String C3PARAM_C3NET_PATH_BIN = "jc3api.c3net.path.bin";
    String C3PARAM_C3NET_PATH_BIN_DEFAULT_MAC = "/usr/local/ingenico/c3driver";
    String C3PARAM_C3NET_PATH_BIN_DEFAULT_WINDOWS = "C:\\Program Files\\Ingenico\\C3Driver\\bin";
    String C3PARAM_C3NET_PATH_BIN_DEFAULT_LINUX = "/opt/ingenico/c3driver/bin";

    String C3PARAM_C3NET_PATH_LIB = "jc3api.c3net.path.lib";
    String C3PARAM_C3NET_PATH_LIB_DEFAULT_MAC = "/usr/local/ingenico/c3driver";
    String C3PARAM_C3NET_PATH_LIB_DEFAULT_LINUX = "/opt/ingenico/c3driver/lib";

    String C3PARAM_C3NET_TCPPORT_DEFAULT = "9518";

    String C3PARAM_PROT9_TCPPORT_DEFAULT = "9599";

    /**
     * Loopback host text that C3PARAM_C3NET_ADDRESS_DEFAULT is built from.
     */
    String C3PARAM_IPADDR_LOCALHOST = "127.0.0.1";

    String C3PARAM_C3NET_ADDRESS = "jc3api.c3net.address";
    /**
     * Built from the host constant, a colon and C3PARAM_C3NET_TCPPORT_DEFAULT. All three are
     * compile-time constants, so Java copies their values into every class that reads them, and
     * such classes must be recompiled after any of them changes.
     */
    String C3PARAM_C3NET_ADDRESS_DEFAULT = C3PARAM_IPADDR_LOCALHOST + ":" + C3PARAM_C3NET_TCPPORT_DEFAULT;

    String C3PARAM_C3NET_COMPONENT = "jc3api.c3net.component";
    String C3PARAM_C3NET_COMPONENT_DEFAULT = "c3driver_net";

    /**
     * C3NET timeout defaults are numeric strings. The read and connect defaults repeat the
     * protocol ones above, and the begin and download waits have their own values.
     */
    String C3PARAM_C3NET_TIMEOUT = "jc3api.c3net.timeout";
    String C3PARAM_C3NET_TIMEOUT_DEFAULT = "180000";

    String C3PARAM_C3NET_TIMEOUT_CONNECT = "jc3api.c3net.timeout.connect";
    String C3PARAM_C3NET_TIMEOUT_CONNECT_DEFAULT = "20000";

    String C3PARAM_C3NET_TIMEOUT_BEGIN = "jc3api.c3net.timeout.begin";
    String C3PARAM_C3NET_TIMEOUT_BEGIN_DEFAULT = "10000";

    String C3PARAM_C3NET_TIMEOUT_DOWNLOAD = "jc3api.c3net.timeout.download";
    String C3PARAM_C3NET_TIMEOUT_DOWNLOAD_DEFAULT = "600000";

    /**
     * Keys for a comms plugin. Only the debug flag has a default; the plugin and object keys have
     * none here.
     */
    String C3PARAM_C3NET_COMMSPLUGIN = "jc3api.c3net.commsplugin";

    String C3PARAM_C3NET_COMMSPLUGIN_DEBUG = "jc3api.c3net.commsplugin.debug";
    String C3PARAM_C3NET_COMMSPLUGIN_DEBUG_DEFAULT = "false";

    String C3PARAM_C3NET_COMMSPLUGIN_OBJECT = "jc3api.c3net.commsplugin.object";

    /**
     * The begin retry count default is kept as the string "2", apart from the begin timeout above.
     */
    String C3PARAM_C3NET_RETRIES_BEGIN = "jc3api.c3net.retries.begin";
    String C3PARAM_C3NET_RETRIES_BEGIN_DEFAULT = "2";

    String C3PARAM_C3NET_ENQACK = "jc3api.c3net.enqack";
    String C3PARAM_C3NET_ENQACK_DEFAULT = "false";

    /**
     * Block size setting. The default "1024" is the same text as the largest allowed value, and
     * C3PARAM_C3NET_RS232_BLOCKSIZE_VALUES lists 240, 512 and 1024 in rising order.
     */
    String C3PARAM_C3NET_RS232_BLOCKSIZE = "jc3api.c3net.rs232.blocksize";
    String C3PARAM_C3NET_RS232_BLOCKSIZE_DEFAULT = "1024";
    String C3PARAM_C3NET_RS232_BLOCKSIZE_240 = "240";
    String C3PARAM_C3NET_RS232_BLOCKSIZE_512 = "512";
    String C3PARAM_C3NET_RS232_BLOCKSIZE_1024 = "1024";
    String[] C3PARAM_C3NET_RS232_BLOCKSIZE_VALUES = {
        C3PARAM_C3NET_RS232_BLOCKSIZE_240,
        C3PARAM_C3NET_RS232_BLOCKSIZE_512,
        C3PARAM_C3NET_RS232_BLOCKSIZE_1024
    };

    /**
     * Two ways of polling for keys, with rxloop as the default; the frequency key after them
     * defaults to "100".
     */
    String C3PARAM_C3NET_POLLKEY_METHOD = "jc3api.c3net.pollkey.method";
    String C3PARAM_C3NET_POLLKEY_METHOD_RXLOOP = "rxloop";
    String C3PARAM_C3NET_POLLKEY_METHOD_THREAD = "thread";
    String C3PARAM_C3NET_POLLKEY_METHOD_DEFAULT = C3PARAM_C3NET_POLLKEY_METHOD_RXLOOP;
    String[] C3PARAM_C3NET_POLLKEY_METHOD_VALUES = {
        C3PARAM_C3NET_POLLKEY_METHOD_RXLOOP,
        C3PARAM_C3NET_POLLKEY_METHOD_THREAD
    };

    String C3PARAM_C3NET_POLLKEY_FREQUENCY = "jc3api.c3net.pollkey.frequency";
    String C3PARAM_C3NET_POLLKEY_FREQUENCY_DEFAULT = "100";

    String C3PARAM_C3NET_PRINTTICKET_FILE = "jc3api.c3net.printticket.file";
    String C3PARAM_C3NET_PRINTTICKET_FILE_DEFAULT = "true";

    /**
     * Start folder, start delay and stop delay for the C3NET component. The start folder defaults
     * to the relative ".", and the stop delay defaults to "0".
     */
    String C3PARAM_C3NET_STARTDIR = "jc3api.c3net.startdir";
    String C3PARAM_C3NET_STARTDIR_DEFAULT = ".";

    String C3PARAM_C3NET_STARTDELAY = "jc3api.c3net.startdelay";
    String C3PARAM_C3NET_STARTDELAY_DEFAULT = "500";

    String C3PARAM_C3NET_STOPDELAY = "jc3api.c3net.stopdelay";
    String C3PARAM_C3NET_STOPDELAY_DEFAULT = "0";

    /**
     * C3 DLL component name, API version and install folders, split per operating system like the
     * C3NET folders. The Windows DLL folder default has the same text as
     * C3PARAM_C3NET_PATH_BIN_DEFAULT_WINDOWS.
     */
    String C3PARAM_C3DLL_COMPONENT = "jc3api.c3dll.component";
    String C3PARAM_C3DLL_COMPONENT_DEFAULT = "c3driverdll";

    String C3PARAM_C3DLL_APIVERSION = "jc3api.c3dll.apiversion";
    String C3PARAM_C3DLL_APIVERSION_DEFAULT = "1";

    String C3PARAM_C3DLL_PATH = "jc3api.c3dll.path";
    String C3PARAM_C3DLL_PATH_DEFAULT_MAC = "/usr/local/ingenico/c3driver";
    String C3PARAM_C3DLL_PATH_DEFAULT_WINDOWS = "C:\\Program Files\\Ingenico\\C3Driver\\bin";
    String C3PARAM_C3DLL_PATH_DEFAULT_LINUX = "/opt/ingenico/c3driver/lib";

    String C3PARAM_C3DLL_STARTDIR = "jc3api.c3dll.startdir";
    String C3PARAM_C3DLL_STARTDIR_DEFAULT = ".";

    String C3CONFIG = "c3config";

    /**
     * Folder of the serial-port native library; the default is the relative folder name "lib".
     */
    String C3PARAM_RXTXDLL_PATH = "jc3api.rxtxdll.path";
    String C3PARAM_RXTXDLL_PATH_DEFAULT = "lib";

    String C3TICKET_PLACEHOLDER_CONTACTLESS_INDICATOR = "@@logo_CTLS@@";
    String C3TICKET_PLACEHOLDER_SIGNATURE = "@@signature@@";

    /**
     * Opening and closing tag strings for a <media> block and its <type>, <encoding>, <symbology>
     * and <szSignature> children. The type, encoding and symbology texts are taken from the enums
     * above, so the XML texts and those enums' finders always agree.
     */
    String C3XML_ELEMENT_MEDIA_BEGIN = "<media>";
    String C3XML_ELEMENT_MEDIA_END = "</media>";
    String C3XML_ELEMENT_MEDIA_TYPE_BEGIN = "<type>";
    String C3XML_ELEMENT_MEDIA_TYPE_END = "</type>";
    String C3XML_ELEMENT_MEDIA_TYPE_IMAGE = "image";
    String C3XML_ELEMENT_MEDIA_TYPE_SEPARATOR = "/";
    String C3XML_ELEMENT_MEDIA_TYPE_BMP = C3ImageTypes.C3_IMAGETYPE_BMP.getType();
    String C3XML_ELEMENT_MEDIA_TYPE_PNG = C3ImageTypes.C3_IMAGETYPE_PNG.getType();
    String C3XML_ELEMENT_MEDIA_TYPE_BARCODE = C3ImageTypes.C3_IMAGETYPE_BARCODE.getType();
    /**
     * The prefix is written out as "image/" rather than built from C3XML_ELEMENT_MEDIA_TYPE_IMAGE
     * and the separator, though the text is the same; for bmp this gives "image/bmp".
     */
    String C3XML_ELEMENT_MEDIA_TYPE_IMAGE_BMP = "image/" + C3XML_ELEMENT_MEDIA_TYPE_BMP;
    String C3XML_ELEMENT_MEDIA_TYPE_IMAGE_PNG = "image/" + C3XML_ELEMENT_MEDIA_TYPE_PNG;
    String C3XML_ELEMENT_MEDIA_ENCODING_BEGIN = "<encoding>";
    String C3XML_ELEMENT_MEDIA_ENCODING_END = "</encoding>";
    String C3XML_ELEMENT_MEDIA_ENCODING_NONE = "";
    String C3XML_ELEMENT_MEDIA_ENCODING_GZIP = C3CompressionModes.C3_COMPRESSIONMODE_GZIP.getMode();
    String C3XML_ELEMENT_MEDIA_ENCODING_DEFLATE = C3CompressionModes.C3_COMPRESSIONMODE_DEFLATE.getMode();
    String C3XML_ELEMENT_MEDIA_SYMBOLOGY_BEGIN = "<symbology>";
    String C3XML_ELEMENT_MEDIA_SYMBOLOGY_END = "</symbology>";
    String C3XML_ELEMENT_MEDIA_SYMBOLOGY_EAN13 = C3BarcodeSymbologies.C3_BARCODESYMBOLOGY_EAN13.getSymbology();
    String C3XML_ELEMENT_MEDIA_SYMBOLOGY_CODE128 = C3BarcodeSymbologies.C3_BARCODESYMBOLOGY_CODE128.getSymbology();
    String C3XML_ELEMENT_MEDIA_SIGNATURE_BEGIN = "<szSignature>";
    String C3XML_ELEMENT_MEDIA_SIGNATURE_END = "</szSignature>";

    /**
     * Default start folders on Android for the c3i and c3driver variants.
     */
    String C3PARAM_C3NET_STARTDIR_DEFAULT_ANDROID_C3I = "/sdcard/com.alnolix.c3";
    String C3PARAM_C3NET_STARTDIR_DEFAULT_ANDROID_C3D = "/sdcard/com.alnolix.c3driver";

    /**
     * The minimum battery level default equals C3PARAM_BATTERY_LEVELMIN_NOCHECK. The value "12" is
     * kept in a constant of its own.
     */
    String C3PARAM_BATTERY_LEVELMIN = "jc3api.battery.levelmin";
    String C3PARAM_BATTERY_LEVELMIN_DEFAULT = "0"; // Disable battery check by default
    String C3PARAM_BATTERY_LEVELMIN_PRECONISATION = "12";
    String C3PARAM_BATTERY_LEVELMIN_NOCHECK = "0"; // Minimum to bypass the battery check

    /**
     * Concurrency port and waiting-for-device timeout, each with a numeric string default; the
     * timeout default is "0".
     */
    String C3PARAM_CONCURRENCY_TCPPORT = "jc3api.concurrency.tcpport";
    String C3PARAM_CONCURRENCY_TCPPORT_DEFAULT = "12050";

    String C3PARAM_CONCURRENCY_WAITINGFORDEVICETIMEOUT = "jc3api.concurrency.waitingfordevicetimeout";
    String C3PARAM_CONCURRENCY_WAITINGFORDEVICETIMEOUT_DEFAULT = "0";

    /**
     * Return codes of C3NET calls, numbered 0 to 8, with 0 as the OK value. The C3A_ERR_C3NET_*
     * codes below are a separate set in the 1260 range.
     */
    int C3NET_RET_OK = 0;
    int C3NET_RET_KO = 1;
    int C3NET_RET_CONNECT_TIMEOUT = 2;
    int C3NET_RET_CONNECT_REFUSED = 3;
    int C3NET_RET_READ_TIMEOUT = 4;
    int C3NET_RET_WRITE_TIMEOUT = 5;
    int C3NET_RET_CONN_CLOSEDBYPEER = 6;
    int C3NET_RET_CONN_ABORTEDBYPEER = 7;
    int C3NET_RET_CONN_ACCEPTED_NOTCONFIRMED = 8;

    /**
     * Agent error codes. Every code from 1200 up has an entry with the same number in
     * C3AgentErrors. C3A_ERR_MAIN has none, so C3AgentErrors.findError(1000) returns null.
     */
    int C3A_ERR_MAIN = 1000;
    int C3A_ERR_INTERNAL_EXCEPTION = 1200;
    int C3A_ERR_BAD_C3API_EXTENDED_MODE = 1201;
    int C3A_ERR_MISSING_METHOD_PARAMETER = 1202;
    int C3A_ERR_INVALID_METHOD_PARAMETER = 1203;
    int C3A_ERR_INVALID_CONFIG_PARAMETER = 1204;
    int C3A_ERR_BATTERY_LEVEL_TOO_LOW = 1205;
    int C3A_ERR_PCL_DEVICE_SELECTION_FAILED = 1220;
    int C3A_ERR_PCL_START_FAILED = 1221;
    int C3A_ERR_C3_LOCK_FAILED = 1240;
    int C3A_ERR_C3_START_FAILED = 1241;
    int C3A_ERR_C3NET_CONNECT_TIMEOUT = 1260;
    int C3A_ERR_C3NET_CONNECT_REFUSED = 1261;
    int C3A_ERR_C3NET_READ_TIMEOUT = 1262;
    int C3A_ERR_C3NET_WRITE_TIMEOUT = 1263;
    int C3A_ERR_C3NET_PROTOCOL_ERROR = 1264;
    int C3A_ERR_C3NET_SESSION_NOT_CONFIRMED = 1265;
    int C3A_ERR_C3NET_SESSION_CLOSED_BY_PEER = 1266;

    /**
     * Display mode bytes. The combined waits are bitwise ORs of the single ones: 0x81 | 0x82 =
     * 0x83, 0x81 | 0x84 = 0x85, and 0x81 | 0x82 | 0x84 = 0x87. C3DisplayModes repeats these
     * numbers, so a change here does not reach that enum.
     */
    int C3DSP_WAIT_NONE = 0x00;
    int C3DSP_WAIT_KEY = 0x01;
    int C3DSP_WAIT_1SEC = 0x02;
    int C3DSP_IMG_BLOCK_END = 0x05;
    int C3DSP_IMG_BLOCK = 0x06;
    int C3DSP_IMG_TYPE = 0x07;
    int C3DSP_WAIT_VAL = 0x81;
    int C3DSP_WAIT_ANN = 0x82;
    int C3DSP_WAIT_VAL_ANN = 0x83;
    int C3DSP_WAIT_COR = 0x84;
    int C3DSP_WAIT_VAL_COR = 0x85;
    int C3DSP_WAIT_VAL_ANN_COR = 0x87;
    int C3DSP_WAIT_NUM = 0x88;
    int C3DSP_BREAKABLE = 0xC2;

    /**
     * Key codes, repeated with labels in C3Keys. The digit keys 0x30 to 0x39 are the ASCII codes
     * of '0' to '9', so subtracting 0x30 gives the digit; for example, 0x37 - 0x30 = 7.
     */
    int C3KEY_NOKEY = 0x43;
    int C3KEY_CANCELLATION = 0x41;
    int C3KEY_CORRECTION = 0x45;
    int C3KEY_VALIDATION = 0x12;
    int C3KEY_NUMERIC_0 = 0x30;
    int C3KEY_NUMERIC_1 = 0x31;
    int C3KEY_NUMERIC_2 = 0x32;
    int C3KEY_NUMERIC_3 = 0x33;
    int C3KEY_NUMERIC_4 = 0x34;
    int C3KEY_NUMERIC_5 = 0x35;
    int C3KEY_NUMERIC_6 = 0x36;
    int C3KEY_NUMERIC_7 = 0x37;
    int C3KEY_NUMERIC_8 = 0x38;
    int C3KEY_NUMERIC_9 = 0x39;

    /**
     * Key names held as text, separate from the numeric key codes above.
     */
    String C3KEY_TERMINAL_VALIDATION = "VAL";
    String C3KEY_TERMINAL_CANCELLATION = "CAN";
    String C3KEY_TERMINAL_CORRECTION = "COR";
    String C3KEY_TERMINAL_DOT = ".";
    String C3KEY_TERMINAL_F1 = "F1";
    String C3KEY_TERMINAL_F2 = "F2";
    String C3KEY_TERMINAL_F3 = "F3";
    String C3KEY_TERMINAL_F4 = "F4";

    /**
     * Fixed sizes for command and response buffers, each in a standard and an extended form.
     */
    int C3CMDE_SIZE = 384;
    int C3CMDE_EXTENDED_SIZE = 1024;
    int C3RSPN_SIZE = 512;
    int C3RSPN_EXTENDED_SIZE = 1024;
    int C3RSPN_C3NET_PADDING = 1024;

    /**
     * Codes for the settings request. The same digits appear as the option field of the
     * C3_OPERATION_GET_TERMINAL_SETTINGS_* entries. The "C" and "T" entries use these two
     * constants directly, while the digit entries repeat the literals.
     */
    String C3SETTINGS_ALL = "1";
    String C3SETTINGS_TERMINAL = "2";
    String C3SETTINGS_AXIS = "3";
    String C3SETTINGS_ECR = "4";
    String C3SETTINGS_CHEQUE = "5";
    String C3SETTINGS_TMS = "6";
    String C3SETTINGS_ADS = "7";
    String C3SETTINGS_C3CONFIG = "C";
    String C3SETTINGS_TPVNUMBER = "T";

    /**
     * Single-byte buffers named after the ASCII transmission control characters and holding their
     * codes; for example, ACK is 0x06 and NAK is 0x15. Being interface fields, each is one shared
     * instance for all code that reads it.
     */
    public static final ByteBuffer ENQ = new ByteBuffer(0x05);
    public static final ByteBuffer EOT = new ByteBuffer(0x04);
    public static final ByteBuffer ACK = new ByteBuffer(0x06);
    public static final ByteBuffer NAK = new ByteBuffer(0x15);
    public static final ByteBuffer SOH = new ByteBuffer(0x01);
    public static final ByteBuffer STX = new ByteBuffer(0x02);
    public static final ByteBuffer ETB = new ByteBuffer(0x17);
    public static final ByteBuffer ETX = new ByteBuffer(0x03);

    /**
     * Two certificate file names, in this order.
     */
    String[] C3DRIVER_CERTS = {
            "C3DriverCrypt.crt",
            "certificat_CA.crt"
    };

    /**
     * Classifies a card sub-type from a card type code and a sub-type code. Each constant holds
     * one to six pairs, and each pair couples a C3CardTypes constant with a sub-type code taken
     * from C3MealVouchers, C3CardSubTypesCPA, C3CardSubTypesPAS or a literal. One sub-type can
     * therefore be recognised under several card types. Declaration order matters, because
     * findCardSubType returns the first pair that matches.
     */
    public enum C3CardSubTypes {
        C3_CARDSUBTYPE_CBTEST(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, "1"), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, "1"), "CB TEST"),
        C3_CARDSUBTYPE_EDENRED(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, C3MealVouchers.C3_MEALVOUCHER_EDENRED.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, C3MealVouchers.C3_MEALVOUCHER_EDENRED.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3MealVouchers.C3_MEALVOUCHER_EDENRED.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3MealVouchers.C3_MEALVOUCHER_EDENRED.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CNS, C3MealVouchers.C3_MEALVOUCHER_EDENRED.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CNX, C3MealVouchers.C3_MEALVOUCHER_EDENRED.getMealVoucher()), "EDENRED"),
        C3_CARDSUBTYPE_NATIXIS(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, C3MealVouchers.C3_MEALVOUCHER_NATIXIS.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, C3MealVouchers.C3_MEALVOUCHER_NATIXIS.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3MealVouchers.C3_MEALVOUCHER_NATIXIS.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3MealVouchers.C3_MEALVOUCHER_NATIXIS.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CNS, C3MealVouchers.C3_MEALVOUCHER_NATIXIS.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CNX, C3MealVouchers.C3_MEALVOUCHER_NATIXIS.getMealVoucher()), "NATIXIS"),
        C3_CARDSUBTYPE_SODEXO(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, C3MealVouchers.C3_MEALVOUCHER_SODEXO.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, C3MealVouchers.C3_MEALVOUCHER_SODEXO.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3MealVouchers.C3_MEALVOUCHER_SODEXO.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3MealVouchers.C3_MEALVOUCHER_SODEXO.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CNS, C3MealVouchers.C3_MEALVOUCHER_SODEXO.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CNX, C3MealVouchers.C3_MEALVOUCHER_SODEXO.getMealVoucher()), "SODEXO"),
        C3_CARDSUBTYPE_CHEQUE_DEJEUNER(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, C3MealVouchers.C3_MEALVOUCHER_CHEQUE_DEJEUNER_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, C3MealVouchers.C3_MEALVOUCHER_CHEQUE_DEJEUNER_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3MealVouchers.C3_MEALVOUCHER_CHEQUE_DEJEUNER_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3MealVouchers.C3_MEALVOUCHER_CHEQUE_DEJEUNER_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CNS, C3MealVouchers.C3_MEALVOUCHER_CHEQUE_DEJEUNER_CNS.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CNX, C3MealVouchers.C3_MEALVOUCHER_CHEQUE_DEJEUNER_CNS.getMealVoucher()), "CHEQUE DEJEUNER"),
        C3_CARDSUBTYPE_MONIZZE(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, C3MealVouchers.C3_MEALVOUCHER_MONIZZE.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, C3MealVouchers.C3_MEALVOUCHER_MONIZZE.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3MealVouchers.C3_MEALVOUCHER_MONIZZE.getMealVoucher()), "MONIZZE"),
        C3_CARDSUBTYPE_MONEO_RESTO(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, C3MealVouchers.C3_MEALVOUCHER_MONEO_RESTO_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, C3MealVouchers.C3_MEALVOUCHER_MONEO_RESTO_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3MealVouchers.C3_MEALVOUCHER_MONEO_RESTO_TRD.getMealVoucher()), "MONEO RESTO"),
        C3_CARDSUBTYPE_MONETICO(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, C3MealVouchers.C3_MEALVOUCHER_MONETICO_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, C3MealVouchers.C3_MEALVOUCHER_MONETICO_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3MealVouchers.C3_MEALVOUCHER_MONETICO_TRD.getMealVoucher()), "MONETICO"),
        C3_CARDSUBTYPE_DIGIBON(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, C3MealVouchers.C3_MEALVOUCHER_DIGIBON_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, C3MealVouchers.C3_MEALVOUCHER_DIGIBON_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3MealVouchers.C3_MEALVOUCHER_DIGIBON_TRD.getMealVoucher()), "DIGIBON"),
        C3_CARDSUBTYPE_LUNCHR(Pair.create(C3CardTypes.C3_CARDTYPE_EMV, C3MealVouchers.C3_MEALVOUCHER_LUNCHR_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_SSC, C3MealVouchers.C3_MEALVOUCHER_LUNCHR_TRD.getMealVoucher()), Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3MealVouchers.C3_MEALVOUCHER_LUNCHR_TRD.getMealVoucher()), "LUNCHR"),
        C3_CARDSUBTYPE_VISA(Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3CardSubTypesCPA.C3_CARDSUBTYPE_VISA.getCardSubType()), "VISA"),
        C3_CARDSUBTYPE_MASTERCARD(Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3CardSubTypesCPA.C3_CARDSUBTYPE_MASTERCARD.getCardSubType()), "MASTERCARD"),
        C3_CARDSUBTYPE_MAESTRO(Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3CardSubTypesCPA.C3_CARDSUBTYPE_MAESTRO.getCardSubType()), "MAESTRO"),
        C3_CARDSUBTYPE_BANCONTACT(Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3CardSubTypesCPA.C3_CARDSUBTYPE_BANCONTACT.getCardSubType()), "BANCONTACT"),
        C3_CARDSUBTYPE_PAGOBANCOMAT(Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3CardSubTypesCPA.C3_CARDSUBTYPE_PAGOBANCOMAT.getCardSubType()), "PAGOBANCOMAT"),
        C3_CARDSUBTYPE_DINERS(Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3CardSubTypesCPA.C3_CARDSUBTYPE_DINERS.getCardSubType()), "DINERS"),
        C3_CARDSUBTYPE_CUP(Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3CardSubTypesCPA.C3_CARDSUBTYPE_CUP.getCardSubType()), "CUP"),
        C3_CARDSUBTYPE_AMEX(Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3CardSubTypesCPA.C3_CARDSUBTYPE_AMEX.getCardSubType()), "AMEX"),
        C3_CARDSUBTYPE_CB(Pair.create(C3CardTypes.C3_CARDTYPE_CPA, C3CardSubTypesCPA.C3_CARDSUBTYPE_CB.getCardSubType()), "CB FRANCE"),
        C3_CARDSUBTYPE_VISA_CARREFOUR(Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3CardSubTypesPAS.C3_CARDSUBTYPE_VISA_CARREFOUR.getCardSubType()), "VISA CARREFOUR"),
        C3_CARDSUBTYPE_FLEX_2(Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3CardSubTypesPAS.C3_CARDSUBTYPE_FLEX_2.getCardSubType()), "FLEX-2 (VISA CARREFOUR PRE-PAID)"),
        C3_CARDSUBTYPE_CALLIO(Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3MealVouchers.C3_MEALVOUCHER_CALLIO.getMealVoucher()), "CALLIO"),
        C3_CARDSUBTYPE_GASTRO(Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3MealVouchers.C3_MEALVOUCHER_GASTRO.getMealVoucher()), "GASTRO"),
        C3_CARDSUBTYPE_FIN_DOMESTIC(Pair.create(C3CardTypes.C3_CARDTYPE_PAS, C3CardSubTypesPAS.C3_CARDSUBTYPE_FIN_DOMESTIC.getCardSubType()), "FIN DOMESTIC"),
        C3_CARDSUBTYPE_ONEY(Pair.create(C3CardTypes.C3_CARDTYPE_ACP, "1"), Pair.create(C3CardTypes.C3_CARDTYPE_ACE, "1"), "ONEY CARD");

        /**
         * Pairs this sub-type answers to, in constructor argument order, and the label text.
         */
        private Pair[] pairs_;
        private String label_;

        /**
         * Constructor
         * @param pair
         * @param label
         */
        C3CardSubTypes(final Pair pair, String label) {
            // The overloads for one to six pairs each copy their arguments into a new array of
            // exactly that length, in argument order, which is also the order findCardSubType
            // tries them.
            this.pairs_ = new Pair[1];
            this.pairs_[0] = pair;
            this.label_ = label;
        }

        /**
         * Constructor
         * @param pair1
         * @param pair2
         * @param label
         */
        C3CardSubTypes(final Pair pair1, final Pair pair2, String label) {
            this.pairs_ = new Pair[2];
            this.pairs_[0] = pair1;
            this.pairs_[1] = pair2;
            this.label_ = label;
        }

        /**
         * Constructor
         * @param pair1
         * @param pair2
         * @param pair3
         * @param label
         */
        C3CardSubTypes(final Pair pair1, final Pair pair2, final Pair pair3, String label) {
            this.pairs_ = new Pair[3];
            this.pairs_[0] = pair1;
            this.pairs_[1] = pair2;
            this.pairs_[2] = pair3;
            this.label_ = label;
        }

        /**
         * Constructor
         * @param pair1
         * @param pair2
         * @param pair3
         * @param pair4
         * @param label
         */
        C3CardSubTypes(final Pair pair1, final Pair pair2, final Pair pair3, final Pair pair4, String label) {
            this.pairs_ = new Pair[4];
            this.pairs_[0] = pair1;
            this.pairs_[1] = pair2;
            this.pairs_[2] = pair3;
            this.pairs_[3] = pair4;
            this.label_ = label;
        }

        /**
         * Constructor
         * @param pair1
         * @param pair2
         * @param pair3
         * @param pair4
         * @param pair5
         * @param label
         */
        C3CardSubTypes(final Pair pair1, final Pair pair2, final Pair pair3, final Pair pair4, final Pair pair5, String label) {
            this.pairs_ = new Pair[5];
            this.pairs_[0] = pair1;
            this.pairs_[1] = pair2;
            this.pairs_[2] = pair3;
            this.pairs_[3] = pair4;
            this.pairs_[4] = pair5;
            this.label_ = label;
        }

        /**
         * Constructor
         * @param pair1
         * @param pair2
         * @param pair3
         * @param pair4
         * @param pair5
         * @param pair6
         * @param label
         */
        C3CardSubTypes(final Pair pair1, final Pair pair2, final Pair pair3, final Pair pair4, final Pair pair5, final Pair pair6, String label) {
            this.pairs_ = new Pair[6];
            this.pairs_[0] = pair1;
            this.pairs_[1] = pair2;
            this.pairs_[2] = pair3;
            this.pairs_[3] = pair4;
            this.pairs_[4] = pair5;
            this.pairs_[5] = pair6;
            this.label_ = label;
        }

        /**
         * Pair getter
         * @return pair
         */
        public Pair[] getPairs() {
            // The internal array itself is returned, not a copy, so writing into it would change
            // what later findCardSubType calls see.
            return pairs_;
        }

        /**
         * Label getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Card sub type finder
         * @param cardType
         * @param ssCarte
         * @return C3CardSubTypes cardSubType  (null if not found)
         */
        public static C3CardSubTypes findCardSubType(final String cardType, final String ssCarte) {
            // Null text, or text that JC3ApiUtils.c3FieldEmpty reports as empty, returns null
            // before any scanning.
            if (cardType == null || JC3ApiUtils.c3FieldEmpty(cardType) || ssCarte == null || JC3ApiUtils.c3FieldEmpty(ssCarte)) {
                return null;
            }
            // Sub-types are tried in declaration order, and within each one its pairs in array
            // order. For cardType "b" and ssCarte "9", the earlier PAS pairs carry "2", "3", "4",
            // "5", "6", "h", "i", "7" and "8", and none of them match. The result is
            // C3_CARDSUBTYPE_FIN_DOMESTIC.
            for (C3CardSubTypes cardSubType : C3CardSubTypes.values()) {
                for (Pair p : cardSubType.getPairs()) {
                    String cType = p.cardType_.getCardType();
                    String sCarte = p.ssCarte_;
                    // Both tests are prefix tests with length guards, so substring never runs past
                    // the input. Extra trailing characters are ignored: cardType "T" with ssCarte
                    // "1 " finds C3_CARDSUBTYPE_CBTEST through its first pair.
                    if (cardType.length() >= cType.length() && cType.equals(cardType.substring(0, cType.length()))
                            && ssCarte.length() >= sCarte.length() && sCarte.equals(ssCarte.substring(0, sCarte.length()))) {
                        return cardSubType;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Holds one card type constant and one sub-type code string. The constructor is private, so
     * instances come from create. The two fields have package access and are read directly by
     * C3CardSubTypes.findCardSubType.
     */
    class Pair {
        C3CardTypes cardType_;
        String ssCarte_;

        private Pair(C3CardTypes cardType, String sousType) {
            cardType_ = cardType;
            ssCarte_ = sousType;
        }
        /**
         * Factory used in the C3CardSubTypes constant list; its second argument becomes ssCarte_.
         */
        static Pair create(C3CardTypes cardType, String df8301) {
            return new Pair(cardType, df8301);
        }
    }
    /**
     * Public view of C3CardTypes. Each tender constant wraps exactly one card type and takes its
     * code, trigram and label from it. Both finders first resolve the card type and then look for
     * the tender wrapping that very constant. Every card type currently has one tender wrapping
     * it.
     */
    public enum C3TenderTypes {
        C3_TENDERTYPE_UNDEFINED(C3CardTypes.C3_CARDTYPE_UNDEFINED), // ANY or UNDEFINED
        C3_TENDERTYPE_EMV(C3CardTypes.C3_CARDTYPE_EMV), // CB EMV
        C3_TENDERTYPE_VAD(C3CardTypes.C3_CARDTYPE_VAD), // CB VAD
        C3_TENDERTYPE_LBS(C3CardTypes.C3_CARDTYPE_LBS), // CB (PLBS)
        C3_TENDERTYPE_SSC(C3CardTypes.C3_CARDTYPE_SSC), // CB CONTACTLESS
        C3_TENDERTYPE_CPA(C3CardTypes.C3_CARDTYPE_CPA), // CPA (SEPA FAST)
        C3_TENDERTYPE_AME(C3CardTypes.C3_CARDTYPE_AME), // AMEX
        C3_TENDERTYPE_AMS(C3CardTypes.C3_CARDTYPE_AMS), // AMEX EXPRESSPAY
        C3_TENDERTYPE_JCE(C3CardTypes.C3_CARDTYPE_JCE), // JCE (EMV)
        C3_TENDERTYPE_DCF(C3CardTypes.C3_CARDTYPE_DCF), // DCF
        C3_TENDERTYPE_CHQ(C3CardTypes.C3_CARDTYPE_CHQ), // CHEQUE
        C3_TENDERTYPE_CNS(C3CardTypes.C3_CARDTYPE_CNS), // CONECS
        C3_TENDERTYPE_CNX(C3CardTypes.C3_CARDTYPE_CNX), // CONECS CONTACTLESS
        C3_TENDERTYPE_COF(C3CardTypes.C3_CARDTYPE_COF), // COFINOGA
        C3_TENDERTYPE_CFE(C3CardTypes.C3_CARDTYPE_CFE), // COFINOGA EMV
        C3_TENDERTYPE_GAX(C3CardTypes.C3_CARDTYPE_GAX), // GENERIC AXIS
        C3_TENDERTYPE_FFI(C3CardTypes.C3_CARDTYPE_FFI), // FRANFINANCE
        C3_TENDERTYPE_CTD(C3CardTypes.C3_CARDTYPE_CTD), // CETELEM
        C3_TENDERTYPE_FNF(C3CardTypes.C3_CARDTYPE_FNF), // FINAREF
        C3_TENDERTYPE_PAS(C3CardTypes.C3_CARDTYPE_PAS), // PASS EMV
        C3_TENDERTYPE_CDM(C3CardTypes.C3_CARDTYPE_CDM), // PNF
        C3_TENDERTYPE_ACP(C3CardTypes.C3_CARDTYPE_ACP), // ACCORD PISTE
        C3_TENDERTYPE_ACE(C3CardTypes.C3_CARDTYPE_ACE), // ACCORD EMV
        C3_TENDERTYPE_CUP(C3CardTypes.C3_CARDTYPE_CUP), // CUP
        C3_TENDERTYPE_CUI(C3CardTypes.C3_CARDTYPE_CUI), // CUP ICBC EMV
        C3_TENDERTYPE_CMC(C3CardTypes.C3_CARDTYPE_CMC), // CUP CMCIC
        C3_TENDERTYPE_NXS(C3CardTypes.C3_CARDTYPE_NXS), // NATIXIS
        C3_TENDERTYPE_DCC(C3CardTypes.C3_CARDTYPE_DCC), // DCC
        C3_TENDERTYPE_PCC(C3CardTypes.C3_CARDTYPE_PCC), // PCC
        C3_TENDERTYPE_APH(C3CardTypes.C3_CARDTYPE_APH), // ALPHYRA
        C3_TENDERTYPE_GAV(C3CardTypes.C3_CARDTYPE_GAV), // GESTION AVOIR
        C3_TENDERTYPE_PSD(C3CardTypes.C3_CARDTYPE_PSD), // PROSODIE
        C3_TENDERTYPE_VAS(C3CardTypes.C3_CARDTYPE_VAS), // VALUE ADDED SERVICES
        C3_TENDERTYPE_IPS(C3CardTypes.C3_CARDTYPE_IPS), // INGENICO PREPAID SERVICES
        C3_TENDERTYPE_OLA(C3CardTypes.C3_CARDTYPE_OLA), // ONLINE APPLICATION
        C3_TENDERTYPE_ELF(C3CardTypes.C3_CARDTYPE_ELF), // ELF
        C3_TENDERTYPE_NAV(C3CardTypes.C3_CARDTYPE_NAV), // NAVIGO
        C3_TENDERTYPE_MVO(C3CardTypes.C3_CARDTYPE_MVO), // MEAL VOUCHER
        C3_TENDERTYPE_AGC(C3CardTypes.C3_CARDTYPE_AGC), // APACS GIFT CARD
        C3_TENDERTYPE_CII(C3CardTypes.C3_CARDTYPE_CII); // CUSTOMER INTERACTION INTERFACES

        /**
         * The wrapped card type. getTenderType, getTrigram and getLabel read through it, so the
         * card type table is the single place those values live.
         */
        private C3CardTypes c3CardType_;

        /**
         * Constructor
         * @param c3CardType
         */
        C3TenderTypes(final C3CardTypes c3CardType) {
            this.c3CardType_ = c3CardType;
        }

        /**
         * Getter
         * @return tenderType
         */
        public String getTenderType() {
            return c3CardType_.getCardType();
        }

        /**
         * Getter
         * @return trigram
         */
        public String getTrigram() {
            return c3CardType_.getTrigram();
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return c3CardType_.getLabel();
        }

        /**
         * Tender type finder
         * @param tenderType
         * @return C3TenderTypes tenderType (null if not found)
         */
        public static C3TenderTypes findType(final String tenderType) {
            if (tenderType == null) {
                return null;
            }
            // Card type codes are matched by prefix in C3CardTypes order. C3_CARDTYPE_GAX and
            // C3_CARDTYPE_FFI share the code "9", and GAX is declared first, so "9" always
            // resolves to C3_TENDERTYPE_GAX. C3_TENDERTYPE_FFI can only be reached through
            // findTrigram.
            C3CardTypes c3CardType = C3CardTypes.findType(tenderType);
            if (c3CardType == null) {
                return null;
            }
            for (C3TenderTypes type : C3TenderTypes.values()) {
                // Identity comparison is enough here because each enum constant is a single
                // instance.
                if (type.c3CardType_ == c3CardType) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Tender trigram finder
         * @param trigram
         * @return C3TenderTypes tenderType (null if not found)
         */
        public static C3TenderTypes findTrigram(final String trigram) {
            if (trigram == null) {
                return null;
            }
            // Trigrams are compared exactly, case included, against the trigram column of
            // C3CardTypes.
            C3CardTypes type = C3CardTypes.findTrigram(trigram);
            if (type == null) {
                return null;
            }
            for (C3TenderTypes c3TenderType : C3TenderTypes.values()) {
                if (c3TenderType.c3CardType_ == type) {
                    return c3TenderType;
                }
            }
            return null;
        }
    }

    /**
     * Card type table: a one-character code used in command and response fields, a three-letter
     * trigram, and a label. The codes include punctuation and a double quote, written \" in Java.
     * Trigram lookups use the column text exactly as written, so C3_CARDTYPE_DCC is found with
     * "FCC".
     */
    enum C3CardTypes {
        C3_CARDTYPE_UNDEFINED("0", "ANY" , "UNDEFINED"), // ANY or UNDEFINED
        C3_CARDTYPE_EMV("T", "EMV" , "CB EMV"), // CB EMV
        C3_CARDTYPE_VAD("I", "VAD" , "CB VAD"), // CB VAD
        C3_CARDTYPE_LBS("G", "LBS" , "CB PLBS"), // CB (PLBS)
        C3_CARDTYPE_SSC("J", "SSC" , "CB CONTACTLESS"), // CB CONTACTLESS
        C3_CARDTYPE_CPA("c", "CPA" , "CPA SEPA FAST"), // CPA (SEPA FAST)
        C3_CARDTYPE_AME("6", "AME" , "AMEX"), // AMEX
        C3_CARDTYPE_AMS(")", "AMS" , "AMEX EXPRESSPAY"), // AMEX EXPRESSPAY
        C3_CARDTYPE_JCE("D", "JCE" , "JCB EMV"), // JCE (EMV)
        C3_CARDTYPE_DCF("7", "DCF" , "DINERS"), // DCF
        C3_CARDTYPE_CHQ("N", "CHQ" , "CHEQUE"), // CHEQUE
        C3_CARDTYPE_CNS("g", "CNS" , "CONECS"), // CONECS
        C3_CARDTYPE_CNX("v", "CNX" , "CONECS CONTACTLESS"), // CONECS CONTACTLESS
        C3_CARDTYPE_COF("2", "COF" , "COFINOGA PISTE"), // COFINOGA
        C3_CARDTYPE_CFE("l", "CFE" , "COFINOGA EMV"), // COFINOGA EMV
        C3_CARDTYPE_GAX("9", "GAX" , "GENERIC AXIS"), // GENERIC AXIS
        C3_CARDTYPE_FFI("9", "FFI" , "FRANFINANCE"), // FRANFINANCE
        C3_CARDTYPE_CTD("8", "CTD" , "CETELEM"), // CETELEM
        C3_CARDTYPE_FNF("F", "FNF" , "FINAREF ARGENCE"), // FINAREF ARGENCE
        C3_CARDTYPE_PAS("b", "PAS" , "CB PASS EMV"), // CB PASS EMV
        C3_CARDTYPE_CDM("W", "CDM" , "PNF CREDIT MUTUEL"), // PNF
        C3_CARDTYPE_ACP("V", "ACP" , "ACCORD PISTE"), // ACCORD PISTE
        C3_CARDTYPE_ACE("p", "ACE" , "ACCORD EMV"), // ACCORD EMV
        C3_CARDTYPE_CUP("m", "CUP" , "CUP"), // CUP
        C3_CARDTYPE_CUI("e", "CUI" , "CUP ICBC EMV"), // CUP ICBC EMV
        C3_CARDTYPE_CMC("o", "CMC" , "CUP CMCIC"), // CUP CMCIC
        C3_CARDTYPE_NXS("/", "NXS" , "NATIXIS MULTI SCHEMES"), // NATIXIS
        C3_CARDTYPE_DCC("f", "FCC" , "DCC"), // DCC
        C3_CARDTYPE_PCC("&", "PCC" , "FCC PRE-AUTHORIZATION"), // PCC
        C3_CARDTYPE_APH("k", "APH" , "ALPHYRA"), // ALPHYRA
        C3_CARDTYPE_GAV("z", "GAV" , "GESTION DES AVOIRS"), // GESTION AVOIR
        C3_CARDTYPE_PSD("j", "PSD" , "PROSODIE"), // PROSODIE
        C3_CARDTYPE_VAS("H", "VAS" , "VALUE ADDED SERVICES"), // VALUE ADDED SERVICES
        C3_CARDTYPE_IPS("\"", "IPS" , "INGENICO PREPAID SERVICES"), // INGENICO PREPAID SERVICES
        C3_CARDTYPE_OLA("-", "OLA" , "ONLINE APPLICATION"), // ONLINE APPLICATION
        C3_CARDTYPE_ELF("X", "ELF" , "ELF"), // ELF
        C3_CARDTYPE_NAV("!", "NAV" , "NAVIGO"), // NAVIGO
        C3_CARDTYPE_MVO("(", "MVO" , "MEAL VOUCHER"), // MEAL VOUCHER
        C3_CARDTYPE_AGC("y", "AGC" , "APACS GIFT CARD"), // APACS GIFT CARD
        C3_CARDTYPE_CII("4", "CII" , "CUSTOMER INTERACTION INTERFACES"); // CUSTOMER INTERACTION INTERFACES

        /**
         * Code compared by findType, trigram compared by findTrigram, and label text.
         */
        private String cardType_;
        private String trigram_;
        private String label_;

        /**
         * Constructor
         * @param cardType
         * @param trigram
         * @param label
         */
        C3CardTypes(final String cardType, final String trigram, final String label) {
            this.cardType_ = cardType;
            this.trigram_ = trigram;
            this.label_ = label;
        }

        /**
         * Getter
         * @return cardType
         */
        public String getCardType() {
            return cardType_;
        }

        /**
         * Getter
         * @return trigram
         */
        public String getTrigram() {
            return trigram_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Card type finder
         * @param cardType
         * @return C3CardTypes cardType (null if not found)
         */
        public static C3CardTypes findType(final String cardType) {
            if (cardType == null) {
                return null;
            }
            // Prefix test: "T" and "T00" both give C3_CARDTYPE_EMV. Every code is one character
            // long, so only the first character of the input counts, and an empty input returns
            // null.
            for (C3CardTypes type : C3CardTypes.values()) {
                String cType = type.getCardType();
                if (cardType.length() >= cType.length()
                    && cType.equals(cardType.substring(0, cType.length()))) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Card trigram finder
         * @param trigram
         * @return C3CardTypes cardType (null if not found)
         */
        public static C3CardTypes findTrigram(final String trigram) {
            if (trigram == null) {
                return null;
            }
            // Exact, case-sensitive trigram match: "CPA" finds C3_CARDTYPE_CPA, but "cpa" returns
            // null.
            for (C3CardTypes type : C3CardTypes.values()) {
                if (type.getTrigram().equals(trigram)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Sub-type codes under the CPA card type, used to build the C3CardSubTypes pairs. This enum
     * has no finder of its own.
     */
    enum C3CardSubTypesCPA {
        C3_CARDSUBTYPE_VISA("d" , "VISA"),
        C3_CARDSUBTYPE_MASTERCARD("e" , "MASTERCARD"),
        C3_CARDSUBTYPE_MAESTRO("f" , "MAESTRO"),
        C3_CARDSUBTYPE_BANCONTACT("g" , "BANCONTACT"),
        C3_CARDSUBTYPE_PAGOBANCOMAT("h" , "PAGOBANCOMAT"),
        C3_CARDSUBTYPE_DINERS("i" , "DINERS"),
        C3_CARDSUBTYPE_CUP("k" , "CUP"),
        C3_CARDSUBTYPE_AMEX("l" , "AMEX"),
        C3_CARDSUBTYPE_CB("m" , "CB FRANCE");

        private String cardSubType_;
        private String label_;

        /**
         * Constructor
         * @param cardSubType
         * @param label
         */
        C3CardSubTypesCPA(final String cardSubType, final String label) {
            this.cardSubType_ = cardSubType;
            this.label_ = label;
        }

        /**
         * Getter
         * @return cardSubType
         */
        public String getCardSubType() {
            return cardSubType_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }
    }

    /**
     * Sub-type codes under the PAS card type. "h" and "i" are also CPA sub-type codes, and
     * C3CardSubTypes tells them apart by the card type in each pair.
     */
    enum C3CardSubTypesPAS {
        C3_CARDSUBTYPE_VISA_CARREFOUR("h" , "VISA CARREFOUR"),
        C3_CARDSUBTYPE_FLEX_2("i" , "FLEX-2 (VISA CARREFOUR PRE-PAID)"),
        C3_CARDSUBTYPE_FIN_DOMESTIC("9" , "FIN DOMESTIC");

        private String cardSubType_;
        private String label_;

        /**
         * Constructor
         * @param cardSubType
         * @param label
         */
        C3CardSubTypesPAS(final String cardSubType, final String label) {
            this.cardSubType_ = cardSubType;
            this.label_ = label;
        }

        /**
         * Getter
         * @return cardSubType
         */
        public String getCardSubType() {
            return cardSubType_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }
    }

    /**
     * Authentication method codes. NONE is a single space, so a field starting with a space gives
     * C3_AUTHMETHOD_NONE.
     */
    enum C3AuthenticationMethods {
        C3_AUTHMETHOD_NONE(" ", "NONE"), // None
        C3_AUTHMETHOD_NOT_AUTHENTIFIED("0" , "NOT AUTHENTIFIED"), // Not authentified
        C3_AUTHMETHOD_PIN("1" , "PIN"), // Pin
        C3_AUTHMETHOD_CHEQUE("2" , "CHEQUE"), // Cheque
        C3_AUTHMETHOD_SIGNATURE("8" , "SIGNATURE"), // Signature
        C3_AUTHMETHOD_PIN_SIGNATURE("9" , "PIN + SIGNATURE"); // Pin + Signature

        private String authMethod_;
        private String label_;

        /**
         * Constructor
         * @param authMethod
         * @param label
         */
        C3AuthenticationMethods(final String authMethod, final String label) {
            this.authMethod_ = authMethod;
            this.label_ = label;
        }

        /**
         * Getter
         * @return authMethod
         */
        public String getAuthMethod() {
            return authMethod_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Authentication method finder
         * @param authMethod
         * @return C3AuthenticationMethods authMethod (null if not found)
         */
        public static C3AuthenticationMethods findMethod(final String authMethod) {
            if (authMethod == null) {
                return null;
            }
            // Prefix match on one-character codes: "1" and "1x" both give C3_AUTHMETHOD_PIN, while
            // an empty input returns null because no code has length zero.
            for (C3AuthenticationMethods method : C3AuthenticationMethods.values()) {
                String aMethod = method.getAuthMethod();
                if (authMethod.length() >= aMethod.length()
                    && aMethod.equals(authMethod.substring(0, aMethod.length()))) {
                    return method;
                }
            }
            return null;
        }
    }

    /**
     * Entry mode codes are all two characters, and NONE is two spaces.
     */
    enum C3EntryModes {
        C3_ENTRYMODE_NONE("  ", "NONE"), // None
        C3_ENTRYMODE_MANUAL("01" , "MANUAL"), // Manual (keypad entry)
        C3_ENTRYMODE_MAGSTRIPE("02" , "MAGSTRIPE"), // Magnetic stripe
        C3_ENTRYMODE_CMC7("04", "CMC7"), // CMC7
        C3_ENTRYMODE_CHIP("05" , "CHIP"), // Chip card
        C3_ENTRYMODE_CHIP_CONTACTLESS("07" , "CHIP CONTACTLESS"), // Contactless chip card
        C3_ENTRYMODE_FALLBACK("26" , "FALLBACK"), // Fallback (magstripe)
        C3_ENTRYMODE_MAGSTRIPE_CONTACTLESS("91" , "MAGSTRIPE CONTACTLESS"); // Contactless magnetic stripe

        private String entryMode_;
        private String label_;

        /**
         * Constructor
         * @param entryMode
         * @param label
         */
        C3EntryModes(final String entryMode, final String label) {
            this.entryMode_ = entryMode;
            this.label_ = label;
        }

        /**
         * Getter
         * @return entryMode
         */
        public String getEntryMode() {
            return entryMode_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Entry mode finder
         * @param entryMode
         * @return C3EntryModes entryMode (null if not found)
         */
        public static C3EntryModes findMode(final String entryMode) {
            if (entryMode == null) {
                return null;
            }
            // Prefix match: "05" and "051" give C3_ENTRYMODE_CHIP, while any input shorter than
            // two characters returns null because every code is two characters long.
            for (C3EntryModes mode : C3EntryModes.values()) {
                String eMode = mode.getEntryMode();
                if (entryMode.length() >= eMode.length()
                    && eMode.equals(entryMode.substring(0, eMode.length()))) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Transaction condition codes are one character each, and NONE is a space.
     */
    enum C3TransactionConditions {
        C3_TRANSCONDITION_NONE(" ", "NONE"), // None
        C3_TRANSCONDITION_UNDEFINED("0" , "UNDEFINED"), // Undefined
        C3_TRANSCONDITION_FORCED_AFTER_BANK_CALL("1" , "FORCED AFTER BANK CALL"), // Forced after bank call
        C3_TRANSCONDITION_FORCED_BEFORE_BANK_CALL("2" , "FORCED BEFORE BANK CALL"), // Forced before bank call
        C3_TRANSCONDITION_VOICE_REFERRAL("3" , "VOICE REFERRAL"), // Voice referral
        C3_TRANSCONDITION_NOT_FORCED("4" , "NOT FORCED"); // Not forced

        private String transactionCondition_;
        private String label_;

        /**
         * Constructor
         * @param transactionCondition
         * @param label
         */
        C3TransactionConditions(final String transactionCondition, final String label) {
            this.transactionCondition_ = transactionCondition;
            this.label_ = label;
        }

        /**
         * Getter
         * @return transactionCondition
         */
        public String getTransactionCondition() {
            return transactionCondition_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Transaction condition finder
         * @param transactionCondition
         * @return C3TransactionConditions transactionCondition (null if not found)
         */
        public static C3TransactionConditions findCondition(final String transactionCondition) {
            if (transactionCondition == null) {
                return null;
            }
            // Prefix match, so only the first character decides: "3" and "3 " both give
            // C3_TRANSCONDITION_VOICE_REFERRAL.
            for (C3TransactionConditions condition : C3TransactionConditions.values()) {
                String tCondition = condition.getTransactionCondition();
                if (transactionCondition.length() >= tCondition.length()
                    && tCondition.equals(transactionCondition.substring(0, tCondition.length()))) {
                    return condition;
                }
            }
            return null;
        }
    }

    /**
     * Auto type codes. "4" and "G" are the same texts as the autoType of
     * C3_OPERATION_TICKET_REPRINT_BYCARD and C3_OPERATION_GET_LAST_TRANSACTION.
     */
    enum C3AutoTypes {
        C3_AUTOTYPE_NONE(" ", "NONE"), // None
        C3_AUTOTYPE_FORCE_AUTHORIZATION("1" , "FORCE AUTHORIZATION"), // Force authorization
        C3_AUTOTYPE_TRANSACTION_STATUS("2", "TRANSACTION STATUS"), // Transaction status
        C3_AUTOTYPE_TICKET_REPRINT_BY_CARD("4" , "TICKET REPRINT BY CARD"), // Ticket reprint by card
        C3_AUTOTYPE_GET_LAST_TRANSACTION ("G" , "GET LAST TRANSACTION"); // Get last transaction

        private String autoType_;
        private String label_;

        /**
         * Constructor
         * @param autoType
         * @param label
         */
        C3AutoTypes(final String autoType, final String label) {
            this.autoType_ = autoType;
            this.label_ = label;
        }

        /**
         * Getter
         * @return autoType
         */
        public String getAutoType() {
            return autoType_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Auto type finder
         * @param autoType
         * @return C3AutoTypes autoType (null if not found)
         */
        public static C3AutoTypes findType(final String autoType) {
            if (autoType == null) {
                return null;
            }
            // Prefix match on one-character codes; "G" is upper case, so "g" returns null.
            for (C3AutoTypes aType : C3AutoTypes.values()) {
                String aT = aType.getAutoType();
                if (autoType.length() >= aT.length()
                    && aT.equals(autoType.substring(0, aT.length()))) {
                    return aType;
                }
            }
            return null;
        }
    }

    /**
     * Describes each C3 operation by up to six command codes: operation, tender type, reader type,
     * auto type, option and typeFacture. Each entry also carries payment and unbreakable flags and
     * a label. findOperation(JC3ApiC3Cmde) recognises a command by matching those codes, and
     * fillC3Cmde writes an entry's codes into a command. A null code means the entry does not use
     * that field. A '?' inside a code matches any single character.
     */
    public enum C3Operations {
        /**
         * Several entries share operation "C" and differ only by typeFacture or reader type. A
         * command matching both a one-field entry and a two-field entry resolves to the two-field
         * one.
         */
        C3_OPERATION_DEBIT("C", null, null, null, null, null, true, false, "DEBIT"), // Debit
        C3_OPERATION_DEBIT_DEPOSIT("C", null, null, null, null, "D", true, false, "DEBIT DEPOSIT"), // Debit deposit
        C3_OPERATION_DEBIT_DEFERRED_GIE_CB("C", null, null, null, null, "8", true, false, "DEBIT DEFERRED (GIE CB)"), // Debit deferred
        C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION("C", null, null, null, null, "1", true, false, "DEBIT DEFERRED AUTHORISATION"), // Debit deferred authorisation
        C3_OPERATION_DEBIT_DEFERRED_COMPLETION("C", null, null, null, null, "3", true, false, "DEBIT DEFERRED COMPLETION"), // Debit deferred completion
        C3_OPERATION_DEBIT_AGAINST_USERDATA("C", null, "5", null, null, null, true, false, "DEBIT FROM USERDATA"), // Debit against userdata
        C3_OPERATION_DEBIT_CASHBACK("r", null, null, null, null, null, true, false, "DEBIT WITH CASHBACK"), // Debit with cashback
        C3_OPERATION_DEBIT_CHEQUE("G", null, null, null, null, null, true, false, "DEBIT WITH CHEQUE"), // Debit with cheque
        C3_OPERATION_DEBIT_PNF("Z", null, null, null, null, null, true, false, "DEBIT PNF"), // Debit PNF

        C3_OPERATION_REFUND("D", null, null, null, null, null, true, false, "REFUND"), // Refund
        C3_OPERATION_REFUND_AGAINST_USERDATA("D", null, "5", null, null, null, true, false, "REFUND FROM USERDATA"), // Refund against userdata
        C3_OPERATION_VOID_CHEQUE("H", null, null, null, null, null, true, false, "REVERSAL WITH CHEQUE"), // Void with cheque
        /**
         * VOID_LAST and VOID_REF have identical fields. The search therefore always settles on
         * VOID_LAST, which is declared first and is not replaced on a tie, and VOID_REF is
         * returned only by the numDossier check at the end of findOperation.
         */
        C3_OPERATION_VOID_LAST("J", null, null, null, null, null, true, false, "REVERSAL LAST"), // Void last
        C3_OPERATION_VOID_REF("J", null, null, null, null, null, true, false, "REVERSAL WITH REF"), // Void with ref
        C3_OPERATION_VOID_ANY("U", null, null, null, null, null, true, false, "REVERSAL"), // Void any
        C3_OPERATION_VOID_ANY_AGAINST_USERDATA("U", null, "5", null, null, null, true, false, "REVERSAL FROM USERDATA"), // Void any against userdata
        C3_OPERATION_VOID_REFUND("x", null, null, null, null, null, true, false, "REVERSAL OF REFUND"), // Void refund
        C3_OPERATION_VOID_REFUND_AGAINST_USERDATA("x", null, "5", null, null, null, true, false, "REVERSAL OF REFUND FROM USERDATA"), // Void refund against userdata

        C3_OPERATION_CARD_ACQUISITION("X", null, null, null, null, null, true, false, "CARD ACQUISITION"), // Card acquisition
        /**
         * "?C" is a pattern for the tender type field, where '?' stands for any one character.
         * "0C" and "TC" both match, provided the command's operation is "X".
         */
        C3_OPERATION_CARD_ACQUISITION_BEFORE_DEBIT("X", "?C", null, null, null, null, true, false, "CARD ACQUISITION BEFORE DEBIT"), // Card acquisition before debit
        C3_OPERATION_CARD_ACQUISITION_BEFORE_DEBIT_DEFERRED_AUTHORISATION("X", "?C", null, null, null, "1", true, false, "CARD ACQUISITION BEFORE DEBIT DEFERRED AUTHORISATION"), // Card acquisition before debit deferred authorisation
        C3_OPERATION_CARD_ACQUISITION_BEFORE_REFUND("X", "?D", null, null, null, null, true, false, "CARD ACQUISITION BEFORE REFUND"), // Card acquisition before refund
        C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_LAST("X", "?J", null, null, null, null, true, false, "CARD ACQUISITION BEFORE REVERSAL LAST"), // Card acquisition before void last
        C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_ANY("X", "?U", null, null, null, null, true, false, "CARD ACQUISITION BEFORE REVERSAL"), // Card acquisition before void any
        C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_REFUND("X", "?x", null, null, null, null, true, false, "CARD ACQUISITION BEFORE REVERSAL OF REFUND"), // Card acquisition before void refund

        /**
         * These entries mirror the card acquisition group with operation "Y" in place of "X" and
         * reuse the same tender type patterns.
         */
        C3_OPERATION_DEBIT_AFTER_CARD_ACQUISITION("Y", "?C", null, null, null, null, true, false, "DEBIT AFTER CARD ACQUISITION"), // Debit after card acquisition
        C3_OPERATION_DEBIT_DEPOSIT_AFTER_CARD_ACQUISITION("Y", "?C", null, null, null, "D", true, false, "DEBIT DEPOSIT AFTER CARD ACQUISITION"), // Debit deposit after card acquisition
        C3_OPERATION_DEBIT_DEFERRED_GIE_CB_AFTER_CARD_ACQUISITION("Y", "?C", null, null, null, "8", true, false, "DEBIT DEFERRED (GIE CB) AFTER CARD ACQUISITION"), // Debit deferred (GIE CB) after card acquisition
        C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION_AFTER_CARD_ACQUISITION("Y", "?C", null, null, null, "1", true, false, "DEBIT DEFERRED AUTHORISATION AFTER CARD ACQUISITION"), // Debit deferred authorisation after card acquisition
        C3_OPERATION_REFUND_AFTER_CARD_ACQUISITION("Y", "?D", null, null, null, null, true, false, "REFUND AFTER CARD ACQUISITION"), // Refund after card acquisition
        C3_OPERATION_VOID_LAST_AFTER_CARD_ACQUISITION("Y", "?J", null, null, null, null, true, false, "REVERSAL LAST AFTER CARD ACQUISITION"), // Void last after card acquisition
        C3_OPERATION_VOID_ANY_AFTER_CARD_ACQUISITION("Y", "?U", null, null, null, null, true, false, "REVERSAL AFTER CARD ACQUISITION"), // Void any after card acquisition
        C3_OPERATION_VOID_REFUND_AFTER_CARD_ACQUISITION("Y", "?x", null, null, null, null, true, false, "REVERSAL OF REFUND AFTER CARD ACQUISITION"), // Void refund after card acquisition
        /**
         * The abort uses the literal tender type "00", with no wildcard, and is flagged
         * unbreakable rather than as a payment.
         */
        C3_OPERATION_ABORT_AFTER_CARD_ACQUISITION("Y", "00", null, null, null, null, false, true, "ABORT AFTER CARD ACQUISITION"), // Abort after card acquisition

        /**
         * Pre-authorisation entries share operation "M" and differ only by typeFacture. Without a
         * matching typeFacture, none of them qualifies, because every one of them needs two
         * fields.
         */
        C3_OPERATION_PRE_AUTHORISATION_OPEN("M", null, null, null, null, "1", true, false, "PRE AUTHORISATION OPEN"), // Pre authorisation open
        C3_OPERATION_PRE_AUTHORISATION_CLOSE("M", null, null, null, null, "3", true, false, "PRE AUTHORISATION CLOSE"), // Pre authorisation close
        C3_OPERATION_PRE_AUTHORISATION_UPDATE("M", null, null, null, null, "6", true, false, "PRE AUTHORISATION UPDATE"), // Pre authorisation update
        C3_OPERATION_PRE_AUTHORISATION_QUERY("M", null, null, null, null, "8", true, false, "PRE AUTHORISATION QUERY"), // Pre authorisation query
        C3_OPERATION_PRE_AUTHORISATION_TOPUP("M", null, null, null, null, "9", true, false, "PRE AUTHORISATION TOPUP"), // Pre authorisation topup
        C3_OPERATION_DEBIT_UNATTENDED_AUTHORISATION("M", null, null, null, null, "T", true, false, "DEBIT UNATTENDED AUTHORISATION"), // Debit unattended authorisation
        C3_OPERATION_DEBIT_UNATTENDED_COMPLETION("M", null, null, null, null, "R", true, false, "DEBIT UNATTENDED COMPLETION"), // Debit unattended completion

        C3_OPERATION_CASH("q", null, null, null, null, null, true, false, "CASH"), // Cash

        C3_OPERATION_ACCOUNT_VERIFY("t", null, null, null, null, null, true, false, "ACCOUNT VERIFY"), // Account verify
        C3_OPERATION_ACCOUNT_PAYMENT("u", null, null, null, null, null, true, false, "ACCOUNT PAYMENT"), // Account payment
        C3_OPERATION_ACCOUNT_REFUND("g", null, null, null, null, null, true, false, "ACCOUNT REFUND"), // Account refund

        C3_OPERATION_VOICE_AUTHORISATION("C", null, null, null, null, "A", true, false, "VOICE AUTHORISATION"), // Voice Authorisation

        C3_OPERATION_TICKET_REPRINT("K", null, null, null, null, null, true, false, "TICKET REPRINT"), // Ticket reprint
        C3_OPERATION_TICKET_REPRINT_BYCARD("K", null, null, "4", null, null, true, false, "TICKET REPRINT BY CARD"), // Ticket reprint by card
        C3_OPERATION_GET_LAST_TRANSACTION("K", null, null, "G", null, null, true, false, "GET LAST TRANSACTION"), // Get last transaction

        C3_OPERATION_GENERIC_OPERATION("z", null, null, null, null, null, true, false, "GENERIC OPERATION"), // Generic operation
        /**
         * These combine operation "z" with tender, reader and option codes, four criteria each.
         * When all four match, they beat C3_OPERATION_GENERIC_OPERATION, which needs only "z".
         * Their option "10" is the same text as VasServices.VAS_SERVICE_QRCODE_WALLET's id.
         */
        C3_OPERATION_GENERIC_VAS_QRCODE_WALLET_DEBIT("z", "HP", "4", null, "10", null, true, false, "VAS QRCODE WALLET DEBIT"), // vas qrcode wallet debit
        C3_OPERATION_GENERIC_VAS_QRCODE_WALLET_REFUND("z", "HS", "0", null, "10", null, true, false, "VAS QRCODE WALLET REFUND"), // vas qrcode wallet refund
        C3_OPERATION_GENERIC_VAS_QRCODE_WALLET_VOID("z", "Hh", "0", null, "10", null, true, false, "VAS QRCODE WALLET VOID"), // vas qrcode wallet void
        /**
         * Both of these need two fields and are flagged unbreakable rather than as payments.
         */
        C3_OPERATION_GENERIC_CPA_UNLOCK_MAINTENANCE_MODE("z", "cm", null, null, null, null, false, true, "CPA UNLOCK MAINTENANCE MODE"), // cpa unlock maintenance mode
        C3_OPERATION_GENERIC_GAX_STAFF_DISCOUNT_CARD("z", "9s", null, null, null, null, false, true, "GAX STAFF DISCOUNT CARD"), // gax staff discount card

        /**
         * Totals and listings share operation "B", and the tender type letter picks the variant.
         */
        C3_OPERATION_INITIALISATION("A", null, null, null, null, null, false, true, "INITIALISATION"), // Initialisation
        C3_OPERATION_TOTALS_TERMINAL("B", "A", null, null, null, null, false, true, "TOTALS BY TERMINAL"), // Totals by terminal
        C3_OPERATION_LISTINGS_TERMINAL("B", "B", null, null, null, null, false, true, "LISTINGS BY TERMINAL"), // Listings by terminal
        C3_OPERATION_LISTINGS_TOTALS_TERMINAL("B", "C", null, null, null, null, false, true, "LISTINGS AND TOTALS BY TERMINAL"), // Listings and totals by terminal
        C3_OPERATION_TOTALS_MERCHANT("B", "D", null, null, null, null, false, true, "TOTALS BY MERCHANT"), // Totals by merchant
        C3_OPERATION_LISTINGS_TOTALS_MERCHANT("B", "E", null, null, null, null, false, true, "LISTINGS AND TOTALS BY MERCHANT"), // Listings and totals by merchant
        C3_OPERATION_TOTALS_CASHIER("B", "H", null, null, null, null, false, true, "TOTALS BY CASHIER"), // Totals by cashier
        C3_OPERATION_LISTINGS_CASHIER("B", "I", null, null, null, null, false, true, "LISTINGS BY CASHIER"), // Listings by cashier
        C3_OPERATION_LISTINGS_TOTALS_CASHIER("B", "J", null, null, null, null, false, true, "LISTINGS AND TOTALS BY CASHIER"), // Listings and totals by cashier

        /**
         * The reader type codes here are the same characters as the C3CardReaders codes. The fixed
         * tender type "0" plus operation "I" gives three criteria per entry.
         */
        C3_OPERATION_CARDREADER_TEST_ISO2("I", "0", "0", null, null, null, false, false, "CARDREADER TEST (ISO2)"), // Card reader test ISO2
        C3_OPERATION_CARDREADER_TEST_CHIP("I", "0", "1", null, null, null, false, false, "CARDREADER TEST (CHIP)"), // Card reader test chip
        C3_OPERATION_CARDREADER_TEST_ALL("I", "0", "2", null, null, null, false, false, "CARDREADER TEST (ALL)"), // Card reader test all
        C3_OPERATION_CARDREADER_TEST_ISO1_ISO2("I", "0", "3", null, null, null, false, false, "CARDREADER TEST (ISO1-ISO2)"), // Card reader test ISO1-ISO2
        C3_OPERATION_CARDREADER_TEST_ISO1("I", "0", "4", null, null, null, false, false, "CARDREADER TEST (ISO1)"), // Card reader test ISO1
        C3_OPERATION_CARDREADER_TEST_CONTACTLESS_FELICA("I", "0", "5", null, null, null, false, false, "CARDREADER TEST (CONTACTLESS FELICA)"), // Card reader test Felica (Contactless)
        C3_OPERATION_CARDREADER_TEST_CONTACTLESS_CALIPSO("I", "0", "6", null, null, null, false, false, "CARDREADER TEST (CONTACTLESS CALIPSO)"), // Card reader test Calipso (Contactless)
        C3_OPERATION_CARDREADER_TEST_CONTACTLESS_MIFARE("I", "0", "7", null, null, null, false, false, "CARDREADER TEST (CONTACTLESS MIFARE)"), // Card reader test Mifare (Contactless)
        C3_OPERATION_CARDREADER_TEST_BADGE_AIR("I", "0", "A", null, null, null, false, false, "CARDREADER TEST (BADGE AIR)"), // Card reader test badge air

        C3_OPERATION_GET_VERSION("L", null, null, null, null, null, false, true, "GET VERSION"), // Get version
        C3_OPERATION_CHECK_READER("Q", null, null, null, null, null, false, true, "CHECK READER"), // Check reader
        /**
         * Options "0" and "1" tell the silent and verbose reader checks apart. A command with
         * operation "Q" but another tender type or option falls back to C3_OPERATION_CHECK_READER.
         */
        C3_OPERATION_CHECK_READER_EXT_WITHOUT_PROGRESS_MESSAGES("Q", "01", null, null, "0", null, false, true, "CHECK READER EXT (SILENT)"), // Check reader ext without progress messages (silent)
        C3_OPERATION_CHECK_READER_EXT_WITH_PROGRESS_MESSAGES("Q", "01", null, null, "1", null, false, true, "CHECK READER EXT"), // Check reader ext with progress messages
        C3_OPERATION_INPUT("S", "A", null, null, null, null, false, false, "PINPAD INPUT"), // Input
        C3_OPERATION_CARD_PRESENCE("S", "B", null, null, null, null, false, true, "CARD PRESENCE"), // Card presence
        C3_OPERATION_GET_VERSION_EXT("S", "H", null, null, null, null, false, true, "GET VERSION EXT"), // Get version ext
        /**
         * With option "1" this three-field entry beats C3_OPERATION_GET_VERSION_EXT, which matches
         * on "S" and "H" alone; an option with no entry of its own leaves GET_VERSION_EXT as the
         * result.
         */
        C3_OPERATION_GET_TERMINAL_SETTINGS_ALL("S", "H", null, null, "1", null, false, true, "GET TERMINAL SETTINGS (ALL)"), // Get terminal settings (all)
        C3_OPERATION_GET_TERMINAL_SETTINGS_TERMINAL("S", "H", null, null, "2", null, false, true, "GET TERMINAL SETTINGS (TERMINAL)"), // Get terminal settings (terminal)
        C3_OPERATION_GET_TERMINAL_SETTINGS_AXIS("S", "H", null, null, "3", null, false, true, "GET TERMINAL SETTINGS (AXIS)"), // Get terminal settings (AXIS)
        C3_OPERATION_GET_TERMINAL_SETTINGS_ECR("S", "H", null, null, "4", null, false, true, "GET TERMINAL SETTINGS (ECR)"), // Get terminal settings (ECR)
        C3_OPERATION_GET_TERMINAL_SETTINGS_CHEQUE("S", "H", null, null, "5", null, false, true, "GET TERMINAL SETTINGS (CHEQUE)"), // Get terminal settings (cheque)
        C3_OPERATION_GET_TERMINAL_SETTINGS_TMS("S", "H", null, null, "6", null, false, true, "GET TERMINAL SETTINGS (TMS)"), // Get terminal settings (TMS)
        C3_OPERATION_GET_TERMINAL_SETTINGS_ADS("S", "H", null, null, "7", null, false, true, "GET TERMINAL SETTINGS (ADS)"), // Get terminal settings (ADS)
        C3_OPERATION_GET_TERMINAL_SETTINGS_C3CONFIG("S", "H", null, null, C3SETTINGS_C3CONFIG, null, false, true, "GET C3CONFIG"), // Get c3config
        C3_OPERATION_GET_TERMINAL_SETTINGS_TPVNUMBER("S", "H", null, null, C3SETTINGS_TPVNUMBER, null, false, true, "GET TPV NUMBER"), // Get TPV number
        C3_OPERATION_DISPLAY("S", "I", null, null, null, null, false, false, "PINPAD DISPLAY"), // Display
        /**
         * The transparent-mode print entries reuse these two labels, so a lookup with
         * findOperation(String) returns the entries declared here.
         */
        C3_OPERATION_PRINT_TEXT("S", "N", null, null, "1", null, false, true, "PRINT TEXT ON TERMINAL"), // Print text on terminal
        C3_OPERATION_PRINT_BITMAP("S", "N", null, null, "2", null, false, true, "PRINT BITMAP ON TERMINAL"), // Print bitmap on terminal
        C3_OPERATION_PRINT_CARDHOLDER_RECEIPT("S", "N", null, null, "3", null, false, true, "PRINT CARDHOLDER RECEIPT ON TERMINAL"), // Print CardholderReceipt on terminal
        C3_OPERATION_PRINT_MERCHANT_RECEIPT("S", "N", null, null, "4", null, false, true, "PRINT MERCHANT RECEIPT ON TERMINAL"), // Print MerchantReceipt on terminal
        C3_OPERATION_TRANSPARENT_MODE_OPEN("S", "O", null, null, null, null, false, false, "TRANSPARENT MODE OPEN"), // Transparent mode open
        C3_OPERATION_TRANSPARENT_MODE_EXEC("S", "P", null, null, null, null, false, false, "TRANSPARENT MODE EXEC"), // Transparent mode exec
        C3_OPERATION_TRANSPARENT_MODE_CLOSE("S", "Q", null, null, null, null, false, true, "TRANSPARENT MODE CLOSE"), // Transparent mode close
        C3_OPERATION_MAINTENANCE_CODE_ENTRY("S", "R", null, null, null, null, false, false, "MAINTENANCE CODE ENTRY"), // Maintenance code entry
        C3_OPERATION_UNATTENDED_KEYBOARD_TEST("S", "R", null, null, "1", null, false, false, "UNATTENDED KEYBOARD TEST"), // Unattended keyboard test
        C3_OPERATION_PERIPHERALS_STATUS("S", "S", null, null, null, null, false, true, "PERIPHERALS STATUS"), // Peripherals status
        C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT("S", "U", null, null, "1", null, false, true, "PRINT TEXT ON TERMINAL"), // Print text on terminal
        C3_OPERATION_TRANSPARENT_MODE_PRINT_BITMAP("S", "U", null, null, "2", null, false, true, "PRINT BITMAP ON TERMINAL"), // Print bitmap on terminal
        /**
         * Entries whose codes are all null count zero criteria. findOperation skips them and
         * isPCLOperation reports true for them, so they are reached only by label or through the
         * constant itself.
         */
        C3_OPERATION_TRANSPARENT_MODE_PRINT_MULTIPLE(null, null, null, null, null, null, false, true, "PRINT MULTIPLE ON TERMINAL"), // Print multiple on terminal
        C3_OPERATION_REBOOT_TERMINAL("S", "b", null, null, null, null, false, false, "REBOOT TERMINAL"), // Reboot terminal
        C3_OPERATION_TRANSPARENT_MODE_JSON("S", "j", null, null, null, null, false, false, "TRANSPARENT MODE JSON"), // Transparent mode JSON
        C3_OPERATION_REMOTE_CONFIG_GET_PARAM("S", "g", null, null, null, null, false, true, "GET TERMINAL PARAM"), // Get terminal param
        C3_OPERATION_REMOTE_CONFIG_SET_PARAM("S", "s", null, null, null, null, false, true, "SET TERMINAL PARAM"), // Set terminal param

        C3_OPERATION_TMS_DOWNLOAD("V", "01", null, null, null, null, false, true, "TMS DOWNLOAD"), // TMS download
        C3_OPERATION_AXIS_DOWNLOAD("V", "02", null, null, null, null, false, true, "AXIS DOWNLOAD"), // AXIS download
        C3_OPERATION_LOCAL_DOWNLOAD("V", "03", null, null, null, null, false, true, "LOCAL DOWNLOAD"), // Local download
        C3_OPERATION_AUTO_TEST("V", "04", null, null, null, null, false, false, "AUTO TEST"), // Auto test
        C3_OPERATION_PING_AXIS("V", "07", null, null, null, null, false, true, "PING AXIS"), // Ping AXIS
        /**
         * Both offline entries use "V" and "12" and differ only by option.
         */
        C3_OPERATION_FORCE_OFFLINE_MODE("V", "12", null, null, "2", null, false, true, "FORCE OFFLINE MODE"), // Force offline mode
        C3_OPERATION_EXIT_OFFLINE_MODE("V", "12", null, null, "1", null, false, true, "EXIT OFFLINE MODE"), // Exit offline mode
        C3_OPERATION_SEND_OFFLINE_TRANSACTIONS("V", "13", null, null, null, null, false, true, "SEND OFFLINE TRANSACTIONS"), // Send offline transactions
        C3_OPERATION_AXIS_FILE_DOWNLOAD("V", "14", null, null, null, null, false, true, "AXIS FILE DOWNLOAD"), // AXIS file download
        C3_OPERATION_TMSA_REMOTE_DOWNLOAD("V", "17", null, null, null, null, false, true, "TMSA REMOTE DOWNLOAD"), // TMSA remote download
        C3_OPERATION_TMSA_LOCAL_DOWNLOAD("V", "18", null, null, null, null, false, true, "TMSA LOCAL DOWNLOAD"), // TMSA local download
        C3_OPERATION_GET_UCI("V", "20", null, null, null, null, false, false, "GET UCI"), // Get UCI

        /**
         * Like C3_OPERATION_TRANSPARENT_MODE_PRINT_MULTIPLE, these have no codes at all and are
         * PCL operations by isPCLOperation's test.
         */
        C3_OPERATION_BARCODE_READER_OPEN(null, null, null, null, null, null, false, true, "BARCODE READER OPEN"), // Barcode reader open
        C3_OPERATION_BARCODE_READER_CONFIGURE(null, null, null, null, null, null, false, true, "BARCODE READER CONFIGURE"), // Barcode reader configure
        C3_OPERATION_BARCODE_READER_CLOSE(null, null, null, null, null, null, false, true, "BARCODE READER CLOSE"), // Barcode reader close
        C3_OPERATION_GET_BATTERY_LEVEL(null, null, null, null, null, null, false, true, "GET BATTERY LEVEL"), // Get battery level
        C3_OPERATION_GET_TERMINAL_COMPONENTS(null, null, null, null, null, null, false, true, "GET TERMINAL COMPONENTS"), // Get terminal components
        C3_OPERATION_COMMUNICATION_TEST(null, null, null, null, null, null, false, true, "COMMUNICATION TEST"); // Communication test

        /**
         * Number of non-null code fields, counted once in the constructor. findOperation compares
         * it with the number of fields that matched and prefers larger counts.
         */
        private int numCriteria_ = 0;
        private String operation_;
        private String tenderType_;
        private String readerType_;
        private String autoType_;
        private String option_;
        private String typeFacture_;
        private boolean paymentOperation_;
        private boolean unbreakableOperation_;
        /**
         * Label text. It is returned by toString and getLabel and compared by
         * findOperation(String).
         */
        String label_;

        /**
         * Constructor
         * @param operation
         * @param tenderType
         * @param readerType
         * @param autoType
         * @param option
         * @param typeFacture
         * @param paymentOperation
         * @param unbreakableOperation
         * @param label
         */
        C3Operations(final String operation, final String tenderType, final String readerType, final String autoType,
                     final String option, final String typeFacture, boolean paymentOperation, boolean unbreakableOperation, String label) {
            // Each non-null code adds one criterion. For example,
            // C3_OPERATION_GENERIC_VAS_QRCODE_WALLET_DEBIT passes "z", "HP", "4", null, "10", null
            // and ends with 4, while C3_OPERATION_DEBIT ends with 1.
            operation_ = operation;
            if (operation_ != null) {
                numCriteria_++;
            }
            tenderType_ = tenderType;
            if (tenderType_ != null) {
                numCriteria_++;
            }
            readerType_ = readerType;
            if (readerType_ != null) {
                numCriteria_++;
            }
            autoType_ = autoType;
            if (autoType_ != null) {
                numCriteria_++;
            }
            option_ = option;
            if (option_ != null) {
                numCriteria_++;
            }
            typeFacture_ = typeFacture;
            if (typeFacture_ != null) {
                numCriteria_++;
            }
            paymentOperation_ = paymentOperation;
            unbreakableOperation_ = unbreakableOperation;
            label_ = label;
        }

        /**
         * Stringify
         */
        @Override
        public String toString() {
            // Returns the label, so string joining and logging show text such as "DEBIT DEPOSIT".
            // name() still gives the constant name, and valueOf needs that name, not the label.
            return label_;
        }

        /**
         * Getter
         * @return operation
         */
        public String getOperation() {
            return operation_;
        }

        /**
         * Getter
         * @return tenderType
         */
        public String getTenderType() {
            return tenderType_;
        }

        /**
         * Getter
         * @return readerType
         */
        public String getReaderType() {
            return readerType_;
        }

        /**
         * Getter
         * @return autoType
         */
        public String getAutoType() {
            return autoType_;
        }

        /**
         * Getter
         * @return option
         */
        public String getOption() {
            return option_;
        }

        /**
         * Getter
         * @return typeFacture
         */
        public String getTypeFacture() {
            return typeFacture_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Getter
         * @return paymentOperation
         */
        public boolean isPaymentOperation() {
            return paymentOperation_;
        }

        /**
         * Predicate
         * @return <b>true</b> if PCL operation, <b>false</b> otherwise
         */
        public boolean isPCLOperation() {
            // True exactly for the entries without an operation code, which are the ones
            // findOperation(JC3ApiC3Cmde) never returns.
            return (getOperation() == null);
        }

        /**
         * Getter
         * @return unbreakableOperation
         */
        public boolean isUnbreakableOperation() {
            return unbreakableOperation_;
        }

        /**
         * NumCriteria getter
         * @return numCriteria
         */
        private int getNumCriteria() {
            return numCriteria_;
        }

        /**
         * Matching
         * @param c3Field
         * @param targetC3Field
         * @return <b>true</b> if matching, <b>false</b> otherwise
         */
        private static boolean match(final String c3Field, final String targetC3Field) {
            // A null pattern marks a field the entry does not use, and returning false keeps it
            // out of the count. A null command field cannot match either.
            if (c3Field == null || targetC3Field == null) {
                return false;
            }
            String thisC3Field = targetC3Field;

            // Only the first pattern-length characters of the command field are compared. A longer
            // field is cut down, and a shorter one fails. For pattern "?C" and field "TC ", the
            // field becomes "TC" and matches.
            if (thisC3Field.length() < c3Field.length()) {
                return false;
            }
            if (thisC3Field.length() > c3Field.length()) {
                thisC3Field = thisC3Field.substring(0, c3Field.length());
            }
            // Only patterns containing '?' go through a regular expression, with each '?' turned
            // into '.', which matches any character except a line terminator. Plain patterns use
            // equals. Any other regex metacharacter in a '?' pattern keeps its regex meaning.
            if (c3Field.contains("?")) {
                return Pattern.matches(c3Field.replaceAll("\\?", "."), thisC3Field);
            } else {
                return c3Field.equals(thisC3Field);
            }
        }

        /**
         * Operation finder
         * @param aC3Cmde
         * @return C3Operations operation (null if not found)
         */
        public static C3Operations findOperation(final JC3ApiC3Cmde aC3Cmde) {
            if (aC3Cmde == null) {
                return null;
            }
            C3Operations operation = null;
            // Entries are scanned in declaration order. An entry qualifies only when every one of
            // its non-null fields matches, and command fields that the entry leaves null are
            // ignored.
            for (C3Operations op : C3Operations.values()) {
                if (op.getNumCriteria() == 0) {
                    continue; // Criterion-less operations can't be used for search
                }
                // Counts how many of this entry's fields match. Null fields of the entry add
                // nothing, so a full match means matchingCriteria equals numCriteria.
                int matchingCriteria = 0;
                if (match(op.getOperation(), aC3Cmde.getcOperation())) {
                    matchingCriteria++;
                }
                if (match(op.getTenderType(), aC3Cmde.getcTenderType())) {
                    matchingCriteria++;
                }
                if (match(op.getReaderType(), aC3Cmde.getcReaderType())) {
                    matchingCriteria++;
                }
                if (match(op.getAutoType(), aC3Cmde.getcAutoType())) {
                    matchingCriteria++;
                }
                if (match(op.getOption(), aC3Cmde.getcOption())) {
                    matchingCriteria++;
                }
                if (match(op.getTypeFacture(), aC3Cmde.getcTypeFacture())) {
                    matchingCriteria++;
                }
                if (matchingCriteria == op.getNumCriteria()) { // All criteria are matching
                    // To find the most specific operation in case of several choices, search the operation using the highest number of criteria
                    if (operation == null || op.getNumCriteria() > operation.getNumCriteria()) {
                        // The strict greater-than keeps the earliest entry when counts are equal.
                        // For example, operation "C" with typeFacture "D" matches
                        // C3_OPERATION_DEBIT (1 of 1) and C3_OPERATION_DEBIT_DEPOSIT (2 of 2), and
                        // the deposit entry is kept.
                        operation = op;
                    }
                }
            }
            // This runs only after the scan. A VOID_LAST result becomes VOID_REF when
            // JC3ApiUtils.c3FieldNotEmpty accepts the command's numDossier field.
            if (operation == C3_OPERATION_VOID_LAST && JC3ApiUtils.c3FieldNotEmpty(aC3Cmde.getcNumDossier())) {
                return C3_OPERATION_VOID_REF;
            }
            return operation;
        }

        /**
         * Exact, case-sensitive label lookup in declaration order. For a label shared by two
         * entries, such as "PRINT TEXT ON TERMINAL", the earlier entry is returned.
         */
        public static C3Operations findOperation(final String operationLabel) {
            if (operationLabel == null) {
                return null;
            }
            for (C3Operations operation : C3Operations.values()) {
                if (operation.getLabel().equals(operationLabel)) {
                    return operation;
                }
            }
            return null;
        }

        /**
         * Fill C3 cmd with operation fields
         * @param aC3Cmde
         * @return aC3Cmde
         */
        public JC3ApiC3Cmde fillC3Cmde(final JC3ApiC3Cmde aC3Cmde) {
            // Copies only the non-null codes and leaves the command's other fields as they were.
            // Pattern codes such as "?C" are written as they stand. The same command object is
            // returned. A null command throws NullPointerException unless every code of the entry
            // is null.
            if (getOperation() != null) {
                aC3Cmde.setcOperation(getOperation());
            }
            if (getTenderType() != null) {
                aC3Cmde.setcTenderType(getTenderType());
            }
            if (getReaderType() != null) {
                aC3Cmde.setcReaderType(getReaderType());
            }
            if (getAutoType() != null) {
                aC3Cmde.setcAutoType(getAutoType());
            }
            if (getOption() != null) {
                aC3Cmde.setcOption(getOption());
            }
            if (getTypeFacture() != null) {
                aC3Cmde.setcTypeFacture(getTypeFacture());
            }
            return aC3Cmde;
        }
    }

    /**
     * Labelled display modes with the same numbers as the C3DSP_* constants. getInfo turns a raw
     * mode number into text for logs.
     */
    enum C3DisplayModes {
        C3_DISPLAYMODE_WAIT_NONE(0x00, "NO_WAIT"),
        C3_DISPLAYMODE_WAIT_KEY(0x01, "WAIT_KEY"),
        C3_DISPLAYMODE_WAIT_1SEC(0x02, "WAIT_1_SEC"),
        C3_DISPLAYMODE_IMG_TYPE(0x07, "IMG_TYPE"),
        C3_DISPLAYMODE_IMG_BLOCK(0x06, "IMG_BLOCK"),
        C3_DISPLAYMODE_IMG_BLOCK_END(0x05, "IMG_BLOCK_END"),
        C3_DISPLAYMODE_WAIT_VAL(0x81, "WAIT_VAL"),
        C3_DISPLAYMODE_WAIT_ANN(0x82, "WAIT_ANN"),
        C3_DISPLAYMODE_WAIT_COR(0x84, "WAIT_COR"),
        C3_DISPLAYMODE_WAIT_NUM(0x88, "WAIT_NUM"),
        C3_DISPLAYMODE_WAIT_VAL_ANN(0x83, "WAIT_VAL|ANN"),
        C3_DISPLAYMODE_WAIT_VAL_COR(0x85, "WAIT_VAL|COR"),
        C3_DISPLAYMODE_WAIT_VAL_ANN_COR(0x87, "WAIT_VAL|ANN|COR"),
        C3_DISPLAYMODE_BREAKABLE(0xC2, "BREAKABLE");

        private int mode_;
        private String label_;

        /**
         * Constructor
         * @param mode
         * @param label
         */
        C3DisplayModes(final int mode, final String label) {
            this.mode_ = mode;
            this.label_ = label;
        }

        /**
         * Getter
         * @return mode
         */
        public int getMode() {
            return mode_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Mode info
         * @param mode
         * @return info
         */
        public static String getInfo(final int mode) {
            // Prints at least two upper-case hex digits, followed by the label when the mode is
            // known. getInfo(0x83) gives "0x83-WAIT_VAL|ANN", and the unknown 0x10 gives just
            // "0x10".
            String s = String.format("0x%02X", mode);
            C3DisplayModes dMode = findMode(mode);
            if (dMode != null) {
                s += "-" + dMode.getLabel();
            }
            return s;
        }

        /**
         * Display mode finder
         * @param mode
         * @return C3DisplayModes displayMode (null if not found)
         */
        public static C3DisplayModes findMode(final int mode) {
            // Exact numeric match. A combination without an entry of its own, such as 0x86,
            // returns null even though its bits appear in other entries.
            for (C3DisplayModes dMode : C3DisplayModes.values()) {
                if (dMode.getMode() == mode) {
                    return dMode;
                }
            }
            return null;
        }

        /**
         * Display mode finder
         * @param label
         * @return C3DisplayModes displayMode (null if not found)
         */
        public static C3DisplayModes findLabel(final String label) {
            // Exact, case-sensitive label match: "WAIT_VAL|ANN" finds C3_DISPLAYMODE_WAIT_VAL_ANN.
            if (label == null) {
                return null;
            }
            for (C3DisplayModes dMode : C3DisplayModes.values()) {
                if (dMode.getLabel().equals(label)) {
                    return dMode;
                }
            }
            return null;
        }
    }

    /**
     * Labelled key codes with the same numbers as the C3KEY_* constants.
     */
    enum C3Keys {
        C3_KEY_NOKEY(0x43, "NO_KEY"),
        C3_KEY_CANCELLATION(0x41, "KEY_ANN"),
        C3_KEY_CORRECTION(0x45, "KEY_COR"),
        C3_KEY_VALIDATION(0x12, "KEY_VAL"),
        C3_KEY_NUMERIC_0(0x30, "KEY_NUM_0"),
        C3_KEY_NUMERIC_1(0x31, "KEY_NUM_1"),
        C3_KEY_NUMERIC_2(0x32, "KEY_NUM_2"),
        C3_KEY_NUMERIC_3(0x33, "KEY_NUM_3"),
        C3_KEY_NUMERIC_4(0x34, "KEY_NUM_4"),
        C3_KEY_NUMERIC_5(0x35, "KEY_NUM_5"),
        C3_KEY_NUMERIC_6(0x36, "KEY_NUM_6"),
        C3_KEY_NUMERIC_7(0x37, "KEY_NUM_7"),
        C3_KEY_NUMERIC_8(0x38, "KEY_NUM_8"),
        C3_KEY_NUMERIC_9(0x39, "KEY_NUM_9");

        private int key_;
        private String label_;

        /**
         * Constructor
         * @param key
         * @param label
         */
        C3Keys(final int key, final String label) {
            this.key_ = key;
            this.label_ = label;
        }

        /**
         * Getter
         * @return key
         */
        public int getKey() {
            return key_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Key info
         * @param key
         * @return info
         */
        public static String getInfo(final int key) {
            // Same format as C3DisplayModes.getInfo: getInfo(0x41) gives "0x41-KEY_ANN", and an
            // unknown code gives only its hex form.
            String s = String.format("0x%02X", key);
            C3Keys ckey = findKey(key);
            if (ckey != null) {
                s += "-" + ckey.getLabel();
            }
            return s;
        }

        /**
         * Key finder
         * @param key
         * @return C3Keys key (null if not found)
         */
        public static C3Keys findKey(final int key) {
            // Exact numeric match in declaration order; codes outside the table return null.
            for (C3Keys aKey : C3Keys.values()) {
                if (aKey.getKey() == key) {
                    return aKey;
                }
            }
            return null;
        }
    }

    /**
     * Agent error numbers with their message text, one entry for each C3A_ERR_* code from 1200 up.
     */
    public enum C3AgentErrors {
        C3_AGENT_ERROR_INTERNAL_EXCEPTION(1200, "Internal Exception (check logs)"),
        C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE(1201, "Bad C3API extended mode"),
        C3_AGENT_ERROR_MISSING_METHOD_PARAMETER(1202, "Missing method parameter"),
        C3_AGENT_ERROR_INVALID_METHOD_PARAMETER(1203, "Invalid method parameter"),
        C3_AGENT_ERROR_INVALID_CONFIG_PARAMETER(1204, "Invalid configuration parameter"),
        C3_AGENT_ERROR_BATTERY_LEVEL_TOO_LOW(1205, "Battery level too low"),
        C3_AGENT_ERROR_PCL_DEVICE_SELECTION_FAILED(1220, "Failed to select / activate PCL device"),
        C3_AGENT_ERROR_PCL_START_FAILED(1221, "Failed to start PCL"),
        C3_AGENT_ERROR_C3_LOCK_FAILED(1240, "Failed to lock C3"),
        C3_AGENT_ERROR_C3_START_FAILED(1241, "Failed to start C3"),
        C3_AGENT_ERROR_C3NET_CONNECT_TIMEOUT(1260, "C3NET connection timeout"),
        C3_AGENT_ERROR_C3NET_CONNECT_REFUSED(1261, "C3NET connection refused"),
        C3_AGENT_ERROR_C3NET_READ_TIMEOUT(1262, "C3NET read timeout"),
        C3_AGENT_ERROR_C3NET_WRITE_TIMEOUT(1263, "C3NET write timeout"),
        C3_AGENT_ERROR_C3NET_PROTOCOL_ERROR(1264, "C3NET protocol error"),
        C3_AGENT_ERROR_C3NET_SESSION_NOT_CONFIRMED(1265, "C3NET session accepted but not confirmed"),
        C3_AGENT_ERROR_C3NET_SESSION_CLOSED_BY_PEER(1266, "C3NET session closed by peer");

        private int error_;
        private String label_;

        /**
         * Constructor
         * @param error
         * @param label
         */
        C3AgentErrors(final int error, final String label) {
            this.error_ = error;
            this.label_ = label;
        }

        /**
         * Error getter
         * @return error
         */
        public int getError() {
            return error_;
        }

        /**
         * Error label
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Error finder
         * @param error
         * @return C3AgentErrors (null if not found)
         */
        public static C3AgentErrors findError(final int error) {
            // Linear scan by number. Codes outside the listed set, such as C3A_ERR_MAIN's 1000,
            // return null.
            for (C3AgentErrors c3AgentError : C3AgentErrors.values()) {
                if (c3AgentError.getError() == error) {
                    return c3AgentError;
                }
            }
            return null;
        }
   }

    /**
     * Same text as C3TAG_LOYALTY_SWIPE_CARD_CONSTANT near the top. The explicit public static
     * final adds nothing that interface fields do not already have.
     */
    public static final String C3TAG_LOYALTY_SMART_CARD_DEFAULT = "DF71";

    // Value Added Services
    //

    enum VasEntryModes {
        /**
         * Several entries share a code: "4" is used by the EAN8, EAN13, EAN128 and product code
         * entries, and "?" by the NFC, QR code and phone number entries. Here "?" is compared
         * literally, not as a wildcard.
         */
        VAS_ENTRYMODE_NONE("0", "NO SPECIFIC ENTRY"),
        VAS_ENTRYMODE_MANUAL("1", "MANUAL"),
        VAS_ENTRYMODE_MAGSTRIPE("2", "MAGSTRIPE"),
        VAS_ENTRYMODE_EAN8("4", "EAN 8"),
        VAS_ENTRYMODE_EAN13("4", "EAN 13"),
        VAS_ENTRYMODE_EAN128("4", "EAN 128"),
        VAS_ENTRYMODE_PRODUCTCODE("4", "PRODUCT CODE"),
        VAS_ENTRYMODE_NFC("?", "NFC"),
        VAS_ENTRYMODE_QRCODE("?", "QR CODE"),
        VAS_ENTRYMODE_PHONENUMBER("?", "PHONE NUMBER");

        private String entryMode_;
        private String label_;

        /**
         * Constructor
         * @param entryMode
         * @param label
         */
        VasEntryModes(final String entryMode, final String label) {
            this.entryMode_ = entryMode;
            this.label_ = label;
        }

        /**
         * Getter
         * @return entryMode
         */
        public String getEntryMode() {
            return entryMode_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Entry mode finder
         * @param entryMode
         * @return VasEntryModes entryMode (null if not found)
         */
        public static VasEntryModes findEntryMode(final String entryMode) {
            if (entryMode == null) {
                return null;
            }
            // Returns the first entry whose code starts the input. "4" therefore always yields
            // VAS_ENTRYMODE_EAN8 and "?" always yields VAS_ENTRYMODE_NFC, so the later entries of
            // each group are reached only as constants.
            for (VasEntryModes mode : VasEntryModes.values()) {
                String eMode = mode.getEntryMode();
                if (entryMode.length() >= eMode.length()
                    && eMode.equals(entryMode.substring(0, eMode.length()))) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Service ids of different lengths, from "1" up to "10".
     */
    enum VasServices {
        VAS_SERVICE_TOPUP("1", "TOPUP"),
        VAS_SERVICE_GIFTCARD("2", "GIFT CARD"),
        VAS_SERVICE_COUPONING("3", "COUPONING"),
        VAS_SERVICE_LOYALTY("4", "LOYALTY"),
        VAS_SERVICE_CASHBACK("5", "CASHBACK"),
        VAS_SERVICE_CHARITY("6", "CHARITY"),
        VAS_SERVICE_GIFTCHEQUE("7", "GIFT CHEQUE"),
        VAS_SERVICE_GENERIC("9", "GENERIC"),
        VAS_SERVICE_QRCODE_WALLET("10", "QRCODE WALLET");

        private String id_;
        private String label_;

        /**
         * Constructor
         * @param id
         * @param label
         */
        VasServices(final String id, final String label) {
            this.id_ = id;
            this.label_ = label;
        }

        /**
         * Getter
         * @return id
         */
        public String getId() {
            return id_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Service finder
         * @param id
         * @return VasServices service (null if not found)
         */
        public static VasServices findService(final String id) {
            if (id == null) {
                return null;
            }
            // Unlike most finders, this is an exact match after JC3ApiUtils.trimRight, which
            // matters because "1" is a prefix of "10". "10" finds VAS_SERVICE_QRCODE_WALLET, where
            // a prefix scan would stop at VAS_SERVICE_TOPUP.
            for (VasServices vasService : VasServices.values()) {
                if (vasService.getId().equals(JC3ApiUtils.trimRight(id))) {
                    return vasService;
                }
            }
            return null;
        }
    }

    /**
     * Single-letter operation codes compared case-sensitively: "c" is activation while "C" is
     * balance, and "h" is reversal while "H" is deferred discount.
     */
    enum VasOperations {
        VAS_OPERATION_ACTIVATION("c", "ACTIVATION"),
        VAS_OPERATION_DEACTIVATION("g", "DEACTIVATION"),
        VAS_OPERATION_BALANCE("C", "BALANCE"),
        VAS_OPERATION_DEBIT("P", "DEBIT"),
        VAS_OPERATION_VOID("h", "REVERSAL"),
        VAS_OPERATION_REFUND("S", "REFUND"),
        VAS_OPERATION_RELOAD("R", "RELOAD"),
        VAS_OPERATION_DUPLICATA("k", "DUPLICATA"),
        VAS_OPERATION_IMMEDIATE_DISCOUNT("W", "IMMEDIATE DISCOUNT"),
        VAS_OPERATION_DEFERRED_DISCOUNT("H", "DEFERRED DISCOUNT"),
        VAS_OPERATION_ENABLE_SERVICE("X", "ENABLE SERVICE"),
        VAS_OPERATION_DISABLE_SERVICE("Y", "DISABLE SERVICE");

        private String op_;
        private String label_;

        /**
         * Constructor
         * @param op
         * @param label
         */
        VasOperations(final String op, final String label) {
            this.op_ = op;
            this.label_ = label;
        }

        /**
         * Getter
         * @return op
         */
        public String getOp() {
            return op_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Operation finder
         * @param op
         * @return VasOperations operation (null if not found)
         */
        public static VasOperations findOperation(final String op) {
            if (op == null) {
                return null;
            }
            // Prefix match, so only the first character of the input decides.
            for (VasOperations vasOperation : VasOperations.values()) {
                String o = vasOperation.getOp();
                if (op.length() >= o.length()
                    && o.equals(op.substring(0, o.length()))) {
                    return vasOperation;
                }
            }
            return null;
        }
    }

    /**
     * Wallet ids for QR code payments, looked up either by service id text or by the shape of the
     * scanned code.
     */
    enum VasQRCodeWallets {
        VAS_QRCODE_WALLET_ALIPAY("10", "ALIPAY"),
        VAS_QRCODE_WALLET_WECHAT("12", "WECHAT"),
        VAS_QRCODE_WALLET_LYFPAY("13", "LYFPAY");

        private String id_;
        private String label_;

        /**
         * Constructor
         * @param id
         * @param label
         */
        VasQRCodeWallets(final String id, final String label) {
            this.id_ = id;
            this.label_ = label;
        }

        /**
         * Id getter
         * @return id
         */
        public String getId() {
            return id_;
        }

        /**
         * Label getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * QRCode wallet finder
         * @param vasService
         * @return VasQRCodeWallets qrCodeWallet (null if not found)
         */
        public static VasQRCodeWallets findQRCodeWalletFromService(final String vasService) {
            if (vasService == null) {
                return null;
            }
            // Exact match after JC3ApiUtils.trimRight; ids "10", "12" and "13" are the only ones
            // that match.
            for (VasQRCodeWallets vasQRCodeWallet : VasQRCodeWallets.values()) {
                if (vasQRCodeWallet.getId().equals(JC3ApiUtils.trimRight(vasService))) {
                    return vasQRCodeWallet;
                }
            }
            return null;
        }
        /**
         * QRCode wallet finder
         * @param vasQRCode
         * @return VasQRCodeWallets qrCodeWallet (null if not found)
         */
       public static VasQRCodeWallets findQRCodeWalletFromQRCode(final String vasQRCode) {
            // Tests three code shapes in a fixed order, and the first that fits wins. Codes
            // shorter than 12 characters fit none of them and return null.
            if (vasQRCode == null) {
                return null;
            }
            // ALIPAY
            if (vasQRCode.length() >= 16 && vasQRCode.length() <= 24) {
                // First shape: 16 to 24 characters with a numeric two-digit prefix from 25 to 30.
                // An 18-character code starting "28" stops here and never reaches the 18-character
                // test below.
                String prefix = vasQRCode.substring(0, 2);
                if (JC3ApiUtils.isN(prefix)) {
                    int id = Integer.parseInt(prefix);
                    if (id >= 25 && id <= 30) {
                        return VAS_QRCODE_WALLET_ALIPAY;
                    }
                }
            }
            // WECHAT
            if (vasQRCode.length() == 18) {
                // Second shape: exactly 18 characters with a prefix from 10 to 15. Its prefix
                // range does not overlap the first one, so an 18-character code starting "13"
                // lands here.
                String prefix = vasQRCode.substring(0, 2);
                if (JC3ApiUtils.isN(prefix)) {
                    int id = Integer.parseInt(prefix);
                    if (id >= 10 && id <= 15) {
                        return VAS_QRCODE_WALLET_WECHAT;
                    }
                }
            }
            // LYFPAY
            if (vasQRCode.length() >= 12 && vasQRCode.length() <= 30) {
                // Third shape: 12 to 30 characters starting with "FB". That prefix is not numeric,
                // so it never meets the first two tests' conditions.
                String prefix = vasQRCode.substring(0, 2);
                if (prefix.equals("FB")) {
                    return VAS_QRCODE_WALLET_LYFPAY;
                }
            }
            return null;
        }
    }

    // Prepaid Services
    //

    enum IpsEntryModes {
        /**
         * "4" is shared by the EAN13 and product code entries.
         */
        IPS_ENTRYMODE_NONE("0", "NO SPECIFIC ENTRY"),
        IPS_ENTRYMODE_MANUAL("1", "MANUAL"),
        IPS_ENTRYMODE_MAGSTRIPE("2", "MAGSTRIPE"),
        IPS_ENTRYMODE_EAN13("4", "EAN 13"),
        IPS_ENTRYMODE_PRODUCTCODE("4", "PRODUCT CODE");

        private String entryMode_;
        private String label_;

        /**
         * Constructor
         * @param entryMode
         * @param label
         */
        IpsEntryModes(final String entryMode, final String label) {
            this.entryMode_ = entryMode;
            this.label_ = label;
        }

        /**
         * Getter
         * @return entryMode
         */
        public String getEntryMode() {
            return entryMode_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Entry mode finder
         * @param entryMode
         * @return IpsEntryModes entryMode (null if not found)
         */
        public static IpsEntryModes findEntryMode(final String entryMode) {
            if (entryMode == null) {
                return null;
            }
            // Prefix match in declaration order, so "4" always yields IPS_ENTRYMODE_EAN13 and
            // IPS_ENTRYMODE_PRODUCTCODE is reached only as a constant.
            for (IpsEntryModes mode : IpsEntryModes.values()) {
                String eMode = mode.getEntryMode();
                if (entryMode.length() >= eMode.length()
                    && eMode.equals(entryMode.substring(0, eMode.length()))) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Prepaid service ids, one character each.
     */
    enum IpsServices {
        IPS_SERVICE_TOPUP("1", "TOPUP"),
        IPS_SERVICE_ETOPUP("2", "ETOPUP"),
        IPS_SERVICE_SCRATCHCARD("3", "SCRATCH CARD"),
        IPS_SERVICE_GIFTCARD("4", "GIFT CARD");

        private String id_;
        private String label_;

        /**
         * Constructor
         * @param id
         * @param label
         */
        IpsServices(final String id, final String label) {
            this.id_ = id;
            this.label_ = label;
        }

        /**
         * Getter
         * @return id
         */
        public String getId() {
            return id_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Service finder
         * @param id
         * @return IpsServices service (null if not found)
         */
        public static IpsServices findService(final String id) {
            if (id == null) {
                return null;
            }
            // Prefix match without any trimming, unlike VasServices.findService; "2" and "2 " both
            // give IPS_SERVICE_ETOPUP.
            for (IpsServices ipsService : IpsServices.values()) {
                String i = ipsService.getId();
                if (id.length() >= i.length()
                    && i.equals(id.substring(0, i.length()))) {
                    return ipsService;
                }
            }
            return null;
        }
    }

    /**
     * Same codes and labels as the first eight VasOperations entries. The two enums are separate
     * types, so a value of one cannot be passed where the other is expected.
     */
    enum IpsOperations {
        IPS_OPERATION_ACTIVATION("c", "ACTIVATION"),
        IPS_OPERATION_DEACTIVATION("g", "DEACTIVATION"),
        IPS_OPERATION_BALANCE("C", "BALANCE"),
        IPS_OPERATION_DEBIT("P", "DEBIT"),
        IPS_OPERATION_VOID("h", "REVERSAL"),
        IPS_OPERATION_REFUND("S", "REFUND"),
        IPS_OPERATION_RELOAD("R", "RELOAD"),
        IPS_OPERATION_DUPLICATA("k", "DUPLICATA");

        private String op_;
        private String label_;

        /**
         * Constructor
         * @param op
         * @param label
         */
        IpsOperations(final String op, final String label) {
            this.op_ = op;
            this.label_ = label;
        }

        /**
         * Getter
         * @return op
         */
        public String getOp() {
            return op_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Operation finder
         * @param op
         * @return IpsOperations operation (null if not found)
         */
        public static IpsOperations findOperation(final String op) {
            if (op == null) {
                return null;
            }
            for (IpsOperations ipsOperation : IpsOperations.values()) {
                String o = ipsOperation.getOp();
                if (op.length() >= o.length()
                    && o.equals(op.substring(0, o.length()))) {
                    return ipsOperation;
                }
            }
            return null;
        }
    }

    /**
     * The debit code is a single space, so an input starting with a space is a debit.
     */
    enum AcpOperations {
        ACP_OPERATION_DEBIT(" ", "DEBIT"),
        ACP_OPERATION_BALANCE("3", "BALANCE"),
        ACP_OPERATION_ACTIVATION("4", "ACTIVATION"),
        ACP_OPERATION_DEACTIVATION("6", "DEACTIVATION");

        private String op_;
        private String label_;

        /**
         * Constructor
         * @param op
         * @param label
         */
        AcpOperations(final String op, final String label) {
            this.op_ = op;
            this.label_ = label;
        }

        /**
         * Getter
         * @return op
         */
        public String getOp() {
            return op_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Operation finder
         * @param op
         * @return AcpOperations operation (null if not found)
         */
        public static AcpOperations findOperation(final String op) {
            if (op == null) {
                return null;
            }
            // Prefix match on one character; an empty input returns null.
            for (AcpOperations acpOperation : AcpOperations.values()) {
                String o = acpOperation.getOp();
                if (op.length() >= o.length()
                    && o.equals(op.substring(0, o.length()))) {
                    return acpOperation;
                }
            }
            return null;
        }
    }

    /**
     * Two-digit form factor codes.
     */
    enum C3LoyaltyFormFactors {
        C3_LOYALTYFORMFACTOR_SMART_CARD("01", "SMART CARD"),
        C3_LOYALTYFORMFACTOR_CONTACTLESS_CARD("02", "CONTACTLESS CARD"),
        C3_LOYALTYFORMFACTOR_MOBILE_MLM("03", "MOBILE MLM"),
        C3_LOYALTYFORMFACTOR_APPLE_VAS("04", "APPLE VAS"),
        C3_LOYALTYFORMFACTOR_SWIPE_CARD("05", "SWIPE CARD");

        private String loyaltyFormFactor_;
        private String label_;

        /**
         * Constructor
         * @param loyaltyFormFactor
         * @param label
         */
        C3LoyaltyFormFactors(final String loyaltyFormFactor, final String label) {
            this.loyaltyFormFactor_ = loyaltyFormFactor;
            this.label_ = label;
        }

        /**
         * Getter
         * @return loyaltyFormFactor
         */
        public String getLoyaltyFormFactor() {
            return loyaltyFormFactor_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Loyalty form factor finder
         * @param loyaltyFormFactor
         * @return C3LoyaltyFormFactors loyaltyFormFactor (null if not found)
         */
        public static C3LoyaltyFormFactors findFormFactor(final String loyaltyFormFactor) {
            if (loyaltyFormFactor == null) {
                return null;
            }
            // Prefix match: "05" gives C3_LOYALTYFORMFACTOR_SWIPE_CARD, and a one-character input
            // returns null.
            for (C3LoyaltyFormFactors formFactor : C3LoyaltyFormFactors.values()) {
                String facteurForme = formFactor.getLoyaltyFormFactor();
                if (loyaltyFormFactor.length() >= facteurForme.length()
                    && facteurForme.equals(loyaltyFormFactor.substring(0, facteurForme.length()))) {
                    return formFactor;
                }
            }
            return null;
        }
    }

    /**
     * Two-character use case codes.
     */
    enum C3LoyaltyUseCases {
        C3_LOYALTYUSECASE_LOYALTY_OR_PAYMENT("00", "LOYALTY OR PAYMENT"),
        C3_LOYALTYUSECASE_LOYALTY_AND_PAYMENT("01", "LOYALTY AND PAYMENT"),
        C3_LOYALTYUSECASE_LOYALTY_ONLY("10", "LOYALTY ONLY"),
        C3_LOYALTYUSECASE_PAYMENT_ONLY("11", "PAYMENT ONLY");

        private String loyaltyUseCase_;
        private String label_;

        /**
         * Constructor
         * @param loyaltyUseCase
         * @param label
         */
        C3LoyaltyUseCases(final String loyaltyUseCase, final String label) {
            this.loyaltyUseCase_ = loyaltyUseCase;
            this.label_ = label;
        }

        /**
         * Getter
         * @return loyaltyUseCase
         */
        public String getLoyaltyUseCase() {
            return loyaltyUseCase_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Loyalty use case finder
         * @param loyaltyUseCase
         * @return C3LoyaltyUseCases loyaltyUseCase (null if not found)
         */
        public static C3LoyaltyUseCases findUseCase(final String loyaltyUseCase) {
            if (loyaltyUseCase == null) {
                return null;
            }
            // Prefix match: "10" gives C3_LOYALTYUSECASE_LOYALTY_ONLY, while "1" alone returns
            // null because no code is one character long.
            for (C3LoyaltyUseCases uCase : C3LoyaltyUseCases.values()) {
                String uC = uCase.getLoyaltyUseCase();
                if (loyaltyUseCase.length() >= uC.length()
                    && uC.equals(loyaltyUseCase.substring(0, uC.length()))) {
                    return uCase;
                }
            }
            return null;
        }
    }

    /**
     * One-letter message step codes, matched case-sensitively by prefix.
     */
    enum C3MessageSteps {
        C3_MESSAGESTEP_TRANSACTION("T", "TRANSACTION"),
        C3_MESSAGESTEP_RECORDING("R", "RECORDING"),
        C3_MESSAGESTEP_ABORT("K", "ABORT"),
        C3_MESSAGESTEP_COMPLETED("C", "COMPLETED"),
        C3_MESSAGESTEP_SESSION("S", "SESSION"),
        C3_MESSAGESTEP_PROCESSING("P", "PROCESSING");

        private String messageStep_;
        private String label_;

        /**
         * Constructor
         * @param messageStep
         * @param label
         */
        C3MessageSteps(final String messageStep, final String label) {
            this.messageStep_ = messageStep;
            this.label_ = label;
        }

        /**
         * Getter
         * @return messageStep
         */
        public String getMessageStep() {
            return messageStep_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Message step finder
         * @param messageStep
         * @return C3MessageSteps messageStep (null if not found)
         */
        public static C3MessageSteps findStep(final String messageStep) {
            if (messageStep == null) {
                return null;
            }
            for (C3MessageSteps step : C3MessageSteps.values()) {
                String mStep = step.getMessageStep();
                if (messageStep.length() >= mStep.length()
                    && mStep.equals(messageStep.substring(0, mStep.length()))) {
                    return step;
                }
            }
            return null;
        }
    }

    /**
     * Currencies with their ISO 4217 numeric and alphabetic codes and an English label.
     */
    enum C3Currencies {
        C3_CURRENCY_AUD("036", "AUD", "Australian Dollar"),
        C3_CURRENCY_CAD("124", "CAD", "Canadian Dollar"),
        C3_CURRENCY_CNY("156", "CNY", "Chinese Yuan"),
        C3_CURRENCY_CZK("203", "CZK", "Czech Krone"),
        C3_CURRENCY_DKK("208", "DKK", "Danish Krone"),
        C3_CURRENCY_HKD("344", "HKD", "Hong Kong Dollar"),
        C3_CURRENCY_HUF("348", "HUF", "Hungarian Forint"),
        C3_CURRENCY_ISK("352", "ISK", "Icelandic Krone"),
        C3_CURRENCY_JPY("392", "JPY", "Japanese Yen"),
        C3_CURRENCY_KRW("410", "KRW", "Korean Won"),
        C3_CURRENCY_MXN("484", "MXN", "Mexican Peso"),
        C3_CURRENCY_NZD("554", "NZD", "New Zealand Dollar"),
        C3_CURRENCY_NOK("578", "NOK", "Norwegian Krone"),
        C3_CURRENCY_RUB("643", "RUB", "Russian Ruble"),
        C3_CURRENCY_SGD("702", "SGD", "Singapore Dollar"),
        C3_CURRENCY_SEK("752", "SEK", "Swedish Krone"),
        C3_CURRENCY_CHF("756", "CHF", "Swiss Franc"),
        C3_CURRENCY_GBP("826", "GBP", "Great Britain Pound"),
        C3_CURRENCY_USD("840", "USD", "US Dollar"),
        C3_CURRENCY_TWD("901", "TWD", "Taiwan Dollar"),
        C3_CURRENCY_RON("946", "RON", "Romanian Leu"),
        C3_CURRENCY_TRY("949", "TRY", "Turkish Pound"),
        C3_CURRENCY_EUR("978", "EUR", "Euro"),
        C3_CURRENCY_PLN("985", "PLN", "Polish Zloty");

        private String currencyCodeNum_; // Numeric code (ISO 4217)
        private String currencyCodeAlpha_; // Alpha code (ISO 4217)
        private String currencyLabel_;

        /**
         * Constructor
         * @param currencyCodeNum
         * @param currencyCodeAlpha
         * @param currencyLabel
         */
        C3Currencies(final String currencyCodeNum, final String currencyCodeAlpha, final String currencyLabel) {
            this.currencyCodeNum_ = currencyCodeNum;
            this.currencyCodeAlpha_ = currencyCodeAlpha;
            this.currencyLabel_ = currencyLabel;
        }

        /**
         * Getter
         * @return currencyCodeNum
         */
        public String getCurrencyCodeNum() {
            return currencyCodeNum_;
        }

        /**
         * Getter
         * @return currencyCodeAlpha
         */
        public String getCurrencyCodeAlpha() {
            return currencyCodeAlpha_;
        }

        /**
         * Getter
         * @return currencyLabel
         */
        public String getCurrencyLabel() {
            return currencyLabel_;
        }

        /**
         * Currency finder
         * @param currencyCodeNum
         * @return C3Currencies currencyCodeNum (null if not found)
         */
        public static C3Currencies findCodeNum(final String currencyCodeNum) {
            if (currencyCodeNum == null) {
                return null;
            }
            // Prefix match on the three-digit text. "978" and "9781" both give C3_CURRENCY_EUR,
            // while "36" without its leading zero does not match "036" and returns null.
            for (C3Currencies currency : C3Currencies.values()) {
                String cur = currency.getCurrencyCodeNum();
                if (currencyCodeNum.length() >= cur.length()
                    && cur.equals(currencyCodeNum.substring(0, cur.length()))) {
                    return currency;
                }
            }
            return null;
        }

        /**
         * Currency finder
         * @param currencyCodeAlpha
         * @return C3Currencies currencyCodeAlpha (null if not found)
         */
        public static C3Currencies findCodeAlpha(final String currencyCodeAlpha) {
            if (currencyCodeAlpha == null) {
                return null;
            }
            // Case-insensitive prefix match: "eur" and "EUR" both give C3_CURRENCY_EUR.
            for (C3Currencies currency : C3Currencies.values()) {
                String cur = currency.getCurrencyCodeAlpha();
                if (currencyCodeAlpha.length() >= cur.length()
                    && cur.equalsIgnoreCase(currencyCodeAlpha.substring(0, cur.length()))) {
                    return currency;
                }
            }
            return null;
        }
    }

    /**
     * Online mode codes "0", "1" and "3"; an input starting with "2" returns null.
     */
    enum C3OnlineModes {
        C3_ONLINEMODE_AXIS_PRIMARY("0", "AXIS PRIMARY"),
        C3_ONLINEMODE_AXIS_SECONDARY("1", "AXIS SECONDARY"),
        C3_ONLINEMODE_OFFLINE("3", "OFFLINE");

        private String onlineMode_;
        private String label_;

        /**
         * Constructor
         * @param onlineMode
         * @param label
         */
        C3OnlineModes(final String onlineMode, final String label) {
            this.onlineMode_ = onlineMode;
            this.label_ = label;
        }

        /**
         * Getter
         * @return onlineMode
         */
        public String getOnlineMode() {
            return onlineMode_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Online mode finder
         * @param onlineMode
         * @return C3OnlineModes onlineMode (null if not found)
         */
        public static C3OnlineModes findMode(final String onlineMode) {
            if (onlineMode == null) {
                return null;
            }
            for (C3OnlineModes mode : C3OnlineModes.values()) {
                String oMode = mode.getOnlineMode();
                if (onlineMode.length() >= oMode.length()
                    && oMode.equals(onlineMode.substring(0, oMode.length()))) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * A single algorithm entry with code "1"; any other first character returns null.
     */
    enum C3TokenOfflineAlgorithms {
        C3_TOKENOFFLINEALGO_INGENICO_SHA_224("1", "INGENICO HMAC-SHA224");

        private String algorithm_;
        private String label_;

        /**
         * Constructor
         * @param algorithm
         * @param label
         */
        C3TokenOfflineAlgorithms(final String algorithm, final String label) {
            this.algorithm_ = algorithm;
            this.label_ = label;
        }

        /**
         * Getter
         * @return algorithm
         */
        public String getAlgorithm() {
            return algorithm_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Algorithm finder
         * @param algorithm
         * @return C3TokenOfflineAlgorithms algorithm (null if not found)
         */
        public static C3TokenOfflineAlgorithms findAlgorithm(final String algorithm) {
            if (algorithm == null) {
                return null;
            }
            for (C3TokenOfflineAlgorithms algo : C3TokenOfflineAlgorithms.values()) {
                String a = algo.getAlgorithm();
                if (algorithm.length() >= a.length()
                    && a.equals(algorithm.substring(0, a.length()))) {
                    return algo;
                }
            }
            return null;
        }
    }

    /**
     * Folder type codes. "1", "3", "6", "8" and "9" are the same texts as the typeFacture codes of
     * the PRE_AUTHORISATION operations with the matching labels, and NONE is a space.
     */
    enum C3FolderTypes {
        C3_FOLDERTYPE_NONE(" ", "NONE"),
        C3_FOLDERTYPE_OPEN("1", "OPEN"),
        C3_FOLDERTYPE_CLOSE("3", "CLOSE"),
        C3_FOLDERTYPE_UPDATE("6", "UPDATE"),
        C3_FOLDERTYPE_QUERY("8", "QUERY"),
        C3_FOLDERTYPE_TOPUP("9", "TOPUP"),
        C3_FOLDERTYPE_TRANSACTION("T", "TRANSACTION"),
        C3_FOLDERTYPE_RECORDING("R", "RECORDING");

        private String folderType_;
        private String label_;

        /**
         * Constructor
         * @param folderType
         * @param label
         */
        C3FolderTypes(final String folderType, final String label) {
            this.folderType_ = folderType;
            this.label_ = label;
        }

        /**
         * Getter
         * @return folderType
         */
        public String getFolderType() {
            return folderType_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Type finder
         * @param folderType
         * @return C3FolderTypes folderType (null if not found)
         */
        public static C3FolderTypes findType(final String folderType) {
            if (folderType == null) {
                return null;
            }
            for (C3FolderTypes fType : C3FolderTypes.values()) {
                String fT = fType.getFolderType();
                if (folderType.length() >= fT.length()
                    && fT.equals(folderType.substring(0, fT.length()))) {
                    return fType;
                }
            }
            return null;
        }
    }

    /**
     * Voucher codes mix digits and lower-case letters, with a space for NONE. C3CardSubTypes
     * builds its pairs from these codes, and some vouchers have a CNS variant and a TRD variant
     * with different codes.
     */
    enum C3MealVouchers {
        C3_MEALVOUCHER_NONE(" ", "NONE"),
        C3_MEALVOUCHER_CHEQUE_DEJEUNER_CNS("1", "CHEQUE DEJEUNER (CONECS)"),
        C3_MEALVOUCHER_EDENRED("2", "EDENRED"),
        C3_MEALVOUCHER_NATIXIS("3", "NATIXIS"),
        C3_MEALVOUCHER_SODEXO("4", "SODEXO"),
        C3_MEALVOUCHER_CHEQUE_DEJEUNER_TRD("5", "CHEQUE DEJEUNER (TRD)"),
        C3_MEALVOUCHER_MONIZZE("6", "MONIZZE"),
        C3_MEALVOUCHER_CALLIO("7", "CALLIO"),
        C3_MEALVOUCHER_GASTRO("8", "GASTRO"),
        C3_MEALVOUCHER_MONEO_RESTO_TRD("a", "MONEO RESTO (TRD)"),
        C3_MEALVOUCHER_MONETICO_TRD("b", "MONETICO (TRD)"),
        C3_MEALVOUCHER_DIGIBON_TRD("c", "DIGIBON (TRD)"),
        C3_MEALVOUCHER_LUNCHR_TRD("j", "LUNCHR (TRD)");

        private String mealVoucher_;
        private String label_;

        /**
         * Constructor
         * @param mealVoucher
         * @param label
         */
        C3MealVouchers(final String mealVoucher, final String label) {
            this.mealVoucher_ = mealVoucher;
            this.label_ = label;
        }

        /**
         * Getter
         * @return mealVoucher
         */
        public String getMealVoucher() {
            return mealVoucher_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Meal voucher finder
         * @param mealVoucher
         * @return C3MealVouchers mealVoucher (null if not found)
         */
        public static C3MealVouchers findMealVoucher(final String mealVoucher) {
            if (mealVoucher == null) {
                return null;
            }
            // Prefix match on one character; "a" and "A" differ, and "A" returns null.
            for (C3MealVouchers mVoucher : C3MealVouchers.values()) {
                String mV = mVoucher.getMealVoucher();
                if (mealVoucher.length() >= mV.length()
                    && mV.equals(mealVoucher.substring(0, mV.length()))) {
                    return mVoucher;
                }
            }
            return null;
        }
    }

    /**
     * Reader type codes. "5" is the same text as the readerType of the *_AGAINST_USERDATA
     * operations.
     */
    enum C3ReaderTypes {
        C3_READERTYPE_NONE("0", "NONE"),
        C3_READERTYPE_MANUAL("1", "MANUAL"),
        C3_READERTYPE_EXTERNAL("2", "EXTERNAL"),
        C3_READERTYPE_EAN_OR_PRODUCT_CODE("4", "EAN OR PRODUCT CODE"),
        C3_READERTYPE_USER_DATA("5", "USER DATA");

        private String readerType_;
        private String label_;

        /**
         * Constructor
         * @param readerType
         * @param label
         */
        C3ReaderTypes(final String readerType, final String label) {
            this.readerType_ = readerType;
            this.label_ = label;
        }

        /**
         * Getter
         * @return readerType
         */
        public String getReaderType() {
            return readerType_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Type finder
         * @param readerType
         * @return C3ReaderTypes readerType (null if not found)
         */
        public static C3ReaderTypes findType(final String readerType) {
            if (readerType == null) {
                return null;
            }
            for (C3ReaderTypes rType : C3ReaderTypes.values()) {
                String rT = rType.getReaderType();
                if (readerType.length() >= rT.length()
                    && rT.equals(readerType.substring(0, rT.length()))) {
                    return rType;
                }
            }
            return null;
        }
    }

    /**
     * Card reader codes. The C3_OPERATION_CARDREADER_TEST_* entries use the same characters, "0"
     * to "7" and "A", as their readerType.
     */
    enum C3CardReaders {
        C3_CARDREADER_MAGSTRIPE("0", "MAGSTRIPE"),
        C3_CARDREADER_CHIP("1", "CHIP"),
        C3_CARDREADER_ALL("2", "ALL"),
        C3_CARDREADER_ISO1_ISO2("3", "ISO1-ISO2"),
        C3_CARDREADER_ISO1("4", "ISO1"),
        C3_CARDREADER_FELICA("5", "FELICA"),
        C3_CARDREADER_CALIPSO("6", "CALIPSO"),
        C3_CARDREADER_MIFARE("7", "MIFARE"),
        C3_CARDREADER_BADGE_AIR("A", "BADGE AIR");

        private String cardReader_;
        private String label_;

        /**
         * Constructor
         * @param cardReader
         * @param label
         */
        C3CardReaders(final String cardReader, final String label) {
            this.cardReader_ = cardReader;
            this.label_ = label;
        }

        /**
         * Getter
         * @return cardReader
         */
        public String getCardReader() {
            return cardReader_;
        }

        /**
         * Getter
         * @return label
         */
        public String getLabel() {
            return label_;
        }

        /**
         * Card reader finder
         * @param cardReader
         * @return C3CardReaders cardReader (null if not found)
         */
        public static C3CardReaders findReader(final String cardReader) {
            if (cardReader == null) {
                return null;
            }
            // Prefix match on one character. "A" is upper case, so "a" returns null.
            for (C3CardReaders reader : C3CardReaders.values()) {
                String cReader = reader.getCardReader();
                if (cardReader.length() >= cReader.length()
                    && cReader.equals(cardReader.substring(0, cReader.length()))) {
                    return reader;
                }
            }
            return null;
        }
    }

}
