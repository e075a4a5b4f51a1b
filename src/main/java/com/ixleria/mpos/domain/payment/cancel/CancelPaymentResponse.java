package com.ixleria.mpos.domain.payment.cancel;

import com.ixleria.mpos.domain.response.ResponseMessage;

/**
 * Reply to a cancellation.
 */
public class CancelPaymentResponse extends ResponseMessage {
}
