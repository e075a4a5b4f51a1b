package com.alnolix.fr.jc3api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p><b>Java Library : </b><i>JC3Api</i></p>
 *
 * <p>This class represents the C3 Command extended frame (1024 bytes).</p>
 *
 * <p>C3 Command consists of a tagged data flow. Basic information is stored in a fixed location.
 * Tags are stored as simple TLV in a sub field of 99 bytes named "Free Format Unit" (FFU).
 * When the FFU is full, tags are stored in the payload of the UserData3 field.</p>
 *
 * @see JC3ApiC3CmdeExtFields
 * @see JC3ApiC3Tags
 */
public class JC3ApiC3CmdeExt extends JC3ApiC3Cmde {

    // Commands size
    private static final int    C3CMDE_EXT_LENGTH			        =   1024;
    // Magic values
    private static final String FFU_TYPE_SIMPLETLV                  =   "^";        // FFU type : Simple TLV (FFU_Length is a valid value)
    /**
     * Together with LENGTH_EXTENSION_CURRENT, this value is checked by both parsability tests.
     */
    private static final String EXTENDED_FIELDS_ENABLED             =   "1";        // Extended Fields is enabled
    private static final String LENGTH_EXTENSION_CURRENT            =   "0640";     // Current length extension value
    // UserData3 types
    private static final String TYPE_USER_DATA_3_SIMPLETLV          =   "3";        // UserData3 is a TLV data
    /**
     * Only type "3" is parsed. Frames with this type or with type "2" are left unread by the tag
     * getters.
     */
    private static final String TYPE_USER_DATA_3_AIRLINE            =   "1";        // UserData3 is Airline data
    private static final String TYPE_USER_DATA_3_LOTTERY            =   "2";        // UserData3 is Lottery data
    /**
     * <p>Result of setting a TLV in the extension.</p>
     *
     * @see JC3ApiC3Tags
     * @see JC3ApiC3CmdeExt
     */
    protected enum SetTLVErrorCodes {
        // Enum values
        /**
         * TLV is set in FFU (Simple TLVs)
         */
        SET_IN_FFU,
        /**
         * TLV is set in UserData3
         */
        SET_IN_UD3,
        /**
         * TLV is not set because there is not enough space to add it
         */
        NOT_SET_NO_SPACE
    }

    /*==========================================================*
     *    %% Constructors                                      *
     *==========================================================*/

    /**
     * <p>Creates a new C3 Command extended.</p>
     *
     * @exception   IllegalArgumentException when parameters are wrong
     * @see         JC3ApiC3CmdeExtFields
     * @see         JC3ApiC3Tags
     * @see         #clear()
     */
    public JC3ApiC3CmdeExt() throws IllegalArgumentException {
        // The base constructor runs first. The extended header values must be written after it, or
        // the base initialisation could overwrite them.
        super();

        // Set the common following attributes to the command extended
        setC3CmdeExtended();
    }

    /**
     * <p>Creates a new C3 Command extended from the raw field.</p>
     *
     * @param   aC3CmdeExtRawField   The raw field
     * @exception   IllegalArgumentException when the raw field is invalid
     *
     */
    public JC3ApiC3CmdeExt(byte[] aC3CmdeExtRawField) throws IllegalArgumentException {
        // Unlike the String constructor, the raw bytes are kept as-is, so tags already in the FFU
        // and UserData3 stay readable.
        super(aC3CmdeExtRawField);
    }

    /**
     * <p>Creates a new C3 Command extended from the String representation of a raw field.</p>
     *
     * @param aC3CmdeExtStr String representation of the raw C3 Command Frame.
     *
     * @throws IllegalArgumentException when the String representation is invalid.
     */
    public JC3ApiC3CmdeExt(String aC3CmdeExtStr) throws IllegalArgumentException{
        // The String constructor rewrites the extension header, so cTlvLength and the UserData3
        // length are reset to 0. Tags in the parsed text become unreadable. The byte[] constructor
        // keeps them as parsed.
        super(aC3CmdeExtStr);

        // Set attributes, as if it was done from constructor empty
        setC3CmdeExtended();
    }

    /*==========================================================*
     *    %% Public Methods                                    *
     *==========================================================*/

    @Override
    protected String getC3FrameName() {
        return super.getC3FrameName() + " extended";
    }

    @Override
    public void dumpToLog(Logger aLog) {
        // The tag parsing below is skipped unless debug logging is on.
        if ((aLog != null) && (aLog.isDebugEnabled())) {
            // Dump C3 Command
            super.dumpToLog(aLog);
            // Dump Inner fields of C3 Command Extension
            logC3Fields(aLog, this.getC3FrameName(), JC3ApiC3CmdeExtFields.values());
            // Dump tags
            Map<String, String[]> vTags = getExtendedTags();
            if (vTags != null) {
                JC3ApiC3Tags.logTags(getC3FrameName() + " tags :", vTags, aLog);
            }
        }
    }

    // Add an C3tag value into Extension (FFU)
    @Override
    protected void setTagValueToExtension(String theTag, String theValue) {
        // Tags set through the generic base path use the FFU first and fall back to UserData3, and
        // the result code is discarded.
        setTagValueToFFU(theTag, theValue);
    }

    // Get All C3Tag value into Extension
    @Override
    protected String[] getAllTagValuesFromExtension(String theTag) {
        String[] vFFUTags        = null; // Tags in FFU
        String[] vUserData3Tags  = null; // Tags in UserData3

        if (isFFUParsable()) {
            // isFFUParsable has already validated this length as numeric and at most 99, so
            // parseInt and substring cannot throw here.
            int vFFULength = Integer.parseInt(this.getcTlvLength());
            // Get all tags' value from FFU
            vFFUTags = JC3ApiC3Tags.getTag(theTag, getFFU().substring(0, vFFULength));
        } else {
            vFFUTags = null;
        }

        // Check UserData3 field
        if (isUserData3Parsable()) {
            // isUserData3Parsable has already bounded this length at 509, so the substring stays
            // inside the payload.
            int vUserData3Length = Integer.parseInt(this.getUserData3TlvLength());
            // Get all tags' value from UserData3
            vUserData3Tags = JC3ApiC3Tags.getTag(theTag, getUserData3Payload().substring(0, vUserData3Length));
        } else {
            vUserData3Tags = null;
        }

        // Return tag values, from FFU and UserData3 fields
        if ((vFFUTags != null) && (vUserData3Tags != null)) {
            // Concatenate them
            String[] vTags = new String[vFFUTags.length + vUserData3Tags.length];
            System.arraycopy(vFFUTags, 0, vTags, 0, vFFUTags.length);
            System.arraycopy(vUserData3Tags, 0, vTags, vFFUTags.length, vUserData3Tags.length);
            return vTags;
        } else if (vFFUTags != null) {
            return vFFUTags;
        } else if (vUserData3Tags != null) {
            return vUserData3Tags;
        } else {
            return null;
        }
    }

    // Get Extended Tags from FFU and UserData3
    @Override
    public Map<String, String[]> getExtendedTags() {
        // The result is null when neither area yields tags. A tag present in both areas gets one
        // entry, with the FFU values first and the UserData3 values appended.
        Map<String, String[]>   vMapTagsFFU         = null;
        Map<String, String[]>   vMapTagsUserData3   = null;
        Map<String, String[]>   vMapFinal           = null;

        // Get all tags from FFU
        if (isFFUParsable()) {
            int vFFULength = Integer.parseInt(this.getcTlvLength());
            vMapTagsFFU = JC3ApiC3Tags.getAllTags(getFFU().substring(0, vFFULength), null);
        }
        // Get all tags From UserData3
        if (isUserData3Parsable()) {
            int vUserData3Length = Integer.parseInt(this.getUserData3TlvLength());
            vMapTagsUserData3 = JC3ApiC3Tags.getAllTags(getUserData3Payload().substring(0, vUserData3Length), null);
        }

        // Feed final map from FFU tags
        if (vMapTagsFFU != null) {
            // LinkedHashMap keeps the tag order as parsed, so FFU tags come before tags found only
            // in UserData3.
            vMapFinal = new LinkedHashMap<>();
            vMapFinal.putAll(vMapTagsFFU);
        }

        // Feed final map from UserData3 tags
        if (vMapTagsUserData3 != null) {
            // Add tags from UserData3 to final map
            for (String vNextTagUserData3 : vMapTagsUserData3.keySet()) {
                String[] vValuesUserData3 = vMapTagsUserData3.get(vNextTagUserData3);
                // Make Final map if not already created
                if (vMapFinal == null) {
                    vMapFinal = new LinkedHashMap<>();
                }
                // The size check is redundant with containsKey; either way, an existing key takes
                // the concatenation path rather than being overwritten.
                if ((vMapFinal.size() > 0) && (vMapFinal.containsKey(vNextTagUserData3))) {
                    // Tag already in final map, concatenate value
                    String[] vNewFinalMapValues = new String[vMapFinal.get(vNextTagUserData3).length + vValuesUserData3.length];
                    System.arraycopy(vMapFinal.get(vNextTagUserData3), 0, vNewFinalMapValues, 0, vMapFinal.get(vNextTagUserData3).length);
                    System.arraycopy(vValuesUserData3, 0, vNewFinalMapValues, vMapFinal.get(vNextTagUserData3).length, vValuesUserData3.length);
                    // Add to final map
                    vMapFinal.put(vNextTagUserData3, vNewFinalMapValues);
                } else {
                    // New tag to add to final map
                    vMapFinal.put(vNextTagUserData3, vValuesUserData3);
                }
            }
        }

        // Return final map
        return vMapFinal;
    }

    @Override
    public void clear() {
        super.clear();
        // The extension header is rebuilt after super.clear(), so a cleared command is still a
        // valid empty extended command.
        setC3CmdeExtended();
    }

    /**
     * Gets extended C3 Commands from a file. One C3 Command per line reading.
     *
     * @param theFilename   File path to all C3 Commands extended
     * @return List of extended C3 Commands
     * @throws IOException File exception
     */
    public static List<JC3ApiC3CmdeExt> getCommandsExtFromFile(String theFilename) throws IOException {
        // Get all C3 Command
        List<JC3ApiC3Cmde> vCommands = getCommandsFromFile(theFilename, true);

        List<JC3ApiC3CmdeExt> vCommandsExt = new LinkedList<>();
        // Build list of extended C3 Commands
        for (JC3ApiC3CmdeExt vC3CmdeExt : (List<JC3ApiC3CmdeExt>) (List) vCommands) {
            // Put in list
            vCommandsExt.add(vC3CmdeExt);
        }
        return vCommandsExt;
    }

    /*==========================================================*
     *    %% Private / Protected Methods                       *
     *==========================================================*/

    /**
     * <p>Initialize fields for C3 Command extended.</p>
     *
     * <p>Sets some fields to a value for an extended C3 Command :</p>
     * <ul>
     * <li>cExtendedFields to "1" to enable extended fields.</li>
     * <li>cLengthExtension to "0640".</li>
     * <li>cFfuType to "^" to set the feature "simple TLV".</li>
     * <li>cTlvLength to the length of the TLV data (0 by default).</li>
     * <li>TypeUserData3 to "3" mean that UserData3 is TLV data.</li>
     * <li>UserData3 to "000" (empty TLV payload).</li>
     * </ul>
     *
     * @see JC3ApiC3CmdeExtFields
     * @see #clear()
     */
    protected void setC3CmdeExtended() {

        // Set fields to build extended C3 Command
        setcExtendedFields(EXTENDED_FIELDS_ENABLED);
        // These four fields are exactly what isFFUParsable and isUserData3Parsable test. Changing
        // any constant makes both getters stop reading tags.
        setcLengthExtension(LENGTH_EXTENSION_CURRENT);
        setcFfuType(FFU_TYPE_SIMPLETLV);
        // A zero length marks the FFU as empty. setTLVToFFU starts appending at offset 0 from this
        // state.
        setcTlvLength(JC3ApiC3Tags.setLength(0));
        setTypeUserData3(TYPE_USER_DATA_3_SIMPLETLV);
        // This writes "000" into the first 3 chars of UserData3, giving an empty TLV payload with
        // a valid length prefix.
        setUserData3(String.format("%03d", 0));
    }

    /*==========================================================*
     *    %% Normal C3 Command extended getters and setters     *
     *==========================================================*/

    // Generic

    /**
     * Gets extended fields indicator field.
     *
     * @return   extended fields, the value "1" means extended C3 Command.
     * @see  #setcExtendedFields(String)
     * @see  JC3ApiC3CmdeExtFields
     */
    public String getcExtendedFields() {
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CEXTENDEDFIELDS);
    }

    /**
     * Sets extended fields indicator field.
     *
     * @param theCExtendedFields extended field indicator
     * @see #getcExtendedFields()
     * @see JC3ApiC3CmdeExtFields
     */
    public void setcExtendedFields(String theCExtendedFields) {
        setField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CEXTENDEDFIELDS, theCExtendedFields);
    }

    /**
     * Gets Length extension field.
     *
     * @return Length extension field, the value "0640" means extended FFU.
     * @see #setcLengthExtension(String)
     * @see JC3ApiC3CmdeExtFields
     */
    public String getcLengthExtension() {
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CLENGTHEXTENSION);
    }

    /**
     * Sets Length extension field.
     *
     * @param theCLengthExtension Length extension
     * @see #getcLengthExtension()
     * @see JC3ApiC3CmdeExtFields
     */
    public void setcLengthExtension(String theCLengthExtension) {
        setField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CLENGTHEXTENSION, theCLengthExtension);
    }

    /**
     * Gets Issue Number field.
     *
     * @return Issue Number field
     * @see #setcIssueNumber(String)
     * @see JC3ApiC3CmdeExtFields
     */
    public String getcIssueNumber() {
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CISSUENUMBER);
    }

    /**
     * Sets Issue Number field.
     *
     * @param theClssueNumber Issue Number
     * @see #getcIssueNumber()
     * @see JC3ApiC3CmdeExtFields
     */
    public void setcIssueNumber(String theClssueNumber) {
        setField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CISSUENUMBER, theClssueNumber);
    }

    /**
     * Gets FFU type.
     *
     * @return FFU type
     * @see #setcFfuType(String)
     * @see JC3ApiC3CmdeExtFields
     */
    public String getcFfuType() {
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CFFUTYPE);
    }

    /**
     * Sets FFU type field.
     *
     * @param theCFfuType FFU type value
     * @see #getcFfuType()
     * @see JC3ApiC3CmdeExtFields
     */
    public void setcFfuType(String theCFfuType) {
        setField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CFFUTYPE, theCFfuType);
    }

    /**
     * Gets TLV Length.
     *
     * @return TLV Length
     * @see #setcTlvLength(String)
     * @see JC3ApiC3CmdeExtFields
     */
    public String getcTlvLength() {
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CTLVLENGTH);
    }

    /**
     * Sets TLV Length field.
     *
     * @param theCTlvLength TLV Length
     * @see #getcTlvLength()
     * @see JC3ApiC3CmdeExtFields
     */
    public void setcTlvLength(String theCTlvLength) {
        setField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_CTLVLENGTH, theCTlvLength);
    }

    /**
     * Gets Free Format Unit (FFU).
     *
     * <p>The FFU is a specific field, it contains C3 Command informations
     * when stored at FFU format. The data are structured according C3 Tags rules.</p>
     *
     * @return Free Format Unit 99 bytes block of data (FFU).
     * @see JC3ApiC3Cmde#setFFU(String)
     * @see JC3ApiC3CmdeExtFields#C3CMDE_EXT_FIELD_FFU
     */
    @Override
    public String getFFU() {
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_FFU);
    }

    /**
     * Sets FFU field.
     *
     * <p>The FFU is a specific field, it contains C3 Command informations
     * when stored at FFU format. The data are structured according C3 Tags rules.</p>
     *
     * @param theFFU Free Format Unit value (99 bytes)
     * @see #getFFU()
     * @see JC3ApiC3CmdeExtFields
     */
    @Override
    public void setFFU(String theFFU) {
        setField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_FFU, theFFU);
    }

    /**
     * Gets UserData3 type.
     *
     * @return UserData3 format type
     * @see #setTypeUserData3(String)
     */
    public String getTypeUserData3() {
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_TYPEUSERDATA3);
    }

    /**
     * Sets UserData3 format type.
     *
     * @param theUserData3Type UserData3 format type, "3" for TLV data
     * @see #getTypeUserData3()
     * @see JC3ApiC3CmdeExtFields
     */
    public void setTypeUserData3(String theUserData3Type) {
        setField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_TYPEUSERDATA3, theUserData3Type);
    }

    /**
     * <p>Gets Raw UserData3 Field value.</p>
     *
     * <p>The UserData3 field of extended C3 Commands is 512 bytes long.
     * When it holds TLV data, its first 3 chars are the TLV length and the remaining
     * 509 chars are the payload.</p>
     *
     * <p>Beware of setting overlapped fields, it may erase Payload or TlvLength fields.</p>
     *
     * @return  Raw UserData3 field. Format (ans) 512 bytes field
     * @see #setUserData3(String)
     * @see #getUserData3TlvLength()
     * @see #setUserData3TlvLength(String)
     * @see #getUserData3Payload()
     * @see #setUserData3Payload(String)
     */
    public String getUserData3() {
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3);
    }

    /**
     * Sets raw UserData3 field.
     *
     * @param theUserData3 Data to set into UserData3 field
     * @see #getUserData3()
     * @see #setUserData3TlvLength(String)
     * @see #setUserData3Payload(String)
     */
    public void setUserData3(String theUserData3) {
        setField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3, theUserData3);
    }

    /**
     * <p>Gets UserData3 TLV length field (first 3 chars of UserData3).</p>
     *
     * <p>When UserData3 is TLV data, the TLV length is stored at the beginning of the UserData3 block.
     * It stands for data length following these 3 chars.</p>
     *
     * @return  User data's 3 TLV length, code n 3 bytes field
     * @see     #setUserData3(String)
     * @see     #setUserData3TlvLength(String)
     * @see     #getUserData3Payload() 
     * @see     #setUserData3Payload(String)
     */
    public String getUserData3TlvLength() {
        // This is the first 3 chars of UserData3. Writing the whole UserData3 through setUserData3
        // overwrites this prefix as well.
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3.getOffset(), 3);
    }

    /**
     * <p>Sets UserData3 TLV's length field.</p>
     *
     * @param theLength User data's 3 TLV length
     * @see #getUserData3TlvLength()
     * @see #setUserData3(String)
     * @see #getUserData3Payload()
     * @see #setUserData3Payload(String)
     */
    public void setUserData3TlvLength(String theLength) {
        setField(theLength, JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3.getOffset(), 3);
    }

    /**
     * <p>Gets UserData3's Payload.</p>
     *
     * <p>UserData3's Payload stands for the whole UserData3 field except the head 3 chars length data.</p>
     *
     * @return Payload, without first length chars
     * @see #setUserData3Payload(String)
     * @see #setUserData3(String)
     * @see #getUserData3TlvLength()
     * @see #setUserData3TlvLength(String)
     */
    public String getUserData3Payload() {
        // The payload starts 3 chars into UserData3 and is 509 chars long.
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3.getOffset() + 3,
            JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3.getLength() - 3);
    }

    /**
     * <p>Sets UserData3's Payload.</p>
     *
     * <p>UserData3's Payload stands for the whole UserData3 field except the head 3 chars length data.</p>
     *
     * @param thePayload Payload data to set, without the 3 length chars
     * @see #getUserData3Payload()
     * @see #setUserData3(String)
     * @see #getUserData3TlvLength()
     * @see #setUserData3TlvLength(String)
     */
    public void setUserData3Payload(String thePayload) {
        setField(thePayload, JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3.getOffset() + 3,
            JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3.getLength() - 3);
    }

    /**
     * <p>Gets 2nd Free Format Unit field</p>
     *
     * @return 2nd FFU (Max 127 chars)
     * @see #setFFU2(String)
     */
    public String getFFU2() {
        return getField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_FFU2);
    }

    /**
     * <p>Sets 2nd FFU.</p>
     *
     * @param theFFU2 Data to be set in 2nd FFU (max 127 chars)
     * @see #getFFU2()
     * @see JC3ApiC3CmdeExtFields
     */
    public void setFFU2(String theFFU2) {
        setField(JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_FFU2, theFFU2);
    }

    /**
     * Checks if FFU is TLV parsable.
     *
     * @return true if FFU is TLV simple parsable.
     */
    protected boolean isFFUParsable() {
        // All five conditions must hold before cTlvLength is trusted as a substring bound on the
        // FFU. The numeric check runs before parseInt, so a non-digit length field yields false
        // instead of a NumberFormatException. The upper bound is 99, the FFU width.
        return (getcExtendedFields().equals(JC3ApiC3CmdeExt.EXTENDED_FIELDS_ENABLED)
            && getcLengthExtension().equals(JC3ApiC3CmdeExt.LENGTH_EXTENSION_CURRENT)
            && getcFfuType().equals(JC3ApiC3CmdeExt.FFU_TYPE_SIMPLETLV)
            && JC3ApiUtils.isN(getcTlvLength())
            && Integer.parseInt(getcTlvLength()) <= JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_FFU.getLength());
    }

    /**
     * Checks if UserData3 is TLV parsable.
     *
     * @return true if UserData3 contains TLV, and is simple TLV parsable.
     */
    protected boolean isUserData3Parsable() {
        // Same guard for UserData3. Here the length prefix is the first 3 chars of UserData3, and
        // its upper bound is 512 - 3 = 509, the payload width.
        return (getcExtendedFields().equals(JC3ApiC3CmdeExt.EXTENDED_FIELDS_ENABLED)
            && getcLengthExtension().equals(JC3ApiC3CmdeExt.LENGTH_EXTENSION_CURRENT)
            && getTypeUserData3().equals(JC3ApiC3CmdeExt.TYPE_USER_DATA_3_SIMPLETLV)
            && JC3ApiUtils.isN(getUserData3TlvLength())
            && Integer.parseInt(getUserData3TlvLength()) <= (JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3.getLength() - 3));
    }

    /*==========================================================*
     *    %% New C3 Command extended modifiers                  *
     *==========================================================*/

    /**
     * <p>Sets a TLV in the Free Format Unit (FFU), or UserData3 if it does not fit in the FFU.</p>
     *
     * <p>If the FFU TLV data plus the new TLV exceeds 99 bytes, the FFU and cTlvLength
     * remain unchanged and the TLV is appended to the UserData3 payload if there is enough place (509 bytes).
     * When UserData3 is full too, the TLV data is not set.
     * <code>JC3ApiC3CmdeExt.SetTLVErrorCodes</code> tells where the TLV has been set.</p>
     *
     * @param theTLV TLV (tag + length + value) to set in FFU or UserData3
     * @return       SetTLVErrorCodes value, which is the result of set FFU operation
     * @see          #isFFUParsable()
     * @see          #getcTlvLength()
     * @see          #getFFU()
     * @see          #setFFU(String)
     * @see          #getUserData3()
     * @see          #setUserData3(String)
     * @see          #setFFUMultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see          #setFFUMultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     * @see          #setUserData3MultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see          #setUserData3MultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     */
    protected SetTLVErrorCodes setTLVToFFU(String theTLV) {

        // Prepare data and default return value
        SetTLVErrorCodes vSetOperationResult = SetTLVErrorCodes.SET_IN_FFU;
        int vPreviousTlvLength      =   0;
        String vFfuPreviousTlvLength = "";

        // Retrieve previous C3Tags size
        if (JC3ApiUtils.isN(this.getcTlvLength())) {
            vPreviousTlvLength = Integer.parseInt(this.getcTlvLength());
            vFfuPreviousTlvLength = getFFU().substring(0, vPreviousTlvLength);
        } else {
            vFfuPreviousTlvLength = "";
        }

        // Append new TLV if it fits in the FFU
        int vNewTlvLength           =   vFfuPreviousTlvLength.length() + theTLV.length();

        // A TLV is appended whole or not at all. Example: with 90 chars already used, a 12-char
        // TLV makes 102 > 99, so the FFU and cTlvLength are left unchanged and the TLV goes to
        // UserData3.
        if (vNewTlvLength <= JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_FFU.getLength()) {
            setFFU(vFfuPreviousTlvLength + theTLV);
            // The FFU length goes through JC3ApiC3Tags.setLength, while the UserData3 length uses
            // %03d. The two length fields are 2 and 3 chars wide.
            setcTlvLength(JC3ApiC3Tags.setLength(vPreviousTlvLength + theTLV.length()));
            // cFfuType is rewritten on every append, so a frame parsed from raw data becomes
            // simple-TLV once it is written to.
            setcFfuType(FFU_TYPE_SIMPLETLV);
        } else {
            // No more space in FFU, try UserData3
            vSetOperationResult = setTLVToUserData3(theTLV);
        }

        return vSetOperationResult;
    }

    /**
     * Sets a TLV to the UserData3.
     * @param theTLV TLV to append to the 509 bytes of UserData3 payload.
     * @return Result code when setting TLV in UserData3.
     */
    protected SetTLVErrorCodes setTLVToUserData3(String theTLV) {
        SetTLVErrorCodes    vSetOperationResult         = SetTLVErrorCodes.SET_IN_UD3;
        int                 vPreviousUserData3Length    = 0;
        String              vUserData3PayloadPrevious   = "";

        // Retrieve previous UserData3 Payload information
        if (JC3ApiUtils.isN(this.getUserData3TlvLength())) {
            vPreviousUserData3Length = Integer.parseInt(this.getUserData3TlvLength());
            vUserData3PayloadPrevious = getUserData3Payload().substring(0, vPreviousUserData3Length);
        } else {
            vUserData3PayloadPrevious = "";
        }

        // Append new TLV if it fits in the UserData3 payload
        int vNewUserData3PayloadLength  =   vUserData3PayloadPrevious.length() + theTLV.length();

        // The limit is 509, the 512 UserData3 bytes minus the 3-char length prefix. Example: 500
        // used plus a 10-char TLV gives 510, so the result is NOT_SET_NO_SPACE and nothing is
        // changed.
        if (vNewUserData3PayloadLength <= JC3ApiC3CmdeExtFields.C3CMDE_EXT_FIELD_USERDATA3.getLength() - 3) {
            setUserData3Payload(vUserData3PayloadPrevious + theTLV);
            // %03d keeps the prefix at exactly 3 digits, so 42 is stored as "042". Values up to
            // 509 always fit.
            this.setUserData3TlvLength(String.format("%03d", vPreviousUserData3Length + theTLV.length()));
            // TypeUserData3 is forced to "3" so that isUserData3Parsable accepts what was just
            // written.
            this.setTypeUserData3(TYPE_USER_DATA_3_SIMPLETLV);
        } else {
            // Failure
            vSetOperationResult = SetTLVErrorCodes.NOT_SET_NO_SPACE;
        }

        return vSetOperationResult;
    }

    /*==========================================================*
     *    %% Multiple tags modifiers                            *
     *==========================================================*/

    /**
     * <p>Sets a TLV in the FFU, or UserData3 if FFU is full.</p>
     *
     * @param theTag    C3Tags to set
     * @param theValue  Value to set (data stored in FFU or UserData3)
     * @return          SetTLVErrorCodes result of the set operation
     * @see             #isFFUParsable()
     * @see             #getcTlvLength()
     * @see             #getFFU()
     * @see             #setFFU(String)
     * @see             #getUserData3()
     * @see             #setUserData3(String)
     * @see             JC3ApiC3CmdeExt.SetTLVErrorCodes
     * @see             JC3ApiC3Tags
     */
    public SetTLVErrorCodes setTagValueToFFU(String theTag, String theValue) {
        return setTLVToFFU(JC3ApiC3Tags.setTag(theTag, theValue));
    }

    /**
     * <p>Sets a TLV in the FFU, or UserData3 if FFU is full.</p>
     *
     * @param theJC3ApiTags C3Tags to set
     * @param theValue      value to set
     * @return              SetTLVErrorCodes result of the set operation
     * @see                 #isFFUParsable()
     * @see                 #getcTlvLength()
     * @see                 #getFFU()
     * @see                 #setFFU(String)
     * @see                 #getUserData3()
     * @see                 #setUserData3(String)
     * @see                 JC3ApiC3CmdeExt.SetTLVErrorCodes
     * @see                 JC3ApiC3Tags
     */
    public SetTLVErrorCodes setTagValueToFFU(JC3ApiC3Tags theJC3ApiTags, String theValue) {
        return setTLVToFFU(JC3ApiC3Tags.setTag(theJC3ApiTags, theValue));
    }
    /**
     * <p>Sets a TLV in the UserData3.</p>
     *
     * @param theTag    C3Tags to set
     * @param theValue  Value to set
     * @return          SetTLVErrorCodes result of the set operation
     * @see             #getUserData3TlvLength()
     * @see             #getUserData3Payload()
     * @see             #setUserData3Payload(String)
     * @see             JC3ApiC3CmdeExt.SetTLVErrorCodes
     * @see             JC3ApiC3Tags
     * @see             #getUserData3()
     * @see             #setUserData3(String)
     */
    public SetTLVErrorCodes setTagValueToUserData3(String theTag, String theValue) {
        return setTLVToUserData3(JC3ApiC3Tags.setTag(theTag, theValue));
    }

    /**
     * <p>Sets a TLV in the UserData3.</p>
     *
     * @param theJC3ApiTag C3Tags to set
     * @param theValue     Value to set
     * @return             SetTLVErrorCodes result of the set operation
     * @see                #getUserData3TlvLength()
     * @see                #getUserData3Payload()
     * @see                #setUserData3Payload(String)
     * @see                JC3ApiC3CmdeExt.SetTLVErrorCodes
     * @see                JC3ApiC3Tags
     * @see                #getUserData3()
     * @see                #setUserData3(String)
     */
    public SetTLVErrorCodes setTagValueToUserData3(JC3ApiC3Tags theJC3ApiTag, String theValue) {
        return setTLVToUserData3(JC3ApiC3Tags.setTag(theJC3ApiTag, theValue));
    }

    /**
     * <p>Adds a list of tags in FFU, or UserData3.</p>
     *
     * @param theC3CmdeExt  C3 Commands where add tags
     * @param theTagValues  List of tag and value to set into extension.
     * @param theLog        Log messages in this method
     * @param isFfu         true to start adding into FFU, false to add into UserData3
     * @see                 #setFFUMultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     * @see                 #setUserData3MultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see                 #setUserData3MultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     */
    private static void setMultipleTags(JC3ApiC3CmdeExt theC3CmdeExt, List<JC3ApiC3TagValue> theTagValues, Logger theLog, boolean isFfu) {
        SetTLVErrorCodes    vSetOperationResult = null;
        String              vMessage            = "";

        // Set tags at extended C3 Command
        if ((theTagValues != null) && !theTagValues.isEmpty()) {
            // A null or empty list does nothing. A NOT_SET_NO_SPACE result is only logged;
            // processing goes on with the remaining tags.
            for (JC3ApiC3TagValue vNextTagValue : theTagValues) {
                if (isFfu) {
                    if (vNextTagValue.getTag() != null) {
                        vSetOperationResult = theC3CmdeExt.setTagValueToFFU(vNextTagValue.getTag(), vNextTagValue.getValue());
                    } else {
                        vSetOperationResult = theC3CmdeExt.setTagValueToFFU(vNextTagValue.getTagStr(), vNextTagValue.getValue());
                    }
                    // If FFU if full, append remaining TLV to UserData3
                    if (vSetOperationResult ==  SetTLVErrorCodes.SET_IN_UD3) {
                        // Next TLV will be appended to UserData3
                        isFfu = false;
                    }
                } else {
                    if (vNextTagValue.getTag() != null) {
                        vSetOperationResult = theC3CmdeExt.setTagValueToUserData3(vNextTagValue.getTag(), vNextTagValue.getValue());
                    } else {
                        vSetOperationResult = theC3CmdeExt.setTagValueToUserData3(vNextTagValue.getTagStr(), vNextTagValue.getValue());
                    }
                }
                // Message dumped
                if (theLog != null) {
                    // Tag to be added is dumped
                    vMessage =  ((vNextTagValue.getTag() != null) ?
                        "Add " + vNextTagValue.getTag().toString() : "Add tag " + vNextTagValue.getTagStr()) + " value `" + vNextTagValue.getValue();
                    // Extension containing tag is dumped
                    vMessage += "' to " + (isFfu ? "FFU" : "cUserData3");

                    // Failure case
                    // Dump special results (not set)
                    if (vSetOperationResult == SetTLVErrorCodes.NOT_SET_NO_SPACE) {
                        // TLV has not been set, because there's no more place
                        theLog.warn("Failed to " + vMessage + " (no more space)");
                    } else {
                        // Successful case
                        // Final results
                        theLog.info(vMessage);
                    }
                }
            }
        }
    }

    /**
     * <p>Adds a list of tags in FFU.</p>
     *
     * @param theC3CmdeExt  C3 Commands where add tags
     * @param theTagValues  List of tag and value to set into extension.
     * @param theLog        Log messages in this method
     * @see                 #setFFUMultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     * @see                 #setUserData3MultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see                 #setUserData3MultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     */
    public static void setFFUMultipleTags(JC3ApiC3CmdeExt theC3CmdeExt, List<JC3ApiC3TagValue> theTagValues, Logger theLog) {
        setMultipleTags(theC3CmdeExt, theTagValues, theLog, true);
    }

    /**
     * <p>Adds a list of tags in UserData3.</p>
     *
     * @param theC3CmdeExt  C3 Commands where add tags
     * @param theTagValues  List of tag and value to set into extension.
     * @param theLog        Log messages in this method
     * @see                 #setFFUMultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see                 #setFFUMultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     * @see                 #setUserData3MultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     */
    public static void setUserData3MultipleTags(JC3ApiC3CmdeExt theC3CmdeExt, List<JC3ApiC3TagValue> theTagValues, Logger theLog) {
        setMultipleTags(theC3CmdeExt, theTagValues, theLog, false);
    }

    /**
     * <p>Adds a list containers of tags in FFU or UserData3.</p>
     *
     * <p>Each list of tag / values is assembled into a container of TLV values.
     * This container is identified as a tag / value.
     * The value of this tag / value is the assembled list of tag / value given in parameter.
     * Each tag / value in list parameter are stored into a container tag / value with the tag given in parameter.</p>
     *
     * @param theC3CmdeExt          C3 Commands where add tags
     * @param theContainerTag       Tag that will contain the given list of tag value
     * @param theContainersTagValue List of lists of tag value, one list per container
     * @param theLog                Log messages in this method
     * @param isFFU                 true to start adding into FFU, false to add into UserData3
     * @see                         #setFFUMultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see                         #setFFUMultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     * @see                         #setUserData3MultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see                         #setUserData3MultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     */
    private static void setMultipleTagsContainer(JC3ApiC3CmdeExt theC3CmdeExt, JC3ApiC3Tags theContainerTag, List<List<JC3ApiC3TagValue>> theContainersTagValue,
                                                Logger theLog, boolean isFFU) {
        String                  vNextContainerTLVValue  =   "";
        List<JC3ApiC3TagValue>  vContainers             =   null;

        // For each tag value taken into the list
        for (List<JC3ApiC3TagValue>        vNextList                   : theContainersTagValue) {
            // Reset container TLV for next TLV data
            vNextContainerTLVValue = "";

            // For each tag value in list
            for(JC3ApiC3TagValue              vNextTagValue              : vNextList) {
                // Assemble TLV container
                if (vNextTagValue.getTag() != null) {
                    // Each inner list is concatenated into one TLV string, which becomes the value
                    // of a single container tag. A container that fits neither area is dropped
                    // whole, never split.
                    vNextContainerTLVValue += JC3ApiC3Tags.setTag(vNextTagValue.getTag(), vNextTagValue.getValue());
                } else {
                    vNextContainerTLVValue += JC3ApiC3Tags.setTag(vNextTagValue.getTagStr(), vNextTagValue.getValue());
                }
                // Dump TLV to add to containers
                if (theLog != null) {
                    theLog.info("Add " + (vNextTagValue.getTag() != null ? vNextTagValue.getTag().toString() : "tag "+ vNextTagValue.getTagStr()) + " value `"+ vNextTagValue.getValue() + "'");
                }
            }
            // If not already created, make tag value list to feed FFU into
            if (vContainers == null) {
                vContainers = new ArrayList<>();
            }
            // Put TLV assembled at container tag into tag values list
            vContainers.add(new JC3ApiC3TagValue( theContainerTag, vNextContainerTLVValue));
        }

        // Feed FFU from containers list
        setMultipleTags(theC3CmdeExt, vContainers, theLog, isFFU);
    }

    /**
     * <p>Adds a list containers of tags in FFU.</p>
     *
     * <p>Each list of tag / values is assembled into a container of TLV values.
     * This container is identified as a tag / value.
     * The value of this tag / value is the assembled list of tag / value given in parameter.
     * Each tag / value in list parameter are stored into a container tag / value with the tag given in parameter.</p>
     *
     * @param theC3CmdeExt          C3 Commands where add tags
     * @param theContainerTag       Tag that will contain the given list of tag value
     * @param theContainersTagValue List of lists of tag value, one list per container
     * @param theLog                Log messages in this method
     * @see                         #setFFUMultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see                         #setUserData3MultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see                         #setUserData3MultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     */
    public static void setFFUMultipleTagsContainer(JC3ApiC3CmdeExt theC3CmdeExt, JC3ApiC3Tags theContainerTag, List<List<JC3ApiC3TagValue>> theContainersTagValue,
                                                   Logger theLog) {
        setMultipleTagsContainer(theC3CmdeExt, theContainerTag, theContainersTagValue, theLog, true);
    }

    /**
     * <p>Adds a list containers of tags in UserData3.</p>
     *
     * <p>Each list of tag / values is assembled into a container of TLV values.
     * This container is identified as a tag / value.
     * The value of this tag / value is the assembled list of tag / value given in parameter.
     * Each tag / value in list parameter are stored into a container tag / value with the tag given in parameter.</p>
     *
     * @param theC3CmdeExt          C3 Commands where add tags
     * @param theContainerTag       Tag that will contain the given list of tag value
     * @param theContainersTagValue List of lists of tag value, one list per container
     * @param theLog                Log messages in this method
     * @see                         #setFFUMultipleTags(JC3ApiC3CmdeExt, List, Logger)
     * @see                         #setFFUMultipleTagsContainer(JC3ApiC3CmdeExt, JC3ApiC3Tags, List, Logger)
     * @see                         #setUserData3MultipleTags(JC3ApiC3CmdeExt, List, Logger)
     */
    public static void setUserData3MultipleTagsContainer(JC3ApiC3CmdeExt theC3CmdeExt, JC3ApiC3Tags theContainerTag, List<List<JC3ApiC3TagValue>> theContainersTagValue,
                                                        Logger theLog) {
        setMultipleTagsContainer(theC3CmdeExt, theContainerTag, theContainersTagValue, theLog, false);
    }

    /*================================================================================*
     *    %% C3 Commands extended generic getters and setters parsing FFU and UserData3 *
     *================================================================================*/

    public String getFFUC3WorkingDirectory() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_C3_WORKING_DIRECTORY);
    }

    public void setFFUC3WorkingDirectory(String theDirectory) {
        // The setters append rather than replace. Calling one twice stores two TLVs, and the
        // first-value getter then returns the older one.
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_C3_WORKING_DIRECTORY, theDirectory);
    }

    public String getFFUTerminalIpAddress() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_TERMINAL_IP_ADDRESS);
    }

    @Override
    public void setFFUTerminalIpAddress(String theTerminalIpAddress, String thePort) {
        // The address and port are joined with ':' into one tag value.
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_TERMINAL_IP_ADDRESS, theTerminalIpAddress + ":" + thePort);
    }

    public String getFFUPurchaseDetailC() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_PURCHASE_DETAIL_C);
    }

    public void setFFUPurchaseDetailC(String thePurchaseDetailC) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_PURCHASE_DETAIL_C, thePurchaseDetailC);
    }

    public String getFFUPurchaseDetailD() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_PURCHASE_DETAIL_D);
    }

    public void setFFUPurchaseDetailD(String thePurchaseDetailD) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_PURCHASE_DETAIL_D, thePurchaseDetailD);
    }

    public String getFFUePayTicketNumber() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_EPAY_TICKET_NUMBER);
    }

    public void setFFUePayTicketNumber(String thePayTicketNumber) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_EPAY_TICKET_NUMBER, thePayTicketNumber);
    }

    public String getFFUePayTicketBarCode() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_EPAY_TICKET_BARCODE);
    }

    public void setFFUePayTicketBarCode(String thePayTicketBarCode) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_EPAY_TICKET_BARCODE, thePayTicketBarCode);
    }

    public String getFFURetailerTransactionReference() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_RETAILER_TRANSACTION_REFERENCE);
    }

    public void setFFURetailerTransactionReference(String theRetailerTransactionReference) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_RETAILER_TRANSACTION_REFERENCE, theRetailerTransactionReference);
    }

    public String getFFUMaximumOfflineAmount() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_MAXIMUM_OFFLINE_AMOUNT);
    }

    public void setFFUMaximumOfflineAmount(String theAmount) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_MAXIMUM_OFFLINE_AMOUNT, theAmount);
    }

    public String getFFUMaximumOfflineTransactions() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_MAXIMUM_OFFLINE_TRANSACTIONS);
    }

    public void setFFUMaximumOfflineTransactions(String theNumberOfTransactions) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_MAXIMUM_OFFLINE_TRANSACTIONS, theNumberOfTransactions);
    }

    public String getFFUMaximumDatabaseNumberOfDays() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_MAXIMUM_DATABASE_NUMBER_OF_DAYS);
    }

    public void setFFUMaximumDatabaseNumberOfDays(String theNumberOfDays) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_MAXIMUM_DATABASE_NUMBER_OF_DAYS, theNumberOfDays);
    }

    public String getFFUApplicationSpecificTag() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG);
    }

    public void setFFUApplicationSpecificTag(String theApplicationSpecificTag) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, theApplicationSpecificTag);
    }

    public String getFFUCashbackAmount() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT);
    }

    public void setFFUCashbackAmount(String theCashbackAmount) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT, theCashbackAmount);
    }

    public String getFFUSupplementaryAmount() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_SUPPLEMENTARY_AMOUNT);
    }

    public void setFFUSupplementaryAmount(String theSupplementaryAmount) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_SUPPLEMENTARY_AMOUNT, theSupplementaryAmount);
    }

    public String getFFUCardholderLanguage() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_CARDHOLDER_LANGUAGE);
    }

    public void setFFUCardholderLanguage(String theCardholderLanguage) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_CARDHOLDER_LANGUAGE, theCardholderLanguage);
    }

    public String getFFUPreselectedAcquirer() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_PRE_SELECTED_ACQUIRER);
    }

    public void setFFUPreselectedAcquirer(String thePreselectedAcquirer) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_PRE_SELECTED_ACQUIRER, thePreselectedAcquirer);
    }

    public String getFFUCustomerReference() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_CUSTOMER_REFERENCE);
    }

    public void setFFUCustomerReference(String theCustomerReference) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_CUSTOMER_REFERENCE, theCustomerReference);
    }

    public String getFFUDisableDCC() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_DISABLE_DCC);
    }

    public void setFFUDisableDCC(String theDisableDCC) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_DISABLE_DCC, theDisableDCC);
    }

    public String getFFUDisableCashback() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_DISABLE_CASHBACK);
    }

    public void setFFUDisableCashback(String theDisableCashback) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_DISABLE_CASHBACK, theDisableCashback);
    }

    public String getFFUAccountVerifyOffline() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ACCOUNT_VERIFY_OFFLINE);
    }

    public void setFFUAccountVerifyOffline(String theAccountVerifyOffline) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_ACCOUNT_VERIFY_OFFLINE, theAccountVerifyOffline);
    }

    public String[] getFFUTextToDisplay() {
        return getAllTagValuesFromExtension(JC3ApiC3Tags.C3TAG_TEXT_TO_DISPLAY);
    }

    public void setFFUTextToDisplay(String[] theTextToDisplay) {
        // Each array element is appended as its own TLV with the same tag, and
        // getAllTagValuesFromExtension returns them all. A null array throws NullPointerException.
        for (String vText : theTextToDisplay) {
            setTagValueToFFU(JC3ApiC3Tags.C3TAG_TEXT_TO_DISPLAY, vText);
        }
    }

    public String getFFUTextToDisplayCharset() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_TEXT_TO_DISPLAY_CHARSET);
    }

    public void setFFUTextToDisplayCharset(String theTextToDisplayCharset) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_TEXT_TO_DISPLAY_CHARSET, theTextToDisplayCharset);
    }

    public String[] getFFULoyaltyCustomerIdentifier() {
        return getAllTagValuesFromExtension(JC3ApiC3Tags.C3TAG_LOYALTY_CUSTOMER_IDENTIFIER);
    }

    public void setFFULoyaltyCustomerIdentifier(String[] theLoyaltyCustomerIdentifier) {
        for (String vText : theLoyaltyCustomerIdentifier) {
            setTagValueToFFU(JC3ApiC3Tags.C3TAG_LOYALTY_CUSTOMER_IDENTIFIER, vText);
        }
    }

    public String getFFUMerchantNumber() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_MERCHANT_NUMBER);
    }

    public void setFFUMerchantNumber(String theMerchantNumber) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_MERCHANT_NUMBER, theMerchantNumber);
    }

    public String getFFUDonationAmount() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_DONATION_AMOUNT);
    }

    public void setFFUDonationAmount(String theDonationAmount) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_DONATION_AMOUNT, theDonationAmount);
    }

    public String getFFUDisableDonation() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_DISABLE_DONATION);
    }

    public void setFFUDisableDonation(String theDisableDonation) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_DISABLE_DONATION, theDisableDonation);
    }

    public String getFFUHomeDeliveryReference() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_HOME_DELIVERY_REFERENCE);
    }

    public void setFFUHomeDeliveryReference(String theHomeDeliveryReference) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_HOME_DELIVERY_REFERENCE, theHomeDeliveryReference);
    }

    public String getFFUMessageStep() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_MESSAGE_STEP);
    }

    public void setFFUMessageStep(String theMessageStep) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, theMessageStep);
    }

    public String getFFUDebitCardOnly() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_DEBIT_CARD_ONLY);
    }

    public void setFFUDebitCardOnly(String theDebitCardOnly) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_DEBIT_CARD_ONLY, theDebitCardOnly);
    }

    public String getFFUDisableContactless() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_DISABLE_CONTACTLESS);
    }

    public void setFFUDisableContactless(String theDisableContactless) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_DISABLE_CONTACTLESS, theDisableContactless);
    }

    public String[] getFFUFinalSelectResponseTags() {
        return getAllTagValuesFromExtension(JC3ApiC3Tags.C3TAG_FINAL_SELECT_RESPONSE_TAGS);
    }

    public void setFFUFinalSelectResponseTags(String[] theFinalSelectResponseTags) {
        for (String vText : theFinalSelectResponseTags) {
            setTagValueToFFU(JC3ApiC3Tags.C3TAG_FINAL_SELECT_RESPONSE_TAGS, vText);
        }
    }

    public String[] getFFUFinalSelectResponseTagCondition() {
        return getAllTagValuesFromExtension(JC3ApiC3Tags.C3TAG_FINAL_SELECT_RESPONSE_TAG_CONDITION);
    }

    public void setFFUFinalSelectResponseTagCondition(String[] theFinalSelectResponseTagCondition) {
        for (String vText : theFinalSelectResponseTagCondition) {
            setTagValueToFFU(JC3ApiC3Tags.C3TAG_FINAL_SELECT_RESPONSE_TAG_CONDITION, vText);
        }
    }

    public String getFFULoyaltyUseCase() {
        return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_LOYALTY_USE_CASE);
    }

    public void setFFULoyaltyUseCase(String theLoyaltyUseCase) {
        setTagValueToFFU(JC3ApiC3Tags.C3TAG_LOYALTY_USE_CASE, theLoyaltyUseCase);
    }

    /*==========================================================*
     *    %% Get length                                        *
     *==========================================================*/
    
    @Override
    protected int getC3CmdeSize() {
        return C3CMDE_EXT_LENGTH;
    }

    /*==========================================================*
     *    %% Static C3 Commands extended fields enumerator      *
     *==========================================================*/

    /**
     * <p>Enumeration that describes C3 Command Extended specific fields.</p>
     *
     * <p><b>Note :</b> Common fields shared between basic and extended C3 Commands are managed
     * in class <code>JC3ApiC3Cmde</code>.
     * Specific fields are listed here :
     * <ul>
     * <li><code>C3CMDE_EXT_FIELD_CEXTENDEDFIELDS</code></li>
     * <li><code>C3CMDE_EXT_FIELD_CLENGTHEXTENSION</code></li>
     * <li><code>C3CMDE_EXT_FIELD_CISSUENUMBER</code></li>
     * <li><code>C3CMDE_EXT_FIELD_CFFUTYPE</code></li>
     * <li><code>C3CMDE_EXT_FIELD_CTLVLENGTH</code></li>
     * <li><code>C3CMDE_EXT_FIELD_FFU</code></li>
     * <li><code>C3CMDE_EXT_FIELD_TYPEUSERDATA3</code></li>
     * <li><code>C3CMDE_EXT_FIELD_USERDATA3</code></li>
     * <li><code>C3CMDE_EXT_FIELD_FFU2</code></li>
     * </ul>
     * </p>
     *
     * @see JC3ApiC3Cmde
     * @see JC3ApiC3CmdeExt
     */
    protected enum JC3ApiC3CmdeExtFields implements JC3ApiC3Frame.JC3ApiC3FrameFields {
        /**
         * <p>Extended fields indicator. It's set to "1" to indicate extended C3 Command.</p>
         */
        C3CMDE_EXT_FIELD_CEXTENDEDFIELDS                    ("cExtendedFields",         275,    1,  false, false),
        /**
         * <p>Length extension. Set to "0640" for extended C3 Command.</p>
         */
        C3CMDE_EXT_FIELD_CLENGTHEXTENSION                   ("cLengthExtension",     C3CMDE_EXT_FIELD_CEXTENDEDFIELDS.getOffset() + C3CMDE_EXT_FIELD_CEXTENDEDFIELDS.getLength(),    4,  false, false),
        /**
         * <p>Issue Number.</p>
         */
        C3CMDE_EXT_FIELD_CISSUENUMBER                       ("cIssueNumber",      C3CMDE_EXT_FIELD_CLENGTHEXTENSION.getOffset() + C3CMDE_EXT_FIELD_CLENGTHEXTENSION.getLength(),    2,  false, false),
        /**
         * <p>FFU type : simple TLV or not. It's set "^" for simple TLV.</p>
         */
        C3CMDE_EXT_FIELD_CFFUTYPE                           ("cFfuType",        C3CMDE_EXT_FIELD_CISSUENUMBER.getOffset() + C3CMDE_EXT_FIELD_CISSUENUMBER.getLength(),  1,  false, false),
        /**
         * <p>FFU TLV data length (2 chars).</p>
         */
        C3CMDE_EXT_FIELD_CTLVLENGTH                         ("cTlvLength",         C3CMDE_EXT_FIELD_CFFUTYPE.getOffset() + C3CMDE_EXT_FIELD_CFFUTYPE.getLength(),    2,  false,  false),
        /**
         * <p>Free Format Unit block (for extended C3 Command, length is 99 bytes).</p>
         */
        C3CMDE_EXT_FIELD_FFU                                ("FFU" ,              C3CMDE_EXT_FIELD_CTLVLENGTH.getOffset() + C3CMDE_EXT_FIELD_CTLVLENGTH.getLength(),       99,  false, false),
        /**
         * <p>UserData3 format type (1 char, "3" for TLV data).</p>
         */
        C3CMDE_EXT_FIELD_TYPEUSERDATA3                      ("TypeUserData3",            C3CMDE_EXT_FIELD_FFU.getOffset() + C3CMDE_EXT_FIELD_FFU.getLength(),       1,  false,  false),
        /**
         * <p>User data block (512 bytes: 3 chars TLV length followed by the payload).</p>
         */
        C3CMDE_EXT_FIELD_USERDATA3                          ("UserData3",              C3CMDE_EXT_FIELD_TYPEUSERDATA3.getOffset() + C3CMDE_EXT_FIELD_TYPEUSERDATA3.getLength(),       512,  false,  false),
        /**
         * <p>Free Format Unit block (for extended C3 Command, length is 127 bytes).</p>
         */
        C3CMDE_EXT_FIELD_FFU2                               ("FFU2" ,         C3CMDE_EXT_FIELD_USERDATA3.getOffset() + C3CMDE_EXT_FIELD_USERDATA3.getLength(),          127,  false, false);


        // Fields
        private String  name_;
        /**
         * Offsets chain from cExtendedFields at 275: cLengthExtension 276, cIssueNumber 280,
         * cFfuType 282, cTlvLength 283, FFU 285..383, TypeUserData3 384, UserData3 385..896, FFU2
         * 897..1023. FFU2 therefore ends exactly at the 1024-byte frame length, so growing any
         * field here overruns the frame unless another shrinks.
         */
        private int     offset_;
        private int     length_;
        private boolean sensitive_;
        private boolean enumeration_;

        /**
         * <p>Creates a new C3 Command extended field enumerator.</p>
         *
         * @param name      Field name
         * @param offset    Field offset
         * @param length    Field length
         * @param sensitive Field sensitive indication
         * @param enumeration   Field enumeration indication
         */
        JC3ApiC3CmdeExtFields(String name, int offset, int length, boolean sensitive, boolean enumeration ) {
            name_       = name;
            offset_     = offset;
            length_     = length;
            sensitive_  = sensitive;
            enumeration_ = enumeration;
        }

        @Override
        public String getName() {
            return name_;
        }
        @Override
        public int getOffset() {
            return offset_;
        }
        @Override
        public int getLength() {
            return length_;
        }
        @Override
        public boolean isSensitive() {
            return sensitive_;
        }
        @Override
        public boolean isEnum() {
            return enumeration_;
        }
    }
}
