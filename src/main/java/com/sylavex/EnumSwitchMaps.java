/*
 * Declares an empty, final class with no fields, methods or behaviour.
 */
package com.sylavex;

public final class EnumSwitchMaps {
}
