/*
 * Parses result strings case-insensitively, returning null when nothing matches.
 */
package com.garnotec.nexo.api

enum class NexoResponseResult {
    SUCCESS, FAILURE, PARTIAL;

    companion object {
        fun fromString(value: String?): NexoResponseResult? {
            // Uppercasing makes "partial" match PARTIAL; null input stays null and matches
            // nothing.
            val upperCaseValue = value?.uppercase()
            for (nexoResultResult in values()) {
                if (nexoResultResult.name == upperCaseValue) {
                    return nexoResultResult
                }
            }

            return null
        }
    }
}
