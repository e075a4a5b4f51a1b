package android.elo.peripheral;

/**
 * Package-private Binder stub that receives the service callbacks; every callback throws "stub"
 * here.
 */
class ELOPeripheralBinderListener extends IELOPeripheralServiceListener.Stub{
	@Override
	public void onBCR_StateChange(int state, String message) {
		throw new RuntimeException("stub");
	}
	
	@Override
	public void onGPIO_StateChange(int state, String gpioName) {
		throw new RuntimeException("stub");
	}

	@Override
	public void onButton_KeyAction(int keyCode, int action) {
		throw new RuntimeException("stub");
	}
}
