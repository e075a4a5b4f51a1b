package com.ixleria.mpos.domain.version;

import com.ixleria.mpos.domain.response.ResponseMessage;

/**
 * Reply to a version request: the latest version, and whether the caller must update.
 */
public class GetVersionResponse extends ResponseMessage {

	private String version;
	private boolean updateRequired;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isUpdateRequired() {
		return updateRequired;
	}

	public void setUpdateRequired(boolean updateRequired) {
		this.updateRequired = updateRequired;
	}
}
