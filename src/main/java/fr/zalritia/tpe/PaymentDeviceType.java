/*
 * Maps each supported terminal kind to a display label and the class that implements it, and
 * builds instances of that class by reflection through its public no-argument constructor. Every
 * instanciate variant starts from instanciate() and then runs a setup step on the new object for
 * its connection kind: Ethernet, Bluetooth, USB or a saved JSON record. Each returns null when the
 * class is missing, construction fails or its device argument is null. Built-in availability is
 * stored per constant through setBuiltIn. A one-shot static init() calls check() on four device
 * classes before availability is first read. get() resolves stored type names, using looser
 * matching and a few fixed aliases when the exact name fails.
 */
package fr.zalritia.tpe;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import fr.zalritia.tpe.albert.AlbertDevice;
import fr.zalritia.tpe.concert.ConcertDevice;
import fr.zalritia.tpe.famoco.FamocoDevice;
import fr.zalritia.tpe.ingenico.IngenicoDevice;
import fr.zalritia.tpe.ingenico_es.IngenicoApiPayment;
import fr.zalritia.tpe.mypos.MyPosDevice;
import fr.zalritia.tpe.sylavex.SylavexDevice;
import fr.zalritia.tpe.pax.PAXASerieDevice;
import fr.zalritia.tpe.pax.PAXESerieDevice;
import fr.zalritia.tpe.garnoTec.NexoGarnoTec;
import fr.zalritia.tpe.garvimex.GarviMexDevice;
import fr.zalritia.tpe.norvatec.NorvaTecDevice;
import fr.zalritia.tpe.utils.logging.Log_Dev;
import fr.zalritia.tpe.verifone.VerifoneDevice;
import fr.zalritia.tpe.virtual.VirtualDevice;

import java.lang.reflect.Constructor;
import java.text.Collator;

import org.json.JSONObject;

public enum PaymentDeviceType {
    /**
     * Labels are for display only. get() resolves stored strings against the constant names, so
     * PAY_PLUG is found by "PAY_PLUG" and not by its label "GarnoTec", and renaming a constant
     * changes which stored values resolve.
     */
    EXAMPLE("Example", ExampleDevice.class),
    VIRTUAL("Virtual", VirtualDevice.class),
    CONCERT("Concert", ConcertDevice.class),
    MY_POS("MyPOS", MyPosDevice.class),
    PAXESerie("PAXESerie", PAXESerieDevice.class),
    PAXASerie("PAXASerie", PAXASerieDevice.class),
    INGENICO("Ingénico", IngenicoDevice.class),
    INGENICO_ES("IngénicoEs", IngenicoApiPayment.class),
    SYLAVEX("Sylavex", SylavexDevice.class),
    FAMOCO("Famoco", FamocoDevice.class),
    VERIFONE("Verifone", VerifoneDevice.class),
    PAY_PLUG("GarnoTec", NexoGarnoTec.class),
    GARVIMEX("GarviMex", GarviMexDevice.class),
    ALBERT("Aevi", AlbertDevice.class),
    SMILE_AND_PAY("Smile&Pay", NorvaTecDevice.class);

    private String libelle;
    private Class deviceClass;
    /**
     * Both flags start false and change only through setBuiltIn; a type counts as available only
     * when both are true.
     */
    private boolean isBuiltIn = false;
    private boolean isBuiltInAvailable = false;

    PaymentDeviceType(String libelle, Class deviceClass) {
        this.libelle = libelle;
        this.deviceClass = deviceClass;
    }

    public String getLibelle() {
        return libelle;
    }

    /**
     * Instancie la class Java correspondant au type renseigné.
     * @return le PaymentDevice correspondant, ou null en cas d'échec
     */
    public PaymentDevice instanciate(){
        if(deviceClass == null){
            return null;
        }
        PaymentDevice paymentDevice = null;
        try {
            // getConstructor finds only a public no-argument constructor; a class without one
            // throws NoSuchMethodException, which is logged below and gives null.
            Constructor<? extends PaymentDevice> construct = deviceClass.getConstructor();
            paymentDevice = construct.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Log_Dev.e(getClass(), "instanciate", deviceClass.getSimpleName()+" : "+e.getMessage());
        }
        return paymentDevice;
    }

    public PaymentDevice instanciateEthernet(){
        PaymentDevice paymentDevice = instanciate();
        if(paymentDevice != null){
            // No class check is needed here because instanciate already returns null when the
            // class is missing.
            paymentDevice.constructEthernet();
        }
        return paymentDevice;
    }

    public PaymentDevice instanciateBluetooth(BluetoothDevice device){
        if(device == null){
            return null;
        }
        if(deviceClass == null){
            return null;
        }
        PaymentDevice paymentDevice = null;
        paymentDevice = instanciate();
        if(paymentDevice != null){
            paymentDevice.constructBluetooth(device);
        }
        return paymentDevice;
    }

    public PaymentDevice instanciateUSB(UsbDevice device){
        if(device == null){
            return null;
        }
        if(deviceClass == null){
            return null;
        }
        PaymentDevice paymentDevice = null;
        // If constructUSB throws, the message is logged and the instance already built by
        // instanciate is still returned.
        try {
            paymentDevice = instanciate();
            if(paymentDevice != null){
                paymentDevice.constructUSB(device);
            }
        } catch (Exception e) {
            Log_Dev.e(getClass(), "instanciate", e.getMessage());
        }
        return paymentDevice;
    }

    /**
     * Builds the instance with no connection setup, giving the same result as instanciate(): null
     * when the class is missing or construction fails.
     */
    public PaymentDevice instanciateIntegre(){
        if(deviceClass == null){
            return null;
        }
        PaymentDevice paymentDevice = null;
        try {
            paymentDevice = instanciate();
            if (paymentDevice != null) {
                return paymentDevice;
            }
        } catch (Exception e) {
            Log_Dev.e(getClass(), "instanciate", e.getMessage());
        }
        return null;
    }

    public PaymentDevice instanciateJSONObject(JSONObject object){
        PaymentDevice paymentDevice = instanciate();
        if(paymentDevice != null){
            paymentDevice.constructJSONObject(object);
        }
        return paymentDevice;
    }

    public void setBuiltIn(boolean isBuiltInMethod, boolean isBuiltInAvailable) {
        this.isBuiltIn = isBuiltInMethod;
        this.isBuiltInAvailable = isBuiltInAvailable;
    }

    public boolean isBuiltInAvailable() {
        // init runs first so that the device checks have been made before the flags are read.
        init();
        return isBuiltIn && isBuiltInAvailable;
    }

    public static boolean hasBuiltInPaymentAvailable(){
        return getBuiltInAvailable() != null;
    }

    /**
     * Returns the first available type in declaration order, or null when none is available. If
     * PAXESerie and ALBERT were both flagged, PAXESerie wins because it is declared earlier.
     */
    public static PaymentDeviceType getBuiltInAvailable() {
        init();
        PaymentDeviceType builtIn = null;
        for (PaymentDeviceType type : PaymentDeviceType.values()) {
            if (type.isBuiltInAvailable()) {
                builtIn = type;
                break;
            }
        }
        return builtIn;
    }

    private static boolean inited = false;
    private static void init(){
        if(inited){
            return;
        }
        // The flag is set before the checks run, so any nested call to init during them returns at
        // once instead of repeating them.
        inited = true;
        // Each check runs once, in declaration order: MyPOS, PAX E series, PAX A series, then
        // Albert.
        for(PaymentDeviceType type : PaymentDeviceType.values()){
            if(type == MY_POS){
                MyPosDevice.check();
            }
            if(type == ALBERT){
                AlbertDevice.check();
            }

            if(type == PAXESerie){
                PAXESerieDevice.check();
            }

            if(type == PAXASerie){
                PAXASerieDevice.check();
            }
        }
    }

    public static PaymentDeviceType get(String type){
        PaymentDeviceType paymentDeviceType = null;
        try{
            // valueOf needs the exact constant name, such as "MY_POS"; any other string throws and
            // falls into the looser matching below.
            paymentDeviceType = PaymentDeviceType.valueOf(type);
        } catch(Exception e){
            Collator defaultCollator = Collator.getInstance();
            // PRIMARY strength ignores case and accents, so "vérifone" compares equal to
            // "verifone" and resolves to VERIFONE.
            defaultCollator.setStrength(Collator.PRIMARY);
            for(PaymentDeviceType knownType : PaymentDeviceType.values()){
                if(knownType.name().equalsIgnoreCase(type)){
                    return knownType;
                } else if(defaultCollator.compare(knownType.name().toLowerCase(), type.toLowerCase()) == 0){
                    return knownType;
                }
            }
            // These three strings map to INGENICO. Read as regular expressions they hold no
            // special characters, so each must equal the whole string. Any other unmatched name
            // returns null.
            if(type.matches("INGENICO_PCL") || type.matches("INGENICO_C3") || type.matches("INGENICO_MONETICO")){
                paymentDeviceType = INGENICO;
            } else {
                e.printStackTrace();
            }
        }
        return paymentDeviceType;
    }
}
