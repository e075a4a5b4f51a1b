/*
 * Holds a robot's reply to a stock query: whether the product is in stock, its code and its
 * quantity. All three are read through GetterUtil when the object is constructed.
 */
package fr.zalritia.core.pharmatek;

import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class RobotStockCommand extends RobotFonctions{

    private boolean inStock;
    private long product;
    private BigDecimal quantity;

    private static final String STOCK_STATUS = "StockStatus";
    private static final String STOCK_PRODUCT = "StockProduct";
    private static final String STOCK_QUANTITY = "StockQuantity";

    public BigDecimal getQuantity() {
        return quantity;
    }

    public boolean isInStock() {
        return inStock;
    }

    public long getProduct() {
        return product;
    }

    RobotStockCommand(JSONObject json) {
        // Only a status of exactly 1 counts as in stock; any other value gives false.
        inStock = GetterUtil.getInt(json, STOCK_STATUS) == 1;
        product = GetterUtil.getLong(json, STOCK_PRODUCT);
        quantity = GetterUtil.getBigDecimal(json, STOCK_QUANTITY);
    }

    @Override
    public String toString() {
        return "En stock : "+inStock+" | produit : "+product+" | quantite : "+quantity;
    }
}
