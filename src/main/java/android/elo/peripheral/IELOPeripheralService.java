package android.elo.peripheral;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract between the manager and the service; every call can throw RemoteException across
 * the process boundary.
 */
public interface IELOPeripheralService extends IInterface
{
    String[] getGPIOInterafces() throws RemoteException;
    void pullHighGPIO(String gpioName) throws RemoteException;
    void pullLowGPIO(String gpioName) throws RemoteException;

    boolean isBCRDeviceConnected() throws RemoteException;
    boolean activeBCR() throws RemoteException;
    boolean disactiveBCR() throws RemoteException;

    void disableInputEvents() throws RemoteException;
    void enableInputEvents() throws RemoteException;

    void actviateLogcatOnce() throws RemoteException;
    void actviateLogcatKeep() throws RemoteException;
    void deactviateLogcatKeep() throws RemoteException;
    
    
    /**
     * The service keeps the listener registered until unregisterListener is given the same
     * listener.
     */
    void registerListener(IELOPeripheralServiceListener mListener) throws RemoteException;
    void unregisterListener(IELOPeripheralServiceListener mListener) throws RemoteException;

    /**
     * Server-side base: onTransact unpacks each Parcel into one of the calls above, and
     * asInterface wraps an IBinder.
     */
    abstract class Stub extends Binder implements IELOPeripheralService {
        public Stub(){
            throw new RuntimeException("stub");
        }

        /**
         * Both the constructor and asInterface throw "stub", so no proxy can be obtained from this
         * class as shown.
         */
        public static IELOPeripheralService asInterface(IBinder obj){
            throw new RuntimeException("stub");
        }

        @Override
        public IBinder asBinder(){
            throw new RuntimeException("stub");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            throw new RuntimeException("stub");
        }

    }
}
