/*
 * Adds a drawable resource id to a selectable item.
 */
package fr.zalritia.core;

public interface SelectableWithDrawable extends Selectable {
	int getDrawableID();
}
