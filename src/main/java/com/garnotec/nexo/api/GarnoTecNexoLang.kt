package com.garnotec.nexo.api

/**
 * FR is the default used by the short GarnoTecNexoSettings constructor.
 */
enum class GarnoTecNexoLang {
    FR,
    EN,
    IT,
    ES;
}
