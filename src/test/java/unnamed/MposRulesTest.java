package unnamed;

import com.pnsol.sdk.enums.ResponseCodeEnum;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the payment jobs rest on: amounts as the host takes them, and the host's response codes. */
public class MposRulesTest {

    @Test
    public void amountsArePaddedToTwelveDigitsOfMinorUnits() {
        assertEquals("000000015050", TransactionHelper.padAmount("150.50"));
        assertEquals("000000000100", TransactionHelper.padAmount("1.00"));
        assertEquals("1234567890123", TransactionHelper.padAmount("12345678901.23"));
        assertNull(TransactionHelper.padAmount(null));
    }

    @Test
    public void amountsAreAddedWithTwoDecimals() {
        assertEquals(String.format("%.02f", 120.5), TransactionHelper.addAmounts("100.00", "20.5"));
        assertNull(TransactionHelper.addAmounts("100.00", "ten"));
    }

    @Test
    public void responseCodesMapToTheirText() {
        assertEquals("00", ResponseCodeEnum.R00.getCode());
        assertEquals("Insufficient funds", ResponseCodeEnum.valueOf("R" + "51").toString());
        assertEquals("Expired card", ResponseCodeEnum.valueOf("R" + "54").toString());
        assertEquals("Incorrect PIN", ResponseCodeEnum.valueOf("R" + "55").toString());
    }
}
