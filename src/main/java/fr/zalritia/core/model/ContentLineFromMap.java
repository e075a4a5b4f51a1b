/*
 * Contract for building an LMBMetaContent line from a raw untyped HashMap.
 */
package fr.zalritia.core.model;

import java.util.HashMap;

public interface ContentLineFromMap {
    LMBMetaContent fromHashMap(HashMap map);
}
