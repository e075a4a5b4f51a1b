// Stand-in for org.ksoap2.HeaderProperty (ksoap2-android, not served by Maven Central): one HTTP header, key and value.
package org.ksoap2;

public class HeaderProperty {
	private String key;
	private String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
