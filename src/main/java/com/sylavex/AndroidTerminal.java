/*
 * Implements Terminal for an Android device without printer or card hardware. Many getters return
 * a fixed zero, false, null or empty value, and only the active flag, the model and serial lookups
 * and the preference pair do real work. getModel reads Build.MODEL, and getSerialNumber branches
 * on its result to return either Build.SERIAL or the secure Android ID. Preferences go through
 * PrefStore, so they and the non-FX100 serial lookup need the Context given to the second
 * constructor; the no-argument constructor leaves it null. getPrinterStatus never returns and
 * instead throws a checked exception that its signature does not declare.
 */
package com.sylavex;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Date;

public class AndroidTerminal implements Terminal {
    /**
     * Each value is the hexadecimal number in the field's name written in decimal, e.g. TAG_9F02 =
     * 0x9F02 = 159*256 + 2 = 40706 and TAG_5A = 0x5A = 90.
     */
    private static int TAG_42 = 66;
    private static int TAG_4F = 79;
    private static int TAG_50 = 80;
    private static int TAG_57 = 87;
    private static int TAG_5A = 90;
    private static int TAG_61 = 97;
    private static int TAG_6F = 111;
    private static int TAG_70 = 112;
    private static int TAG_71 = 113;
    private static int TAG_72 = 114;
    private static int TAG_73 = 115;
    private static int TAG_77 = 119;
    private static int TAG_80 = 128;
    private static int TAG_81 = 129;
    private static int TAG_82 = 130;
    private static int TAG_83 = 131;
    private static int TAG_84 = 132;
    private static int TAG_86 = 134;
    private static int TAG_87 = 135;
    private static int TAG_88 = 136;
    private static int TAG_89 = 137;
    private static int TAG_5F34 = 24372;
    private static int TAG_5F36 = 24374;
    private static int TAG_5F50 = 24400;
    private static int TAG_5F53 = 24403;
    private static int TAG_5F54 = 24404;
    private static int TAG_5F55 = 24405;
    private static int TAG_5F56 = 24406;
    private static int TAG_5F57 = 24407;
    private static int TAG_9F01 = 40705;
    private static int TAG_9F02 = 40706;
    private static int TAG_9F03 = 40707;
    private static int TAG_9F04 = 40708;
    private static int TAG_9F05 = 40709;
    private static int TAG_9F06 = 40710;
    private static int TAG_9F07 = 40711;
    private static int TAG_9F08 = 40712;
    private static int TAG_9F09 = 40713;
    private static int TAG_9F0A = 40714;
    private static int TAG_9F0B = 40715;
    private static int TAG_9F0D = 40717;
    private static int TAG_9F0E = 40718;
    private static int TAG_9F0F = 40719;
    private static int TAG_9F10 = 40720;
    private static int TAG_9F11 = 40721;
    private static int TAG_9F12 = 40722;
    private static int TAG_9F13 = 40723;
    private static int TAG_8A = 138;
    private static int TAG_8C = 140;
    private static int TAG_8D = 141;
    private static int TAG_8E = 142;
    private static int TAG_8F = 143;
    private static int TAG_90 = 144;
    private static int TAG_91 = 145;
    private static int TAG_92 = 146;
    private static int TAG_93 = 147;
    private static int TAG_94 = 148;
    private static int TAG_95 = 149;
    private static int TAG_97 = 151;
    private static int TAG_98 = 152;
    private static int TAG_99 = 153;
    private static int TAG_9A = 154;
    private static int TAG_9B = 155;
    private static int TAG_9C = 156;
    private static int TAG_9D = 157;
    private static int TAG_A5 = 165;
    private static int TAG_5F20 = 24352;
    private static int TAG_5F24 = 24356;
    private static int TAG_5F25 = 24357;
    private static int TAG_5F28 = 24360;
    private static int TAG_5F2A = 24362;
    private static int TAG_5F2D = 24365;
    private static int TAG_5F30 = 24368;
    private static int TAG_9F38 = 40760;
    private static int TAG_9F39 = 40761;
    private static int TAG_9F3A = 40762;
    private static int TAG_9F3B = 40763;
    private static int TAG_9F3C = 40764;
    private static int TAG_9F3D = 40765;
    private static int TAG_9F40 = 40768;
    private static int TAG_9F41 = 40769;
    private static int TAG_9F42 = 40770;
    private static int TAG_9F43 = 40771;
    private static int TAG_9F44 = 40772;
    private static int TAG_9F45 = 40773;
    private static int TAG_9F46 = 40774;
    private static int TAG_9F47 = 40775;
    private static int TAG_9F48 = 40776;
    private static int TAG_9F49 = 40777;
    private static int TAG_9F4A = 40778;
    private static int TAG_9F4B = 40779;
    private static int TAG_9F4C = 40780;
    private static int TAG_9F4D = 40781;
    private static int TAG_9F4E = 40782;
    private static int TAG_9F4F = 40783;
    private static int TAG_9F6B = 40811;
    private static int TAG_BF0C = 48908;
    private static int TAG_9F53 = 40787;
    private static int TAG_9F14 = 40724;
    private static int TAG_9F15 = 40725;
    private static int TAG_9F16 = 40726;
    private static int TAG_9F17 = 40727;
    private static int TAG_9F18 = 40728;
    private static int TAG_9F1A = 40730;
    private static int TAG_9F1B = 40731;
    private static int TAG_9F1C = 40732;
    private static int TAG_9F1D = 40733;
    private static int TAG_9F1E = 40734;
    private static int TAG_9F1F = 40735;
    private static int TAG_9F20 = 40736;
    private static int TAG_9F21 = 40737;
    private static int TAG_9F22 = 40738;
    private static int TAG_9F23 = 40739;
    private static int TAG_9F26 = 40742;
    private static int TAG_9F27 = 40743;
    private static int TAG_9F2D = 40749;
    private static int TAG_9F2E = 40750;
    private static int TAG_9F2F = 40751;
    private static int TAG_9F32 = 40754;
    private static int TAG_9F33 = 40755;
    private static int TAG_9F34 = 40756;
    private static int TAG_9F35 = 40757;
    private static int TAG_9F36 = 40758;
    private static int TAG_9F37 = 40759;
    /**
     * Starts false and changes only through setActive; no other method reads or writes it.
     */
    private boolean active;
    /**
     * Null when the no-argument constructor is used; preference access and the non-FX100 serial
     * lookup dereference it.
     */
    private Context context;

    /**
     * Leaves context null, so an instance built this way can only use the methods that never touch
     * it.
     */
    public AndroidTerminal() {}

    public AndroidTerminal(Context context) {
        this.context = context;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    /**
     * Empty body: stopping does not reset active, so isActive keeps its last set value.
     */
    @Override
    public void stop() {
    }

    @Override
    public int getPrinterStatus() {
        // Always throws: the checked Exception built here is caught and handed to sneakyThrow,
        // which rethrows that same object, so callers receive an Exception with message "Ignore No
        // Printer" and the method never returns a value.
        try {
            throw new Exception("Ignore No Printer");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean hasPrinter() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public int getPaperStatus() {
        return 0;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public Date getLastUpdate() {
        return null;
    }

    @Override
    public String getSoftwareVersion() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getPreference(String key, String defaultValue) {
        // Reads from the shared "Sylavex" store, so any instance with a context sees the same
        // values.
        return PrefStore.getPref(this.context, key, defaultValue);
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setPreference(String key, String value) {
        // Goes through PrefStore.setPref, whose apply call makes the value visible to a later
        // getPreference at once.
        PrefStore.setPref(this.context, key, value);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public byte[] getSignature() {
        // Returns a new zero-length array rather than null, so callers can read its length without
        // a null check.
        return new byte[0];
    }

    @Override
    public String getManufacturer() {
        return null;
    }

    @Override
    public int getMaxAmount() {
        return 0;
    }

    @Override
    public int getMinAmount() {
        return 0;
    }

    @Override
    public int getTransactionCount() {
        return 0;
    }

    @Override
    public int getBatchNumber() {
        return 0;
    }

    @Override
    public int getReceiptCount() {
        return 0;
    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public int getFontSize() {
        return 0;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public int getPrintDensity() {
        return 0;
    }

    @Override
    public String getTerminalId() {
        return null;
    }

    @Override
    public int getSlot() {
        return 0;
    }

    @Override
    public void release() {
    }

    @Override
    public void clearSession() {
    }

    @Override
    public String getSerialNumber() {
        // The choice follows getModel: on an FX100 it returns Build.SERIAL, elsewhere the
        // "android_id" secure setting read through the context's content resolver, which needs a
        // non-null context. getModel only returns "FX100" or "Android", so contentEquals separates
        // exactly those two cases.
        return getModel().contentEquals("FX100") ? Build.SERIAL : Settings.Secure.getString(this.context.getContentResolver(), "android_id");
    }

    @Override
    public String getMerchantId() {
        return null;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getKeyId() {
        return null;
    }

    @Override
    public String getOperatorId() {
        return null;
    }

    @Override
    public String getModel() {
        // Collapses every model name that begins with "FX100" to exactly "FX100", e.g. "FX100S"
        // gives "FX100"; a null or any other Build.MODEL gives "Android". The null test runs first
        // so startsWith is never called on null.
        return Build.MODEL != null && Build.MODEL.startsWith("FX100") ? "FX100" : "Android";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged; T is inferred as RuntimeException at the call, so no throws clause is needed,
        // and the RuntimeException return type only lets the caller write throw sneakyThrow(...)
        // so the compiler treats that path as ending there.
        throw (T) thrown;
    }
}
