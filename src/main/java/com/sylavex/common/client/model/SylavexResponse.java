package com.sylavex.common.client.model;

import java.io.Serializable;
import java.util.List;

/**
 * The status is kept as the raw string and parsed on each read, so an unrecognised string survives
 * storage but reads back as null.
 */
public class SylavexResponse implements Serializable {

	private String globalStatus;

	private List<Integer> extendedResultList;

	public SylavexResponse(final String globalResult, final List<Integer> extendedResultCodes) {
		globalStatus = globalResult;
		extendedResultList = extendedResultCodes;
	}

	/**
	 * Returns the first extended result that is neither SYS_REFUSED nor
	 * SYS_ERROR, or else the first one of the list.
	 */
	@Deprecated
	public ExtendedResult getExtendedResultCode() {
		// A null list and an empty list both give null.
		if (extendedResultList != null && !extendedResultList.isEmpty()) {
			// Unboxing each element to int throws NullPointerException if the list contains a
			// null.
			for (final int extended : extendedResultList) {
				if (extended != ExtendedResult.SYS_REFUSED.getCode()
						&& extended != ExtendedResult.SYS_ERROR.getCode()) {

					// The code returned this way may still be unknown, in which case fromInt
					// yields null. Example: the list [3, 21] gives CardRefused, while [3, 4] falls
					// back to SYS_REFUSED.
					return ExtendedResult.fromInt(extended);
				}
			}
			return ExtendedResult.fromInt(extendedResultList.get(0));
		}

		return null;
	}

	public List<Integer> getExtendedResultList() {
		return extendedResultList;
	}

	/**
	 * Extract the global status.
	 * 
	 * @return GlobalStatus is the global result of the request.
	 */
	public GlobalStatus getGlobalStatus() {
		return GlobalStatus.fromString(globalStatus);
	}

	/**
	 * Check the global status is success.
	 * 
	 * @return boolean to indicate if the global status is success.
	 */
	public boolean isSuccessful() {
		// An unrecognised or null status counts as not successful.
		return getGlobalStatus() == GlobalStatus.SUCCESS;
	}

	public void setExtendedResultList(final List<Integer> extendedResultList) {
		this.extendedResultList = extendedResultList;
	}

	/**
	 * @param globalStatus
	 *        A string corresponding to the global result of the request.
	 */
	public void setGlobalStatus(final String globalStatus) {
		this.globalStatus = globalStatus;
	}

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();
		if (globalStatus != null) {
			sb.append("globalStatus:").append(globalStatus).append('\n');
		}
		if (extendedResultList != null && !extendedResultList.isEmpty()) {
			sb.append("extendedResultList:");
			for (final Integer i : extendedResultList) {
				// Calling intValue throws NullPointerException on a null element.
				sb.append(i.intValue()).append('|');
			}
			sb.append('\n');
		}

		return sb.toString();
	}
}
