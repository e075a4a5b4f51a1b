package android.elo.peripheral;

/**
 * Static native hooks; the constructor throws, so only the static methods are meant to be called.
 */
public class ELOPeripheralNative {
    public ELOPeripheralNative() {
        throw new RuntimeException("stub");
    }
    
    public static native void nativeSetup();
    public static native void alarmBCRDeviceReady();
    public static native void alarmReadBCRDataFinish();
    /**
     * mode is an int; GPIO_STATE_LOW and GPIO_STATE_HIGH are the only values shown for GPIO state.
     */
    public static native int nativePullGPIO(String gpioName, int mode);
}
