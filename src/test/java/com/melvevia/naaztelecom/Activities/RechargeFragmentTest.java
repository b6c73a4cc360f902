/*
 * Drives the dashboard's recharge form through Robolectric, using the RechargeTests helpers to log
 * in, type, pick from list screens and answer dialogs. The tests check what the form shows and how
 * the balance moves. Each test logs in afresh, and close() runs after every test. The expected
 * operator and circle names follow from the prefixes of the typed numbers.
 */
package com.melvevia.naaztelecom.Activities;

import android.app.Activity;
import android.content.Intent;

import com.melvevia.naaztelecom.Dashboard_new;
import com.melvevia.naaztelecom.R;
import com.melvevia.naaztelecom.RechargeTests;
import com.melvevia.naaztelecom.Util.ListScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.recharge.ContactsApp;

import static com.melvevia.naaztelecom.RechargeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mobile recharge form of the launcher, against the stand-in recharge API. */
@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {

    @After
    public void close() {
        RechargeTests.close();
    }

    /** Typing the number as a person does: the 4-digit prefix first. */
    private static void number(Activity dashboard, String number) {
        // substring(0, 4) of 9845012345 is 9845; a number shorter than four characters would throw
        // here.
        type(dashboard, R.id.et_number, number.substring(0, 4));
        type(dashboard, R.id.et_number, number);
    }

    @Test
    public void prefixFindsOperatorAndCircle() throws Exception {
        Dashboard_new dashboard = login();
        // The prefix 9845 must resolve to Airtel in Karnataka.
        number(dashboard, "9845012345");
        assertEquals("Airtel", text(dashboard, R.id.tv_operator));
        assertEquals("Karnataka", text(dashboard, R.id.tv_circle));
    }

    @Test
    public void operatorAndCircleArePicked() throws Exception {
        Dashboard_new dashboard = login();
        // The operator field opens ListScreen, and pick with 1 chooses its second row, expected to
        // be Jio; the circle list's second row is Mumbai.
        dashboard.findViewById(R.id.tv_operator).performClick();
        ListScreen operators = open(dashboard, ListScreen.class);
        pick(dashboard, operators, 1);
        assertEquals("Jio", text(dashboard, R.id.tv_operator));

        dashboard.findViewById(R.id.tv_circle).performClick();
        SelectZoneOption circles = open(dashboard, SelectZoneOption.class);
        pick(dashboard, circles, 1);
        assertEquals("Mumbai", text(dashboard, R.id.tv_circle));
    }

    @Test
    public void numberIsPickedFromContacts() throws Exception {
        // Set up before login. The pick intent that the phone-book icon starts must resolve to
        // ContactsApp, which is checked through the package manager.
        ContactsApp.start(0);
        Dashboard_new dashboard = login();
        dashboard.findViewById(R.id.iv_phone_book).performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(ContactsApp.class.getName(), dashboard.getPackageManager().queryIntentActivities(pick, 0).get(0).activityInfo.name);
        ContactsApp contacts = start(ContactsApp.class, new Intent(pick));
        // Choosing row 0 sets the picker's result, which is then handed back to the dashboard.
        // Asha's 9820012345 goes on through prefix lookup to Vi in Mumbai.
        shadowOf(contacts.getListView()).performItemClick(0);
        shadowOf(dashboard).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("Asha", text(dashboard, R.id.tv_name));
        assertEquals("9820012345", text(dashboard, R.id.et_number));
        assertEquals("Vi", text(dashboard, R.id.tv_operator));
        assertEquals("Mumbai", text(dashboard, R.id.tv_circle));
    }

    @Test
    public void shortNumberFromContactsIsTakenWhole() throws Exception {
        // SetNumber is called on the fragment directly; a three-digit number, shorter than a
        // prefix, must be kept as given.
        Dashboard_new dashboard = login();
        ((RechargeFragment) dashboard.getFragmentManager().findFragmentById(R.id.recharge_container)).SetNumber("121");
        assertEquals("121", text(dashboard, R.id.et_number));
    }

    @Test
    public void postpaidTurnsOffDetectionAndPlans() throws Exception {
        Dashboard_new dashboard = login();
        // Postpaid hides the circle and both plan links and stops prefix detection, so the
        // operator label keeps its placeholder after a full number is typed.
        dashboard.findViewById(R.id.radio_postpaid).performClick();
        assertFalse(shown(dashboard, R.id.tv_circle));
        assertFalse(shown(dashboard, R.id.tv_browse_plan));
        assertFalse(shown(dashboard, R.id.tv_roffer_plan));
        number(dashboard, "9810012345");
        assertEquals("Select Operator", text(dashboard, R.id.tv_operator));

        dashboard.findViewById(R.id.tv_operator).performClick();
        ListScreen operators = open(dashboard, ListScreen.class);
        // Row 0 of the postpaid list must read Airtel Postpaid; switching back to prepaid shows
        // the circle and plan links again.
        pick(dashboard, operators, 0);
        assertEquals("Airtel Postpaid", text(dashboard, R.id.tv_operator));

        dashboard.findViewById(R.id.radio_prepaid).performClick();
        assertTrue(shown(dashboard, R.id.tv_circle));
        assertTrue(shown(dashboard, R.id.tv_browse_plan));
    }

    @Test
    public void browsedPlanFillsAmount() throws Exception {
        Dashboard_new dashboard = login();
        number(dashboard, "7011012345");
        // 7011 maps to Jio in Delhi NCR, and dialog item 4 is the plan whose amount lands in
        // et_amount.
        clickForDialog(dashboard, R.id.tv_browse_plan);
        assertEquals("Browse Plan", shadowOf(dialog()).getTitle().toString());
        shadowOf(dialog()).clickOnItem(4);
        // Jio (2) in Delhi NCR (1): the combo plan of 199 + 3
        assertEquals("202", text(dashboard, R.id.et_amount));
    }

    @Test
    public void rOfferFillsAmountAndDescription() throws Exception {
        Dashboard_new dashboard = login();
        number(dashboard, "9820012345");
        // 9820 gives Vi in Mumbai. The first offer fills the amount with 154 and shows its text,
        // with the number filled in, in desc.
        clickForDialog(dashboard, R.id.tv_roffer_plan);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("154", text(dashboard, R.id.et_amount));
        assertTrue(shown(dashboard, R.id.desc));
        assertEquals("Special: 1 GB/day and unlimited calls for 9820012345", text(dashboard, R.id.desc));
    }

    @Test
    public void rechargeDebitsBalanceAndClearsForm() throws Exception {
        final Dashboard_new dashboard = login();
        // The balance is read before recharging; after success it must drop by exactly 199, within
        // 0.001 for double rounding.
        final double before = balance(dashboard);
        number(dashboard, "9810012345");
        type(dashboard, R.id.et_amount, "199");
        dashboard.findViewById(R.id.bt_recharge).performClick();
        // The confirmation dialog names the number before any PIN is given; confirm("1234")
        // returns the result message checked next.
        assertTrue(dialogMessage().contains("Mobile No: 9810012345"));
        String answer = confirm("1234");
        assertTrue(answer, answer.startsWith("Recharge Success: Airtel 9810012345 for \u20B9199.00 is successful"));
        assertEquals(before - 199, balance(dashboard), 0.001);
        // A successful recharge empties both the number and the amount.
        assertEquals("", text(dashboard, R.id.et_number));
        assertEquals("", text(dashboard, R.id.et_amount));
    }

    @Test
    public void paymentRulesStopBadRecharges() throws Exception {
        Dashboard_new dashboard = login();
        double before = balance(dashboard);
        // Seven digits fail the 10-digit rule, and the recharge stops before any dialog opens.
        number(dashboard, "9810012");
        type(dashboard, R.id.et_amount, "50");
        dashboard.findViewById(R.id.bt_recharge).performClick();
        assertEquals("Number should be 10 digit", text(dashboard, R.id.MobileNoError));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(dashboard, R.id.et_number, "9810012345");
        // 5001 is just above the 5000 limit; with the number now valid, only the amount error
        // stops it.
        type(dashboard, R.id.et_amount, "5001");
        dashboard.findViewById(R.id.bt_recharge).performClick();
        assertEquals("Enter Amount between 10.0 to 5000.0", text(dashboard, R.id.Amounterror));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(dashboard, R.id.et_amount, "50");
        dashboard.findViewById(R.id.bt_recharge).performClick();
        // A wrong PIN, 9999, gets the host's error and leaves the balance as it was.
        assertEquals("Error: Invalid PIN", confirm("9999"));
        assertEquals(before, balance(dashboard), 0.001);
    }
}
