/*
 * Declares an empty class that does not extend ConfigVariable.
 */
package fr.zalritia.commons.activities.configurationsNew.configVariables;

public class ConfigVariableList {}
