/*
 * Levels a variable can be stored under; one key may exist at several of them.
 */
package fr.zalritia.core.config.variable.definition;

public enum RoverCashScope {
    GLOBAL,
    ENTREPRISE,
    USER,
}
