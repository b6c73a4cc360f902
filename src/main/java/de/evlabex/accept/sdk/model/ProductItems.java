/*
 * Holds a product catalogue list with version and md5 setters, the Jackson-serialisable
 * ProductItem model, and a helper that chooses an item's tax rate. getTaxFromItemOrFromBackend
 * uses the item's own tax when it has one, and otherwise the SDK's preferred tax list at the
 * active position. The short ProductItem constructor stamps each new item with a version string
 * built from the SDK inventory configuration and the merchant id.
 */
package de.evlabex.accept.sdk.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import de.evlabex.accept.sdk.AcceptSDK;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductItems {

    private List<ProductItem> list;
    private int version;
    private String md5;

    public ProductItems(List<ProductItem> list) {
        this.list = list;
    }

    public List<ProductItem> getList() {
        return list;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Example: an item with null tax, a preferred list of 7.0 and 19.0, and position 1 yields
     * 19.0. A null or empty list yields 0. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    public static float getTaxFromItemOrFromBackend(ProductItem item, int positionOfActiveTax) {
        ArrayList<Float> taxes = AcceptSDK.getPrefTaxArray();
        float tax = 0;
        if (item.getTax() == null) {
            if (taxes != null && taxes.size() > 0) {
                tax = (taxes.get(positionOfActiveTax));
            }
        } else {

            try {
                // The BigDecimal is converted through its string form; a NumberFormatException is
                // printed and leaves tax at 0.
                tax = Float.parseFloat(item.getTax().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        return tax;
    }


    /**
     * Fixes Jackson's output order for the listed properties. fromBC and version are exposed only
     * through getters and are not listed, so Jackson places them after these.
     */
    @JsonPropertyOrder({"itemID", "itemName", "itemPrice", "currency", "barCodeData", "barCodeType", "tax", "productID"})
    public static class ProductItem {

        public long itemID;
        public String itemName;
        public BigDecimal itemPrice;
        public String currency;
        public String barCodeData;
        public String barCodeType;
        public String productID;
        public BigDecimal tax;

        // Private, but Jackson can reach it through getFromBC and setFromBC; the short constructor
        // sets it to false.
        private boolean fromBC;
        private String version;

        // Jackson needs a no-argument constructor to deserialise; all fields start at their
        // defaults.
        public ProductItem() {}

        public ProductItem(long itemID, String itemName, BigDecimal itemPrice, String currency, String barCodeData, String barCodeType, BigDecimal tax, String productID) {
            // The version becomes the inventory config version, a pipe, then the merchant id: a
            // version of 4 and an id of M1 give "4|M1".
            this(itemID, itemName, itemPrice, currency, false, AcceptSDK.getInventoryConfig().version + "|" + AcceptSDK.getMerchantId(), barCodeData, barCodeType, tax, productID);
        }

        public ProductItem(long itemID, String itemName, BigDecimal itemPrice, String currency, boolean fromBC, String version, String barCodeData, String barCodeType, BigDecimal tax, String productID) {
            this.itemID = itemID;
            this.itemName = itemName;
            this.itemPrice = itemPrice;
            this.currency = currency;
            this.fromBC = fromBC;
            this.version = version;
            this.barCodeData = barCodeData;
            this.barCodeType = barCodeType;
            this.tax = tax;
            this.productID = productID;
        }

        public long getItemID() {
            return itemID;
        }

        public void setItemID(long itemID) {
            this.itemID = itemID;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public BigDecimal getItemPrice() {
            return itemPrice;
        }

        public void setItemPrice(BigDecimal itemPrice) {
            this.itemPrice = itemPrice;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public boolean getFromBC() {
            return fromBC;
        }

        public void setFromBC(boolean fromBC) {
            this.fromBC = fromBC;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getBarCodeData() {
            return barCodeData;
        }

        public void setBarCodeData(String barCodeData) {
            this.barCodeData = barCodeData;
        }

        public String getBarCodeType() {
            return barCodeType;
        }

        public void setBarCodeType(String barCodeType) {
            this.barCodeType = barCodeType;
        }

        public BigDecimal getTax() {
            return tax;
        }

        public void setTax(BigDecimal tax) {
            this.tax = tax;
        }

        public void setTaxFromFloat(float tax) {
            // Goes through Float's string form, so 0.1f becomes 0.1 rather than the longer exact
            // binary value that new BigDecimal(double) would produce.
            this.tax = new BigDecimal("" + tax);
        }

        public String getProductID() {
            return productID;
        }

        public void setProductID(String productID) {
            this.productID = productID;
        }

        @Override
        public String toString() {
            // Lists every field except productID.
            return "id " + itemID + ", name " + itemName + ", price " + itemPrice + ", tax " + tax + ", currency " + currency + ", fromBC " + fromBC
                    + ", barCodeData " + barCodeData + ", barCodeType " + barCodeType + ", version " + version;
        }
    }
}
