/*
 * Declares two integer code constants, DOCUMENT and PAIEMENT.
 */
package fr.zalritia.commons.activities.clients;

public class DataCodes {
    public static final int DOCUMENT = 245;
    public static final int PAIEMENT = 246;
}
