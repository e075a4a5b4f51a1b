/*
 * Builds the nexo Logout service request XML from the settings' service, sale and terminal IDs,
 * and pairs it with LogoutResponseParser.
 */
package com.garnotec.nexo.logout

import com.garnotec.nexo.NexoRequest
import com.garnotec.nexo.api.GarnoTecNexoSettings

internal class LogoutNexoRequest(settings: GarnoTecNexoSettings) : NexoRequest<LogoutNexoResponse>() {
    /**
     * The header has no ProtocolVersion and the body has no timestamp, so the text depends only on
     * the settings.
     */
    override val stringRequest: String = """<?xml version="1.0" encoding="UTF-8"?>""" +
        """<SaleToPOIRequest xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:noNamespaceSchemaLocation="EpasSaleToPOIMessages.xsd">""" +
        """<MessageHeader MessageClass="Service" MessageCategory="Logout" MessageType="Request" ServiceID="${settings.serviceId}" SaleID="${settings.saleId}" POIID="${settings.poiId}"/>""" +
        """<LogoutRequest MaintenanceAllowed="true"/>""" +
        """</SaleToPOIRequest>"""

    override val responseParser: LogoutResponseParser = LogoutResponseParser
}
