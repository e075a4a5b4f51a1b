/*
 * Turns the generic result callback into a cheque-control callback. Each result is passed to the
 * device, which classifies it as OK, KO or DEGRADE before the subclass hook receives both.
 */
package fr.zalritia.tpe.operationResult;

import fr.zalritia.tpe.PaymentDevice;

public abstract class OnControleChequeResult implements OperationListener{

    public enum ControleCheque{
        OK,
        KO,
        DEGRADE
    }

    private PaymentDevice device;

    public OnControleChequeResult(PaymentDevice pd){
        device = pd;
    }

    @Override
    public final void onResult(OperationResult result) {
        onControleChequeResult(result, device.getControleCheque(result));
    }

    public abstract void onControleChequeResult(OperationResult result, ControleCheque controleCheque);
}
