/*
 * Declares, through JNA, the native PCL library functions and the fixed-width byte structures that
 * carry transaction data to and from them. Before a transaction,
 * TRANSACTION_IN_STRUCT.class2Struct copies each string of a PclApiTransactionIn into its own
 * field, left-aligned and padded with spaces. The filled structure is then passed by reference to
 * doTransactionStruct. Afterwards, TRANSACTION_OUT_STRUCT.struct2Class turns each output field
 * back into a string and stores it in a PclApiTransactionOut. The order that getFieldOrder gives
 * to the fields sets the byte layout the native side reads and writes.
 */
package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

/**
 * JNA binds each method to the native function of the same name in the loaded library. A boolean
 * return value reports whether the native call succeeded, and a Pointer argument is native memory
 * that the caller supplies.
 */
public interface PclApiDllV2 extends Library {
    /**
     * Hands the native side a structure of callback functions, so the library can call back into
     * Java.
     */
    public void registerCallbacks( PclApiDll.CALLBACKS_STRUCT pCallbacks_Struct );

    public void enableDebugLog(boolean enable);
    public boolean isDebugLogEnabled();

    /**
     * The PCL service is started here, transactions and barcode calls are made while it runs, and
     * stopPclService ends it.
     */
    public boolean startPclService();
    /**
     * The input structure goes by reference, so the native side reads it from its own memory; the
     * output structure's fields are written by the native call.
     */
    public boolean doTransactionStruct( TRANSACTION_IN_STRUCT.ByReference tiS , TRANSACTION_OUT_STRUCT toS);
    public boolean stopPclService();
    public boolean doUpdate(final Pointer o_pResult);
    /**
     * The caller passes both the buffer and its length.
     */
    public boolean getSPMCIVersion(Pointer pTerminalName, long TerminalNameLength);
    public boolean serverStatus( Pointer pResult);
    public boolean getTerminalComponents( String terminalComponents);
    public boolean getBatteryLevel(Pointer pResult);
    public boolean getTerminalInfo(PclApiDll.SPM_INFO_STRUCT spmInfo);

    public boolean openBarcode( Pointer pResult);
    public boolean openBarcodeWithInactivityTo(int i_nInactivityTimeout, Pointer pResult);
    public boolean closeBarcode( Pointer pResult);

    public void registerBarcodeEventCallback(PclApiDll.BarcodeEventFunc f);
    public void registerBarcodeEventExtCallback(PclApiDll.BarcodeEventExtFunc f);

    public boolean bcrDisableSymbologies(Pointer i_Symbologies, int i_SymbologiesCount, Pointer pResult);
    public boolean bcrEnableSymbologies(Pointer i_Symbologies, int i_SymbologiesCount, Pointer pResult);
    /**
     * Returns native memory holding the symbology's text, not a Java String; the caller has to
     * read it through the Pointer.
     */
    public Pointer bcrSymbologyToText(int i_Symbology);
    public boolean bcrSetBeep( int i_Beep, int i_Volume, Pointer pResult);
    public boolean bcrSetGoodScanBeep( int i_GoodScanBeep, Pointer pResult);
    public boolean bcrSetLightingMode( int i_LightingMode, Pointer pResult);
    public boolean bcrSetImagerMode( int i_ImagerMode, Pointer pResult);
    public boolean bcrSetReaderMode(int i_ReaderMode, Pointer pResult);
    public boolean bcrSetNonVolatileMode( int i_NonVolatileMode, Pointer pResult);
    public boolean bcrEnableTrigger( int i_InactivityTimeout, Pointer pResult);
    public boolean bcrStartScan(Pointer pResult);
    public boolean bcrStopScan(Pointer pResult);
    public boolean bcrGetFirmwareVersion(Pointer pResult, long i_FirmwareTextLen);
    public boolean bcrSoftReset(Pointer pResult);
    public boolean bcrGetSettingsVersion(Pointer pResult, int i_HexSize);
    public boolean bcrSetSettingsVersion(Pointer pResult, int i_HexSize, Pointer i_pSettings);
    public int bcrCodeUDSIToSymbology(Pointer pSymbology);

    /**
     * Returns an int instead of a boolean like most of the calls above.
     */
    public int addDynamicBridge(int interfaceType, int timeout);
    public int addDynamicBridgeLocal(int interfaceType, int timeout);


    /** Byte value set to Space [0x20] */
    public static final byte BYTE_SPACE = 0x20;
    /** Byte value set to Zero [0x00] */
    public static final byte BYTE_NULL  = 0x00;

    /**
     * Widths in bytes of the fixed transaction fields. Input fields use exactly these widths,
     * while each output field is one byte wider.
     */
    public static final int AMOUNT_SIZE = 12;
    public static final int TERMINAL_NUMBER_SIZE = 8;
    public static final int CURRENCY_CODE_SIZE = 3;
    public static final int OPERATION_SIZE = 1;
    public static final int AUTHORIZATION_TYPE_SIZE = 1;
    public static final int CTRL_CHEQUE_SIZE = 1;        // Control Cheque "C"
    public static final int USER_DATA1_SIZE = 32;        // User Data Message "1" -   #32 bytes
    public static final int C3ERROR_SIZE = 4;
    /**
     * Used only by the output structure.
     */
    public static final int PRIVATE_DATA_SIZE = 73;

    /**
     * Total size is 12+8+3+1+1+1+32 = 58 bytes, since byte arrays are laid out without padding.
     */
    public static class TRANSACTION_IN_STRUCT extends Structure {
        public byte amount_[] = new byte[AMOUNT_SIZE];
        public byte terminalNumber_[] = new byte[TERMINAL_NUMBER_SIZE];
        public byte currencyCode_[] = new byte[CURRENCY_CODE_SIZE];
        public byte operation_[] = new byte[OPERATION_SIZE];
        public byte authorizationType_[] = new byte[AUTHORIZATION_TYPE_SIZE];
        public byte ctrlCheque_[] = new byte[CTRL_CHEQUE_SIZE];    // Control Cheque "C"
        public byte userData1_[] = new byte[USER_DATA1_SIZE];    // User Data Message "1" -   #32 bytes

        /** Constructor without initialization */
        public TRANSACTION_IN_STRUCT() {
        }

        /** Constructor that initializes the structure from a memory pointer
         *
         * @param pMem Memory pointer to structure
         * @param nMemOffset Offset of structure within memory block
         */
        public TRANSACTION_IN_STRUCT(final Pointer pMem, final int nMemOffset) {
            // The space fill is replaced by read() below, which copies the bytes found at pMem +
            // nMemOffset into every field.
            Arrays.fill(amount_, BYTE_SPACE);
            Arrays.fill(terminalNumber_, BYTE_SPACE);
            Arrays.fill(currencyCode_, BYTE_SPACE);
            Arrays.fill(operation_, BYTE_SPACE);
            Arrays.fill(authorizationType_, BYTE_SPACE);
            Arrays.fill(ctrlCheque_, BYTE_SPACE);
            Arrays.fill(userData1_, BYTE_SPACE);

            // Binds this structure to existing native memory instead of allocating its own, so
            // reads and writes go to that block.
            useMemory(pMem, nMemOffset);
            read();
        }

        @Override
        protected List<String> getFieldOrder() {
            // JNA lays out the fields in exactly this order; the names must match the field names,
            // and reordering them changes the binary layout expected by the native side.
            String[] zFields = {
                    "amount_",
                    "terminalNumber_",
                    "currencyCode_",
                    "operation_",
                    "authorizationType_",
                    "ctrlCheque_",
                    "userData1_" };

            return Arrays.asList(zFields);
        }

        /** Provides the size of the current structure
         *
         * @return Structure size
         */
        public static int getSize() {
            // Builds a throwaway instance only to let JNA compute the laid-out size, 58 bytes
            // here.
            return (new TRANSACTION_IN_STRUCT()).size();
        }

        /**  Transformation to a memory block
         */
        public void class2Struct(final PclApiTransactionIn pclApiTransactionIn) throws UnsupportedEncodingException {
            /* Amount
             */
            Arrays.fill(amount_, BYTE_SPACE);
            // A null value leaves the field as all spaces. A shorter value stays left-aligned with
            // trailing spaces, so "1500" becomes the four digits followed by 8 spaces.
            if (pclApiTransactionIn.getAmount() != null) {
                final byte zDatas[] = JC3ApiUtils.string2Bytes(pclApiTransactionIn.getAmount());
                // A value longer than the field is rejected instead of being cut. Fields handled
                // before this one have already been overwritten when the exception is thrown.
                if (zDatas.length > amount_.length) {
                    throw new IllegalArgumentException("Amount `" + pclApiTransactionIn.getAmount() + "' too long");
                }
                System.arraycopy(zDatas, 0, amount_, 0, zDatas.length);
            }

            /* Terminal Number
             */
            Arrays.fill(terminalNumber_, BYTE_SPACE);
            // Same rule as amount, with 8 bytes.
            if (pclApiTransactionIn.getTerminalNumber() != null) {
                final byte zDatas[] = JC3ApiUtils.string2Bytes(pclApiTransactionIn.getTerminalNumber());
                if (zDatas.length > terminalNumber_.length) {
                    throw new IllegalArgumentException("Terminal number `" + pclApiTransactionIn.getTerminalNumber() + "' too long");
                }
                System.arraycopy(zDatas, 0, terminalNumber_, 0, zDatas.length);
            }

            /* Currency Code
             */
            Arrays.fill(currencyCode_, BYTE_SPACE);
            // Same rule, with 3 bytes, so a 4-byte value throws.
            if (pclApiTransactionIn.getCurrencyCode() != null) {
                final byte zDatas[] = JC3ApiUtils.string2Bytes(pclApiTransactionIn.getCurrencyCode());
                if (zDatas.length > currencyCode_.length) {
                    throw new IllegalArgumentException("Currency code `" + pclApiTransactionIn.getCurrencyCode() + "' too long");
                }
                System.arraycopy(zDatas, 0, currencyCode_, 0, zDatas.length);
            }

            /* Operation
             */
            Arrays.fill(operation_, BYTE_SPACE);
            // One-byte field: only a value that encodes to a single byte fits.
            if (pclApiTransactionIn.getOperation() != null) {
                final byte zDatas[] = JC3ApiUtils.string2Bytes(pclApiTransactionIn.getOperation());
                if (zDatas.length > operation_.length) {
                    throw new IllegalArgumentException("Operation `" + pclApiTransactionIn.getOperation() + "' too long");
                }
                System.arraycopy(zDatas, 0, operation_, 0, zDatas.length);
            }

            /* Authorization type
             */
            Arrays.fill(authorizationType_, BYTE_SPACE);
            // One-byte field, same rule as operation.
            if (pclApiTransactionIn.getAuthorizationType() != null) {
                final byte zDatas[] = JC3ApiUtils.string2Bytes(pclApiTransactionIn.getAuthorizationType());
                if (zDatas.length > authorizationType_.length) {
                    throw new IllegalArgumentException("Authorization type `" + pclApiTransactionIn.getAuthorizationType() + "' too long");
                }
                System.arraycopy(zDatas, 0, authorizationType_, 0, zDatas.length);
            }

            /* Control Cheque
             */
            Arrays.fill(ctrlCheque_, BYTE_SPACE);
            // One-byte field, same rule as operation.
            if (pclApiTransactionIn.getCtrlCheque() != null) {
                final byte zDatas[] = JC3ApiUtils.string2Bytes(pclApiTransactionIn.getCtrlCheque());
                if (zDatas.length > ctrlCheque_.length) {
                    throw new IllegalArgumentException("Control cheque `" + pclApiTransactionIn.getCtrlCheque() + "' too long");
                }
                System.arraycopy(zDatas, 0, ctrlCheque_, 0, zDatas.length);
            }

            /* User Data 1
             */
            Arrays.fill(userData1_, BYTE_SPACE);
            // Up to 32 encoded bytes. The length check counts bytes produced by string2Bytes, not
            // characters, so a multi-byte encoding can fail with fewer than 32 characters.
            if (pclApiTransactionIn.getUserData1() != null) {
                final byte zDatas[] = JC3ApiUtils.string2Bytes(pclApiTransactionIn.getUserData1());
                if (zDatas.length > userData1_.length) {
                    throw new IllegalArgumentException("User Data 1 `" + pclApiTransactionIn.getUserData1() + "' too long");
                }
                System.arraycopy(zDatas, 0, userData1_, 0, zDatas.length);
            }
        }

        /**
         * TRANSACTION_IN_STRUCT by value
         */
        public static class ByValue extends TRANSACTION_IN_STRUCT implements Structure.ByValue {
        }

        /**
         * TRANSACTION_IN_STRUCT by reference
         */
        public static class ByReference extends TRANSACTION_IN_STRUCT implements Structure.ByReference {
        }
    }

    /**
     * Total size is 13+5+4+9+33+74 = 138 bytes. The getters read only the first SIZE bytes of each
     * field, so the extra last byte is never part of a returned string.
     */
    public static class TRANSACTION_OUT_STRUCT extends Structure {
        public byte amount_[] = new byte[AMOUNT_SIZE + 1];
        public byte c3Error_[] = new byte[C3ERROR_SIZE + 1];
        public byte currencyCode_[] = new byte[CURRENCY_CODE_SIZE + 1]; // Monnaie ISO code - Format ALPHANUM
        public byte terminalNumber_[] = new byte[TERMINAL_NUMBER_SIZE + 1]; // Numéro de Terminal d'état - FORMAT ALPHANUM
        public byte userData1_[] = new byte[USER_DATA1_SIZE + 1]; // User Data Message "1" -   #32 bytes
        public byte privateData_[] = new byte[PRIVATE_DATA_SIZE + 1];

        /** Constructor without initialization */
        public TRANSACTION_OUT_STRUCT() {
        }

        /** Constructor that initializes the structure from a memory pointer
         *
         * @param pMem Memory pointer to structure
         * @param nMemOffset Offset of structure within memory block
         */
        public TRANSACTION_OUT_STRUCT(final Pointer pMem, final int nMemOffset) {
            // As in the input structure, read() below replaces these spaces with the bytes found
            // in native memory.
            Arrays.fill(amount_, BYTE_SPACE);
            Arrays.fill(c3Error_, BYTE_SPACE);
            Arrays.fill(currencyCode_, BYTE_SPACE);
            Arrays.fill(terminalNumber_, BYTE_SPACE);
            Arrays.fill(userData1_, BYTE_SPACE);
            Arrays.fill(privateData_, BYTE_SPACE);

            useMemory(pMem, nMemOffset);
            read();
        }

        @Override
        protected List<String> getFieldOrder() {
            // Field order here differs from the input structure; it must match the native output
            // layout byte for byte.
            String[] zFields = {
                    "amount_",
                    "c3Error_",
                    "currencyCode_",
                    "terminalNumber_",
                    "userData1_",
                    "privateData_"
            };

            return Arrays.asList(zFields);
        }

        /** Extrait une chaine de caractères depuis un tableau
         *
         * @param Bytes Tableau à traiter (will be converted to chars)
         * @param nOffset Offset de départ
         * @param nLength Longueur à convertir
         * @return Chaîne reconstruite, ou null si l'encodage n'est pas supporté
         */
        protected String bytes2String(final byte Bytes[], final int nOffset, final int nLength) {
            // The encoding failure is turned into null, so every getter below, and therefore
            // struct2Class, can pass null on instead of throwing.
            try {
                return JC3ApiUtils.bytes2String(Bytes, nOffset, nLength);
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }


        public String getAmount() {
            // Reads 12 of the 13 bytes.
            return bytes2String(amount_, 0, AMOUNT_SIZE);
        }

        public String getC3Error() {
            return bytes2String(c3Error_, 0, C3ERROR_SIZE);
        }

        public String getCurrencyCode() {
            return bytes2String(currencyCode_, 0, CURRENCY_CODE_SIZE);
        }

        public String getTerminalNumber() {
            return bytes2String(terminalNumber_, 0, TERMINAL_NUMBER_SIZE);
        }

        public String getUserData1() {
            return bytes2String(userData1_, 0, USER_DATA1_SIZE);
        }

        /**
         * Reads 73 of the 74 bytes.
         */
        public String getPrivateData() {
            return bytes2String(privateData_, 0, PRIVATE_DATA_SIZE);
        }

        /**  Copies the structure fields into the transaction result
         */
        public void struct2Class(final PclApiTransactionOut pclApiTransactionOut) {
            // Reads straight from the Java-side arrays; if the native call wrote to memory, those
            // arrays hold the new bytes only after a read() has copied them in.
            pclApiTransactionOut.setAmount(getAmount());
            pclApiTransactionOut.setC3Error(getC3Error());
            pclApiTransactionOut.setCurrencyCode(getCurrencyCode());
            pclApiTransactionOut.setTerminalNumber(getTerminalNumber());
            pclApiTransactionOut.setUserData1(getUserData1());
            pclApiTransactionOut.setPrivateData(getPrivateData());
        }

        public static class ByValue extends TRANSACTION_IN_STRUCT implements Structure.ByValue {
        }

        public static class ByReference extends TRANSACTION_IN_STRUCT implements Structure.ByReference {
        }
    }
}
