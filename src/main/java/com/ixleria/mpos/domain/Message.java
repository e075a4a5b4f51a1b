/*
 * Serves as the abstract, serializable root of every message type, carrying no fields of its own.
 * Jackson uses the annotations to write each subclass as JSON with a messageType property naming
 * its type, and to turn such JSON back into the right subclass. The table of names below is the
 * whole contract between type names on the wire and Java classes.
 */
package com.ixleria.mpos.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixleria.mpos.domain.connection.ConnectUser;
import com.ixleria.mpos.domain.connection.ConnectUserResponse;
import com.ixleria.mpos.domain.connection.GetAcceptorList;
import com.ixleria.mpos.domain.connection.GetAcceptorListResponse;
import com.ixleria.mpos.domain.dongle.RefreshDongle;
import com.ixleria.mpos.domain.dongle.RefreshDongleResponse;
import com.ixleria.mpos.domain.file.EndFile;
import com.ixleria.mpos.domain.file.FileDongleMessage;
import com.ixleria.mpos.domain.file.FileMessage;
import com.ixleria.mpos.domain.history.ListPendingTransactions;
import com.ixleria.mpos.domain.history.ListPendingTransactionsResponse;
import com.ixleria.mpos.domain.payment.CreatePayment;
import com.ixleria.mpos.domain.payment.EndPayment;
import com.ixleria.mpos.domain.payment.EndTransaction;
import com.ixleria.mpos.domain.payment.NotificationMessage;
import com.ixleria.mpos.domain.payment.cancel.CancelPayment;
import com.ixleria.mpos.domain.payment.cancel.CancelPaymentResponse;
import com.ixleria.mpos.domain.payment.operatorCode.CheckOperatorCode;
import com.ixleria.mpos.domain.payment.operatorCode.CheckOperatorCodeResponse;
import com.ixleria.mpos.domain.prompt.CancelConfirmationPrompt;
import com.ixleria.mpos.domain.prompt.CancelConfirmationResponse;
import com.ixleria.mpos.domain.prompt.DeferredDebitPrompt;
import com.ixleria.mpos.domain.prompt.DeferredDebitResponse;
import com.ixleria.mpos.domain.signature.UploadSignature;
import com.ixleria.mpos.domain.signature.UploadSignatureResponse;
import com.ixleria.mpos.domain.ticket.SendTicket;
import com.ixleria.mpos.domain.ticket.SendTicketResponse;
import com.ixleria.mpos.domain.version.GetVersion;
import com.ixleria.mpos.domain.version.GetVersionResponse;

import java.io.Serializable;

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "messageType", use = JsonTypeInfo.Id.NAME)
@JsonIgnoreProperties
@JsonSubTypes({
        // Each name is the exact, case-sensitive string sent on the wire, for example
        // {"messageType":"DONGLE_MESSAGE",...} becomes a DongleMessage. Names must stay unique,
        // and renaming one breaks peers that send the old string. They do not follow class names
        // or one suffix pattern: NotificationMessage is NOTIFIABLE_DONGLE_MESSAGE, and responses
        // use either _RESP or _RESPONSE. Look a name up here rather than deriving it, and give
        // each new subclass an entry so it can be read by name.
        @JsonSubTypes.Type(value = EndFile.class, name = "END_FILE"),
        @JsonSubTypes.Type(value = FileMessage.class, name = "FILE_MESSAGE"),
        @JsonSubTypes.Type(value = CreatePayment.class, name = "CREATE_PAYMENT"),
        @JsonSubTypes.Type(value = EndPayment.class, name = "END_PAYMENT"),
        @JsonSubTypes.Type(value = EndTransaction.class, name = "END_TRANSACTION"),
        @JsonSubTypes.Type(value = FileDongleMessage.class, name = "FILE_DONGLE_MESSAGE"),
        @JsonSubTypes.Type(value = DongleMessage.class, name = "DONGLE_MESSAGE"),
        @JsonSubTypes.Type(value = NotificationMessage.class, name = "NOTIFIABLE_DONGLE_MESSAGE"),
        @JsonSubTypes.Type(value = ConnectUser.class, name = "CONNECT_USER"),
        @JsonSubTypes.Type(value = ConnectUserResponse.class, name = "CONNECT_USER_RESP"),
        @JsonSubTypes.Type(value = RefreshDongle.class, name = "REFRESH_DONGLE"),
        @JsonSubTypes.Type(value = RefreshDongleResponse.class, name = "REFRESH_DONGLE_RESP"),
        @JsonSubTypes.Type(value = CancelPayment.class, name = "CANCEL_PAYMENT"),
        @JsonSubTypes.Type(value = CancelPaymentResponse.class, name = "CANCEL_PAYMENT_RESPONSE"),
        @JsonSubTypes.Type(value = SendTicket.class, name = "SEND_TICKET"),

        @JsonSubTypes.Type(value = SendTicketResponse.class, name = "SEND_TICKET_RESPONSE"),

        @JsonSubTypes.Type(value = UploadSignature.class, name = "UPLOAD_SIGNATURE"),
        @JsonSubTypes.Type(value = UploadSignatureResponse.class, name = "UPLOAD_SIGNATURE_RESPONSE"),

        @JsonSubTypes.Type(value = GetVersion.class, name = "GET_VERSION"),
        @JsonSubTypes.Type(value = GetVersionResponse.class, name = "GET_VERSION_RESPONSE"),
        @JsonSubTypes.Type(value = DeferredDebitPrompt.class, name = "DEFERRED_DEBIT"),
        @JsonSubTypes.Type(value = DeferredDebitResponse.class, name = "DEFERRED_DEBIT_RESPONSE"),
        @JsonSubTypes.Type(value = GetAcceptorList.class, name = "GET_ACCEPTOR_LIST"),
        @JsonSubTypes.Type(value = GetAcceptorListResponse.class, name = "GET_ACCEPTOR_LIST_RESPONSE"),
        @JsonSubTypes.Type(value = CancelConfirmationPrompt.class, name = "CANCEL_CONFIRMATION"),
        @JsonSubTypes.Type(value = CancelConfirmationResponse.class, name = "CANCEL_CONFIRMATION_RESPONSE"),
        @JsonSubTypes.Type(value = ListPendingTransactions.class, name = "LIST_PENDING_TRANSACTIONS"),
        @JsonSubTypes.Type(value = ListPendingTransactionsResponse.class, name = "LIST_PENDING_TRANSACTIONS_RESPONSE"),
        @JsonSubTypes.Type(value = CheckOperatorCode.class, name = "CHECK_OP_CODE"),
        @JsonSubTypes.Type(value = CheckOperatorCodeResponse.class, name = "CHECK_OP_CODE_RESPONSE")})
public abstract class Message implements Serializable {
}
