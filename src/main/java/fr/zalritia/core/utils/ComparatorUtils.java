package fr.zalritia.core.utils;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Comparators for the sortable lists.
 */
public class ComparatorUtils {

    /**
     * Compares objects on one of their fields, read by reflection and named as the field is
     * declared in the class (see the ComparableFields constants of the compared classes). Asking
     * again for the field already sorted on reverses the order, as a click on a column title does.
     * Null values come first; values that are not Comparable are compared as text.
     */
    public static class ComparatorField<T> implements Comparator<T> {

        private final Class<T> type;
        private String fieldName;
        private boolean reverse = false;

        public ComparatorField(Class<T> type, String fieldName) {
            this.type = type;
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            if (fieldName != null && fieldName.equals(this.fieldName)) {
                reverse = !reverse;
            } else {
                this.fieldName = fieldName;
                reverse = false;
            }
        }

        public boolean getReverse() {
            return reverse;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public int compare(T o1, T o2) {
            Object v1 = read(o1);
            Object v2 = read(o2);
            int result;
            if (v1 == null || v2 == null) {
                result = v1 == v2 ? 0 : (v1 == null ? -1 : 1);
            } else if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
                result = ((Comparable) v1).compareTo(v2);
            } else {
                result = String.valueOf(v1).compareTo(String.valueOf(v2));
            }
            return reverse ? -result : result;
        }

        private Object read(T object) {
            if (object == null) return null;
            Class<?> current = type;
            while (current != null) {
                try {
                    Field field = current.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    return field.get(object);
                } catch (NoSuchFieldException e) {
                    current = current.getSuperclass();
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
            return null;
        }
    }
}
