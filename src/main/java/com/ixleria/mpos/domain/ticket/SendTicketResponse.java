package com.ixleria.mpos.domain.ticket;

import com.ixleria.mpos.domain.response.ResponseMessage;

/**
 * Reply to a receipt sending.
 */
public class SendTicketResponse extends ResponseMessage {
}
