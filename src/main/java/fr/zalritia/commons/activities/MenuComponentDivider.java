/*
 * A MenuComponent built with null for both constructor arguments.
 */
package fr.zalritia.commons.activities;

public class MenuComponentDivider extends MenuComponent {

    public MenuComponentDivider() {
        super( null, null);
    }
    
}
