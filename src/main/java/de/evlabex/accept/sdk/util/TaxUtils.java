/*
 * Computes amounts and taxes for payment items, tax-rate groups and service charges, and formats
 * tax rates and discounts for display. Money is held in BigDecimal. Tax on a net (tax-exclusive)
 * price is rounded half-even to whole cents, while tax contained in a gross (tax-inclusive) price
 * is cut down to cents. Several totals first merge items by tax rate through groupPaymentItemsTax,
 * so rounding happens once per rate instead of once per item, and that method appends every new
 * rate to the list it is given. getServiceCharge builds on the net amount of these groups and,
 * under net taxation, on getSCExclusiveTax.
 */
package de.evlabex.accept.sdk.util;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class TaxUtils {

    private static final boolean DEBUG = false;

    private static final String TAG = TaxUtils.class.getSimpleName();
    /**
     * Decimal places kept when discountToDecimal turns a percentage discount into a fraction.
     */
    private static final int DISCOUNT_SCALE = 4;

    private static BigDecimal one = new BigDecimal("1");
    /**
     * Used to move amounts to cents and back, and to scale rate fractions to percents.
     */
    private static BigDecimal hundred = new BigDecimal("100");


    public static BigDecimal getPaymentItemTax(BigDecimal totalAmount, float taxRate, boolean taxInclusive){
        BigDecimal tax;

        // Tax contained in a gross price is gross × rate / (1 + rate), worked in cents and
        // truncated to two decimals; e.g. 11.90 at 0.19 gives 1190.00 × 0.19 = 226.1000, then /
        // 1.19 = 190.0000, then / 100 = 1.90.
        if(taxInclusive){
            tax = totalAmount.multiply(hundred).multiply(new BigDecimal(String.valueOf(taxRate))).divide(
                    one.add(new BigDecimal(String.valueOf(taxRate))), 5).divide(hundred, 5, BigDecimal.ROUND_DOWN).setScale(2, BigDecimal.ROUND_DOWN);

        } else {
            // Tax on a net price is rounded half-even to whole cents; e.g. 10.05 at 0.19 gives
            // 1005.00 × 0.19 = 190.95, which becomes 191 cents and is returned as 1.91.
            tax = totalAmount.multiply(hundred).setScale(2, RoundingMode.HALF_UP).multiply(new BigDecimal(String.valueOf(taxRate))).setScale(2, BigDecimal.ROUND_HALF_UP).setScale(0, BigDecimal.ROUND_HALF_EVEN).divide(hundred);
        }
        return tax;
    }

    public static BigDecimal getServiceChargeTax(BigDecimal totalAmount, float taxRate, boolean taxInclusive){
        if(taxInclusive){
            // The net part is the gross divided by (1 + rate) and cut down to cents, and the tax
            // is the remainder, so net plus tax always equals the gross; e.g. 11.90 at 0.19 gives
            // 10.00 and 1.90.
            BigDecimal subTotal = totalAmount.divide(one.add(new BigDecimal(Float.toString(taxRate))), 2, BigDecimal.ROUND_DOWN);
            return totalAmount.subtract(subTotal);
        }
        return getPaymentItemTax(totalAmount, taxRate, false);
    }

    /**
     *
     * @return Part of price without taxes
     */
    public static BigDecimal getPaymentItemNetto(BigDecimal totalAmount, float taxRate, boolean taxInclusive){
        BigDecimal netto;
        if(taxInclusive){
            // The net is whatever remains after the contained tax is removed, so the net absorbs
            // the truncation of that tax.
            netto = totalAmount.subtract(getPaymentItemTax(totalAmount, taxRate, taxInclusive));
        } else {
            // A tax-exclusive price is already net, so it is returned unchanged.
            netto = totalAmount;
        }
        return netto;
    }

    public static BigDecimal getTotalItemsAmount(List<PaymentItem> paymentItems, boolean taxInclusive, BigDecimal discount){

        BigDecimal netto = BigDecimal.ZERO, tax = BigDecimal.ZERO;

        for (PaymentItem item : paymentItems){

            // Each item's price with the given discount applied; getDiscountAmount passes null
            // here to get the undiscounted total.
            BigDecimal totalPrice = item.getTotalPrice(discount);
            netto = netto.add(getPaymentItemNetto(totalPrice, item.getTaxRate(), taxInclusive));
            tax = tax.add(getPaymentItemTax(totalPrice, item.getTaxRate(), taxInclusive));
        }
        // With exclusive taxes the per-item tax is discarded and recomputed once per tax-rate
        // group, so rounding applies to each group's sum; the netto summed in the loop is kept.
        if (!taxInclusive) {
            tax = BigDecimal.ZERO;

            // groupPaymentItemsTax appends any item rate that is missing to the list returned by
            // AcceptSDK.getPrefTaxArray().
            List<PaymentItem> result = groupPaymentItemsTax(paymentItems, AcceptSDK.getPrefTaxArray());

            for (PaymentItem item : result) {

                // Each group item carries the sum of its items' getTotalPrice() values, and the
                // discount is applied to that sum here.
                BigDecimal totalPrice = item.getTotalPrice(discount);
                tax = tax.add(getPaymentItemTax(totalPrice, item.getTaxRate(), false));
            }

        }

        return netto.add(tax);
    }

    public static BigDecimal getTotalItemAmount(PaymentItem paymentItem){
        BigDecimal total = new BigDecimal("0.00");
        // The price is always treated as tax-exclusive, so netto is the price itself and the total
        // is the price plus its cent-rounded tax.
        BigDecimal netto = getPaymentItemNetto(paymentItem.getTotalPrice(), paymentItem.getTaxRate(), false);
        BigDecimal tax = getPaymentItemTax(paymentItem.getTotalPrice(), paymentItem.getTaxRate(), false);

        total = total.add(netto);
        total = total.add(tax);
        return total;
    }

    /**
     * @return TRUE if the total payment amount = sum of all item's prices + tip + service charge
     */
    public static boolean transactionTaxesInclusive(Payment payment){
        return transactionTaxesInclusive(payment.getTip(), payment.getServiceCharge(), payment.isServiceChargeHidden(), payment.getPaymentItems(), payment.getTotalAmount());
    }

    /**
     * @return TRUE if the total payment amount (paymentTotalAmount) = sum of all item's prices (pItems) + tip + service charge
     */
    public static boolean transactionTaxesInclusive(BigDecimal tip, BigDecimal paymentServiceCharge, boolean isServiceChargeHidden, List<PaymentItem> pItems, BigDecimal paymentTotalAmount){
        BigDecimal totalAmount = new BigDecimal("0.00");
        BigDecimal serviceCharge = new BigDecimal("0.00");
        // A hidden service charge is left at zero, so it adds nothing to the sum.
        if(!isServiceChargeHidden) {
            serviceCharge = paymentServiceCharge;
        }
        for(PaymentItem item : pItems) {
            totalAmount = totalAmount.add(item.getTotalPrice());
        }
        // compareTo ignores scale, so 10.0 and 10.00 count as equal.
        return totalAmount.add(tip).add(serviceCharge).compareTo(paymentTotalAmount) == 0;
    }

    /**
     * <p>Converts {@code float} {@code taxRate} ranging from {@code 0.0} to {@code 1.0}
     * to percents without trailing zeros with prescribed rounding {@code scale}</p>
     *
     * <p><u>Examples:</u></p>
     *
     * for <u>{@code scale}</u> = <u>{@code 2}</u> and for <u>{@code taxRate}</u>:
     * <ul>
     * <li>0.2 - returns <u>20</u></li>
     * <li>0.215 - returns <u>21.5</u></li>
     * <li>0.2156 - returns <u>21.56</u></li>
     * <li>0.2156653 - returns <u>21.57</u></li>
     * </ul>
     *
     * @param scale Rounding scale
     * @param taxRate to be converted to percents
     *
     * @return taxRate converted to percents
     */
    public static String taxRateToString(int scale, float taxRate){
        if (Float.compare(taxRate, Float.valueOf("0"))== 0){
            return "0";
        }
        else {
            // The float product is converted with its exact binary value, so setScale removes the
            // float error before stripTrailingZeros drops zeros; toPlainString then keeps a value
            // such as 20 from printing as 2E+1.
            return new BigDecimal(taxRate * 100f).setScale(scale, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString();
        }
    }


    public static BigDecimal getServiceCharge(float serviceChargePercent, float serviceChargeTaxPercent, boolean paymentNetTaxation, List<PaymentItem> paymentItems, ArrayList<Float> taxRates){

        // Net item amount per rate group, expressed in cents. Under gross taxation the item prices
        // are treated as tax-inclusive, so their tax is removed first. This call also appends any
        // new item rate to taxRates.
        BigDecimal nettoUnitsAmount = TaxUtils.getPaymentItemsNetAmount(paymentItems, !paymentNetTaxation, taxRates).multiply(hundred);
        BigDecimal SCPercent = new BigDecimal(String.valueOf(serviceChargePercent));
        BigDecimal SCAmount = nettoUnitsAmount.multiply(SCPercent);
        BigDecimal SCAmount1;

        // if TAXATION is NET
        if(paymentNetTaxation){
            // Under net taxation the charge is rounded half-even to cents, and its tax is then
            // added, computed against the group that has the same rate.
            SCAmount1 = SCAmount.divide(hundred, 2, BigDecimal.ROUND_HALF_EVEN);
            SCAmount1 = SCAmount1.add(getSCExclusiveTax(groupPaymentItemsTax(paymentItems,taxRates), serviceChargeTaxPercent, SCAmount1)).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        } else { // if TAXATION is GROSS
            // Under gross taxation the work is done in whole cents; e.g. net 100.00 at 0.1 gives
            // 1000 cents, a tax rate of 0.19 adds 190 cents, and the result is 11.90.
            SCAmount = SCAmount.setScale(0, BigDecimal.ROUND_HALF_EVEN);

            // A zero service-charge tax rate skips the tax step.
            if (serviceChargeTaxPercent != 0.0f) {
                BigDecimal SCTax = SCAmount.multiply(new BigDecimal(String.valueOf(serviceChargeTaxPercent))).setScale(0,BigDecimal.ROUND_HALF_EVEN);
                SCAmount1 = SCAmount.add(SCTax).divide(hundred, 2, BigDecimal.ROUND_DOWN);
            } else {
                SCAmount1 = SCAmount.divide(hundred,2, BigDecimal.ROUND_DOWN);
            }
        }

        return SCAmount1;
    }



    /**
     * NET amount of service charge
     */
    public static BigDecimal getServiceChargeNetAmount(float serviceChargePercent, List<PaymentItem> paymentItems, boolean taxInclusive, ArrayList<Float> taxRates){
        // The percent is a fraction here, since no division by 100 follows, and the product is
        // rounded half-even to cents.
        return new BigDecimal(String.valueOf(getPaymentItemsNetAmount(paymentItems, taxInclusive, taxRates).multiply(new BigDecimal(String.valueOf(serviceChargePercent))))).setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    public static BigDecimal getPaymentItemsNetAmount(List<PaymentItem> paymentItems, boolean taxInclusive, ArrayList<Float> taxRates){
        BigDecimal pItemsNetto = new BigDecimal("0");

        // Summing per rate group removes inclusive tax once per rate instead of once per item.
        List<PaymentItem> groupedPaymentItemsTax = groupPaymentItemsTax(paymentItems, taxRates);
        for(PaymentItem item : groupedPaymentItemsTax){
            pItemsNetto = pItemsNetto.add(getPaymentItemNetto(item.getTotalPrice(), item.getTaxRate(), taxInclusive));
        }
        return pItemsNetto;
    }



    public static BigDecimal getPaymentItemsGrossAmount(Payment payment){

        // A plain sum of item prices, with no discount, tip or service charge.
        BigDecimal amount = BigDecimal.ZERO;
        List<PaymentItem> paymentItems = payment.getPaymentItems();

        for(PaymentItem pItem : paymentItems){
            amount =amount.add( pItem.getTotalPrice());
        }

        return amount;
    }
    public static List<PaymentItem> groupPaymentItemsTax(List<PaymentItem> paymentItems, ArrayList<Float> taxRates) {

        HashMap<Float, BigDecimal> taxes = new HashMap<>();

        // Sums the prices for each tax rate; the Float keys match by Float.equals.
        for (int i=0; i < paymentItems.size(); i++) {
            Float tax = paymentItems.get(i).getTaxRate();

            // add taxRate to the taxRates array
            if (!taxRates.contains(tax)) {
                // This changes the caller's list, and that list then decides which groups are
                // emitted.
                taxRates.add(tax);
            }

            if (!taxes.containsKey(tax)) {
               taxes.put(tax, paymentItems.get(i).getTotalPrice());
            } else {
                BigDecimal tp = taxes.get(tax);
                taxes.remove(tax);
                BigDecimal newPrice = tp.add(paymentItems.get(i).getTotalPrice());
                taxes.put(tax, newPrice);
            }
        }

        List<PaymentItem> itemList = new ArrayList<>();
        // add a zero tax record if there is no other tax rate
        if (taxRates.size() == 0) {
            taxRates.add(0f);
        }

        // Builds one synthetic item, from 1, null, the summed price and the rate, for each rate of
        // taxRates found among the items; e.g. 10.00 and 2.00 at 0.19 plus 5.00 at 0.07 give [5.00
        // at 0.07, 12.00 at 0.19] after sorting.
        for (int i = 0; i < taxRates.size(); i++) {
            Iterator keySetIterator = taxes.keySet().iterator();
            while (keySetIterator.hasNext()) {
                Float key = (Float) keySetIterator.next();
                if (taxRates.get(i).equals(key)) {
                    PaymentItem pItem = new PaymentItem(1, null, taxes.get(key), key);
                    itemList.add(pItem);
                }
            }
        }
        // Sorts ascending by rate via Float.compare, whatever order taxRates has.
        Collections.sort(itemList, new PaymentItemComparator());

        return itemList;
    }

    private static class PaymentItemComparator implements Comparator<PaymentItem> {
        @Override
        public int compare(PaymentItem pi1, PaymentItem pi2){
            return Float.compare(pi1.getTaxRate(), pi2.getTaxRate());
        }
    }

    // converts a tax rate fraction (e.g. 0.19) to a percent string (e.g. "19%")
    public static String getTaxToStringWithPercent(float tax) {
        // String.valueOf keeps the float's short decimal form, so 0.19f becomes 19.00 and not a
        // long binary expansion.
        BigDecimal value = new BigDecimal(String.valueOf(tax)).multiply(hundred);
        return value.stripTrailingZeros().toPlainString() + "%";
    }

    public static String format(double d) {
        // Whole values print without a decimal part, e.g. 5.0 as 5; other values use the default
        // double text, e.g. 5.5.
        if (d == (long) d)
            return String.format("%d", (long) d);
        else
            return String.format("%s", d);
    }


    /**
     * Tax of the service charge net amount. If a group has the service charge tax rate, the tax is the
     * difference between the group's tax with and without the service charge net amount added.
     *
     * @param groupedPaymentItems payment items grouped by tax rate
     * @return {@link BigDecimal} tax of the service charge
     */
    public static BigDecimal getSCExclusiveTax(List<PaymentItem> groupedPaymentItems, float serviceChargeTaxPercent, BigDecimal SCNetAmount) {

        // Stays null when no group has the service-charge rate.
        BigDecimal SCTax = null;
        for (PaymentItem item : groupedPaymentItems) {
            // The comparison is exact on floats, so the rates must be identical float values.
            if (item.getTaxRate() == serviceChargeTaxPercent) {
                BigDecimal net = item.getTotalPrice().add(SCNetAmount);
                // The charge's tax is the tax on the group plus the charge minus the tax on the
                // group alone, so it follows the group's cent rounding; e.g. a group of 100.00 and
                // a charge of 10.00 at 0.19 give 20.90 − 19.00 = 1.90.
                SCTax = getPaymentItemTax(net, serviceChargeTaxPercent, false);
                SCTax = SCTax.subtract(getPaymentItemTax(item.getTotalPrice(), item.getTaxRate(), false));
            }
        }

       if (SCTax == null) {
           // With no matching group, the tax is computed on the charge alone.
           SCTax = getPaymentItemTax(SCNetAmount, serviceChargeTaxPercent, false);
       }
        return SCTax;
    }

    public static BigDecimal discountToDecimal(float discount) {

        // Divides in float, then keeps the float's exact binary value rounded half-up to four
        // places; e.g. 10 gives 0.1000.
        return new BigDecimal(discount / 100).setScale(DISCOUNT_SCALE, RoundingMode.HALF_UP);
    }

    public static BigDecimal getDiscountAmount(float discount, boolean taxInclusive, List<PaymentItem> items){

        // The result is the undiscounted total minus the discounted total, so the difference
        // includes the change in tax.
        BigDecimal discountBigDecimal = TaxUtils.discountToDecimal(discount);

        // 'null' is for total amount of all payment items with no discount applied
        return TaxUtils.getTotalItemsAmount(items, taxInclusive, null).subtract(TaxUtils.getTotalItemsAmount(items, taxInclusive, discountBigDecimal));

    }




}
