/*
 * Defines, as nested enums of one interface, the fixed text values exchanged in JSON messages:
 * operation names, statuses, barcode reader settings and the options of the sign, check box,
 * digital entry, feedback and question screens. Each constant carries a Gson @SerializedName
 * string, so Gson writes and reads that string rather than the Java constant name. The barcode
 * setting enums also convert each constant to and from the matching PclApiBcrSettings constant
 * through paired switch methods, giving one path from JSON text to the reader API and back. Three
 * enums add a lookup that scans values() for the constant whose serialized name equals an incoming
 * string.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrSettings;

/**
 * The interface has no methods and is only a namespace; each nested enum is implicitly static, so
 * callers refer to values such as JsonEnums.Operations.BARCODE_READ without implementing anything.
 */
public interface JsonEnums {

  /**
   * Names the kind of request or reply a JSON message carries; the serialized string, such as
   * "BarcodeRead", is what appears in the message, and findOperation maps that string back to a
   * constant.
   */
  public static enum Operations {
    @SerializedName("Error")
    ERROR,
    @SerializedName("BarcodeConfigure")
    BARCODE_CONFIGURE,    
    @SerializedName("BarcodeRead")
    BARCODE_READ,
    @SerializedName("BatteryLevel")
    BATTERY_LEVEL,
    @SerializedName("SignBox")
    SIGN_BOX,
    @SerializedName("InfoCheckBox")
    INFO_CHECK_BOX,
    @SerializedName("GetOptions")
    GET_OPTIONS,
    @SerializedName("DigitalEntry")
    DIGITAL_ENTRY,
    @SerializedName("Feedback")
    FEEDBACK,
    @SerializedName("Question")
    QUESTION;
    
    
    /**
     * Find the operation corresponding to the given value.<br>
     * @param pValue value to find the operation
     * @return the operation, null if not found
     */
    public static Operations findOperation(String pValue)
    {
      // A null value cannot match any name, so it returns null at once instead of scanning.
      if (pValue == null)
        return null;
      
      // values() yields the constants in declaration order, so the scan costs at most ten
      // comparisons, and if two constants ever carried the same serialized name the one declared
      // first would win.
      for (Operations operation : values())
      {
        // The comparison uses whatever string JsonUtils.getSerializedName returns for the
        // constant, so renaming a constant in Java does not change which input it matches, while
        // editing its @SerializedName string does.
        String operationValue = JsonUtils.getSerializedName(operation);
        // Matching is exact and case-sensitive through String.equals: "BarcodeRead" returns
        // BARCODE_READ, but "barcoderead" or "BARCODE_READ" fall through to null. The null guard
        // skips any constant for which the helper returned no name.
        if (operationValue != null && operationValue.equals(pValue))
          return operation;
      }
      // Reached for any string that names no constant, so callers must handle a null result as an
      // unknown operation rather than expect an exception.
      return null;
    }
    
  } // end of enum Operations

  /**
   * Outcome of an operation; only "Success" and "Failed" are defined.
   */
  public static enum OperationStatuses {
    @SerializedName("Success")
    SUCCESS,
    @SerializedName("Failed")
    FAILED;
  } // end of enum OperationStatuses
  
  /**
   * Barcode symbologies as named in JSON. Every constant here has a case in both toPCLSymbology
   * and fromPCLSymbology, so a constant added to this list also needs a case in each switch, or
   * the conversions return null for it.
   */
  public static enum BarcodeSymbologies {
    @SerializedName("Unknown")
    UNKNOWN,
    @SerializedName("All")
    ALL,
    
    // 1D
    @SerializedName("EAN13")
    EAN13,
    @SerializedName("EAN8")
    EAN8,
    @SerializedName("UPCA")
    UPCA,
    @SerializedName("UPCE")
    UPCE,

    /**
     * The _2 and _5 groups repeat the four EAN and UPC codes, each mapped one to one onto the PCL
     * constant with the same suffix, so for example EAN13_5 converts to SYMBOLOGY_EAN13_5 and
     * back.
     */
    @SerializedName("EAN13_2")
    EAN13_2,
    @SerializedName("EAN8_2")
    EAN8_2,
    @SerializedName("UPCA_2")
    UPCA_2,
    @SerializedName("UPCE_2")
    UPCE_2,

    @SerializedName("EAN13_5")
    EAN13_5,
    @SerializedName("EAN8_5")
    EAN8_5,  
    @SerializedName("UPCA_5")
    UPCA_5,
    @SerializedName("UPCE_5")
    UPCE_5,
    
    /**
     * Serialized names here differ from the constant names in spelling, for example
     * INTERLEAVED_2_OF_5 is written as "Interleaved2of5", so JSON must use the annotated form.
     */
    @SerializedName("Code39")
    CODE39,    
    @SerializedName("Interleaved2of5")
    INTERLEAVED_2_OF_5,    
    @SerializedName("Standard2of5")
    STANDARD_2_OF_5,    
    @SerializedName("Matrix2of5")
    MATRIX_2_OF_5,
    
    @SerializedName("CodaBar")
    CODABAR,
    @SerializedName("MSI")
    MSI,
    @SerializedName("Plessey")
    PLESSEY,
    @SerializedName("Code128")
    CODE128,
    
    @SerializedName("Code93")
    CODE93,    
    @SerializedName("Code11")
    CODE11,    
    @SerializedName("Telepen")
    TELEPEN,    
    /**
     * The serialized form keeps the underscores, "Code39_Italian_CPI", unlike most names in this
     * enum.
     */
    @SerializedName("Code39_Italian_CPI")
    CODE39_ITALIAN_CPI,
    
    // PDF
    @SerializedName("CodaBlockA")
    CODABLOCKA,
    @SerializedName("CodaBlockF")
    CODABLOCKF,
    @SerializedName("PDF417")
    PDF417,
    @SerializedName("GS1_128")
    GS1_128,
    @SerializedName("ISBT128")
    ISBT128,
    @SerializedName("MicroPDF")
    MICROPDF,
        
    @SerializedName("GS1_DataBarOmni")
    GS1_DATABAR_OMNI,
    @SerializedName("GS1_DataBarLimited")
    GS1_DATABAR_LIMITED,
    @SerializedName("GS1_DataBarExpanded")
    GS1_DATABAR_EXPANDED,
        
    //2D
    @SerializedName("DataMatrix")
    DATAMATRIX,
    @SerializedName("QRCode")
    QRCODE,
    @SerializedName("Maxicode")
    MAXICODE,
    /**
     * UPC_E1 sits among the 2D constants but still has its own PCL counterpart, SYMBOLOGY_UPC_E1,
     * in both switches.
     */
    @SerializedName("UPC_E1")
    UPC_E1,    
    @SerializedName("Aztec")
    AZTEC;
    
    /**
     * Convert to PCL symbology
     * @param pBarcodeSymbology JSON barcode symbology to convert
     * @return the PCL symbology
     */
    public static PclApiBcrSettings.Symbologies toPCLSymbology(BarcodeSymbologies pBarcodeSymbology)
    {
      // Switching on a null enum reference throws NullPointerException before any case is checked,
      // so the null return below only covers a constant that has no case; today all forty
      // constants are listed and each maps to a distinct PCL constant.
      switch (pBarcodeSymbology)
      {
        case UNKNOWN:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_UNKNOWN;
        case ALL:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_ALL_SYMBOLOGIES;
        case EAN13:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN13;
        case EAN8:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN8;
        case UPCA:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCA;
        case UPCE:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCE;
        case EAN13_2:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN13_2;
        case EAN8_2:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN8_2;
        case UPCA_2:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCA_2;
        case UPCE_2:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCE_2;
        case EAN13_5:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN13_5;
        case EAN8_5:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_EAN8_5;
        case UPCA_5:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCA_5;
        case UPCE_5:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPCE_5;
        case CODE39:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE39;
        case INTERLEAVED_2_OF_5:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_INTERLEAVED_2_OF_5;
        case STANDARD_2_OF_5:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_STANDARD_2_OF_5;
        case MATRIX_2_OF_5:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_MATRIX_2_OF_5;
        case CODABAR:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODABAR;
        case MSI:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_MSI;
        case PLESSEY:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_PLESSEY;
        case CODE128:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE128;
        case CODE93:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE93;
        case CODE11:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE11;
        case TELEPEN:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_TELEPEN;
        case CODE39_ITALIAN_CPI:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODE39_ITALIAN_CPI;
        case CODABLOCKA:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODABLOCKA;
        case CODABLOCKF:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_CODABLOCKF;
        case PDF417:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_PDF417;
        case GS1_128:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_GS1_128;
        case ISBT128:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_ISBT128;
        case MICROPDF:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_MICROPDF;
        case GS1_DATABAR_OMNI:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_GS1_DATABAR_OMNI;
        case GS1_DATABAR_LIMITED:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_GS1_DATABAR_LIMITED;
        case GS1_DATABAR_EXPANDED:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_GS1_DATABAR_EXPANDED;
        case DATAMATRIX:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_DATAMATRIX;
        case QRCODE:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_QRCODE;
        case MAXICODE:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_MAXICODE;
        case UPC_E1:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_UPC_E1;
        case AZTEC:
          return PclApiBcrSettings.Symbologies.SYMBOLOGY_AZTEC;
      }

      // default
      return null;
    }    
    
    /**
     * Convert from PCL symbology
     * @param pSymbology PCL symbology to convert
     * @return the JSON symbology
     */
    public static BarcodeSymbologies fromPCLSymbology(PclApiBcrSettings.Symbologies pSymbology)
    {
      // The inverse of toPCLSymbology: for each constant listed here,
      // fromPCLSymbology(toPCLSymbology(x)) returns x. A null argument throws
      // NullPointerException, and any PCL constant without a case yields null.
      switch (pSymbology)
      {
        case SYMBOLOGY_UNKNOWN:
          return BarcodeSymbologies.UNKNOWN;
        case SYMBOLOGY_ALL_SYMBOLOGIES:
          return BarcodeSymbologies.ALL;
        case SYMBOLOGY_EAN13:
          return BarcodeSymbologies.EAN13;
        case SYMBOLOGY_EAN8:
          return BarcodeSymbologies.EAN8;
        case SYMBOLOGY_UPCA:
          return BarcodeSymbologies.UPCA;
        case SYMBOLOGY_UPCE:
          return BarcodeSymbologies.UPCE;
        case SYMBOLOGY_EAN13_2:
          return BarcodeSymbologies.EAN13_2;
        case SYMBOLOGY_EAN8_2:
          return BarcodeSymbologies.EAN8_2;
        case SYMBOLOGY_UPCA_2:
          return BarcodeSymbologies.UPCA_2;
        case SYMBOLOGY_UPCE_2:
          return BarcodeSymbologies.UPCE_2;
        case SYMBOLOGY_EAN13_5:
          return BarcodeSymbologies.EAN13_5;
        case SYMBOLOGY_EAN8_5:
          return BarcodeSymbologies.EAN8_5;
        case SYMBOLOGY_UPCA_5:
          return BarcodeSymbologies.UPCA_5;
        case SYMBOLOGY_UPCE_5:
          return BarcodeSymbologies.UPCE_5;
        case SYMBOLOGY_CODE39:
          return BarcodeSymbologies.CODE39;
        case SYMBOLOGY_INTERLEAVED_2_OF_5:
          return BarcodeSymbologies.INTERLEAVED_2_OF_5;
        case SYMBOLOGY_STANDARD_2_OF_5:
          return BarcodeSymbologies.STANDARD_2_OF_5;
        case SYMBOLOGY_MATRIX_2_OF_5:
          return BarcodeSymbologies.MATRIX_2_OF_5;
        case SYMBOLOGY_CODABAR:
          return BarcodeSymbologies.CODABAR;
        case SYMBOLOGY_MSI:
          return BarcodeSymbologies.MSI;
        case SYMBOLOGY_PLESSEY:
          return BarcodeSymbologies.PLESSEY;
        case SYMBOLOGY_CODE128:
          return BarcodeSymbologies.CODE128;
        case SYMBOLOGY_CODE93:
          return BarcodeSymbologies.CODE93;
        case SYMBOLOGY_CODE11:
          return BarcodeSymbologies.CODE11;
        case SYMBOLOGY_TELEPEN:
          return BarcodeSymbologies.TELEPEN;
        case SYMBOLOGY_CODE39_ITALIAN_CPI:
          return BarcodeSymbologies.CODE39_ITALIAN_CPI;
        case SYMBOLOGY_CODABLOCKA:
          return BarcodeSymbologies.CODABLOCKA;
        case SYMBOLOGY_CODABLOCKF:
          return BarcodeSymbologies.CODABLOCKF;
        case SYMBOLOGY_PDF417:
          return BarcodeSymbologies.PDF417;
        case SYMBOLOGY_GS1_128:
          return BarcodeSymbologies.GS1_128;
        case SYMBOLOGY_ISBT128:
          return BarcodeSymbologies.ISBT128;
        case SYMBOLOGY_MICROPDF:
          return BarcodeSymbologies.MICROPDF;
        case SYMBOLOGY_GS1_DATABAR_OMNI:
          return BarcodeSymbologies.GS1_DATABAR_OMNI;
        case SYMBOLOGY_GS1_DATABAR_LIMITED:
          return BarcodeSymbologies.GS1_DATABAR_LIMITED;
        case SYMBOLOGY_GS1_DATABAR_EXPANDED:
          return BarcodeSymbologies.GS1_DATABAR_EXPANDED;
        case SYMBOLOGY_DATAMATRIX:
          return BarcodeSymbologies.DATAMATRIX;
        case SYMBOLOGY_QRCODE:
          return BarcodeSymbologies.QRCODE;
        case SYMBOLOGY_MAXICODE:
          return BarcodeSymbologies.MAXICODE;
        case SYMBOLOGY_UPC_E1:
          return BarcodeSymbologies.UPC_E1;
        case SYMBOLOGY_AZTEC:
          return BarcodeSymbologies.AZTEC;
      }

      // default
      return null;
    }
    
  } // end of enum BarcodeSymbologies
  
  /**
   * How the reader scans, single or multiple, written in JSON as "SingleScan" or "MultiScan".
   */
  public static enum BarcodeScanModes {
    @SerializedName("SingleScan")
    SINGLESCAN,
    @SerializedName("MultiScan")
    MULTISCAN;

    /**
     * Convert to PCL scan mode
     * @param pBarcodeScanMode JSON barcode scan mode to convert
     * @return the PCL scan mode
     */
    public static PclApiBcrSettings.ScanModes toPCLScanMode(BarcodeScanModes pBarcodeScanMode)
    {
      // Maps each of the two constants to its PCL scan mode; a null argument throws
      // NullPointerException from the switch rather than reaching the null return.
      switch (pBarcodeScanMode)
      {
        case SINGLESCAN:
          return PclApiBcrSettings.ScanModes.SCAN_MODE_SINGLE_SCAN;
        case MULTISCAN:
          return PclApiBcrSettings.ScanModes.SCAN_MODE_MULTI_SCAN;
      }

      // default
      return null;
    }    
    
    /**
     * Convert from PCL scan mode
     * @param pScanMode PCL scan mode to convert
     * @return the JSON scan mode
     */
    public static BarcodeScanModes fromPCLScanMode(PclApiBcrSettings.ScanModes pScanMode)
    {
      // PCL scan modes other than the two listed come back as null, so a caller building a JSON
      // reply must check the result before writing it.
      switch (pScanMode)
      {
        case SCAN_MODE_SINGLE_SCAN:
          return BarcodeScanModes.SINGLESCAN;
        case SCAN_MODE_MULTI_SCAN:
          return BarcodeScanModes.MULTISCAN;
      }

      // default
      return null;
    }    
    
  } // end of enum BarcodeScanModes  
  
  /**
   * Beep signalled after a successful scan; "Disable" turns it off, the others choose one or two
   * beeps.
   */
  public static enum BarcodeGoodScanBeeps {
    @SerializedName("Disable")
    DISABLE,
    @SerializedName("OneBeep")
    ONEBEEP,
    @SerializedName("TwoBeeps")
    TWOBEEPS;

    /**
     * Convert to PCL good scan beep
     * @param pBeep JSON good scan beep to convert
     * @return the PCL good scan beep
     */
    public static PclApiBcrSettings.GoodScanBeeps toPCLGoodScanBeep(BarcodeGoodScanBeeps pBeep)
    {
      // All three constants have cases, so the trailing null return is reached only for a constant
      // added without one; null input throws NullPointerException.
      switch (pBeep)
      {
        case DISABLE:
          return PclApiBcrSettings.GoodScanBeeps.GOOD_SCAN_BEEP_DISABLE;
        case ONEBEEP:
          return PclApiBcrSettings.GoodScanBeeps.GOOD_SCAN_BEEP_ONE_BEEP;
        case TWOBEEPS:
          return PclApiBcrSettings.GoodScanBeeps.GOOD_SCAN_BEEP_TWO_BEEPS;
      }

      // default
      return null;
    }    
    
    /**
     * Convert from PCL good scan beep
     * @param pGoodScanBeep PCL good scan beep to convert
     * @return the JSON good scan beep
     */
    public static BarcodeGoodScanBeeps fromPCLGoodScanBeep(PclApiBcrSettings.GoodScanBeeps pGoodScanBeep)
    {
      // Reverse mapping; a PCL beep value with no case here returns null.
      switch (pGoodScanBeep)
      {
        case GOOD_SCAN_BEEP_DISABLE:
          return BarcodeGoodScanBeeps.DISABLE;
        case GOOD_SCAN_BEEP_ONE_BEEP:
          return BarcodeGoodScanBeeps.ONEBEEP;
        case GOOD_SCAN_BEEP_TWO_BEEPS:
          return BarcodeGoodScanBeeps.TWOBEEPS;
      }

      // default
      return null;
    }
    
  } // end of enum BarcodeGoodScanBeeps
  
  /**
   * The serialized strings begin with digits, which a Java identifier cannot, so the constants
   * spell them out: "1D" is ONED and "1D2DBright" is ONEDTWODBRIGHT.
   */
  public static enum BarcodeImagerModes {
    @SerializedName("1D")
    ONED,
    @SerializedName("1D2D")
    ONEDTWOD,
    @SerializedName("1D2DBright")
    ONEDTWODBRIGHT,
    @SerializedName("1D2DReflective")
    ONEDTWODREFLECTIVE;

    /**
     * Convert to PCL image mode
     * @param pBarcodeImageMode JSON barcode image mode to convert
     * @return the PCL image mode
     */
    public static PclApiBcrSettings.ImagerModes toPCLImagerMode(BarcodeImagerModes pBarcodeImageMode)
    {
      // Each of the four constants maps to the PCL imager mode of the same meaning, for example
      // ONEDTWODREFLECTIVE to IMAGER_MODE_1D2D_REFLECTIVE; null input throws NullPointerException.
      switch (pBarcodeImageMode)
      {
        case ONED:
          return PclApiBcrSettings.ImagerModes.IMAGER_MODE_1D;
        case ONEDTWOD:
          return PclApiBcrSettings.ImagerModes.IMAGER_MODE_1D2D;
        case ONEDTWODBRIGHT:
          return PclApiBcrSettings.ImagerModes.IMAGER_MODE_1D2D_BRIGHT;
        case ONEDTWODREFLECTIVE:
          return PclApiBcrSettings.ImagerModes.IMAGER_MODE_1D2D_REFLECTIVE;
      }

      // default
      return null;
    }    
    
    /**
     * Convert from PCL imager mode
     * @param pImageMode PCL image mode to convert
     * @return the JSON image mode
     */
    public static BarcodeImagerModes fromPCLImagerMode(PclApiBcrSettings.ImagerModes pImageMode)
    {
      // Inverse of toPCLImagerMode for the four listed modes; any other PCL value returns null.
      switch (pImageMode)
      {
        case IMAGER_MODE_1D:
          return BarcodeImagerModes.ONED;
        case IMAGER_MODE_1D2D:
          return BarcodeImagerModes.ONEDTWOD;
        case IMAGER_MODE_1D2D_BRIGHT:
          return BarcodeImagerModes.ONEDTWODBRIGHT;
        case IMAGER_MODE_1D2D_REFLECTIVE:
          return BarcodeImagerModes.ONEDTWODREFLECTIVE;
      }

      // default
      return null;
    }
    
  } // end of enum BarcodeImagerModes
  
  /**
   * Two lighting priorities, "IlluminationPriority" and "AperturePriority", each with one PCL
   * counterpart.
   */
  public static enum BarcodeLightingModes {
    @SerializedName("IlluminationPriority")
    ILLUMINATIONPRIORITY,
    @SerializedName("AperturePriority")
    APERTUREPRIORITY;

    /**
     * Convert to PCL lighting mode
     * @param pBarcodeLightingMode JSON barcode lighting mode to convert
     * @return the PCL lighting mode
     */
    public static PclApiBcrSettings.LightingModes toPCLLightingMode(BarcodeLightingModes pBarcodeLightingMode)
    {
      // Both constants are covered, so null comes back only for a constant added later without a
      // case; a null argument throws NullPointerException.
      switch (pBarcodeLightingMode)
      {
        case ILLUMINATIONPRIORITY:
          return PclApiBcrSettings.LightingModes.LIGHTING_MODE_ILLUMINATION_PRIORITY;
        case APERTUREPRIORITY:
          return PclApiBcrSettings.LightingModes.LIGHTING_MODE_APERTURE_PRIORITY;
      }

      // default
      return null;
    }    
    
    /**
     * Convert from PCL lighting mode
     * @param pLightingMode PCL lighting mode to convert
     * @return the JSON lighting mode
     */
    public static BarcodeLightingModes fromPCLLightingMode(PclApiBcrSettings.LightingModes pLightingMode)
    {
      // Returns null for a PCL lighting mode not listed, which callers must check before using the
      // result.
      switch (pLightingMode)
      {
        case LIGHTING_MODE_ILLUMINATION_PRIORITY:
          return BarcodeLightingModes.ILLUMINATIONPRIORITY;
        case LIGHTING_MODE_APERTURE_PRIORITY:
          return BarcodeLightingModes.APERTUREPRIORITY;
      }

      // default
      return null;
    }
    
  } // end of enum BarcodeLightingModes
  
  /**
   * Which light sources the reader uses, from aimer and LEDs together down to "None".
   */
  public static enum BarcodeIlluminationModes {
    @SerializedName("AimerAndLeds")
    AIMERANDLEDS,
    @SerializedName("AimerOnly")
    AIMERONLY,
    @SerializedName("LedsOnly")
    LEDSONLY,
    @SerializedName("None")
    NONE;

    /**
     * Convert to PCL illumination mode
     * @param pBarcodeIlluminationMode JSON barcode illumination mode to convert
     * @return the PCL illumination mode
     */
    public static PclApiBcrSettings.IlluminationModes toPCLIlluminationMode(BarcodeIlluminationModes pBarcodeIlluminationMode)
    {
      // Four constants, four cases: for example LEDSONLY converts to ILLUMINATION_MODE_LEDS_ONLY,
      // and fromPCLIlluminationMode converts it back to LEDSONLY.
      switch (pBarcodeIlluminationMode)
      {
        case AIMERANDLEDS:
          return PclApiBcrSettings.IlluminationModes.ILLUMINATION_MODE_AIMER_AND_LEDS;
        case AIMERONLY:
          return PclApiBcrSettings.IlluminationModes.ILLUMINATION_MODE_AIMER_ONLY;
        case LEDSONLY:
          return PclApiBcrSettings.IlluminationModes.ILLUMINATION_MODE_LEDS_ONLY;
        case NONE:
          return PclApiBcrSettings.IlluminationModes.ILLUMINATION_MODE_NONE;
      }

      // default
      return null;
    }    
    
    /**
     * Convert from PCL illumination mode
     * @param pIlluminationMode PCL illumination mode to convert
     * @return the JSON illumination mode
     */
    public static BarcodeIlluminationModes fromPCLIlluminationMode(PclApiBcrSettings.IlluminationModes pIlluminationMode)
    {
      // Reverse mapping; null input throws NullPointerException and an unlisted PCL value yields
      // null.
      switch (pIlluminationMode)
      {
        case ILLUMINATION_MODE_AIMER_AND_LEDS:
          return BarcodeIlluminationModes.AIMERANDLEDS;
        case ILLUMINATION_MODE_AIMER_ONLY:
          return BarcodeIlluminationModes.AIMERONLY;
        case ILLUMINATION_MODE_LEDS_ONLY:
          return BarcodeIlluminationModes.LEDSONLY;
        case ILLUMINATION_MODE_NONE:
          return BarcodeIlluminationModes.NONE;
      }

      // default
      return null;
    }
    
  } // end of enum BarcodeIlluminationModes
  
  /**
   * Only one screen type exists, serialized in lower case as "default"; the capitalised form
   * "Default" is a different string.
   */
  public static enum SignBoxScreenTypes {
    @SerializedName("default")
    DEFAULT;
    
  } // end of enum SignBoxScreenTypes
  
  /**
   * Lower-case "bmp" is the only file format defined for the sign box.
   */
  public static enum SignBoxFileFormats {
    @SerializedName("bmp")
    BMP;
    
  } // end of enum SignBoxFileFormats
  
  /**
   * Only "gzip" is defined as an encoding.
   */
  public static enum SignBoxEncodings {
    @SerializedName("gzip")
    GZIP;
    
  } // end of enum SignBoxEncodings
  
  /**
   * Language codes are two lower-case letters; several screen kinds declare their own enum with
   * the same three codes, and each is a separate type, so a SignBoxLanguages value cannot be
   * assigned where a FeedbackLanguages is expected.
   */
  public static enum SignBoxLanguages {
    @SerializedName("en")
    EN,
    @SerializedName("es")
    ES,
    @SerializedName("fr")
    FR;
    
  } // end of enum SignBoxLanguages
  
  public static enum InfoCheckBoxScreenTypes {
    @SerializedName("default")
    DEFAULT;
    
  } // end of enum InfoCheckBoxScreenTypes
  
  public static enum InfoCheckBoxLanguages {
    @SerializedName("en")
    EN,
    @SerializedName("es")
    ES,
    @SerializedName("fr")
    FR;
    
  } // end of enum InfoCheckBoxLanguages
  
  /**
   * Two kinds of mandatory condition for the check box screen, written "MainCondition" and
   * "SecondaryCondition".
   */
  public static enum InfoCheckBoxMandatoryConditions {
    @SerializedName("MainCondition")
    MAIN_CONDITION,
    @SerializedName("SecondaryCondition")
    SECONDARY_CONDITION;
    
  } // end of enum InfoCheckBoxMandatoryConditions
  
  /**
   * Two application values, serialized exactly as their constant names "ACE" and "ACP".
   */
  public static enum GetOptionsApps {
    @SerializedName("ACE")
    ACE,
    @SerializedName("ACP")
    ACP;
    
  } // end of enum GetOptionsApps
  
  /**
   * Filter on the kind of option requested, where "All" stands for no filter by kind.
   */
  public static enum GetOptionsTypes {
    @SerializedName("All")
    ALL,
    @SerializedName("Merchant")
    MERCHANT,
    @SerializedName("Customer")
    CUSTOMER,
    @SerializedName("Other")
    OTHER;
    
  } // end of enum GetOptionsTypes  
  
  /**
   * Filter on whether options are active; "All" includes both "Yes" and "No".
   */
  public static enum GetOptionsActives {
    @SerializedName("All")
    ALL,
    @SerializedName("Yes")
    YES,
    @SerializedName("No")
    NO;
    
  } // end of enum GetOptionsActives  
  
  /**
   * Sub type of a digital entry screen; findDigitalEntrySubType converts the incoming string to a
   * constant.
   */
  public static enum DigitalEntrySubTypes {
    @SerializedName("PhoneNumber")
    PHONENUMBER,
    @SerializedName("Code")
    CODE;
    

    /**
     * Find the digital entry sub type corresponding to a given string
     * @param pSubType string corresponding to a digital entry sub type, null allowed
     * @return the digital entry sub type, null otherwise
     */
    public static DigitalEntrySubTypes findDigitalEntrySubType(String pSubType)
    {
      // A null string returns null without scanning, so callers can pass an absent field straight
      // through.
      if (pSubType == null)
      {
        return null;
      }
      else
      {
        // Scans both constants in declaration order and returns the first whose serialized name
        // equals the input exactly, so "PhoneNumber" gives PHONENUMBER and "phonenumber" gives
        // null.
        for (DigitalEntrySubTypes digitalEntrySubType : values())  
        {
          // The lookup depends on the name JsonUtils.getSerializedName reports for each constant;
          // a constant for which it returns null can never match.
          String serializedName = JsonUtils.getSerializedName(digitalEntrySubType);
          if ((serializedName != null) && (serializedName.equals(pSubType)))
          {
            return digitalEntrySubType;
          }
        }
        
        // not found
        return null;
      }
    }
    
  } // end of enum DigitalEntrySubTypes

  public static enum DigitalEntryScreenTypes {
    @SerializedName("default")
    DEFAULT;
    
  } // end of enum DigitalEntryScreenTypes

  /**
   * Logo file types use upper-case "BMP" and "PNG", unlike the lower-case "bmp" of
   * SignBoxFileFormats, so the two cannot share strings.
   */
  public static enum DigitalEntryLogoFileTypes {
    @SerializedName("BMP")
    BMP,
    @SerializedName("PNG")
    PNG;
    
  } // end of enum DigitalEntryLogoFileTypes

  public static enum DigitalEntryLanguages {
    @SerializedName("en")
    EN,
    @SerializedName("es")
    ES,
    @SerializedName("fr")
    FR;
    
  } // end of enum DigitalEntryLanguages
  
  /**
   * Whether typed input is shown, "Clear", or masked, "Hidden".
   */
  public static enum DigitalEntryMasks {
    @SerializedName("Hidden")
    HIDDEN,
    @SerializedName("Clear")
    CLEAR;
    
  } // end of enum DigitalEntryMasks
  
  public static enum DigitalEntrySpecifics {
    @SerializedName("Loyalty")
    LOYALTY,
    @SerializedName("Moneybox")
    MONEYBOX,
    @SerializedName("Parcel")
    PARCEL;
    
  } // end of enum DigitalEntrySpecifics
  
  /**
   * Distinguishes checking an entry against an existing value, "Verification", from setting a new
   * one, "Creation".
   */
  public static enum DigitalEntryUseCases {
    @SerializedName("Verification")
    VERIFICATION,
    @SerializedName("Creation")
    CREATION;
    
  } // end of enum DigitalEntryUseCases  
  
  /**
   * Steps of an entry sequence: up to three numbered trials plus "TrialLast", then "New" and
   * "Confirmation"; the serialized names drop the underscore, so TRIAL_1 is written "Trial1".
   */
  public static enum DigitalEntrySteps {
    @SerializedName("Trial1")
    TRIAL_1,
    @SerializedName("Trial2")
    TRIAL_2,
    @SerializedName("Trial3")
    TRIAL_3,
    @SerializedName("TrialLast")
    TRIAL_LAST,
    @SerializedName("New")
    NEW,
    @SerializedName("Confirmation")
    CONFIRMATION;
    
  } // end of enum DigitalEntrySteps
  
  /**
   * Only "No" is defined, so any other value of this field has no constant here.
   */
  public static enum DigitalEntryEncrypted {
    @SerializedName("No")
    NO;
    
  } // end of enum DigitalEntryEncrypted
  
  /**
   * Kind of feedback screen: "Success", "Failure" or "Info"; note "Failure" here differs from the
   * "Failed" of OperationStatuses.
   */
  public static enum FeedbackSubTypes {
    @SerializedName("Success")
    SUCCESS,
    @SerializedName("Failure")
    FAILURE,
    @SerializedName("Info")
    INFO;
    
  } // end of enum FeedbackSubTypes

  public static enum FeedbackScreenTypes {
    @SerializedName("default")
    DEFAULT;
    
  } // end of enum FeedbackScreenTypes

  public static enum FeedbackLanguages {
    @SerializedName("en")
    EN,
    @SerializedName("es")
    ES,
    @SerializedName("fr")
    FR;
    
  } // end of enum FeedbackLanguages
  
  /**
   * Question sub types, each implying its own answer set: YESNO pairs with QuestionYesNoAnswers,
   * SATISFACTION with QuestionSatisfactionAnswers and STARS with QuestionStarsAnswers.
   */
  public static enum QuestionSubTypes {
    @SerializedName("YesNo")
    YESNO,
    @SerializedName("Satisfaction")
    SATISFACTION,
    @SerializedName("Stars")
    STARS;

    /**
     * Find the question sub type corresponding to a given string
     * @param pSubType string corresponding to a question sub type, null allowed
     * @return the question sub type, null otherwise
     */
    public static QuestionSubTypes findQuestionSubType(String pSubType)
    {
      // Same lookup rule as findDigitalEntrySubType: null in gives null out.
      if (pSubType == null)
      {
        return null;
      }
      else
      {
        // Exact, case-sensitive scan over the three constants: "Stars" returns STARS, while
        // "stars" or an empty string returns null.
        for (QuestionSubTypes questionSubType : values())  
        {
          String serializedName = JsonUtils.getSerializedName(questionSubType);
          if ((serializedName != null) && (serializedName.equals(pSubType)))
          {
            return questionSubType;
          }
        }
        
        // not found
        return null;
      }
    }
    
  } // end of enum QuestionSubTypes
  
  public static enum QuestionScreenTypes {
    @SerializedName("default")
    DEFAULT;
    
  } // end of enum QuestionScreenTypes

  public static enum QuestionLogoFileTypes {
    @SerializedName("BMP")
    BMP,
    @SerializedName("PNG")
    PNG;
    
  } // end of enum QuestionLogoFileTypes

  public static enum QuestionLanguages {
    @SerializedName("en")
    EN,
    @SerializedName("es")
    ES,
    @SerializedName("fr")
    FR;
    
  } // end of enum QuestionLanguages
  
  /**
   * Answers to a YESNO question, written "Yes" or "No".
   */
  public static enum QuestionYesNoAnswers {
    @SerializedName("Yes")
    YES,
    @SerializedName("No")
    NO;
    
  } // end of enum QuestionYesNoAnswers
  
  /**
   * Answers to a SATISFACTION question; "Neutral" is declared last, so its ordinal is 2 even
   * though it sits between the other two in meaning.
   */
  public static enum QuestionSatisfactionAnswers {
    @SerializedName("Happy")
    HAPPY,
    @SerializedName("Unhappy")
    UNHAPPY,
    @SerializedName("Neutral")
    NEUTRAL;
    
  } // end of enum QuestionSatisfactionAnswers

  /**
   * Star ratings from zero to five; the constants are spelled out because a Java identifier cannot
   * be a digit.
   */
  public static enum QuestionStarsAnswers {
    /**
     * Gson writes enum constants as strings, so a rating appears in JSON as the string "0" to "5",
     * not as a number; ordinal and value happen to agree, ZERO being 0 and FIVE being 5.
     */
    @SerializedName("0")
    ZERO,
    @SerializedName("1")
    ONE,
    @SerializedName("2")
    TWO,
    @SerializedName("3")
    THREE,
    @SerializedName("4")
    FOUR,
    @SerializedName("5")
    FIVE;
    
  } // end of enum QuestionStarsAnswers  
  
} // end of interface JsonEnums
