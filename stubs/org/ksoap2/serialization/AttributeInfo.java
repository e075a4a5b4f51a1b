// Stand-in for org.ksoap2.serialization.AttributeInfo (ksoap2-android, not served by Maven Central): one XML attribute.
package org.ksoap2.serialization;

public class AttributeInfo extends PropertyInfo {
	private static final long serialVersionUID = 1L;
}
