/*
 * Supplies the EDI map, params, reference, event name and type id for events.
 */
package fr.zalritia.core.model;

import java.util.Map;

public interface LMBEventMaker {

	Map<String, Object> getMapForEDI();

	Map<String, Object> getParams();

	String getRefLmb();

	String getEvtModelName();

	int getIdRefType();
}
