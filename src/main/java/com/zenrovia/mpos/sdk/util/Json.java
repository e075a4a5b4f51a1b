package com.zenrovia.mpos.sdk.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Represents an utils to manage json operation like serialization, deserialization etc.
 */
public class Json
{
    private static Gson gson = new Gson();
    public static ObjectMapper mapper = new ObjectMapper();
    static
    {
        // Unknown JSON fields are ignored, so payloads carrying extra fields still deserialize.
        mapper.configure (DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Converts an object to a json string using gson implementation.
     * 
     * @param object specifies the object to convert
     * 
     * @return json string which contains the converted item
     */
    public static String gsonToJson (Object object)
    {
        return gson.toJson (object);
    }

    /**
     * Converts an object to a json string using jackson implementation.
     * 
     * @param object specifies the object to convert
     * 
     * @return json string which contains the converted item
     */
    public static String jacksonToJson (Object object)
    {
        // Returns an empty string, not null, when serialization fails.
        String jsonString = "";

        try
        {
            jsonString = mapper.writeValueAsString (object);
        }
        catch (JsonProcessingException e)
        {
            e.printStackTrace ();
        }

        return jsonString;
    }

    /**
     * Converts an object from a json string using jackson implementation.
     *
     * @param json string to convert
     * @param valueType to convert into
     *
     * @return object which contains the converted json string
     */
    public static <T> T jacksonFromJson (String json, Class valueType)
    {
        // Null when parsing fails; the cast is unchecked, so a mismatched T fails only at the
        // caller.
        T object = null;
        
        try
        {
            object = (T) mapper.readValue (json, valueType);
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }

        return object;
    }

    /**
     * Converts an object from a json string using gson implementation.
     * 
     * @param json string to convert
     * @param classOfT specifies the type of the object to create
     * 
     * @return object which contains the converted json string
     */
    public static <T> T gsonFromJson (String json, Class<T> classOfT)
    {
        return gson.fromJson (json, classOfT);
    }

    /**
     * Converts an object from a json string using gson implementation.
     * 
     * @param json string to convert
     * @param classOfT specifies the type of the object to create
     * 
     * @return object which contains the converted json string
     */
    public static <T> T gsonFromJson (String json, Type classOfT)
    {
        // Takes a Type rather than a Class, so generic targets such as lists can be expressed.
        return gson.fromJson (json, classOfT);
    }
}
