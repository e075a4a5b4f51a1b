package android.elo.peripheral;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback contract the service calls into; every method can throw RemoteException when the client
 * process has died.
 */
public interface IELOPeripheralServiceListener extends IInterface
{	
	void onBCR_StateChange(int state, String message) throws RemoteException;
	
	void onGPIO_StateChange(int state, String gpioName)throws RemoteException;
	
	void onButton_KeyAction(int keyCode, int action)throws  RemoteException;
	
	/**
	 * Client-side receiver base; onTransact sends each incoming transaction code to one of the
	 * three callbacks.
	 */
	public abstract static class Stub extends Binder implements IELOPeripheralServiceListener
	{
		public Stub()
		{
			throw new RuntimeException("stub");
		}

		/**
		 * Wraps a raw IBinder as a listener; in this stub it only throws.
		 */
		public static IELOPeripheralServiceListener asInterface(IBinder android_os_IBinder)
		{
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
