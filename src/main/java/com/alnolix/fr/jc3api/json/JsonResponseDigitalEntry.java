/*
 * Response for a digital entry operation, built by parseJsonResponse from the fields of a parsed
 * result.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.DigitalEntrySubTypes;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

public class JsonResponseDigitalEntry extends JsonResponse {
	/**
	 * Sets the operation to DIGITAL_ENTRY, then builds a new result from the given values, keeping
	 * the POS operation id, subtype, international flag and entered answer together with the
	 * status.
	 */
	public JsonResponseDigitalEntry(OperationStatuses status, String statusInfo, String posOperationId,
				DigitalEntrySubTypes subType, boolean international, String answer) {
		setOperation(JsonOperation.getInstance(Operations.DIGITAL_ENTRY));
		setOperationResult(JsonOperationResultDigitalEntry.getInstance(status, statusInfo, posOperationId, subType,
																	   international, answer));
	}
}
