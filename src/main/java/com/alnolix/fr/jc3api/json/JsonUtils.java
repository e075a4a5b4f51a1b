package com.alnolix.fr.jc3api.json;

import java.lang.reflect.Field;

import com.google.gson.annotations.SerializedName;

/**
 * Helpers around the Gson annotations of the JSON messages.
 */
public class JsonUtils {

	/**
	 * The @SerializedName value of an enum constant or of a field; null when there is none.
	 */
	public static String getSerializedName(Object object) {
		if (object == null) {
			return null;
		}
		Field field = null;
		if (object instanceof Field) {
			field = (Field) object;
		} else if (object instanceof Enum) {
			Enum<?> constant = (Enum<?>) object;
			try {
				field = constant.getDeclaringClass().getField(constant.name());
			} catch (NoSuchFieldException e) {
				return null;
			}
		} else {
			return null;
		}
		SerializedName serializedName = field.getAnnotation(SerializedName.class);
		return serializedName != null ? serializedName.value() : null;
	}
}
