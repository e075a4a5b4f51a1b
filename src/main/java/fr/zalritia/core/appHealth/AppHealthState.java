/*
 * Ordered health levels from no problem (OK) through MEDIUM to ALERT.
 */
package fr.zalritia.core.appHealth;

public enum AppHealthState {
    OK,
    MEDIUM,
    ALERT
}
