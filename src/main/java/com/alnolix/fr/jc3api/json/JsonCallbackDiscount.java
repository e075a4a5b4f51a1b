/*
 * Discount callback payload whose four string members use upper-case JSON names.
 * processJsonGetString collects the non-null ones, keyed by those names, into the map handed to
 * the discount callback.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

public class JsonCallbackDiscount extends JsonCallback {

	@SerializedName("CARD_NUMBER")
	private String cardNumber;

	@SerializedName("EMPLOYEE_NUMBER")
	private String employeeNumber;

	/**
	 * Shares its JSON name with the allocation member of JsonCallbackResponseDiscount, the reply
	 * built for this callback.
	 */
	@SerializedName("DISCOUNT_ALLOCATION")
	private String discountAllocation;

	@SerializedName("DISCOUNT_PERCENTAGE")
	private String discountPercentage;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public String getDiscountAllocation() {
		return discountAllocation;
	}

	public void setDiscountAllocation(String discountAllocation) {
		this.discountAllocation = discountAllocation;
	}

	public String getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(String discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

}
