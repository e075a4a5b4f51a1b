package fr.zalritia.core.printer.printerServices.Albert;

/**
 * An object that is <i>interpreted</i> as an "option" type.
 */
public class JsonOption implements Jsonable {

    /**
     * The value of the object. Must be non-null.
     */
    private final Object value;

    /**
     * The type of the value object.
     */
    private final String type;

    /**
     * Construct a new JSON-able "option" instance.
     *
     * @param value the value to wrap.
     */
    public JsonOption(Object value) {
        this.value = value;
        this.type = this.value.getClass().getName();
    }

    /**
     * Special constructor for bypassing type checks.
     *
     * @param object the object to set.
     * @param type   the type as a string.
     */
    protected JsonOption(Object object, String type) {
        this.value = object;
        this.type = type;
    }

    /**
     * The value of the option.
     *
     * @return the object we are carrying.
     */
    public Object getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toJson() {
        return JsonConverter.serialize(this);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JsonOption that = (JsonOption) o;

        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }


}
