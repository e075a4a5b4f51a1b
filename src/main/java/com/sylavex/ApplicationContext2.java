/*
 * Holds a payment terminal's application settings and session data, and fills them from one parsed
 * XPDEResponse. The six-argument constructor sets the identity strings and the defaults.
 * updateAppContext3 then walks the response in a fixed order: global status, the first
 * transaction's context, its parameter-file tables, user token, clock offset, tag-list settings
 * and EMV tags, and last the header's merchant identifier and the data rows. Tag data is read
 * through TagList and TagEntry, and each store record goes through addStore into the stores list.
 * Getters, setters, describeContext and the appTags-based checks such as isDukptActivated and
 * supportsOnTerminalAuth expose the stored state.
 */
package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Row;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.SystemTransactionIdentifier;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionIdentifierData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * After construction, updateAppContext3 is the only method here that changes most fields. appTags
 * is cleared at its start and xpdeResponse is always replaced. Every other field is written only
 * when its source element or tag entry is present, so a value from an earlier response stays when
 * a later response leaves it out. A value of -1, null or false therefore usually means nothing has
 * been received yet for that field.
 */
public class ApplicationContext2
{
    private static final int MAX_STORES = 10;
    private static final String FLAG_FALSE = "0";
    private static final String FLAG_TRUE = "1";
    private static final String FLAG_LEVEL_TWO = "2";
    private int pendingCount;
    private HeaderParameterFile forbiddenProductsFile;
    private HeaderParameterFile terminalConfigFile;
    private byte[] terminalConfigBytes;
    private String terminalConfigName;
    private String primaryLabel;
    private byte[] primaryBytes;
    private String secondaryLabel;
    private byte[] secondaryBytes;
    private String pendingLabel;
    private byte[] pendingBytes;
    private int pendingIndex;
    private boolean pendingFlag;
    /**
     * Hex text of one tag-list entry's raw value, produced by ByteUtils.toHexString in the tag
     * switch of updateAppContext3.
     */
    private String transactionHexKey;
    /**
     * Set from field 3 of a data row whose field 1 is M (compared ignoring case); stays null until
     * such a row arrives.
     */
    private String merchantRole;
    /**
     * The last response passed to updateAppContext3, stored as given, including null;
     * getXpdeResponse returns this same object.
     */
    private XPDEResponse xpdeResponse;
    private String userToken;
    private String applicationLabel;
    private String merchantIdentifier;
    private String storeIdentifier;
    /**
     * Copied from the response's global status result. The setter can also replace it directly.
     */
    private String globalStatus;
    /**
     * Rebuilt as a new list whenever the response carries a global status. Each entry comes from
     * Integer.parseInt on one string of the extended result list.
     */
    private List<Integer> extendedResults;
    /**
     * The header of the AID table, plus the raw bytes, name and index read from that table's first
     * tag string. The key, contactless and terminal-config groups follow the same pattern and are
     * filled by the same code shape.
     */
    private HeaderParameterFile aidParamFile;
    private byte[] aidParamBytes;
    private String aidParamName;
    private HeaderParameterFile keyParamFile;
    private byte[] keyParamBytes;
    private String keyParamName;
    private HeaderParameterFile ctclParamFile;
    private byte[] ctclParamBytes;
    private String ctclParamName;
    private HeaderParameterFile currencyFile;
    /**
     * The full constructor starts these indices at -1. Each one is overwritten only when its
     * table's first tag string contains an index entry.
     */
    private int aidParamIndex;
    private int keyParamIndex;
    private int ctclParamIndex;
    /**
     * Currency entries written as label:code:fraction and joined by ';'. It is a single space when
     * the currency table is empty and its checksum is "0", and "" before any currency data
     * arrives.
     */
    private String currencyList;
    /**
     * The first tag string of the forbidden-products table, stored unparsed. It is "" when that
     * table has no strings and null until the table is seen.
     */
    private String forbiddenProducts;
    private int terminalConfigIndex;
    private int primaryIndex;
    private String primaryCode;
    private boolean primaryEnabled;
    private int secondaryIndex;
    private String secondaryCode;
    private boolean secondaryEnabled;
    /**
     * Copied from the transaction context, or set through setPosNumber; null until then.
     */
    private BigDecimal posNumber;
    private boolean nfcEnabled;
    private boolean contactEnabled;
    /**
     * -1 until a data row with field 1 "U" and field 2 "AccessLevel" supplies an integer in field
     * 3.
     */
    private int accessLevel;
    private boolean cb55Enabled;
    private boolean extendedOptions;
    private boolean nxsEnabled;
    private boolean nxsEnhanced;
    private boolean scannableEnabled;
    /**
     * Parsed from EMV tag 0x9F1A with TagList.parseIntAscii; -1 until that tag is seen.
     */
    private int emvVersion;
    /**
     * minAmount and maxAmount are the amount bounds. They start at 0 and twelve nines, and each is
     * replaced when its tag-list entry is present.
     */
    private long minAmount;
    private long maxAmount;
    private int currencyCode;
    /**
     * Milliseconds by which the parsed transaction local time is ahead of this device's clock at
     * parse time. It is negative when the parsed time is behind, and 0 on a parse failure.
     */
    private long timeGap;
    /**
     * Message of the exception from the last failed local-time parse. describeContext prints it
     * when it is set.
     */
    private String timeGapError;
    /**
     * String flags and key/value settings taken from the tag list. It is cleared at the start of
     * every update, so only entries from the latest response remain.
     */
    private Map<String,String> appTags;
    /**
     * Public list of store keys. addStore refuses to grow it past 10 entries and rejects an id
     * already present. The list is not cleared between updates, so stores accumulate across
     * responses.
     */
    public List< MessageKeys > stores;
    /**
     * Maps a store id (field 3 of an S row) to its name (field 2). A later row with the same id
     * overwrites the earlier name.
     */
    private Map<String,String> storeNames;
    private String operatorCode;
    private String userName;
    private String terminalSerialNumber;
    private String applicationId;
    private String terminalModel;
    private String terminalFirmware;
    private String posVersion;

    /**
     * Leaves every field at its Java default: indices at 0 rather than -1, limits at 0, and
     * appTags, stores and storeNames null. Methods that touch those collections therefore need an
     * instance built with the six-argument constructor.
     */
    public ApplicationContext2()
    {
    }

    /**
     * Sets the "not received" markers (-1 indices, access level and EMV version; null codes; false
     * flags), the amount limits, the default currency code and empty collections. It then stores
     * the six identity strings, which no method shown here changes afterwards.
     */
    public ApplicationContext2(String userName, String terminalSerialNumber, String applicationId, String terminalModel, String terminalFirmware, String posVersion)
    {
        // -1 marks an index that no parameter file has supplied yet. The getters return it
        // unchanged, so callers must treat negative values as absent.
        this.aidParamIndex = -1;
        this.keyParamIndex = -1;
        this.ctclParamIndex = -1;
        this.currencyList = "";
        this.forbiddenProducts = null;
        this.terminalConfigIndex = -1;
        this.primaryIndex = -1;
        this.primaryCode = null;
        this.primaryEnabled = false;
        this.secondaryIndex = -1;
        this.secondaryCode = null;
        this.secondaryEnabled = false;
        this.posNumber = null;
        this.nfcEnabled = false;
        this.contactEnabled = false;
        this.accessLevel = -1;
        this.cb55Enabled = false;
        this.extendedOptions = false;
        this.nxsEnabled = false;
        this.nxsEnhanced = false;
        this.scannableEnabled = false;
        this.emvVersion = -1;
        this.minAmount = 0L;
        // The default upper limit is the twelve-digit value 999999999999, well inside long range.
        // The tag list can replace it.
        this.maxAmount = 999999999999L;
        // The default currency code, used until a tag-list entry replaces it through
        // parseIntAscii.
        this.currencyCode = 978;
        this.timeGap = 0L;
        this.timeGapError = null;
        // The collections are created empty here so that updateAppContext3, addStore and the
        // appTags checks can use them without null tests.
        this.appTags = new HashMap<String,String>();
        this.stores = new ArrayList<MessageKeys>();
        this.storeNames = new HashMap<String,String>();
        this.operatorCode = null;
        
        
        this.userName = userName;
        this.terminalSerialNumber = terminalSerialNumber;
        this.applicationId = applicationId;
        this.posVersion = posVersion;
        this.terminalModel = terminalModel;
        this.terminalFirmware = terminalFirmware;
    }

    /**
     * Parses one store record and appends a MessageKeys to stores. It returns -1 when the list
     * already holds 10 entries or when anything throws. It returns 0 when the id or label entry is
     * missing or empty, or when the id is already present, and 1 after adding. The caller in
     * updateAppContext3 does not look at the result.
     */
    private int addStore( byte[] objectAsByteArray )
    {
        try
        {
            // The cap is tested before parsing, so an eleventh record is refused even if it would
            // have duplicated an existing id.
            if ( this.stores.size() >= 10 )
            {
                // The isLoggable guard skips building the message string, including the hex dump
                // of the whole record, when SEVERE output is off.
                if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                    SylavexLogger.sylavexLogger.severe( "addStore() too many multiMerchant added !" );
                }
                return -1;
            }
            TagList multiMerchantSequence = new TagList(objectAsByteArray);
            
            // An entry counts as absent when findNode returns null, its value is null, or its
            // length field is 0. All three cases give the same return value of 0.
            TagEntry multiMerchantId = multiMerchantSequence.findNode( 0xDFE378 );
            if ( multiMerchantId == null || multiMerchantId.value == null || multiMerchantId.length == 0 )
            {
                if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                    SylavexLogger.sylavexLogger.severe( "addStore() storeID is empty inside " + ByteUtils.toHexString( objectAsByteArray ) );
                }
                return 0;
            }
            // The id is decoded with the platform default charset, while the label below uses
            // ISO-8859-1. An id must therefore come out the same under both for the comparison
            // that follows to behave predictably.
            String messageData = new String( multiMerchantId.value );
            // A linear scan with an exact, case-sensitive comparison of the decoded id. With at
            // most 10 stores this is at most ten comparisons.
            for ( final MessageKeys storeKey : this.stores )
            {
                if ( storeKey.messageData.contentEquals( messageData ) )
                {
                    if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                        SylavexLogger.sylavexLogger.severe( "addStore() Already there ..." + ByteUtils.toHexString( objectAsByteArray ) );
                    }
                    return 0;
                }
            }
            // The key object is built before the label check but added only at the end. A record
            // with an id but no label therefore leaves stores unchanged and returns 0.
            final MessageKeys merchantKeys = new MessageKeys( this );
            merchantKeys.messageData = messageData;
            TagEntry multiMerchantLabel = multiMerchantSequence.findNode( 0xDFE379 );
            if ( multiMerchantLabel == null || multiMerchantLabel.value == null || multiMerchantLabel.length == 0 )
            {
                if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                    SylavexLogger.sylavexLogger.severe( "addStore() storeLabel is empty inside " + ByteUtils.toHexString( objectAsByteArray ) );
                }
                return 0;
            }
            // The String constructor that takes a charset name declares
            // UnsupportedEncodingException. The surrounding catch also covers that checked
            // exception.
            merchantKeys.messageLabel = new String( multiMerchantLabel.value, "ISO-8859-1" );
            // Successful additions are logged at SEVERE, the same level as the failures, so they
            // appear whenever errors are logged.
            if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                SylavexLogger.sylavexLogger.severe( "addStore() Merchant added: " + merchantKeys.messageData + " " + merchantKeys.messageLabel );
            }
            this.stores.add( merchantKeys );
            return 1;
        }
        catch ( Exception e )
        {
            // Any exception, including one from TagList parsing a malformed record, is logged and
            // turned into -1. Nothing is added to stores in that case.
            if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                SylavexLogger.sylavexLogger.severe( "addStore() " + e );
            }
            return -1;
        }
    }

    private void clearAppTags()
    {
        this.appTags.clear();
    }

    public String getKeyParamName()
    {
        return this.keyParamName;
    }

    public String getCtclParamName()
    {
        return this.ctclParamName;
    }

    public String getPrimaryLabel()
    {
        return this.primaryLabel;
    }

    public int getPrimaryIndex()
    {
        return this.primaryIndex;
    }

    public int getAidParamIndex()
    {
        return this.aidParamIndex;
    }

    public int getKeyParamIndex()
    {
        return this.keyParamIndex;
    }

    public int getCtclParamIndex()
    {
        return this.ctclParamIndex;
    }

    public byte[] getPrimaryBytes()
    {
        return this.primaryBytes;
    }

    public String getSecondaryLabel()
    {
        return this.secondaryLabel;
    }

    public byte[] getSecondaryBytes()
    {
        return this.secondaryBytes;
    }

    public int getSecondaryIndex()
    {
        return this.secondaryIndex;
    }

    public String getPosVersion()
    {
        return this.posVersion;
    }

    public boolean isNfcEnabled()
    {
        return this.nfcEnabled;
    }

    public boolean isContactEnabled()
    {
        return this.contactEnabled;
    }

    public String getApplicationLabel()
    {
        return this.applicationLabel;
    }

    public int getEmvVersion()
    {
        return this.emvVersion;
    }

    public String getTransactionHexKey()
    {
        return this.transactionHexKey;
    }

    public long getMaxAmount()
    {
        return this.maxAmount;
    }

    public long getMinAmount()
    {
        return this.minAmount;
    }

    public long getTimeGap()
    {
        return this.timeGap;
    }

    public boolean isCb55Enabled()
    {
        return this.cb55Enabled;
    }

    public boolean isExtendedOptions()
    {
        return this.extendedOptions;
    }

    public boolean isNxsEnabled()
    {
        return this.nxsEnabled;
    }

    public boolean isNxsEnhanced()
    {
        return this.nxsEnhanced;
    }

    public HeaderParameterFile getTerminalConfigFile()
    {
        return this.terminalConfigFile;
    }

    public byte[] getTerminalConfigBytes()
    {
        return this.terminalConfigBytes;
    }

    public int getCurrencyCode()
    {
        return this.currencyCode;
    }

    public void setTimeGap( long timeGap )
    {
        this.timeGap = timeGap;
    }

    public void setAidParamFile( HeaderParameterFile aidParamFile )
    {
        this.aidParamFile = aidParamFile;
    }

    /**
     * Copies settings out of one response. A null argument clears appTags and stores null, and
     * changes nothing else. Only the first TransactionData is read. The header step runs after the
     * context step, so the header's merchant identifier replaces the context's whenever a header
     * object exists. The parameter-file, tag-list and EMV stages each have their own try, so a
     * failure in one is logged and the later stages still run.
     */
    public void updateAppContext3( XPDEResponse xPDEResponse2 )
    {
        // Cleared first so that keys from an earlier response do not survive. The bit-flag,
        // key/value and feature cases below refill it from this response only.
        this.appTags.clear();
        this.xpdeResponse = xPDEResponse2;
        if ( this.xpdeResponse != null )
        {
            final ResponseBody responseBody = this.xpdeResponse.responseBody;
            if ( responseBody != null )
            {
                if ( responseBody.globalStatus != null )
                {
                    // The result string is copied even when it is null, replacing any earlier
                    // status.
                    this.globalStatus = responseBody.globalStatus.result;
                    final List<String> extendedResultList = responseBody.globalStatus.extendedResultList;
                    // A fresh list is made each time, so a list handed out earlier by
                    // getExtendedResults is not modified by this update.
                    this.extendedResults = new ArrayList<Integer>();
                    for ( final String extendedResultString : extendedResultList )
                    {
                        // Each entry must be a decimal integer string. Otherwise
                        // NumberFormatException leaves this method before the transaction, header
                        // and row stages run.
                        final int extendedResults = Integer.parseInt( extendedResultString );
                        this.extendedResults.add(extendedResults);
                    }
                }
                final List<TransactionData> transactionDataList = responseBody.transactionDataList;
                if ( transactionDataList != null && !transactionDataList.isEmpty() )
                {
                    // Only the first transaction is read; any further entries in the list are
                    // ignored.
                    final TransactionData transactionData = transactionDataList.get( 0 );
                    if ( transactionData != null )
                    {
                        final Context context = transactionData.context;
                        if ( context != null )
                        {
                            // Context values are copied even when null, replacing earlier ones.
                            // The merchant identifier set here may be replaced by the header step
                            // further down.
                            this.posNumber = context.posNumber;
                            this.storeIdentifier = context.storeIdentifier;
                            this.merchantIdentifier = context.merchantIdentifier;
                        }
                        final List<ParameterFile> parameterFileList = transactionData.parameterFileList;
                        if ( parameterFileList != null && !parameterFileList.isEmpty() )
                        {
                            // One try wraps the whole table loop. An exception in any table stops
                            // the remaining tables, but values already stored stay, and the user,
                            // time and tag stages still run.
                            try
                            {
                                for ( final ParameterFile parameterFile : parameterFileList )
                                {
                                    final HeaderParameterFile headerParameterFile = parameterFile.headerParameterFile;
                                    if ( headerParameterFile != null )
                                    {
                                        // Table names are matched exactly and case-sensitively
                                        // with contentEquals. A table with a null name, a null
                                        // header or an unmatched name is skipped.
                                        final String tableName = headerParameterFile.tableName;
                                        if ( tableName != null )
                                        {
                                            // The AID, key, contactless and terminal-config tables
                                            // share one shape. Each stores its header, then reads
                                            // bytes (0xDFE375), a name (0xDFE376) and an index
                                            // (0xDFE27A) from the first tag string only.
                                            if ( tableName.contentEquals( "EMV_ICC_AID_PosMate" ) )
                                            {
                                                // The header is stored before the tag strings are
                                                // checked, so a table without strings still updates
                                                // its header and checksum for describeContext.
                                                this.aidParamFile = headerParameterFile;
                                                final List<String> appTagsList = parameterFile.appTagsList;
                                                if ( appTagsList == null || appTagsList.isEmpty() )
                                                {
                                                    continue;
                                                }
                                                appTagsList.size();
                                                // Only the first tag string is parsed for this
                                                // table; any further strings are not read.
                                                final TagList tlvNodeList = new TagList( appTagsList.get( 0 ) );
                                                final TagEntry node = tlvNodeList.findNode( 0xDFE375 );
                                                if ( node != null )
                                                {
                                                    this.aidParamBytes = node.value;
                                                }
                                                // The name is decoded with the platform default
                                                // charset. A missing name entry keeps the name from
                                                // an earlier response.
                                                final TagEntry nodeTN = tlvNodeList.findNode( 0xDFE376 );
                                                if ( nodeTN != null )
                                                {
                                                    this.aidParamName = new String( nodeTN.value );
                                                }
                                                final TagEntry nodeINDEX = tlvNodeList.findNode( 0xDFE27A );
                                                // A missing index keeps the previous index. The
                                                // bytes and name already read from this string are
                                                // kept either way, because continue only skips the
                                                // index step.
                                                if ( nodeINDEX == null )
                                                {
                                                    continue;
                                                }
                                                this.aidParamIndex = TagList.parseIntAscii( nodeINDEX.value );
                                            }
                                            else if ( tableName.contentEquals( "EMV_ICC_Key_PosMate" ) )
                                            {
                                                // Same handling as the AID table, writing the
                                                // key-table header, bytes, name and index fields.
                                                this.keyParamFile = headerParameterFile;
                                                final List<String> appTagsList = parameterFile.appTagsList;
                                                if ( appTagsList == null || appTagsList.isEmpty() )
                                                {
                                                    continue;
                                                }
                                                appTagsList.size();
                                                final TagList tlvNodeList = new TagList( appTagsList.get( 0 ) );
                                                final TagEntry node = tlvNodeList.findNode( 0xDFE375 );
                                                if ( node != null )
                                                {
                                                    this.keyParamBytes = node.value;
                                                }
                                                final TagEntry nodeTN = tlvNodeList.findNode( 0xDFE376 );
                                                if ( nodeTN != null )
                                                {
                                                    this.keyParamName = new String( nodeTN.value );
                                                }
                                                final TagEntry nodeINDEX = tlvNodeList.findNode( 0xDFE27A );
                                                if ( nodeINDEX == null )
                                                {
                                                    continue;
                                                }
                                                this.keyParamIndex = TagList.parseIntAscii( nodeINDEX.value );
                                            }
                                            else if ( tableName.contentEquals( "CTCL_SPm2x_Parameters" ) )
                                            {
                                                // Same handling as the AID table, writing the
                                                // contactless-table header, bytes, name and index
                                                // fields.
                                                this.ctclParamFile = headerParameterFile;
                                                final List<String> appTagsList = parameterFile.appTagsList;
                                                if ( appTagsList == null || appTagsList.isEmpty() )
                                                {
                                                    continue;
                                                }
                                                appTagsList.size();
                                                final TagList tlvNodeList = new TagList( appTagsList.get( 0 ) );
                                                final TagEntry node = tlvNodeList.findNode( 0xDFE375 );
                                                if ( node != null )
                                                {
                                                    this.ctclParamBytes = node.value;
                                                }
                                                final TagEntry nodeTN = tlvNodeList.findNode( 0xDFE376 );
                                                if ( nodeTN != null )
                                                {
                                                    this.ctclParamName = new String( nodeTN.value );
                                                }
                                                final TagEntry nodeINDEX = tlvNodeList.findNode( 0xDFE27A );
                                                if ( nodeINDEX == null )
                                                {
                                                    continue;
                                                }
                                                this.ctclParamIndex = TagList.parseIntAscii( nodeINDEX.value );
                                            }
                                            else if ( tableName.contentEquals( "Currency" ) )
                                            {
                                                // Unlike the other tables, every tag string is read
                                                // here, one currency per string.
                                                this.currencyFile = headerParameterFile;
                                                final List<String> appTagsList = parameterFile.appTagsList;
                                                if ( appTagsList != null && !appTagsList.isEmpty() )
                                                {
                                                    // Reset only when entries are present. An empty
                                                    // table therefore keeps the previous list unless its
                                                    // checksum is "0".
                                                    this.currencyList = "";
                                                    // Builds "label:code:fraction" entries separated by ';'
                                                    for ( final String appTags : appTagsList )
                                                    {
                                                        final TagList tlvNodeList3 = new TagList( appTags );
                                                        final TagEntry node2 = tlvNodeList3.findNode( 0xDFE34B );
                                                        // An entry missing its label, code or fraction is
                                                        // skipped whole, so a partial entry is never
                                                        // appended.
                                                        if ( node2 == null )
                                                        {
                                                            continue;
                                                        }
                                                        final String strCurrencyLabel = new String( node2.value );
                                                        final TagEntry node3 = tlvNodeList3.findNode( 0xDFE24A );
                                                        if ( node3 == null )
                                                        {
                                                            continue;
                                                        }
                                                        final int iCurrencyCode = TagList.parseIntAscii( node3.value );
                                                        final TagEntry node4 = tlvNodeList3.findNode( 0xDFE229 );
                                                        if ( node4 == null )
                                                        {
                                                            continue;
                                                        }
                                                        final int iCurrencyFraction = TagList.parseIntAscii( node4.value );
                                                        // The separator goes in only between entries, so the
                                                        // list never starts with ';'. The list is reset
                                                        // before the entries of each update.
                                                        if ( !this.currencyList.isEmpty() )
                                                        {
                                                            this.currencyList += ";";
                                                        }
                                                        // With parsed entries (AAA, 1, 2) and (BBB, 5, 0),
                                                        // the list becomes "AAA:1:2;BBB:5:0". Code and
                                                        // fraction are appended from the parsed int values,
                                                        // not the raw text.
                                                        this.currencyList += strCurrencyLabel;
                                                        this.currencyList += ":";
                                                        this.currencyList += iCurrencyCode;
                                                        this.currencyList += ":";
                                                        this.currencyList += iCurrencyFraction;
                                                    }
                                                }
                                                else if ( "0".contentEquals( this.currencyFile.checksum ) )
                                                {
                                                    // A single space marks an empty currency table with
                                                    // checksum "0", which keeps it distinct from the
                                                    // initial empty string.
                                                    this.currencyList = " ";
                                                }
                                            }
                                            else if ( tableName.contentEquals( "ForbiddenProducts" ) )
                                            {
                                                // The first tag string is stored as-is, without tag
                                                // parsing. An empty or missing list yields "" and
                                                // replaces any earlier value.
                                                this.forbiddenProductsFile = headerParameterFile;
                                                final List<String> appTagsList = parameterFile.appTagsList;
                                                String forbiddenProducts = "";
                                                if ( appTagsList != null && !appTagsList.isEmpty() )
                                                {
                                                    appTagsList.size();
                                                    forbiddenProducts = appTagsList.get( 0 );
                                                }
                                                this.forbiddenProducts = forbiddenProducts;
                                            }
                                            else
                                            {
                                                // Any name not matched by the branches above is
                                                // skipped here.
                                                if ( !tableName.contentEquals( "TerminalConfig" ) )
                                                {
                                                    continue;
                                                }
                                                // Same handling as the AID table, writing the
                                                // terminal-config header, bytes, name and index
                                                // fields.
                                                this.terminalConfigFile = headerParameterFile;
                                                final List<String> appTagsList = parameterFile.appTagsList;
                                                if ( appTagsList == null || appTagsList.isEmpty() )
                                                {
                                                    continue;
                                                }
                                                appTagsList.size();
                                                final TagList tlvNodeList = new TagList( appTagsList.get( 0 ) );
                                                final TagEntry node = tlvNodeList.findNode( 0xDFE375 );
                                                if ( node != null )
                                                {
                                                    this.terminalConfigBytes = node.value;
                                                }
                                                final TagEntry nodeTN = tlvNodeList.findNode( 0xDFE376 );
                                                if ( nodeTN != null )
                                                {
                                                    this.terminalConfigName = new String( nodeTN.value );
                                                }
                                                final TagEntry nodeINDEX = tlvNodeList.findNode( 0xDFE27A );
                                                if ( nodeINDEX == null )
                                                {
                                                    continue;
                                                }
                                                this.terminalConfigIndex = TagList.parseIntAscii( nodeINDEX.value );
                                            }
                                        }
                                    }
                                }
                            }
                            catch ( Exception e )
                            {
                                // The exception is logged and its stack trace printed, and
                                // processing continues with the user element below.
                                if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                                    SylavexLogger.sylavexLogger.severe( "updateAppContext() 1 Exception " + e );
                                }
                                e.printStackTrace();
                            }
                        }
                        // The token is replaced only when a user element exists, and the value may
                        // itself be null.
                        final User user = transactionData.user;
                        if ( user != null )
                        {
                            this.userToken = user.token;
                        }
                        final TransactionIdentifierData transactionIdentifierData = transactionData.transactionIdentifierData;
                        if ( transactionIdentifierData != null )
                        {
                            final SystemTransactionIdentifier paymentTransactionIdentifier = transactionIdentifierData.paymentTransactionIdentifier;
                            if ( paymentTransactionIdentifier != null )
                            {
                                final String transactionLocalTime = paymentTransactionIdentifier.transactionLocalTime;
                                if ( transactionLocalTime != null )
                                {
                                    try
                                    {
                                        // The pattern is parsed in the device's default time zone.
                                        // DateFormat.parse(String) stops after the seconds and
                                        // ignores any trailing text, such as fractions or a zone
                                        // suffix.
                                        final SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault() );
                                        final Date posDate = sf.parse( transactionLocalTime );
                                        final Date serverDate = new Date( System.currentTimeMillis() );
                                        // Parsed time minus current device time. Example: a parsed
                                        // time 5 seconds ahead of the device clock gives 5000, and
                                        // one 2 seconds behind gives -2000.
                                        this.timeGap = posDate.getTime() - serverDate.getTime();
                                    }
                                    catch ( Exception e )
                                    {
                                        // On any parse failure the gap falls back to 0, and the
                                        // exception message is kept for describeContext.
                                        this.timeGap = 0L;
                                        this.timeGapError = e.getMessage();
                                    }
                                }
                            }
                        }
                        // The string is handed directly to TagList. Each top-level entry is then
                        // dispatched on its tag in the switch below.
                        final String appTagsBase64 = transactionData.appTags;
                        if ( appTagsBase64 != null && !appTagsBase64.isEmpty() )
                        {
                            try
                            {
                                // One try covers the loop. A failure while parsing a nested entry
                                // stops the remaining entries, except in the key/value block,
                                // which catches its own failures.
                                final TagList tlvNodeList4 = new TagList( appTagsBase64 );
                                for ( final TagEntry node5 : tlvNodeList4 )
                                {
                                    // Every case ends in continue, which moves to the next entry
                                    // of the for loop. No case falls through into the next.
                                    switch ( node5.tag)
                                    {
                                        // These two tags are accepted and ignored, so they are not
                                        // logged as unhandled in the default branch.
                                        case 16769147:
                                        case -538803914:
                                        {
                                            continue;
                                        }
                                        case -538869501:
                                        {
                                            // The enabled flags come from TagList.readBoolean.
                                            // Each flag is overwritten only when its own entry is
                                            // present.
                                            this.nfcEnabled = TagList.readBoolean( node5.value );
                                            continue;
                                        }
                                        case -538869499:
                                        {
                                            this.contactEnabled = TagList.readBoolean( node5.value );
                                            continue;
                                        }
                                        case 16769880:
                                        {
                                            // This bundle holds up to two nested lists. The one
                                            // under 0xFFE353 fills the primary fields and the one
                                            // under 0xFFE352 fills the secondary fields. Each is
                                            // read for index, bytes, label, enabled flag and code,
                                            // and a missing entry keeps the earlier value of its
                                            // field.
                                            final TagList nodeBundle = new TagList( node5.value );
                                            final TagEntry nodeL = nodeBundle.findNode( 0xFFE353 );
                                            if ( nodeL != null )
                                            {
                                                final TagList nodeLNodes = new TagList( nodeL.value );
                                                final TagEntry node6 = nodeLNodes.findNode( 0xDFE27A );
                                                if ( node6 != null )
                                                {
                                                    this.primaryIndex = TagList.parseIntAscii( node6.value );
                                                }
                                                final TagEntry node7 = nodeLNodes.findNode( 0xDFE375 );
                                                if ( node7 != null )
                                                {
                                                    this.primaryBytes = node7.value;
                                                }
                                                final TagEntry node8 = nodeLNodes.findNode( 0xDFE376 );
                                                if ( node8 != null )
                                                {
                                                    this.primaryLabel = new String( node8.value );
                                                }
                                                final TagEntry node9 = nodeLNodes.findNode( 0xDFE1413D );
                                                if ( node9 != null )
                                                {
                                                    this.primaryEnabled = TagList.readBoolean( node9.value );
                                                }
                                                final TagEntry node10 = nodeLNodes.findNode( 0xDFE34158 );
                                                if ( node10 != null )
                                                {
                                                    this.primaryCode = new String( node10.value );
                                                }
                                            }
                                            // Handled the same way as the primary list above; a
                                            // missing 0xFFE352 list leaves every secondary field
                                            // as it was.
                                            final TagEntry nodeS = nodeBundle.findNode( 0xFFE352 );
                                            if ( nodeS != null )
                                            {
                                                final TagList nodeSNodes = new TagList( nodeS.value );
                                                final TagEntry node6 = nodeSNodes.findNode( 0xDFE27A );
                                                if ( node6 != null )
                                                {
                                                    this.secondaryIndex = TagList.parseIntAscii( node6.value );
                                                }
                                                final TagEntry node7 = nodeSNodes.findNode( 0xDFE375 );
                                                if ( node7 != null )
                                                {
                                                    this.secondaryBytes = node7.value;
                                                }
                                                final TagEntry node8 = nodeSNodes.findNode( 0xDFE376 );
                                                if ( node8 != null )
                                                {
                                                    this.secondaryLabel = new String( node8.value );
                                                }
                                                final TagEntry node9 = nodeSNodes.findNode( 0xDFE1413D );
                                                if ( node9 != null )
                                                {
                                                    this.secondaryEnabled = TagList.readBoolean( node9.value );
                                                }
                                                final TagEntry node10 = nodeSNodes.findNode( 0xDFE34158 );
                                                if ( node10 != null )
                                                {
                                                    this.secondaryCode = new String( node10.value );
                                                }
                                            }
                                            continue;
                                        }
                                        case 16769911: {
                                            // Each store record passes through addStore, which
                                            // enforces the cap and rejects ids already present.
                                            // Repeating the same response therefore does not
                                            // duplicate stores.
                                            this.addStore(node5.value);
                                            if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                                                SylavexLogger.sylavexLogger.severe( "updateAppContext() STORE" );
                                            }
                                            continue;
                                        }
                                        case -538803888:
                                        {
                                            // The value is parsed as a long and tested at the bit
                                            // positions given by TransactionTypeCode. Each of the
                                            // four keys is always written as "1" or "0", so a
                                            // response carrying this entry defines all four.
                                            final long appTagData = TagList.parseLongAscii( node5.value );
                                            final BitFlags64 bitFlags64 = new BitFlags64( appTagData );
                                            if ( bitFlags64.hasBit( TransactionTypeCode.DEBIT.code ) )
                                            {
                                                this.appTags.put( "DEBIT", "1" );
                                            }
                                            else
                                            {
                                                this.appTags.put( "DEBIT", "0" );
                                            }
                                            if ( bitFlags64.hasBit( TransactionTypeCode.DEBIT_DIFFERED.code ) )
                                            {
                                                this.appTags.put( "DEBIT_DIFFERED", "1" );
                                            }
                                            else
                                            {
                                                this.appTags.put( "DEBIT_DIFFERED", "0" );
                                            }
                                            if ( bitFlags64.hasBit( TransactionTypeCode.CREDIT.code ) )
                                            {
                                                this.appTags.put( "CREDIT", "1" );
                                            }
                                            else
                                            {
                                                this.appTags.put( "CREDIT", "0" );
                                            }
                                            if ( bitFlags64.hasBit( TransactionTypeCode.REVERSAL_DEBIT.code ) )
                                            {
                                                this.appTags.put( "REVERSAL_DEBIT", "1" );
                                                // This continue and the one after the else both end
                                                // the case after the last flag has been written.
                                                continue;
                                            }
                                            this.appTags.put( "REVERSAL_DEBIT", "0" );
                                            continue;
                                        }
                                        case -2064085:
                                        {
                                            try
                                            {
                                                // Key/value pairs nested one level down
                                                final TagList tlvNodeList5 = new TagList( node5.value );
                                                for ( final TagEntry node11 : tlvNodeList5 )
                                                {
                                                    // Only child entries with this one tag are read.
                                                    // Other children are skipped without logging.
                                                    if ( node11.tag != -2064090 )
                                                    {
                                                        continue;
                                                    }
                                                    final TagList tlvNodeList6 = new TagList( node11.value );
                                                    final TagEntry nodeK = tlvNodeList6.findNode( 0xDFE34127 );
                                                    final TagEntry nodeV = tlvNodeList6.findNode( 0xDFE34128 );
                                                    // A pair needs both a key and a value entry, or it
                                                    // is skipped. Both are decoded with the default
                                                    // charset, and a later pair with the same key
                                                    // overwrites an earlier one.
                                                    if ( nodeK == null || nodeV == null )
                                                    {
                                                        continue;
                                                    }
                                                    this.appTags.put( new String( nodeK.value ), new String( nodeV.value ) );
                                                }
                                                continue;
                                            }
                                            catch ( Exception e2 )
                                            {
                                                // A failure inside this block is logged, and the
                                                // loop moves on to the next top-level entry instead
                                                // of stopping.
                                                if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                                                    SylavexLogger.sylavexLogger.severe( "updateAppContext() 2 Exception " + e2 );
                                                }
                                                e2.printStackTrace();
                                                continue;
                                            }
                                        }
                                        case -538803875:
                                        {
                                            // Replaces the constructor's default currency code for
                                            // the rest of this instance's life, unless a later
                                            // response sends another.
                                            this.currencyCode = TagList.parseIntAscii( node5.value );
                                            continue;
                                        }
                                        case -538803882:
                                        {
                                            // The maximum and minimum bounds are parsed
                                            // independently; nothing here checks that the minimum
                                            // is below the maximum.
                                            this.maxAmount = TagList.parseLongAscii(node5.value);
                                            continue;
                                        }
                                        case -538803881:
                                        {
                                            this.minAmount = TagList.parseLongAscii(node5.value);
                                            continue;
                                        }
                                        case -2064084:
                                        {
                                            // Stored as hex text rather than raw bytes;
                                            // getTransactionHexKey returns it.
                                            this.transactionHexKey = ByteUtils.toHexString( node5.value );
                                            continue;
                                        }
                                        case -538738417:
                                        {
                                            this.applicationLabel = new String( node5.value );
                                            continue;
                                        }
                                        case -2064063:
                                        {
                                            // A feature entry may carry a type code (0xDFE34143)
                                            // and a status (0xDFE34142); each is examined
                                            // independently.
                                            final TagList feature = new TagList( node5.value );
                                            final TagEntry nodeType = feature.findNode( 0xDFE34143 );
                                            if ( nodeType != null )
                                            {
                                                final String strCode = new String( nodeType.value );
                                                // CB55 must match exactly. Any other code is
                                                // upper-cased with the default locale and tested for
                                                // a fixed substring that turns on scanning support.
                                                if ( "CB55".contentEquals( strCode ) )
                                                {
                                                    this.cb55Enabled = true;
                                                }
                                                else if ( strCode.toUpperCase( Locale.getDefault()).contains( "ALIPAY" ) )
                                                {
                                                    this.scannableEnabled = true;
                                                }
                                            }
                                            final TagEntry nodeStatus = feature.findNode( 0xDFE34142 );
                                            if ( nodeStatus != null )
                                            {
                                                final String strStatus = new String( nodeStatus.value );
                                                // The statuses PLBS, NXS, VAD and VADS each put
                                                // their own name with "1" into appTags. NXS
                                                // additionally sets PLBS and both NXS flags.
                                                if ( "PLBS".contentEquals( strStatus ) )
                                                {
                                                    this.appTags.put( strStatus, "1" );
                                                }
                                                else if ( "NXS".contentEquals( strStatus ) )
                                                {
                                                    this.appTags.put( strStatus, "1" );
                                                    this.nxsEnabled = true;
                                                    this.nxsEnhanced = true;
                                                    this.appTags.put( "PLBS", "1" );
                                                }
                                                else if ( "VAD".contentEquals( strStatus ) )
                                                {
                                                    this.appTags.put( strStatus, "1" );
                                                }
                                                else if ( "VADS".contentEquals( strStatus ) )
                                                {
                                                    this.appTags.put( strStatus, "1" );
                                                }
                                                else
                                                {
                                                    // Other statuses do not enable the extended options
                                                    if ( "SCANNABLE".contentEquals( strStatus ) )
                                                    {
                                                        this.scannableEnabled = true;
                                                    }
                                                    continue;
                                                }
                                                // Reached only for the four statuses above. The flag
                                                // is only ever set to true here, never cleared.
                                                this.extendedOptions = true;
                                            }
                                            continue;
                                        }
                                        default:
                                        {
                                            // An unknown tag is logged in hex and skipped, so new
                                            // tags do not break parsing of the rest.
                                            if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                                                SylavexLogger.sylavexLogger.severe( "updateAppContext() not handled :" + Integer.toHexString( node5.tag ));
                                            }
                                            continue;
                                        }
                                    }
                                }
                            }
                            catch ( Exception e3 )
                            {
                                if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                                    SylavexLogger.sylavexLogger.severe( "updateAppContext() 3 Exception " + e3 );
                                }
                                e3.printStackTrace();
                            }
                        }
                        final String emvTagsBase64 = transactionData.emvTags;
                        if ( emvTagsBase64 != null && !emvTagsBase64.isEmpty() )
                        {
                            try
                            {
                                // A separate TagList built from the EMV tag string; its failures
                                // are caught separately from the tag-list stage above.
                                final TagList tlvNodeList4 = new TagList( emvTagsBase64 );
                                for ( final TagEntry node5 : tlvNodeList4 )
                                {
                                    switch ( node5.tag)
                                    {
                                        // Only tag 0x9F1A is read. Other EMV tags leave the switch
                                        // and the loop moves on without logging.
                                        case 0x9F1A: {
                                            this.emvVersion = TagList.parseIntAscii( node5.value);
                                            continue;
                                        }
                                    }
                                }
                            }
                            catch ( Exception e3 )
                            {
                                if ( SylavexLogger.sylavexLogger.isLoggable( Level.SEVERE ) ) {
                                    SylavexLogger.sylavexLogger.severe( "updateAppContext() 4 Exception " + e3 );
                                }
                                e3.printStackTrace();
                            }
                        }
                    }
                }
            }
            // This runs after the transaction stage, so the header's identifier replaces the
            // context's one whenever a header object is present, even if its value is null.
            final MessageHeader messageHeader = this.xpdeResponse.messageHeader;
            if ( messageHeader != null )
            {
                this.merchantIdentifier = messageHeader.merchantIdentifier;
            }
            // Each row is scanned field by field. The three local values persist across a row's
            // fields and are reset at the start of each row.
            if ( responseBody != null && responseBody.getDataResponse != null && responseBody.getDataResponse.body != null )
            {
                final List<Row> rowList = responseBody.getDataResponse.body.rowList;
                if ( rowList != null )
                {
                    for ( final Row row : rowList )
                    {
                        String id = null;
                        String val = null;
                        String strAccessLevel = null;
                        String strMerchant = null;
                        String strName = null;
                        for ( final RowField rowField : row.fieldList )
                        {
                            id = rowField.id;
                            val = rowField.val;
                            // Field ids 1, 2 and 3 are matched ignoring case. Fields with other
                            // ids only refresh id and val.
                            if ( id.equalsIgnoreCase( "1" ) )
                            {
                                strAccessLevel = val;
                            }
                            else if ( id.equalsIgnoreCase( "2" ) )
                            {
                                strName = val;
                            }
                            else if ( id.equalsIgnoreCase( "3" ) )
                            {
                                strMerchant = val;
                            }
                            // The check runs after every field once all three values are known.
                            // Example: fields 1="S", 2="Shop", 3="42" put "42" mapped to "Shop"
                            // into storeNames.
                            if ( strAccessLevel != null && strName != null && strMerchant != null )
                            {
                                if ( strAccessLevel.equalsIgnoreCase( "U" ) && strName.equalsIgnoreCase( "AccessLevel" ) )
                                {
                                    // Field 3 must be a decimal integer here. Otherwise
                                    // NumberFormatException leaves this method and the remaining
                                    // rows are not read.
                                    this.accessLevel = Integer.parseInt( strMerchant );
                                }
                                else if ( strAccessLevel.equalsIgnoreCase( "S" ) )
                                {
                                    this.storeNames.put( strMerchant, strName );
                                }
                                else
                                {
                                    if ( !strAccessLevel.equalsIgnoreCase( "M" ) )
                                    {
                                        // This continue moves to the next field of the same row,
                                        // so rows of types other than U, S and M change nothing.
                                        continue;
                                    }
                                    this.merchantRole = strMerchant;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setGlobalStatus( String globalStatus )
    {
        this.globalStatus = globalStatus;
    }

    public void setPosNumber( BigDecimal posNumber )
    {
        this.posNumber = posNumber;
    }

    public void setExtendedResults( List<Integer> extendedResults )
    {
        this.extendedResults = extendedResults;
    }

    public void setNfcEnabled( boolean nfcEnabled )
    {
        this.nfcEnabled = nfcEnabled;
    }

    public int getTerminalConfigIndex()
    {
        return this.terminalConfigIndex;
    }

    public String getTerminalConfigName()
    {
        return this.terminalConfigName;
    }

    public boolean isPrimaryEnabled()
    {
        return this.primaryEnabled;
    }

    public String getPrimaryCode()
    {
        return this.primaryCode;
    }

    public String getSecondaryCode()
    {
        return this.secondaryCode;
    }

    public boolean isSecondaryEnabled()
    {
        return this.secondaryEnabled;
    }

    /**
     * Returns the live map, which the next updateAppContext3 call clears and refills.
     */
    public Map<String,String> getAppTags()
    {
        return this.appTags;
    }

    public Map<String,String> getStoreNames()
    {
        return this.storeNames;
    }

    public String getOperatorCode()
    {
        return this.operatorCode;
    }

    public String getStoreIdentifier()
    {
        return this.storeIdentifier;
    }

    /**
     * True when the CLI_DukptActivation value from a key/value pair is "1" or "2". It is false
     * when the key is missing or holds anything else.
     */
    public boolean isDukptActivated()
    {
        final String str = this.appTags.get( "CLI_DukptActivation" );
        return str != null && ( str.contentEquals( "1" ) ||str.contentEquals( "2" ) );
    }

    /**
     * Stricter than isDukptActivated: only the value "2" counts.
     */
    public boolean isDukptFull()
    {
        final String str = this.appTags.get( "CLI_DukptActivation" );
        return str != null && str.contentEquals( "2" );
    }

    public boolean isScannableEnabled()
    {
        return this.scannableEnabled;
    }

    public String getMerchantRole()
    {
        return this.merchantRole;
    }

    public void setKeyParamFile( HeaderParameterFile keyParamFile )
    {
        this.keyParamFile = keyParamFile;
    }

    public void setMerchantIdentifier( String merchantIdentifier )
    {
        this.merchantIdentifier = merchantIdentifier;
    }

    public String getUserToken()
    {
        return this.userToken;
    }

    public void setCtclParamFile( HeaderParameterFile ctclParamFile )
    {
        this.ctclParamFile = ctclParamFile;
    }

    public void setCurrencyList( String currencyList )
    {
        this.currencyList = currencyList;
    }

    public String getGlobalStatus()
    {
        return this.globalStatus;
    }

    public void setCurrencyFile( HeaderParameterFile currencyFile )
    {
        this.currencyFile = currencyFile;
    }

    public void setForbiddenProducts( String forbiddenProducts )
    {
        this.forbiddenProducts = forbiddenProducts;
    }

    public List<Integer> getExtendedResults()
    {
        return this.extendedResults;
    }

    public void setForbiddenProductsFile( HeaderParameterFile forbiddenProductsFile )
    {
        this.forbiddenProductsFile = forbiddenProductsFile;
    }

    public void setUserToken( String userToken )
    {
        this.userToken = userToken;
    }

    public String getUserName()
    {
        return this.userName;
    }

    public void setTerminalConfigFile( HeaderParameterFile terminalConfigFile )
    {
        this.terminalConfigFile = terminalConfigFile;
    }

    public void setOperatorCode( String operatorCode )
    {
        this.operatorCode = operatorCode;
    }

    public String getTerminalSerialNumber()
    {
        return this.terminalSerialNumber;
    }

    public void setStoreIdentifier( String storeIdentifier )
    {
        this.storeIdentifier = storeIdentifier;
    }

    public String getApplicationId()
    {
        return this.applicationId;
    }

    /**
     * True only when three things hold: CLI_AuthenticationOnTerminal is "1", CLI_MenuAccessCode is
     * non-empty, and the SDK version is above 2.30.63 within the 2.x line. terminalSDK is used
     * only after both tag checks pass. Example: "t2.31.0" becomes "2.31.0" and returns true.
     */
    public boolean supportsOnTerminalAuth( String terminalSDK )
    {
        final String auth = this.appTags.get( "CLI_AuthenticationOnTerminal" );
        if ( auth == null || !auth.contentEquals( "1" ) )
        {
            return false;
        }
        final String code = this.appTags.get( "CLI_MenuAccessCode" );
        if ( code == null || code.isEmpty() )
        {
            return false;
        }
        // Only a single leading lowercase t is removed before the version is compared.
        if ( terminalSDK.startsWith( "t" ) )
        {
            terminalSDK = terminalSDK.substring( 1 );
        }
        // The version check compares the dot-separated parts numerically, one by one. For
        // example "2.31.0" passes, while "2.30.63" itself and anything starting other than "2."
        // return false.
        return terminalSDK.startsWith( "2." ) && compareVersions( terminalSDK, "2.30.63" ) > 0;
    }

    /**
     * Compares dot-separated parts as numbers and returns -1, 0 or 1. A missing part counts as 0,
     * so "2.30" equals "2.30.0", and "2.4" is below "2.30" because 4 is less than 30.
     */
    private static int compareVersions( String a, String b )
    {
        final String[] pa = a.split( "\\." );
        final String[] pb = b.split( "\\." );
        // The loop runs to the longer of the two part counts; versionPart supplies 0 beyond the
        // end of the shorter.
        for ( int i = 0; i < Math.max( pa.length, pb.length ); i++ )
        {
            final long va = versionPart( pa, i );
            final long vb = versionPart( pb, i );
            // The first unequal part decides the result; later parts are not examined.
            if ( va != vb )
            {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads the leading decimal digits of part i, stopping at the first non-digit or after 18
     * digits. A missing or non-numeric part gives 0; example: "63rc1" gives 63.
     */
    private static long versionPart( String[] parts, int i )
    {
        long value = 0L;
        if ( i < parts.length )
        {
            final String part = parts[i];
            // The 18-digit limit keeps the value below Long.MAX_VALUE, which has 19 digits, so the
            // accumulation cannot overflow.
            for ( int j = 0; j < part.length() && j < 18 && part.charAt( j ) >= '0' && part.charAt( j ) <= '9'; j++ )
            {
                value = value * 10 + ( part.charAt( j ) - '0' );
            }
        }
        return value;
    }

    public String getTerminalModel()
    {
        return this.terminalModel;
    }

    public String getTerminalFirmware()
    {
        return this.terminalFirmware;
    }

    public XPDEResponse getXpdeResponse()
    {
        return this.xpdeResponse;
    }

    public String getMerchantIdentifier()
    {
        return this.merchantIdentifier;
    }

    public HeaderParameterFile getAidParamFile()
    {
        return this.aidParamFile;
    }

    public HeaderParameterFile getKeyParamFile()
    {
        return this.keyParamFile;
    }

    public HeaderParameterFile getCtclParamFile()
    {
        return this.ctclParamFile;
    }

    public HeaderParameterFile getCurrencyFile()
    {
        return this.currencyFile;
    }

    public HeaderParameterFile getForbiddenProductsFile()
    {
        return this.forbiddenProductsFile;
    }

    public byte[] getAidParamBytes()
    {
        return this.aidParamBytes;
    }

    public byte[] getKeyParamBytes()
    {
        return this.keyParamBytes;
    }

    public byte[] getCtclParamBytes()
    {
        return this.ctclParamBytes;
    }

    public String getCurrencyList()
    {
        return this.currencyList;
    }

    public String getForbiddenProducts()
    {
        return this.forbiddenProducts;
    }

    public int getAccessLevel()
    {
        return this.accessLevel;
    }

    /**
     * Builds a multi-line text dump of the context. For userToken, only whether it is set is
     * written, never its value. Each parameter-file section appears only when that header has been
     * received.
     */
    public String describeContext()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append( "\nApplication context: \n" );
        sb.append( "userName: " + this.userName + "\n" );
        sb.append( ( this.userToken != null ) ? "userToken: is not null\n" : "userToken: is null\n" );
        sb.append( "terminalSerialNumber: " + this.terminalSerialNumber + "\n" );
        sb.append( "merchantIdentifier: " + this.merchantIdentifier + "\n" );
        sb.append( "timeGap : " + this.timeGap + "\n" );
        // The time-gap error line appears only after a failed local-time parse has stored a
        // message.
        if (this.timeGapError != null )
        {
            sb.append( "debugtimeGap : " + this.timeGapError + "\n" );
        }
        sb.append( "globalStatus: " + this.globalStatus + "\n" );
        // One line per extended result, in list order; the section is omitted while the list is
        // still null.
        if ( this.extendedResults != null )
        {
            for ( final Integer int1 : this.extendedResults )
            {
                sb.append( "extendedResult : " + int1 + "\n" );
            }
        }
        if ( this.aidParamFile != null )
        {
            sb.append( "emvIccAidParameterFile.TableName " + this.aidParamFile.tableName + "\n" );
            sb.append( "emvIccAidParameterFile.CreationTimestamp " + this.aidParamFile.creationTimestamp + "\n" );
            sb.append( "emvIccAidParameterFile.Checksum " + this.aidParamFile.checksum + "\n" );
        }
        if ( this.keyParamFile != null )
        {
            sb.append( "emvIccKeyParameterFile.TableName " + this.keyParamFile.tableName + "\n" );
            sb.append( "emvIccKeyParameterFile.CreationTimestamp " + this.keyParamFile.creationTimestamp + "\n" );
            sb.append( "emvIccKeyParameterFile.Checksum " + this.keyParamFile.checksum + "\n" );
        }
        if ( this.ctclParamFile != null )
        {
            sb.append( "emvCtlParameterFile.TableName " + this.ctclParamFile.tableName + "\n" );
            sb.append( "emvCtlParameterFile.CreationTimestamp " + this.ctclParamFile.creationTimestamp + "\n" );
            sb.append( "emvCtlParameterFile.Checksum " + this.ctclParamFile.checksum + "\n" );
        }
        if ( this.currencyFile != null )
        {
            sb.append( "currencyParameterFile.TableName " + this.currencyFile.tableName + "\n" );
            sb.append( "currencyParameterFile.CreationTimestamp " + this.currencyFile.creationTimestamp + "\n" );
            sb.append( "currencyParameterFile.Checksum " + this.currencyFile.checksum + "\n" );
        }
        if ( this.forbiddenProductsFile != null )
        {
            sb.append( "forbiddenProductsParameterFile.TableName " + this.forbiddenProductsFile.tableName + "\n" );
            sb.append( "forbiddenProductsParameterFile.CreationTimestamp " + this.forbiddenProductsFile.creationTimestamp + "\n" );
            sb.append( "forbiddenProductsParameterFile.Checksum " + this.forbiddenProductsFile.checksum + "\n" );
        }
        if ( this.terminalConfigFile != null )
        {
            sb.append( "terminalConfigParameterFile.TableName " + this.terminalConfigFile.tableName + "\n" );
            sb.append( "terminalConfigParameterFile.CreationTimestamp " + this.terminalConfigFile.creationTimestamp + "\n" );
            sb.append( "terminalConfigParameterFile.Checksum " + this.terminalConfigFile.checksum + "\n" );
        }
        return sb.toString();
    }

    public BigDecimal getPosNumber()
    {
        return this.posNumber;
    }

    public String getAidParamName()
    {
        return this.aidParamName;
    }
}
