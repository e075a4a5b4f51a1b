/*
 * Declares a native barcode and terminal API for JNA, where each method binds by name to an
 * exported native function once the interface is loaded as a Library. Many calls take a Pointer to
 * a completion callback. Barcode data arrives through the Callback interfaces, which are
 * registered one at a time or gathered in CALLBACKS_STRUCT. The two Structure classes mirror
 * native structs whose memory layout JNA takes from getFieldOrder.
 */
package com.alnolix.fr.jc3api.pclapi;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface PclApiDll extends Library {

    // Exported functions
    public int apiAddDynamicBridge(int dwPID, int dwAttributes);
    public int apiAddDynamicBridgeLocal(int dwPID, int dwAttributes);
    public boolean apiConfigureBarCodeReaderMode(int bcrMode, Pointer pCallbackFunc);
    public boolean apiConfigureImagerMode(int imgrMode, Pointer pCallbackFunc);
    public boolean apiDisableSymbologies(Pointer symbologies, int symbologiesNumber, Pointer pCallbackFunc);
    public boolean apiDoUpdate(Pointer pCallbackFunc);
    public void apiEnableDebugLog(boolean enable);
    public boolean apiEnableSymbologies(Pointer symbologies, int symbologiesNumber, Pointer pCallbackFunc);
    public boolean apiEnableTrigger(int trigger, Pointer pCallbackFunc);
    public boolean apiGetSpmciVersion(Pointer pBuffer, long size);
    public boolean apiGoodScanBeep(int times, Pointer pCallbackFunc);
    public boolean apiIsDebugLogEnabled();
    public boolean apiLightingMode(int lightingMode, Pointer pCallbackFunc);
    public boolean apiOpenBarcode(Pointer pCallbackFunc);
    public boolean apiOpenBarcodeWithInactivityTo(int inactivityTo, Pointer pCallbackFunc);
    public boolean apiPPPServerStatus(Pointer pCallbackFunc);
    /**
     * JNA passes a Structure parameter by reference by default, so native code writes into
     * aInfoStruct's memory and JNA copies it back into the Java fields after the call.
     */
    public boolean apiGetInfo(SPM_INFO_STRUCT aInfoStruct);
    public boolean apiGetComponentsInfo(String apiGetComponentsInfo);
    public boolean apiSetBeep(int frequency, int period, Pointer pCallbackFunc);
    public boolean apiBRCSoftReset(Pointer pCallbackFunc);
    public boolean apiGetBCRFirmwareVersion(Pointer pBuffer, long size);
    public boolean apiGetBCRSettingsVersion(Pointer pBuffer, int offset);
    public boolean apiSetBCRSettingsVersion(Pointer pBuffer, int offset, Pointer pCallbackFunc);
    public boolean apiSetBCRNonVolatileMode(int nonVolatMode, Pointer pCallbackFunc);
    public boolean apiStartScan(Pointer pCallbackFunc);
    public boolean apiStopScan(Pointer pCallbackFunc);
    public boolean apiStartService();
    public boolean apiStopService();
    /**
     * The result is a raw native pointer, not a Java String, so the text has to be read from it
     * with Pointer methods such as getString.
     */
    public Pointer apiSymbologyToText(int symbology);
    public boolean apiCloseBarcode(Pointer pCallbackFunc);
    public int apiCodeUDSIToSymbology(Pointer szUDSI);
    /**
     * JNA keeps a native callback usable only while the Java callback object is reachable, so the
     * caller must hold a reference to func for as long as native code may call it.
     */
    public void apiRegisterBarcodeEventCallback(BarcodeEventFunc func);
    public void apiRegisterBarcodeEventExtCallback(BarcodeEventExtFunc func);
    /**
     * The same reachability rule covers every callback stored in aFuncStruct; fields left null are
     * passed as null function pointers.
     */
    public void apiRegisterCallbacks(CALLBACKS_STRUCT aFuncStruct);

    // Exported Structures
    public static class CALLBACKS_STRUCT extends Structure {
        public GenericFunc printTextFunc_;
        public BarcodeEventFunc barcodeEventFunc_;
        public BarcodeEventCloseFunc barcodeEventCloseFunc_;
        public BarcodeEventExtFunc barcodeEventExtFunc_;
        public GenericFunc cutPaperFunc_;
        public GenericFunc printImageFunc_;
        public GenericFunc feedPaperFunc_;
        public GenericFunc startReceiptFunc_;
        public GenericFunc endReceiptFunc_;
        public GenericFunc signCapFunc_;
        public GenericFunc addSignatureFunc_;

        @SuppressWarnings("unchecked")
        @Override
        protected List<String> getFieldOrder() {
            // JNA lays out the struct in this list's order, not in field declaration order, so the
            // list must match the native member order, and each name must exactly match a public
            // field.
            return Arrays.asList("barcodeEventFunc_","signCapFunc_","printTextFunc_","printImageFunc_",
                    "feedPaperFunc_","cutPaperFunc_","startReceiptFunc_","endReceiptFunc_","addSignatureFunc_",
                    "barcodeEventCloseFunc_","barcodeEventExtFunc_");
        }

        /**
         * Tag subclasses that select whether the struct is passed by value or by pointer.
         */
        public static class ByValue extends CALLBACKS_STRUCT implements Structure.ByValue { }
        public static class ByReference extends CALLBACKS_STRUCT implements Structure.ByReference { }
    }

    public interface GenericFunc extends Callback {
        public int invoke();
    }

    public interface BarcodeEventFunc extends Callback {
        public void invoke(Pointer sBarCode, int iCodeL);
    }

    public interface BarcodeEventCloseFunc extends Callback {
        public int invoke();
    }

    public interface BarcodeEventExtFunc extends Callback {
        public void invoke(Pointer sBarCode, int iCode, Pointer sInfo, int iInfo);
    }

    public static class SPM_INFO_STRUCT extends Structure {
        public int dwSerialNumber_ = 0;
        public int dwProductNumber_ = 0;

        public SPM_INFO_STRUCT() {
            super();
        }

        /**
         * Overlays the existing native block at ptr and copies its contents into the Java fields
         * through read().
         */
        public SPM_INFO_STRUCT(Pointer ptr,int size) {
            super();
            useMemory(ptr);
            read();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected List<String> getFieldOrder() {
            // Two consecutive 32-bit ints, in this order.
            return Arrays.asList("dwSerialNumber_","dwProductNumber_");
        }

        public int getSerialNumber() {
            return dwSerialNumber_;
        }

        public int getProductNumber() {
            return dwProductNumber_;
        }

        public static class ByValue extends SPM_INFO_STRUCT implements Structure.ByValue { }
        public static class ByReference extends SPM_INFO_STRUCT implements Structure.ByReference { }
    }

}
