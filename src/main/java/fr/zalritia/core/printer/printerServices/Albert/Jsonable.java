package fr.zalritia.core.printer.printerServices.Albert;

/**
 * An interface that represents an object as being renderable to
 * a JSON string using the {@link JsonConverter} class.
 */
public interface Jsonable {

    /**
     * Perform serialisation.
     *
     * @return the string value of this object when parsed as JSON.
     */
    String toJson();

}
