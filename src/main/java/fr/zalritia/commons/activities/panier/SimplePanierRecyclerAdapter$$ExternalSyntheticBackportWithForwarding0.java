/*
 * Declares an empty final class with no fields or methods.
 */
package fr.zalritia.commons.activities.panier;

public final class SimplePanierRecyclerAdapter$$ExternalSyntheticBackportWithForwarding0 {
}
