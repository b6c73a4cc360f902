/*
 * Decides, from a magnetic-stripe card's three-digit service code and its BIN or PAN, whether to
 * read the chip instead and whether an online PIN check is needed. The constructor initialises
 * CardsUtils with the context. PIN decisions branch by card brand. RuPay cards use the service
 * code alone with a narrower digit set, and AMEX cards use the configured BIN list alone. All
 * other cards ask for a PIN if either the service code or the BIN list calls for one.
 */
package de.evlabex.accept.sdk;

import android.content.Context;
import android.text.TextUtils;

import de.evlabex.accept.sdk.util.CardsUtils;

import java.util.Arrays;

public class MagstripeServiceManagement {

    public MagstripeServiceManagement(Context c) {
        CardsUtils.init(c, null);
    }

    /**
     * Returns true when the first service-code digit is 2 or 6: "201" gives true and "101" gives
     * false. Codes shorter than three characters always give false.
     */
    public boolean shouldUseICC(String serviceCode){
        if (TextUtils.isEmpty(serviceCode))
            return false;
        if (serviceCode.length() < 3)
            return false;
        char firstDigitOfServiceCode = serviceCode.charAt(0);
        if (Arrays.asList('2', '6').contains(firstDigitOfServiceCode)) {
            return true;
        }
        return false;
    }

    public boolean shouldRequestPinOnlineCheck(Context context, String binOrPAN, String serviceCode) {
        // The brand checks run in order, so a PAN that matches RuPay never reaches the AMEX rule
        // or the general rules.
        if(CardsUtils.isRuPayPAN(binOrPAN)){
            return shouldRequestOnlinePinCheckBecauseOfServiceCodeExcludeATM(serviceCode);
        }
        if(CardsUtils.isAMEXPAN(binOrPAN)){
            return shouldRequestOnlinePinCheckBecauseOfBINOrPAN(context, binOrPAN);
        }
        return shouldRequestOnlinePinCheckBecauseOfServiceCode(serviceCode) || shouldRequestOnlinePinCheckBecauseOfBINOrPAN(context, binOrPAN);

    }

    /**
     * Does a prefix match against the acceptsdk_pin_enabled_bin_list string-array resource; for
     * example, an entry "4571" matches the PAN "4571123412341234".
     */
    private boolean shouldRequestOnlinePinCheckBecauseOfBINOrPAN(Context context, String binOrPan){
        if (TextUtils.isEmpty(binOrPan))
            return false;

        final String[] pinEnabledBinArray = context.getResources().getStringArray(R.array.acceptsdk_pin_enabled_bin_list);
        if (pinEnabledBinArray != null && pinEnabledBinArray.length > 0) {
            for (String key : pinEnabledBinArray) {
                if (binOrPan.startsWith(key)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean shouldRequestOnlinePinCheckBecauseOfServiceCode(String serviceCode) {
        if (TextUtils.isEmpty(serviceCode))
            return false;
        if (serviceCode.length() < 3)
            return false;
        // A third digit of 0, 3, 5, 6 or 7 requires a PIN: "220" and "206" give true, and "201"
        // gives false.
        char thirdDigitOfServiceCode = serviceCode.charAt(2);
        if (Arrays.asList('0', '3', '5', '6', '7').contains(thirdDigitOfServiceCode)) {
            return true;
        }
        return false;
    }

    private boolean shouldRequestOnlinePinCheckBecauseOfServiceCodeExcludeATM(String serviceCode) {
        if (TextUtils.isEmpty(serviceCode))
            return false;
        if (serviceCode.length() < 3)
            return false;
        char thirdDigitOfServiceCode = serviceCode.charAt(2);
        // This is the general rule without 3: "203" gives false here but true in the general rule.
        if (Arrays.asList('0', '5', '6', '7').contains(thirdDigitOfServiceCode)) {
            return true;
        }
        return false;
    }
}
