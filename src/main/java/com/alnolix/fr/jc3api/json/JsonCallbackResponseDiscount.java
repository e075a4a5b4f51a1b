/*
 * Reply to a discount callback, carrying only the formatted allocation under DISCOUNT_ALLOCATION.
 * processJsonGetString builds it through JsonBuilder.buildJsonCallbackDiscountResponse.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

public class JsonCallbackResponseDiscount extends JsonCallbackResponse {

	@SerializedName("DISCOUNT_ALLOCATION")
	private String discountAllocation;

	public String getDiscountAllocation() {
		return discountAllocation;
	}

	public void setDiscountAllocation(String discountAllocation) {
		this.discountAllocation = discountAllocation;
	}

	public JsonCallbackResponseDiscount(String discountAllocation) {
		super();
		setDiscountAllocation(discountAllocation);
	}

}
