/*
 * Holds a robot's reply to a sale request: whether the product may be sold, its code and its
 * quantity. All three are read through GetterUtil when the object is constructed.
 */
package fr.zalritia.core.pharmatek;

import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class RobotSelling extends RobotFonctions {

    private boolean canBeSell;
    private long product;
    private BigDecimal quantity;

    private static final String SELL_STATUS = "SellStatus";
    private static final String SELLING_PRODUCT = "SellingProduct";
    private static final String SELLING_QUANTITY = "SellingQuantity";

    public boolean canBeSell() {
        return canBeSell;
    }

    public long getProduct() {
        return product;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    RobotSelling(JSONObject json) {
        // Only a status of exactly 1 means sellable; 0, 2 or any other value gives false.
        canBeSell = GetterUtil.getInt(json, SELL_STATUS) == 1;
        product = GetterUtil.getLong(json, SELLING_PRODUCT);
        quantity = GetterUtil.getBigDecimal(json, SELLING_QUANTITY);
    }

    @Override
    public String toString() {
        return "Can be sell : " + canBeSell + " | qte : "+quantity.toPlainString();
    }
}
