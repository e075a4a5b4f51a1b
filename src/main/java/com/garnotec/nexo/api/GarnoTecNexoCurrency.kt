/*
 * Each currency holds its minor-unit divisor; with EUR's 100, 1250 cents becomes 12.5.
 */
package com.garnotec.nexo.api

enum class GarnoTecNexoCurrency(internal val decimalsProportion: Int) {
    EUR(100);
}
