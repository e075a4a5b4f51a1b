/*
 * Common base type for the objects parsed from robot JSON replies.
 */
package fr.zalritia.core.pharmatek;

public abstract class RobotFonctions {

    public RobotFonctions(){}
}
