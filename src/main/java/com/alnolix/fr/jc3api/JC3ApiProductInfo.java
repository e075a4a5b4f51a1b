/*
 * Holds the optional fields of one product line as strings plus a unit of measure, and renders
 * them in two ways. toString joins the set fields into a readable line, and toTlvTags turns each
 * set field into a tag/value pair. Both methods walk the fields in the same fixed order and skip
 * any field left null, so only what a caller set is shown or sent. The sale-item-container flag
 * appears in neither output, and getProductLabelInstance is the shortcut for an entry that carries
 * only a label and has that flag cleared.
 */
package com.alnolix.fr.jc3api;

import java.util.ArrayList;
import java.util.List;

public class JC3ApiProductInfo {
	
	/**
	 * Each unit carries a one-character code, which toTlvTags sends, and a readable label, which
	 * only toString uses; for example GRAM sends "8" and prints as "8 (Gram)".
	 */
	public enum UnitOfMeasures {
		MILLILITER("1", "Milliliter"),
		CENTILITER("2", "Centiliter"),
		DECILITER ("3", "Deciliter" ),
		LITER     ("4", "Liter"     ),
		MILLIGRAM ("5", "Milligram" ),
		CENTIGRAM ("6", "Centigram" ),
		DECIGRAM  ("7", "Decigram"  ),
		GRAM      ("8", "Gram"      ),
		KILOGRAM  ("9", "Kilogram"  ),
		TOTALITEMS("U", "Total number of items"),
		NONE      ("0", "None"      );
		
		private String value_;
		private String label_;
		
		private UnitOfMeasures(String value, String label) {
			value_ = value;
			label_ = label;
		}
		
		public String getValue() {
			return value_;
		}
		
		public String getLabel() {
			return label_;
		}
	}

	/**
	 * True for objects built with the constructor; only getProductLabelInstance or an explicit
	 * setter call turns it off.
	 */
	protected boolean saleItemContainer_ = true;
	/**
	 * Each string field starts null, and null means "not set": such a field is left out of both
	 * toString and toTlvTags, while an empty string would still be emitted.
	 */
	protected String productType_ = null;
	protected String productID_ = null;
	protected String unitPrice_ = null;
	protected String quantity_ = null;
	protected String itemAmount_ = null;
	protected String productLabel_ = null;
	protected UnitOfMeasures unitOfMeasure_ = null;

	/**
	 * Builds a label-only entry: every other field stays null, so toTlvTags yields just the
	 * product-label tag (when the label is non-null), and the container flag reads false.
	 */
	public static JC3ApiProductInfo getProductLabelInstance(String productLabel) {
		JC3ApiProductInfo productInfo = new JC3ApiProductInfo();
		productInfo.setProductLabel(productLabel);
		productInfo.setSaleItemContainer(false);
		return productInfo;
	}
	
	/**
	 * Adds ", " only between entries, so the first item has no leading separator and an object
	 * with nothing set prints as an empty string.
	 */
	private void append(StringBuilder builder, String str) {
		if (builder.length() > 0) {
			builder.append(", ");
		}
		builder.append(str);
	}
	
	@Override
	public String toString() {
		StringBuilder strb = new StringBuilder();
		if (productType_ != null) {
			append(strb, "Product type : " + productType_);
		}
		if (productID_ != null) {
			append(strb, "Product ID : " + productID_);
		}
		if (unitPrice_ != null) {
			append(strb, "Unit price : " + unitPrice_);
		}
		if (quantity_ != null) {
			append(strb, "Quantity : " + quantity_);
		}
		if (itemAmount_ != null) {
			append(strb, "Item amount : " + itemAmount_);
		}
		if (productLabel_ != null) {
			append(strb, "Product label : " + productLabel_);
		}
		if (unitOfMeasure_ != null) {
			// Prints both the code and the label, e.g. "Unit of measure : 9 (Kilogram)".
			append(strb, "Unit of measure : " + unitOfMeasure_.getValue() + " (" + unitOfMeasure_.getLabel() + ")");
		}
		return strb.toString();
	}
	
	public boolean getSaleItemContainer() {
		return saleItemContainer_;
	}
	
	public void setSaleItemContainer(boolean saleItemContainer) {
		saleItemContainer_ = saleItemContainer;
	}
	
	public String getProductType() {
		return productType_;
	}
	
	public void setProductType(String productType) {
		productType_ = productType;
	}
	
	public String getProductID() {
		return productID_;
	}
	
	public void setProductID(String productID) {
		productID_ = productID;
	}
	
	public String getUnitPrice() {
		return unitPrice_;
	}
	
	public void setUnitPrice(String unitPrice) {
		unitPrice_ = unitPrice;
	}
	
	public String getQuantity() {
		return quantity_;
	}
	
	public void setQuantity(String quantity) {
		quantity_ = quantity;
	}
	
	public String getItemAmount() {
		return itemAmount_;
	}
	
	public void setItemAmount(String itemAmount) {
		itemAmount_ = itemAmount;
	}
	
	public String getProductLabel() {
		return productLabel_;
	}
	
	public void setProductLabel(String productLabel) {
		productLabel_ = productLabel;
	}
	
	public UnitOfMeasures getUnitOfMeasure() {
		return unitOfMeasure_;
	}
	
	public void setUnitOfMeasure(UnitOfMeasures unitOfMeasure) {
		unitOfMeasure_ = unitOfMeasure;
	}

	/**
	 * Returns a new list on each call, with at most seven entries in field order; with nothing set
	 * the list is empty, not null.
	 */
	public List<JC3ApiC3TagValue> toTlvTags() {
		List<JC3ApiC3TagValue> tlvTagsList = new ArrayList<JC3ApiC3TagValue>();
		if (productType_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_PRODUCT_TYPE, productType_));
		}
		if (productID_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_PRODUCT_ID, productID_));
		}
		if (unitPrice_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_UNIT_PRICE, unitPrice_));
		}
		if (quantity_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_QUANTITY, quantity_));
		}
		if (itemAmount_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_ITEM_AMOUNT, itemAmount_));
		}
		if (productLabel_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_PRODUCT_LABEL, productLabel_));
		}
		if (unitOfMeasure_ != null) {
			// Only the unit's code goes into the tag; the label stays local.
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_UNIT_OF_MEASURE, unitOfMeasure_.getValue()));
		}
		return tlvTagsList;
	}
}
