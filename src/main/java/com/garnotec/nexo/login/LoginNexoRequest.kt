/*
 * Builds a nexo Login service request as one XML string from the terminal settings, and pairs it
 * with the parser for the reply. The header identifies the service, the sale system and the
 * terminal. The LoginRequest body carries the operator, a timestamp and the sale software details.
 */
package com.garnotec.nexo.login

import com.garnotec.nexo.NexoRequest
import com.garnotec.nexo.api.GarnoTecNexoSettings
import com.garnotec.nexo.utils.dateNow

internal class LoginNexoRequest(settings: GarnoTecNexoSettings) : NexoRequest<LoginNexoResponse>() {
    /**
     * This string is computed once, when the object is created. The DateTime element therefore
     * holds the construction time, so each login needs a new instance to send a fresh timestamp.
     */
    override val stringRequest: String =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?><SaleToPOIRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"EpasSaleToPOIMessages.xsd\">" +
            "<MessageHeader " +
            "ProtocolVersion=\"3.0\" " +
            "MessageClass=\"Service\" " +
            "MessageCategory=\"Login\" " +
            "MessageType=\"Request\" " +
            "ServiceID=\"${settings.serviceId}\" " +
            "SaleID=\"${settings.saleId}\" " +
            "POIID=\"${settings.poiId}\" " +
            "/>" +
            "<LoginRequest " +
            "OperatorLanguage=\"${settings.lang}\" " +
            "OperatorID=\"${settings.operatorId}\">" +
            "<DateTime>${dateNow()}</DateTime>" +
            "<SaleSoftware " +
            "ManufacturerID=\"${settings.manufacturerId}\" " +
            "ApplicationName=\"${settings.applicationName}\" " +
            "SoftwareVersion=\"${settings.softwareVersion}\" " +
            "CertificationCode=\"${settings.certificationCode}\" " +
            "/>" +
            "</LoginRequest>" +
            "</SaleToPOIRequest>"

    /**
     * Replies to this request are decoded by the shared LoginResponseParser object.
     */
    override val responseParser: LoginResponseParser = LoginResponseParser
}
