/*
 * Robolectric tests of the Dashboard_new launcher, run against the server that RechargeTests
 * points the app at. Each test starts the launcher through RechargeTests.start or login, drives
 * its views by id, and waits on the main looper with await until replies arrive. The @After hook
 * destroys every activity the test started, which leaves the shared list in RechargeTests empty
 * before the next test. The tests cover the login form, a refused password, a session ended by a
 * second login, and the nested bank list screen.
 */
package com.melvevia.naaztelecom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.RadioButton;

import com.melvevia.naaztelecom.Activities.DetailedBankListScreen;
import com.melvevia.naaztelecom.Api.Request.BasicRequest;
import com.melvevia.naaztelecom.Util.ApiClient;
import com.melvevia.naaztelecom.Util.EndPointInterface;
import com.melvevia.naaztelecom.Util.UtilMethods;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melvevia.naaztelecom.RechargeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Runs after every test, failing ones included, so screens left alive by one test cannot
     * receive events meant for the next.
     */
    @After
    public void close() {
        RechargeTests.close();
    }

    @Test
    public void launcherLogsInAndShowsRechargeForm() throws Exception {
        // A null intent starts the launcher with no extras. Before login it must show the login
        // form and must not have inflated the recharge button yet, which is why this uses
        // assertNull rather than a visibility check.
        Dashboard_new dashboard = start(Dashboard_new.class, null);
        assertTrue(shown(dashboard, R.id.recharge_login));
        assertNull(dashboard.findViewById(R.id.bt_recharge));

        // login() starts a second launcher and logs in there. The first instance is only dropped
        // from this local variable; it stays in the started list until close.
        dashboard = login();
        assertFalse(shown(dashboard, R.id.recharge_login));
        assertEquals(View.VISIBLE, dashboard.bottomlayout.getVisibility());
        assertEquals("Recharge", text(dashboard, R.id.bt_recharge));
        assertEquals("Select Operator", text(dashboard, R.id.tv_operator));
        assertTrue(((RadioButton) dashboard.findViewById(R.id.radio_prepaid)).isChecked());
        // Only the prefix is checked, because the amount depends on what earlier requests did to
        // the server's balance.
        assertTrue(text(dashboard, R.id.recharge_balance).startsWith("Balance: \u20B9"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // A failed login must leave the form on screen and store no login preference.
        // clickForDialog waits until a new alert replaces whichever dialog was latest before the
        // click.
        final Dashboard_new dashboard = start(Dashboard_new.class, null);
        type(dashboard, R.id.recharge_login_id, "9000000001");
        type(dashboard, R.id.recharge_login_password, "wrong");
        clickForDialog(dashboard, R.id.recharge_bt_login);
        assertEquals("Invalid login id or password", dialogMessage());
        assertTrue(shown(dashboard, R.id.recharge_login));
        assertNull(com.melvevia.naaztelecom.Util.UtilMethods.INSTANCE.getLoginPref(dashboard));
    }

    @Test
    public void sessionEndedElsewhereAsksForNewLogin() throws Exception {
        // Logs in on the launcher first, then logs in again with the same credentials directly
        // through the Retrofit interface, as a second device would. The assertion requires status
        // code 1 from that second login before the test goes on.
        final Dashboard_new dashboard = login();
        BasicRequest otherPhone = new BasicRequest();
        otherPhone.loginID = "9000000001";
        otherPhone.password = "secret1";
        assertEquals(1, (int) ApiClient.getClient().create(EndPointInterface.class).Login(otherPhone).execute().body().getStatuscode());

        // The banks button makes a request with the now-ended session. The test waits until the
        // dashboard starts another activity and expects it to be a fresh launcher with the stored
        // login cleared.
        dashboard.findViewById(R.id.recharge_bt_banks).performClick();
        await(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        // open checks that the started intent names Dashboard_new, consumes that intent and starts
        // the screen with it.
        Dashboard_new launcher = RechargeTests.open(dashboard, Dashboard_new.class);
        assertNull(UtilMethods.INSTANCE.getLoginPref(launcher));
        assertTrue(shown(launcher, R.id.recharge_login));
        login(launcher);
        assertFalse(shown(launcher, R.id.recharge_login));
    }

    @Test
    public void bankDetailsListParentsWithTheirBanks() throws Exception {
        Dashboard_new dashboard = login();
        dashboard.findViewById(R.id.recharge_bt_banks).performClick();
        await(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        DetailedBankListScreen banks = RechargeTests.open(dashboard, DetailedBankListScreen.class);
        // parentList has one row per parent: two are expected, and the first is "Naaz
        // Distributor".
        final RecyclerView parents = banks.findViewById(R.id.parentList);
        assertEquals(2, parents.getAdapter().getItemCount());
        assertEquals("Naaz Distributor", ((TextView) parents.getChildAt(0).findViewById(R.id.parentName)).getText().toString());
        final RecyclerView first = parents.getChildAt(0).findViewById(R.id.rvBank);
        // Each parent row fills its own nested rvBank list later. The test therefore pumps the
        // looper until that adapter is attached and the expected rows exist: two for the first
        // parent and one for the second.
        await(() -> first.getAdapter() != null && first.getChildCount() == 2);
        // The bank name sits in the platform simple-list row's text1 view. Index 1 is the second
        // bank of the first parent.
        assertEquals("HDFC Bank", ((TextView) first.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        final RecyclerView second = parents.getChildAt(1).findViewById(R.id.rvBank);
        await(() -> second.getAdapter() != null && second.getChildCount() == 1);
        assertEquals("ICICI Bank", ((TextView) second.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }
}
