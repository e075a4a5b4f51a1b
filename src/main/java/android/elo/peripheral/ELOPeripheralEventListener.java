package android.elo.peripheral;

/**
 * Compile-time stub: constructing any subclass throws at once, since this constructor only throws
 * "stub".
 */
public abstract class ELOPeripheralEventListener {
	public ELOPeripheralEventListener() {
		throw new RuntimeException("stub");
	}
}
