// Stand-in for org.ksoap2.serialization.HasAttributes (ksoap2-android, not served by Maven Central): an object whose XML
// element carries attributes.
package org.ksoap2.serialization;

public interface HasAttributes {
	int getAttributeCount();

	void getAttributeInfo(int index, AttributeInfo info);

	void getAttribute(int index, AttributeInfo info);

	void setAttribute(AttributeInfo info);
}
