package android.elo.peripheral;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client-side proxy for IELOPeripheralService; it is package-private, so outside code reaches it
 * only through Stub.asInterface.
 */
class IELOPeripheralServiceProxy implements IELOPeripheralService 
{
    @Override
    public IBinder asBinder(){
        throw new RuntimeException("stub");
    }

    /**
     * The descriptor names the interface; both sides of a transaction must use the same one.
     */
    public String getInterfaceDescriptor(){
        throw new RuntimeException("stub");
    }

    /**
     * Each override stands for one Binder transaction, and a failed transaction reaches the caller
     * as RemoteException.
     */
    @Override
    public void pullHighGPIO(String gpioName) throws RemoteException
    {
        throw new RuntimeException("stub");
    }
    
    @Override
    public void pullLowGPIO(String gpioName) throws RemoteException
    {
        throw new RuntimeException("stub");
    }
    
    @Override
	public String[] getGPIOInterafces() throws RemoteException {
		throw new RuntimeException("stub");
	}
    
    /**
     * The listener is passed as a Binder object, so its callbacks arrive on the caller's binder
     * threads.
     */
    @Override
    public void registerListener(IELOPeripheralServiceListener mListener) throws RemoteException
    {
        throw new RuntimeException("stub");
    }

    @Override
    public void unregisterListener(IELOPeripheralServiceListener mListener) throws RemoteException {
        throw new RuntimeException("stub");
    }

	@Override
	public void disableInputEvents() throws RemoteException {
		throw new RuntimeException("stub");
	}

	@Override
	public void enableInputEvents() throws RemoteException {
		throw new RuntimeException("stub");
	}

	@Override
	public void actviateLogcatOnce() throws RemoteException {
		throw new RuntimeException("stub");
	}

	@Override
	public void actviateLogcatKeep() throws RemoteException {
		throw new RuntimeException("stub");
	}

	@Override
	public void deactviateLogcatKeep() throws RemoteException {
		throw new RuntimeException("stub");
	}

	/**
	 * Boolean results come back in the reply Parcel; every method here throws "stub" before any
	 * transaction.
	 */
	@Override
	public boolean isBCRDeviceConnected() throws RemoteException {
		throw new RuntimeException("stub");
	}

	@Override
	public boolean activeBCR() throws RemoteException {
		throw new RuntimeException("stub");
	}

	@Override
	public boolean disactiveBCR() throws RemoteException {
		throw new RuntimeException("stub");
	}
}
