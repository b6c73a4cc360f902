/*
 * Drives SecondRechargeActivity, the DTH and bill-payment screen, opened from dashboard buttons
 * through an operator ListScreen. screenOf opens a screen and waits for its loader to close. The
 * tests then use the RechargeTests helpers to type, confirm with a PIN, and poll with await for
 * results that arrive after background loading. They cover customer lookup, plans, heavy refresh,
 * the recent list, amount rules, and the fetch-then-pay flow for bills.
 */
package com.melvevia.naaztelecom.Activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvevia.naaztelecom.Activities.BrowsePlan.ui.DthPlanInfoActivity;
import com.melvevia.naaztelecom.Dashboard_new;
import com.melvevia.naaztelecom.R;
import com.melvevia.naaztelecom.RechargeTests;
import com.melvevia.naaztelecom.Util.ListScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melvevia.naaztelecom.RechargeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DTH recharge and bill payment, opened from the launcher's bottom layout, against the stand-in recharge API. */
@RunWith(RobolectricTestRunner.class)
public class SecondRechargeActivityTest {

    @After
    public void close() {
        RechargeTests.close();
    }

    /** Opens the payment screen of the operator in that row of the DTH or bill operator list. */
    private static SecondRechargeActivity screenOf(Dashboard_new dashboard, int button, int row) throws Exception {
        dashboard.findViewById(button).performClick();
        ListScreen operators = RechargeTests.open(dashboard, ListScreen.class);
        pick(dashboard, operators, row);
        final SecondRechargeActivity screen = RechargeTests.open(dashboard, SecondRechargeActivity.class);
        // Waits until the loader dialog is gone, so the operator's data has loaded before a test
        // types or clicks.
        await(() -> !screen.loader.isShowing());
        return screen;
    }

    @Test
    public void dthCustomerInfoIsShown() throws Exception {
        final SecondRechargeActivity dth = screenOf(login(), R.id.recharge_bt_dth, 0);
        // DTH screens title their list "Recent Recharges" and offer viewbill.
        assertEquals("Recent Recharges", text(dth, R.id.recentRechargeTv));
        assertTrue(shown(dth, R.id.viewbill));
        type(dth, R.id.et_number, "1234567890");
        dth.findViewById(R.id.viewbill).performClick();
        // Customer info appears after a background lookup, hence the await; an unknown number,
        // 1999999999, brings up a dialog instead.
        await(() -> shown(dth, R.id.customerInfo));
        assertEquals("Ravi Kumar", text(dth, R.id.custName));
        assertEquals("Family Pack HD", text(dth, R.id.custPlan));
        assertEquals("120.00", text(dth, R.id.custBalance));

        type(dth, R.id.et_number, "1999999999");
        clickForDialog(dth, R.id.viewbill);
        assertEquals("Customer not found for 1999999999", dialogMessage());
    }

    @Test
    public void dthPlanIsPicked() throws Exception {
        SecondRechargeActivity dth = screenOf(login(), R.id.recharge_bt_dth, 1);
        dth.findViewById(R.id.viewPlan).performClick();
        // The plan screen is started asynchronously, so the test waits until it is queued before
        // opening it.
        await(() -> shadowOf(dth).peekNextStartedActivity() != null);
        DthPlanInfoActivity plans = RechargeTests.open(dth, DthPlanInfoActivity.class);
        pick(dth, plans, 1);
        // Dish TV (6): the family pack of 350 + 60
        assertEquals("410", text(dth, R.id.et_amount));
        // The chosen plan's description goes to noticePlan as well.
        assertEquals("Family pack with sports", text(dth, R.id.noticePlan));
    }

    @Test
    public void heavyRefreshIsSent() throws Exception {
        SecondRechargeActivity dth = screenOf(login(), R.id.recharge_bt_dth, 0);
        assertTrue(shown(dth, R.id.heavyRefresh));
        type(dth, R.id.et_number, "1234567890");
        // Heavy refresh answers in a titled dialog that names the number and its status.
        clickForDialog(dth, R.id.heavyRefresh);
        assertEquals("Heavy Refresh", shadowOf(dialog()).getTitle().toString());
        assertEquals("Heavy refresh sent to 1234567890 (Active)", dialogMessage());
    }

    @Test
    public void dthRechargeIsPaidAndListedToday() throws Exception {
        final Dashboard_new dashboard = login();
        final double before = balance(dashboard);
        final SecondRechargeActivity dth = screenOf(dashboard, R.id.recharge_bt_dth, 0);
        type(dth, R.id.et_number, "1234567890");
        type(dth, R.id.et_amount, "350");
        dth.findViewById(R.id.bt_recharge).performClick();
        // After a successful payment the form clears, and the dashboard balance falls by 350; this
        // is awaited because the balance refresh is not immediate.
        String answer = confirm("1234");
        assertTrue(answer, answer.startsWith("Recharge Success: Tata Play 1234567890 for \u20B9350.00"));
        assertEquals("", text(dth, R.id.et_number));
        await(() -> balance(dashboard) == before - 350);

        // Reopening the screen loads recent payments. Its first row must start with the number,
        // operator and amount, separated by two spaces.
        final SecondRechargeActivity again = screenOf(dashboard, R.id.recharge_bt_dth, 0);
        final RecyclerView recent = again.findViewById(R.id.recyclerView);
        await(() -> recent.getAdapter() != null && recent.getChildCount() > 0);
        assertTrue(((TextView) recent.getChildAt(0).findViewById(android.R.id.text1)).getText().toString()
                .startsWith("1234567890  Tata Play  \u20B9350.00"));
    }

    @Test
    public void rechargeCanBeRetriedAfterTheNetworkWasDown() throws Exception {
        SecondRechargeActivity dth = screenOf(login(), R.id.recharge_bt_dth, 0);
        type(dth, R.id.et_number, "1234567890");
        type(dth, R.id.et_amount, "350");
        dth.findViewById(R.id.bt_recharge).performClick();
        // The network is removed after the button press but before the PIN is confirmed, so the
        // payment cannot go out; the button must then be enabled again for a retry.
        shadowOf((ConnectivityManager) dth.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirm("1234");
        assertTrue(dth.findViewById(R.id.bt_recharge).isEnabled());
    }

    @Test
    public void dthRulesRefuseBadPayments() throws Exception {
        SecondRechargeActivity dth = screenOf(login(), R.id.recharge_bt_dth, 0);
        // DTH numbers here must start with 1, and the error shows on til_mobile rather than on a
        // separate label.
        type(dth, R.id.et_number, "2234567890");
        type(dth, R.id.et_amount, "300");
        dth.findViewById(R.id.bt_recharge).performClick();
        assertEquals("Number should start with 1", ((android.support.design.widget.TextInputLayout) dth.findViewById(R.id.til_mobile)).getError().toString());

        type(dth, R.id.et_number, "1234567890");
        // 50 is under the 100 minimum. 9000 passes the 100 to 10000 range but exceeds the balance,
        // which is refused only after the PIN.
        type(dth, R.id.et_amount, "50");
        dth.findViewById(R.id.bt_recharge).performClick();
        assertEquals("Enter Amount between 100.0 to 10000.0", text(dth, R.id.AmountError));

        type(dth, R.id.et_amount, "9000");
        dth.findViewById(R.id.bt_recharge).performClick();
        assertTrue(confirm("1234").startsWith("Error: Insufficient balance"));
    }

    @Test
    public void billIsFetchedAndPaid() throws Exception {
        Dashboard_new dashboard = login();
        final SecondRechargeActivity bill = screenOf(dashboard, R.id.recharge_bt_bill, 0);
        // Bill screens retitle the list and start with the button reading Fetch Bill and the
        // amount field hidden.
        assertEquals("Recent Bill Payments", text(bill, R.id.recentRechargeTv));
        assertEquals("Fetch Bill", text(bill, R.id.bt_recharge));
        // The first option field's hint and remark come from the operator's data, which loads
        // after the screen opens.
        await(() -> shown(bill, R.id.til_option1));
        assertEquals("Billing Unit", ((android.support.design.widget.TextInputLayout) bill.findViewById(R.id.til_option1)).getHint().toString());
        assertEquals("4 digit billing unit on the bill", text(bill, R.id.option1_remark));
        assertFalse(shown(bill, R.id.rl_etAmount));

        type(bill, R.id.et_number, "100200300");
        // Fetching without the billing unit marks til_option1 with an error; with 4521 the bill
        // loads and the button turns into Bill Payment.
        bill.findViewById(R.id.bt_recharge).performClick();
        assertTrue(((android.support.design.widget.TextInputLayout) bill.findViewById(R.id.til_option1)).isErrorEnabled());
        type(bill, R.id.et_option1, "4521");
        bill.findViewById(R.id.bt_recharge).performClick();
        await(() -> shown(bill, R.id.billDetailContent));
        assertEquals("Anil Sharma", text(bill, R.id.consumerName));
        assertEquals("1245.00", text(bill, R.id.paybleAmt));
        assertEquals("Bill Payment", text(bill, R.id.bt_recharge));

        // et_cust_number takes the customer's mobile number for the payment; the fetched 1245.00
        // is the amount that gets paid.
        type(bill, R.id.et_cust_number, "9810012345");
        bill.findViewById(R.id.bt_recharge).performClick();
        String answer = confirm("1234");
        assertTrue(answer, answer.startsWith("Recharge Success: City Power 100200300 for \u20B91245.00"));

        // Once the bill is paid, fetching the same bill again reports that no bill is due.
        final SecondRechargeActivity again = screenOf(dashboard, R.id.recharge_bt_bill, 0);
        type(again, R.id.et_number, "100200300");
        type(again, R.id.et_option1, "4521");
        clickForDialog(again, R.id.bt_recharge);
        assertEquals("No bill due for 100200300", dialogMessage());
    }

    @Test
    public void billFetchErrorLetsUserTypeAmount() throws Exception {
        final SecondRechargeActivity bill = screenOf(login(), R.id.recharge_bt_bill, 0);
        type(bill, R.id.et_number, "999999999");
        type(bill, R.id.et_option1, "4521");
        // A failed fetch shows its error and hides the bill details. It also opens the amount and
        // customer number fields, so a typed amount can still be paid.
        bill.findViewById(R.id.bt_recharge).performClick();
        await(() -> shown(bill, R.id.errorMsgBilldetail));
        assertEquals("No bill found for 999999999", text(bill, R.id.errorMsgBilldetail));
        assertFalse(shown(bill, R.id.billDetailContent));
        assertTrue(shown(bill, R.id.rl_etAmount));
        assertEquals("Bill Payment", text(bill, R.id.bt_recharge));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.ll_customerNum).getVisibility());
    }
}
