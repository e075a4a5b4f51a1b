/*
 * Builds the localized end-of-payment message from two string resources. The first is a noun
 * chosen by the transaction type. If a status is present, a space and an adjective chosen by the
 * status follow. A cancellation takes the _feminin adjective variants and every other type takes
 * the plain ones.
 */
package com.zenrovia.mpos.sdk.util;

import android.content.Context;

import com.ixleria.mpos.domain.payment.EndPayment;
import com.zenrovia.mpos.sdk.R;

public class Payment
{
    public static String getEndPaymentMessage (EndPayment endPayment, Context context)
    {
        StringBuilder message   = new StringBuilder();
        boolean       isFeminine = false;

        // A missing type falls back to the payment noun, the same as an unlisted type.
        if (endPayment.getType() != null)
            switch (endPayment.getType())
            {
                case DEBIT:
                    message.append(context.getResources().getString(R.string.recu_payment));
                    break;
                case CREDIT:
                    message.append(context.getResources().getString(R.string.recu_refund));
                    break;
                case CANCEL:
                    isFeminine = true;
                    message.append(context.getResources().getString(R.string.recu_cancellation));
                    break;
                default:
                    message.append(context.getResources().getString(R.string.recu_payment));
            }
        else
            message.append(context.getResources().getString(R.string.recu_payment));

        // With no status the message is the noun alone. An unlisted status still adds the space
        // but no adjective. For example, CANCEL with APPROVED gives recu_cancellation, a space and
        // recu_accepte_feminin.
        if (endPayment.getStatus() != null)
        {
            message.append(" ");
            switch (endPayment.getStatus())
            {
                case APPROVED:
                    message.append((isFeminine)
                                   ? context.getResources().getString(R.string.recu_accepte_feminin)
                                   : context.getResources().getString(R.string.recu_accepte));
                    break;
                case DECLINED:
                    message.append((isFeminine)
                                   ? context.getResources().getString(R.string.recu_refuse_feminin)
                                   : context.getResources().getString(R.string.recu_refuse));
                    break;
                case ABORTED:
                    message.append((isFeminine)
                                   ? context.getResources().getString(R.string.recu_cancel_feminin)
                                   : context.getResources().getString(R.string.recu_cancel));
                    break;
                default:
                    break;
            }
        }

        return message.toString();
    }
}
