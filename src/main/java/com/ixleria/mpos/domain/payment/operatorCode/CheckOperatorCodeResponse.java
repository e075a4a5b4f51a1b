package com.ixleria.mpos.domain.payment.operatorCode;

import com.ixleria.mpos.domain.response.ResponseMessage;

/**
 * Reply to an operator code check: whether the code is valid and, when not, how many tries remain
 * (null once the code is locked or on an error).
 */
public class CheckOperatorCodeResponse extends ResponseMessage {

	private Boolean valid;
	private Integer remainingTries;

	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public Integer getRemainingTries() {
		return remainingTries;
	}

	public void setRemainingTries(Integer remainingTries) {
		this.remainingTries = remainingTries;
	}
}
