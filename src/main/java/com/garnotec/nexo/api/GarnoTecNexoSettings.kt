package com.garnotec.nexo.api

/**
 * GarnoTecNexoSettings is a data class to hold the necessary settings for the NEXO protocol
 * in the GarnoTec library. It contains various properties such as service ID, sale ID, operator ID,
 * language, currency, POI ID, manufacturer ID, application name, software version, and certification code.
 *
 * @property serviceId Service identifier.
 * @property saleId Sale transaction identifier.
 * @property operatorId Operator identifier.
 * @property lang Language of the GarnoTec Nexo interface.
 * @property currency Currency of the GarnoTec Nexo transactions.
 * @property poiId Point of interaction identifier.
 * @property manufacturerId Manufacturer identifier.
 * @property applicationName Application name.
 * @property softwareVersion Software version.
 * @property certificationCode Certification code.
 */
data class GarnoTecNexoSettings(
    val serviceId: String,
    val saleId: String,
    val operatorId: String,
    val lang: GarnoTecNexoLang,
    val currency: GarnoTecNexoCurrency,
    val poiId: String,
    val manufacturerId: String,
    val applicationName: String,
    val softwareVersion: String,
    val certificationCode: String,
) {

    /**
     * Secondary constructor to create a GarnoTecNexoSettings object with default values for
     * `lang`, `currency`, `poiId`, `manufacturerId`, `applicationName`, `softwareVersion`, and
     * `certificationCode` and without having to initialise them.
     *
     * @param serviceId Service identifier.
     * @param saleId Sale transaction identifier.
     * @param operatorId Operator identifier.
     */
    constructor(serviceId: String, saleId: String, operatorId: String) : this(
        serviceId = serviceId,
        saleId = saleId,
        operatorId = operatorId,
        lang = GarnoTecNexoLang.FR,
        currency = GarnoTecNexoCurrency.EUR,
        poiId = "${DEFAULT_POI_PREFIX}${saleId}",
        manufacturerId = DEFAULT_MANUFACTURED_ID,
        applicationName = DEFAULT_APPLICATION_NAME,
        softwareVersion = DEFAULT_SOFTWARE_VERSION,
        certificationCode = DEFAULT_CERTIFICATION_CODE,
    )

    /**
     * DEFAULT_APPLICATION_NAME is public while the other defaults stay private to this class.
     */
    companion object {
        private const val DEFAULT_CERTIFICATION_CODE: String = "NotCertified"
        private const val DEFAULT_MANUFACTURED_ID: String = "GarnoTec"
        const val DEFAULT_APPLICATION_NAME: String = "GarnoTecNexo"
        private const val DEFAULT_SOFTWARE_VERSION: String = "1.0.0"
        // Prepended to saleId, so saleId "42" gives the POI ID "POITerm_42"; different sale IDs
        // therefore yield different default POI IDs.
        private const val DEFAULT_POI_PREFIX: String = "POITerm_"
    }
}
