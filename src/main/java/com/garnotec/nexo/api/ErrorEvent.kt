/*
 * Separates socket failures (IO) from unparsable responses (PARSE) reported to completion
 * callbacks.
 */
package com.garnotec.nexo.api

enum class ErrorEvent {
    PARSE,
    IO
}
