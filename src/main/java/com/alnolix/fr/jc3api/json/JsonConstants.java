/*
 * Holds the fixed JSON key names and the allowed string values that the command classes and their
 * settings exchange, grouped into message, operation, operation result and one block per command.
 * Interface fields are implicitly public static final compile-time constants, which is what lets
 * the command classes use them inside @SerializedName; for example, JsonCommandFeedback binds its
 * settings field to FEEDBACK_SETTINGS and JsonCommandInfoCheckBox binds two fields to
 * INFOCHECKBOX_SETTINGS and INFOCHECKBOX_DOCUMENT. Changing a value here renames that key or value
 * on the wire for every class that refers to it, and Gson matches field names as exact,
 * case-sensitive text.
 */
package com.alnolix.fr.jc3api.json;

public interface JsonConstants {

    /**
     * Message commands constants.
     */

    String APP = "app";

    /**
     * These menu keys, like APP above, are all lowercase, unlike the capitalised keys in the rest
     * of the interface, so their exact casing has to be kept when a message is built or read.
     */
    String MENU = "menu";
    String MENU_TITLE = "title";
    String MENU_OPTIONS = "options";
    String MENU_OPTIONS_ID = "id";
    String MENU_OPTIONS_LABEL = "label";

    /**
     * Operation related constants.
     */

    String OPERATION = "Operation";
    String OPERATION_INACTIVITY_TIMEOUT = "InactivityTimeout";
    String OPERATION_RETURN_TO_IDLE = "ReturnToIdle";

    /**
     * The constants after this one are the spellings listed for the Name key, one per command
     * kind. Each is a separate constant, so renaming one leaves the others and any equal text
     * elsewhere untouched.
     */
    String OPERATION_NAME = "Name";
    String OPERATION_NAME_BARCODE_CONFIGURE = "BarcodeConfigure";
    String OPERATION_NAME_BARCODE_READ = "BarcodeRead";
    String OPERATION_NAME_BATTERY_LEVEL = "BatteryLevel";
    String OPERATION_NAME_DIGITAL_ENTRY = "DigitalEntry";
    String OPERATION_NAME_ERROR = "Error";
    String OPERATION_NAME_FEEDBACK = "Feedback";
    String OPERATION_NAME_GET_OPTIONS = "GetOptions";
    String OPERATION_NAME_INFO_CHECK_BOX = "InfoCheckBox";
    String OPERATION_NAME_QUESTION = "Question";
    String OPERATION_NAME_SIGN_BOX = "SignBox";

    /**
     * Operation result related constants.
     */

    String OPERATION_RESULT = "OperationResult";
    String OPERATION_STATUS = "Status";

    /**
     * The two status values are not parallel word forms ("Success" against "Failed"), so compare
     * against these constants rather than retyping the text.
     */
    String OPERATION_STATUS_SUCCESS = "Success";
    String OPERATION_STATUS_FAILED = "Failed";

    String OPERATION_STATUS_INFO = "StatusInfo";
    /**
     * Status-info values contain spaces and mixed case. They must be kept character for character,
     * because a trimmed or re-cased string is a different value.
     */
    String OPERATION_STATUS_INFO_NO_DATA_FOUND = "No Data Found";
    String OPERATION_STATUS_INFO_FILE_SIZE_LIMIT_REACHED = "File Size Limit Reached";

    /**
     * Commands constants.
     */

    //'BarcodeConfigure' command.

    String BARCODE_SETTINGS = "BarcodeSettings";

    /**
     * Each key in this block is followed by the values listed for it; for example,
     * IlluminationMode is followed by None, AimerOnly, LedsOnly and AimerAndLeds, and ScanMode by
     * SingleScan and MultiScan.
     */
    String BARCODE_ENABLETRIGGER = "EnableTrigger";
    String BARCODE_ILLUMINATIONMODE = "IlluminationMode";
    String BARCODE_ILLUMINATIONMODE_NONE = "None";
    String BARCODE_ILLUMINATIONMODE_AIMERONLY = "AimerOnly";
    String BARCODE_ILLUMINATIONMODE_LEDSONLY = "LedsOnly";
    String BARCODE_ILLUMINATIONMODE_AIMERANDLEDS = "AimerAndLeds";
    String BARCODE_LIGHTINGMODE = "LightingMode";
    String BARCODE_LIGHTINGMODE_APERTUREPRIORITY = "AperturePriority";
    String BARCODE_LIGHTINGMODE_ILLUMINATIONPRIORITY = "IlluminationPriority";
    String BARCODE_SCANMODE = "ScanMode";
    String BARCODE_SCANMODE_SINGLESCAN = "SingleScan";
    String BARCODE_SCANMODE_MULTISCAN = "MultiScan";
    String BARCODE_BEEPDURATION = "BeepDuration";
    String BARCODE_BEEPFREQUENCY = "BeepFrequency";
    String BARCODE_GOODSCANBEEP = "GoodScanBeep";
    String BARCODE_GOODSCANBEEP_DISABLE = "Disable";
    String BARCODE_GOODSCANBEEP_ONEBEEP = "OneBeep";
    String BARCODE_GOODSCANBEEP_TWOBEEPS = "TwoBeeps";
    String BARCODE_IMAGERMODE = "ImagerMode";
    /**
     * Imager mode values begin with a digit, so they could not be Java identifiers or enum
     * constant names as written; they stay plain strings here.
     */
    String BARCODE_IMAGERMODE_1D = "1D";
    String BARCODE_IMAGERMODE_1D2D = "1D2D";
    String BARCODE_IMAGERMODE_1D2DREFLECTIVE = "1D2DReflective";
    String BARCODE_IMAGERMODE_1D2DBRIGHT = "1D2DBright";

    /**
     * All and Unknown are listed alongside the concrete symbologies. The _2 and _5 suffixes make
     * distinct values, so EAN13, EAN13_2 and EAN13_5 are three separate entries, not variants of
     * one.
     */
    String BARCODE_SYMBOLOGIES = "Symbologies";
    String BARCODE_SYMBOLOGY_ALL = "All";
    String BARCODE_SYMBOLOGY_AZTEC = "Aztec";
    String BARCODE_SYMBOLOGY_CODABAR = "CodaBar";
    String BARCODE_SYMBOLOGY_CODABLOCKA = "CodaBlockA";
    String BARCODE_SYMBOLOGY_CODABLOCKF = "CodaBlockF";
    String BARCODE_SYMBOLOGY_CODE11 = "Code11";
    String BARCODE_SYMBOLOGY_CODE128 = "Code128";
    String BARCODE_SYMBOLOGY_CODE39 = "Code39";
    String BARCODE_SYMBOLOGY_CODE39_ITALIAN_CPI = "Code39_Italian_CPI";
    String BARCODE_SYMBOLOGY_CODE93 = "Code93";
    String BARCODE_SYMBOLOGY_DATAMATRIX = "DataMatrix";
    String BARCODE_SYMBOLOGY_EAN8 = "EAN8";
    String BARCODE_SYMBOLOGY_EAN8_2 = "EAN8_2";
    String BARCODE_SYMBOLOGY_EAN8_5 = "EAN8_5";
    String BARCODE_SYMBOLOGY_EAN13 = "EAN13";
    String BARCODE_SYMBOLOGY_EAN13_2 = "EAN13_2";
    String BARCODE_SYMBOLOGY_EAN13_5 = "EAN13_5";
    String BARCODE_SYMBOLOGY_GS1_DATABAR_LIMITED = "GS1_DataBarLimited";
    String BARCODE_SYMBOLOGY_GS1_DATABAR_EXPANDED = "GS1_DataBarExpanded";
    String BARCODE_SYMBOLOGY_GS1_DATABAR_OMNI = "GS1_DataBarOmni";
    String BARCODE_SYMBOLOGY_GS1_128 = "GS1_128";
    String BARCODE_SYMBOLOGY_INTERLEAVED_2_OF_5 = "Interleaved2of5";
    String BARCODE_SYMBOLOGY_ISBT128 = "ISBT128";
    String BARCODE_SYMBOLOGY_MATRIX_2_OF_5 = "Matrix2of5";
    String BARCODE_SYMBOLOGY_MAXICODE = "Maxicode";
    String BARCODE_SYMBOLOGY_MICROPDF = "MicroPDF";
    String BARCODE_SYMBOLOGY_MSI = "MSI";
    String BARCODE_SYMBOLOGY_PDF417 = "PDF417";
    String BARCODE_SYMBOLOGY_PLESSEY = "Plessey";
    String BARCODE_SYMBOLOGY_QRCODE = "QRCode";
    String BARCODE_SYMBOLOGY_STANDARD_2_OF_5 = "Standard2of5";
    String BARCODE_SYMBOLOGY_TELEPEN = "Telepen";
    String BARCODE_SYMBOLOGY_UPCA = "UPCA";
    String BARCODE_SYMBOLOGY_UPCA_2 = "UPCA_2";
    String BARCODE_SYMBOLOGY_UPCA_5 = "UPCA_5";
    String BARCODE_SYMBOLOGY_UPCE = "UPCE";
    String BARCODE_SYMBOLOGY_UPCE_2 = "UPCE_2";
    String BARCODE_SYMBOLOGY_UPCE_5 = "UPCE_5";
    String BARCODE_SYMBOLOGY_UPC_E1 = "UPC_E1";
    String BARCODE_SYMBOLOGY_UNKNOWN = "Unknown";

    /**
     * 'BatteryLevel' command constants.
     */

    String BATTERY_LEVEL_RESPONSE_LEVEL = "BatteryLevel";
    /**
     * The battery level response key has the same text as OPERATION_NAME_BATTERY_LEVEL but is a
     * separate constant, so changing one does not change the other.
     */
    String BATTERY_LEVEL_RESPONSE_CHARGING = "BatteryCharging";

    /**
     * 'DigitalEntry' command constants.
     */

    String DIGITALENTRY_SETTINGS = "DigitalEntrySettings";

    String DIGITALENTRY_PRGNAME = "PrgName";
    String DIGITALENTRY_USECASE = "UseCase";
    String DIGITALENTRY_USECASE_CREATION = "Creation";
    String DIGITALENTRY_USECASE_VERIFICATION = "Verification";
    String DIGITALENTRY_SUBTYPE = "SubType";
    String DIGITALENTRY_SUBTYPE_CODE = "Code";
    String DIGITALENTRY_SUBTYPE_PHONENUMBER = "PhoneNumber";
    String DIGITALENTRY_ENCRYPTED = "Encrypted";
    /**
     * No is the only value listed for the Encrypted key in this interface.
     */
    String DIGITALENTRY_ENCRYPTED_NO = "No";
    String DIGITALENTRY_INTERNATIONAL = "International";
    String DIGITALENTRY_LANGUAGE = "Language";
    /**
     * Language values are lowercase two-letter codes, the same three in every command block. The
     * logo file types just below are uppercase, so each key keeps its own spelling.
     */
    String DIGITALENTRY_LANGUAGE_FR = "fr";
    String DIGITALENTRY_LANGUAGE_EN = "en";
    String DIGITALENTRY_LANGUAGE_ES = "es";
    String DIGITALENTRY_PRE_FILLED_VALUE = "PreFilledValue";
    String DIGITALENTRY_LOGOFILETYPE = "LogoFileType";
    String DIGITALENTRY_LOGOFILETYPE_PNG = "PNG";
    String DIGITALENTRY_LOGOFILETYPE_BMP = "BMP";
    String DIGITALENTRY_LOGOTARFILE = "LogoTarFile";
    String DIGITALENTRY_SCREENTYPE = "ScreenType";
    String DIGITALENTRY_SCREENTYPE_DEFAULT = "default";
    String DIGITALENTRY_SPECIFIC = "Specific";
    String DIGITALENTRY_SPECIFIC_LOYALTY = "Loyalty";
    String DIGITALENTRY_SPECIFIC_PARCEL = "Parcel";
    String DIGITALENTRY_SPECIFIC_MONEYBOX = "Moneybox";
    String DIGITALENTRY_STEP = "Step";
    String DIGITALENTRY_STEP_NEW = "New";
    String DIGITALENTRY_STEP_TRIAL_1 = "Trial1";
    String DIGITALENTRY_STEP_TRIAL_2 = "Trial2";
    String DIGITALENTRY_STEP_TRIAL_3 = "Trial3";
    String DIGITALENTRY_STEP_TRIAL_LAST = "TrialLast";
    String DIGITALENTRY_STEP_CONFIRMATION = "Confirmation";
    String DIGITALENTRY_MASK = "Mask";
    String DIGITALENTRY_MASK_CLEAR = "Clear";
    String DIGITALENTRY_MASK_HIDDEN = "Hidden";
    String DIGITALENTRY_MIN_NB_OF_DIGITS = "MinNbOfDigits";
    String DIGITALENTRY_MAX_NB_OF_DIGITS = "MaxNbOfDigits";
    String DIGITALENTRY_NB_OF_ITERATIONS = "NbOfIterations";
    String DIGITALENTRY_CODEVALUE = "CodeValue";
    String DIGITALENTRY_POS_OPERATION_ID = "POSOperationId";

    /**
     * Response keys repeat the text of the setting keys International, SubType and POSOperationId
     * under their own names, so request and response spellings can be changed independently.
     */
    String DIGITALENTRY_RESPONSE_INTERNATIONAL = "International";
    String DIGITALENTRY_RESPONSE_SUBTYPE = "SubType";
    String DIGITALENTRY_RESPONSE_ANSWER = "Answer";
    String DIGITALENTRY_RESPONSE_POS_OPERATION_ID = "POSOperationId";

    /*  Discount parameters. */

    String DISCOUNT_DISCOUNT_PERCENTAGE = "DISCOUNT_PERCENTAGE";
    /**
     * Discount keys are written in upper snake case, unlike every other key in this interface, and
     * have to be sent in exactly that form.
     */
    String DISCOUNT_DISCOUNT_ALLOCATION = "DISCOUNT_ALLOCATION";
    String DISCOUNT_CARD_NUMBER = "CARD_NUMBER";
    String DISCOUNT_EMPLOYEE_NUMBER = "EMPLOYEE_NUMBER";

    /**
     * 'Feedback' command constants.
     */

    String FEEDBACK_SETTINGS = "FeedbackSettings";

    String FEEDBACK_TEXT = "Text";
    String FEEDBACK_SUBTYPE = "SubType";
    String FEEDBACK_SUBTYPE_INFO = "Info";
    String FEEDBACK_SUBTYPE_FAILURE = "Failure";
    String FEEDBACK_SUBTYPE_SUCCESS = "Success";
    String FEEDBACK_POS_OPERATION_ID = "POSOperationId";
    String FEEDBACK_LANGUAGE = "Language";
    String FEEDBACK_LANGUAGE_FR = "fr";
    String FEEDBACK_LANGUAGE_EN = "en";
    String FEEDBACK_LANGUAGE_ES = "es";
    String FEEDBACK_SCREENTYPE = "ScreenType";
    String FEEDBACK_SCREENTYPE_DEFAULT = "default";

    String FEEDBACK_RESPONSE_POS_OPERATION_ID = "POSOperationId";

    /**
     * 'GetOptions' command constants.
     */

    String GETOPTIONS_SETTINGS = "GetOptionsSettings";

    /**
     * App is followed by ACE and ACP. Several keys in this block list "All" as a value, the same
     * text as BARCODE_SYMBOLOGY_ALL, but each is a separate constant tied to a different key.
     */
    String GETOPTIONS_APP = "App";
    String GETOPTIONS_APP_ACE = "ACE";
    String GETOPTIONS_APP_ACP = "ACP";
    String GETOPTIONS_TYPE = "Type";
    String GETOPTIONS_TYPE_ALL = "All";
    String GETOPTIONS_TYPE_MERCHANT = "Merchant";
    String GETOPTIONS_TYPE_CUSTOMER = "Customer";
    String GETOPTIONS_TYPE_OTHER = "Other";
    String GETOPTIONS_GROUP = "Group";
    String GETOPTIONS_ACTIVE = "Active";
    String GETOPTIONS_ACTIVE_NO = "No";
    String GETOPTIONS_ACTIVE_YES = "Yes";
    String GETOPTIONS_ACTIVE_ALL = "All";
    String GETOPTIONS_FIRST_OPTION_INDEX = "FirstOptionIndex";
    String GETOPTIONS_NB_OF_OPTIONS = "NbOfOptions";
    String GETOPTIONS_LONG_DESCRIPTION = "LongDescription";
    int GETOPTIONS_NB_OF_OPTIONS_SHORT_DESC = 20;
    int GETOPTIONS_NB_OF_OPTIONS_LONG_DESC = 10;

    /**
     * Response-side keys use the GET_OPTIONS_ prefix, with an underscore, while the request keys
     * above use GETOPTIONS_; a search for one prefix will not find the other.
     */
    String GET_OPTIONS_RESPONSE_OPTIONS = "Options";
    String GET_OPTIONS_RESPONSE_OPTIONS_LABEL = "Label";
    String GET_OPTIONS_RESPONSE_OPTIONS_TYPE = "Type";
    String GET_OPTIONS_RESPONSE_OPTIONS_PROVISIONING_INDEX = "ProvisioningIndex";
    String GET_OPTIONS_RESPONSE_OPTIONS_INDEX = "Index";
    String GET_OPTIONS_RESPONSE_OPTIONS_START_DATE = "StartDate";
    String GET_OPTIONS_RESPONSE_OPTIONS_END_DATE = "EndDate";
    String GET_OPTIONS_RESPONSE_OPTIONS_ACTIVE = "Active";
    String GET_OPTIONS_RESPONSE_OPTIONS_GROUP = "Group";

    /**
     * 'InfoCheckBox' command constants.
     */

    String INFOCHECKBOX_SETTINGS = "InfoCheckBoxSettings";
    /**
     * Document is a second settings key of its own. JsonCommandInfoCheckBox serializes it next to
     * the InfoCheckBoxSettings key, so renaming either constant changes only that one key.
     */
    String INFOCHECKBOX_DOCUMENT = "Document";

    String INFOCHECKBOX_TEXT = "Text";
    String INFOCHECKBOX_SCREENTYPE = "ScreenType";
    String INFOCHECKBOX_SCREENTYPE_DEFAULT = "default";
    /**
     * MainCondition and SecondaryCondition appear three times: as values of MandatoryCondition, as
     * keys, and as response keys. Each use has its own constant, so they can diverge if one is
     * edited.
     */
    String INFOCHECKBOX_MANDATORY_CONDITION = "MandatoryCondition";
    String INFOCHECKBOX_MANDATORY_CONDITION_MAIN_CONDITION = "MainCondition";
    String INFOCHECKBOX_MANDATORY_CONDITION_SECONDARY_CONDITION = "SecondaryCondition";
    String INFOCHECKBOX_LANGUAGE = "Language";
    String INFOCHECKBOX_LANGUAGE_FR = "fr";
    String INFOCHECKBOX_LANGUAGE_EN = "en";
    String INFOCHECKBOX_LANGUAGE_ES = "es";
    String INFOCHECKBOX_MAIN_CONDITION = "MainCondition";
    String INFOCHECKBOX_SECONDARY_CONDITION = "SecondaryCondition";
    
    String INFO_CHECK_BOX_RESPONSE_MAIN_CONDITION = "MainCondition";
    String INFO_CHECK_BOX_RESPONSE_SECONDARY_CONDITION = "SecondaryCondition";

    /**
     * 'Question' command constants.
     */

    String QUESTION_SETTINGS = "QuestionSettings";

    String QUESTION_TEXT = "Text";
    String QUESTION_HELPTEXT = "HelpText";
    String QUESTION_SUBTYPE = "SubType";
    String QUESTION_SUBTYPE_SATISFACTION = "Satisfaction";
    String QUESTION_SUBTYPE_STARS = "Stars";
    String QUESTION_SUBTYPE_YESNO = "YesNo";
    String QUESTION_SCREENTYPE = "ScreenType";
    String QUESTION_SCREENTYPE_DEFAULT = "default";
    String QUESTION_LOGOFILETYPE = "LogoFileType";
    String QUESTION_LOGOFILETYPE_PNG = "PNG";
    String QUESTION_LOGOFILETYPE_BMP = "BMP";
    String QUESTION_LOGOTARFILE = "LogoTarFile";
    String QUESTION_POS_OPERATION_ID = "POSOperationId";
    String QUESTION_LANGUAGE = "Language";
    String QUESTION_LANGUAGE_FR = "fr";
    String QUESTION_LANGUAGE_EN = "en";
    String QUESTION_LANGUAGE_ES = "es";

    String QUESTION_RESPONSE_SUBTYPE = "SubType";
    String QUESTION_RESPONSE_ANSWER = "Answer";
    String QUESTION_RESPONSE_POS_OPERATION_ID = "POSOperationId";

    /**
     * Star answers are the strings "0" to "5", not numbers, so a response answer matches these
     * constants only through string comparison.
     */
    String QUESTION_STARS_RESPONSE_ANSWER_ZERO = "0";
    String QUESTION_STARS_RESPONSE_ANSWER_ONE = "1";
    String QUESTION_STARS_RESPONSE_ANSWER_TWO = "2";
    String QUESTION_STARS_RESPONSE_ANSWER_THREE = "3";
    String QUESTION_STARS_RESPONSE_ANSWER_FOUR = "4";
    String QUESTION_STARS_RESPONSE_ANSWER_FIVE = "5";

    /**
     * Yes/No answers reuse the text "Yes" and "No", which also appear in GETOPTIONS_ACTIVE_YES,
     * GETOPTIONS_ACTIVE_NO and DIGITALENTRY_ENCRYPTED_NO; each stays a separate constant.
     */
    String QUESTION_YESNO_RESPONSE_ANSWER_YES = "Yes";
    String QUESTION_YESNO_RESPONSE_ANSWER_NO = "No";

    String QUESTION_SATISFACTION_RESPONSE_ANSWER_HAPPY = "Happy";
    String QUESTION_SATISFACTION_RESPONSE_ANSWER_NEUTRAL = "Neutral";
    String QUESTION_SATISFACTION_RESPONSE_ANSWER_UNHAPPY = "Unhappy";

    /**
     * 'SignBox' command constants.
     */

    String SIGNBOX_SETTINGS = "SignBoxSettings";

    String SIGNBOX_TEXT = "Text";
    String SIGNBOX_CHECK = "Check";
    String SIGNBOX_SCREENTYPE = "ScreenType";
    String SIGNBOX_SCREENTYPE_DEFAULT = "default";
    String SIGNBOX_LANGUAGE = "Language";
    String SIGNBOX_LANGUAGE_FR = "fr";
    String SIGNBOX_LANGUAGE_EN = "en";
    String SIGNBOX_LANGUAGE_ES = "es";
    String SIGNBOX_FILEFORMAT = "FileFormat";
    /**
     * File format and encoding values are lowercase ("bmp", "gzip"), whereas the logo file type
     * values for DigitalEntry and Question are uppercase "BMP". Each key keeps its own case, so
     * the two spellings are not interchangeable.
     */
    String SIGNBOX_FILEFORMAT_BMP = "bmp";
    String SIGNBOX_ENCODING = "Encoding";
    String SIGNBOX_ENCODING_GZIP = "gzip";

}
