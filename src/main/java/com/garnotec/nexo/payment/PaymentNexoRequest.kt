/*
 * Builds the nexo Payment request as one XML string, with the header IDs and currency taken from
 * the settings and the transaction ID and amount from the caller. The terminal's reply is read by
 * PaymentResponseParser, which this request names as its parser.
 */
package com.garnotec.nexo.payment

import com.garnotec.nexo.NexoRequest
import com.garnotec.nexo.api.GarnoTecNexoSettings
import com.garnotec.nexo.utils.dateNow

class PaymentNexoRequest(settings: GarnoTecNexoSettings, transactionId: String, amount: String) :
    NexoRequest<PaymentNexoResponse>() {

    /**
     * This is evaluated once at construction, so TimeStamp is the creation time; every value is
     * concatenated as is.
     */
    override val stringRequest: String = "" +
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<SaleToPOIRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"EpasSaleToPOIMessages.xsd\">" +
            "<MessageHeader MessageClass=\"Service\" MessageCategory=\"Payment\" MessageType=\"Request\" ServiceID=\"" + settings.serviceId + "\" SaleID=\"" + settings.saleId + "\" POIID=\"" + settings.poiId + "\"/>" +
            "<PaymentRequest>" +
            "<SaleData>" +
            "<SaleTransactionID TransactionID=\"" + transactionId + "\" TimeStamp=\"" + dateNow() + "\"/>" +
            "</SaleData>" +
            "<PaymentTransaction>" +
            "<AmountsReq Currency=\"" + settings.currency + "\" RequestedAmount=\"" + amount + "\"/>" +
            "</PaymentTransaction>" +
            "<PaymentData PaymentType=\"Normal\"/>" +
            "</PaymentRequest>" +
            "</SaleToPOIRequest>"

    override val responseParser: PaymentResponseParser = PaymentResponseParser
}
