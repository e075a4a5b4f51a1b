package android.elo.peripheral;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Service-side proxy used to call back into a registered client listener.
 */
class IELOPeripheralServiceListenerProxy implements IELOPeripheralServiceListener{
	
    @Override
    public IBinder asBinder(){
        throw new RuntimeException("stub");
    }

    public String getInterfaceDescriptor(){
        throw new RuntimeException("stub");
    }

	/**
	 * The state argument for BCR uses the BCR_STATE_ bits, and GPIO uses GPIO_STATE_LOW or
	 * GPIO_STATE_HIGH.
	 */
	@Override
	public void onBCR_StateChange(int state, String message) throws RemoteException
	{
		throw new RuntimeException("stub");
	}
	
	@Override
	public void onGPIO_StateChange(int state, String gpioName) throws RemoteException
	{
		throw new RuntimeException("stub");
	}
	
	
	/**
	 * Carries keyCode and action as plain ints; both sides must read them in the same order.
	 */
	@Override
	public void onButton_KeyAction(int keyCode, int action)
			throws RemoteException {
		throw new RuntimeException("stub");
	}
}
