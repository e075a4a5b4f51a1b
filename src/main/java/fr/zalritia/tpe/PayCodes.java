/*
 * Shared intent keys and request/result codes, plus PaymentOperation naming the three operations a
 * device executes.
 */
package fr.zalritia.tpe;

public class PayCodes {

    public static final String REQUEST_CODE = "requestCode";
    public static final String ACTION_EXTRA_AMOUNT = "amount";
    public static final String ACTION_EXTRA_TICKET_NBR = "ticket_nbr";
    public static final int ACTION_ABORTED = -1;

    public static final String REQUEST_PARAMS = "request_params";
    public static final int REQUEST_PARAMS_FAIL = -3;

    /**
     * ExampleDevice dispatches on these values; PaymentDeviceActivity sends one by name() and
     * rebuilds it with valueOf.
     */
    public enum PaymentOperation{
        /**
         * créer une transaction
        * */
        DEBIT,
        /**
         * remboursement d'une transaction
        * */
        CREDIT,
        /**
         * annulation d'une transaction
        **/
        ANNULATION;
    }

 }
