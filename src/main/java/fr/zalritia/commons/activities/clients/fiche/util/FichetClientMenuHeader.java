/*
 * Holds one private title field and declares no other members or accessors.
 */
package fr.zalritia.commons.activities.clients.fiche.util;

@SuppressWarnings("unused")
public class FichetClientMenuHeader {

    private String title;
}
