/*
 * Empty abstract base for the parameter objects handed to ticket models.
 */
package fr.zalritia.core.printer.ticket_modele.param;

public abstract class LMBModelParam {
}
