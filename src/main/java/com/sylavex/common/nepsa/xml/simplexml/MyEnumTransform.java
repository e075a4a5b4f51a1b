/*
 * Converts between XML attribute text and the constants of the enum class passed to the
 * constructor for the Simple XML framework, matching on toString() rather than name(). read
 * returns null when no constant's text matches.
 */
package com.sylavex.common.nepsa.xml.simplexml;

import org.simpleframework.xml.transform.Transform;

public class MyEnumTransform implements Transform {

	private final Class type;

	public MyEnumTransform(Class type) {
		this.type = type;
	}

	/**
	 * Linear scan that returns the first constant whose toString() equals the text.
	 */
	private Enum findConstant(String text) {

		{
			Object[] enumConstants = type.getEnumConstants();
			for (Object enumConstant : enumConstants) {
				if (enumConstant.toString().equals(text)) {
					return (Enum) enumConstant;
				}
			}
			return null;
		}

	}

	private static String nameOf(Enum value) {
		return value.toString();
	}

	@Override
	public Object read(String value) {
		return findConstant(value);
	}

	@Override
	public String write(Object value) {
		return nameOf((Enum) value);
	}
}
