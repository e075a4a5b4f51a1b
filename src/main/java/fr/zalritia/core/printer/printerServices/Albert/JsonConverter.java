package fr.zalritia.core.printer.printerServices.Albert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;

/**
 * Holds JSON conversion logic that can be reused between objects.
 */
public final class JsonConverter {

    /**
     * Serialise an JSON-able object into a JSON string.
     *
     * @param json the object to render.
     * @return the JSON string representation.
     */
    public static String serialize(Jsonable json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Bitmap.class, new BitmapSerialiser())
                .create();
        return gson.toJson(json);
    }

    /**
     * Convert a JSON-able object into its JsonElement tree representation.
     *
     * @param json the object to render.
     * @return the JSON tree representation.
     */
    public static JsonElement serializeToTree(Jsonable json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Bitmap.class, new BitmapSerialiser())
                .create();
        return gson.toJsonTree(json);
    }

    /**
     * Attempt to deserialise a JSON string representing the passed class.
     *
     * @param json        the JSON string.
     * @param outputClass the class to render.
     * @return the created instance of the passed in class.
     * @throws JsonParseException if there was an issue parsing the json string.
     */
    public static <T extends Jsonable> T deserialize(String json, Class<T> outputClass) throws JsonParseException {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(JsonOption.class, new ExtrasDeserialiser())
                .registerTypeAdapter(Bitmap.class, new BitmapDeserialiser())
                .create();
        return outputClass.cast(gson.fromJson(json, outputClass));
    }


    /**
     * Serialise a Bitmap to a string.
     */
    private static class BitmapSerialiser implements JsonSerializer<Bitmap> {
        @Override
        public JsonElement serialize(Bitmap src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(writeBitmap(src));
        }
    }

    /**
     * Deserialise a bitmap in string format.
     */
    private static class BitmapDeserialiser implements JsonDeserializer<Bitmap> {
        @Override
        public Bitmap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return readBitmap(json.getAsString());
        }
    }

    /**
     * Deserialise a JsonOption object by reconstructing the type at runtime using reflection.
     */
    private static class ExtrasDeserialiser implements JsonDeserializer<JsonOption> {
        @Override
        public JsonOption deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {

            JsonObject obj = json.getAsJsonObject();

            JsonElement value = obj.get("value");
            String type = obj.get("type").getAsString();
            try {
                final Class<?> realType = Class.forName(type);
                return new JsonOption(context.deserialize(value, realType));
            } catch (ClassNotFoundException e) {
                return new JsonOption(value, type);
            }
        }
    }

    private static String writeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, 70, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    private static Bitmap readBitmap(String data) {
        byte[] byteArray = Base64.decode(data.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }
}
