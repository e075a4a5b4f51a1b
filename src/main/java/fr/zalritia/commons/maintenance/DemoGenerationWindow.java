/*
 * Declares an empty public class with no fields or methods.
 */
package fr.zalritia.commons.maintenance;

public class DemoGenerationWindow {
}
