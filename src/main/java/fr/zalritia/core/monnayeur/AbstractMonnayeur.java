/*
 * Empty abstract base type that MonnayeurModel caches instances of and GloryMonnayeur extends.
 */
package fr.zalritia.core.monnayeur;

public abstract class AbstractMonnayeur {

}
