/*
 * Multiplies a BigDecimal by a double, int or float and rounds the product to two places with
 * HALF_EVEN.
 */
package de.evlabex.accept.sdk.util;

import java.math.BigDecimal;

public class DecimalWrapper {

    public static BigDecimal multiply(BigDecimal number, double value) {
    	// Rounds to two places with HALF_EVEN, so 1.005 becomes 1.00 and 1.015 becomes 1.02.
    	return number.multiply(asBigDecimal(value)).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        
    }
    
    public static BigDecimal multiply(BigDecimal number, int value) {
    	BigDecimal aInt = new BigDecimal(value);
        return number.multiply(aInt).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        
    }
    
    public static BigDecimal multiply(BigDecimal number, float value) {
    	return number.multiply(asBigDecimal(value)).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        
    }


    /**
     * Going through String.valueOf uses the double's shortest decimal form, so 0.1 stays 0.1
     * instead of becoming the exact binary expansion that new BigDecimal(0.1) would give.
     */
    private static BigDecimal asBigDecimal(double aDouble){
    	String asString = String.valueOf(aDouble);
        return new BigDecimal(asString);
    }
}
