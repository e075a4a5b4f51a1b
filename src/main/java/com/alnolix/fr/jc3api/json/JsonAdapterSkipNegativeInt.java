package com.alnolix.fr.jc3api.json;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Gson adapter for optional int fields: a negative value means "not set" and is written as null,
 * so the member is left out of the message; a missing or null member reads back as -1.
 */
public class JsonAdapterSkipNegativeInt extends TypeAdapter<Integer> {

	@Override
	public void write(JsonWriter out, Integer value) throws IOException {
		if (value == null || value < 0) {
			out.nullValue();
		} else {
			out.value(value);
		}
	}

	@Override
	public Integer read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return -1;
		}
		return in.nextInt();
	}
}
