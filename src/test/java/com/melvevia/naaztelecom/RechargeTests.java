/*
 * Shared helpers for the naaztelecom Robolectric tests. A static block points the app at a server
 * started once per JVM, and start and close track every ActivityController so that each test's
 * screens are destroyed afterwards. await pumps the main looper until a condition holds. On top of
 * these, login fills in and submits the launcher's login form, and the dialog helpers read or
 * answer the latest alert dialog. open and pick hand started activities and their results across
 * screens. Every helper that waits goes through await, so replies posted to the main looper are
 * delivered before assertions run.
 */
package com.melvevia.naaztelecom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.recharge.RechargeApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in recharge API (one per JVM, as the app reads its URL once), waiting, login, dialogs. */
public final class RechargeTests {
    static {
        // The property is set only when it is absent, so a URL given on the command line takes
        // precedence. The server is started at most once per JVM, because a class's static
        // initializer runs once.
        if (System.getProperty("naaztelecom.api.url") == null) {
            System.setProperty("naaztelecom.api.url", RechargeApiStandIn.start(0));
        }
    }

    /**
     * Controllers of every activity started through start, in start order. close walks this list
     * and then clears it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the screen; {@link #close} destroys it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible, so its
        // views exist when the caller gets it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Destroys the screens that a test started, so that they leave the event bus. */
    public static void close() {
        // Each controller is taken through pause, stop and destroy in lifecycle order. Clearing
        // the list afterwards keeps a later test from destroying the same screens twice.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    /** Runs the main looper until the condition holds (replies of the stand-in arrive on it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 30 seconds of wall-clock time. The deadline is checked only after a full
        // idle and a condition check, so a condition that becomes true in the last round still
        // passes.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs every task already queued on the main looper, which is where replies are
            // delivered. The 20 ms sleep lets background work post more tasks before the next
            // round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the launcher and logs in as the stand-in's retailer; returns it showing the recharge form. */
    public static Dashboard_new login() throws Exception {
        // Starts a new launcher with no intent. Callers that already have a launcher pass it to
        // the overload instead.
        return login(start(Dashboard_new.class, null));
    }

    /** Logs in at the launcher's login form as the stand-in's retailer; returns it showing the recharge form. */
    public static Dashboard_new login(final Dashboard_new dashboard) throws Exception {
        type(dashboard, R.id.recharge_login_id, "9000000001");
        type(dashboard, R.id.recharge_login_password, "secret1");
        // Login counts as done once the recharge button can be found, since that view exists only
        // after the recharge form is shown. A refused login therefore makes this wait time out.
        dashboard.findViewById(R.id.recharge_bt_login).performClick();
        await(() -> dashboard.findViewById(R.id.bt_recharge) != null);
        return dashboard;
    }

    public static double balance(Dashboard_new dashboard) {
        // Strips every character that is not a digit or a dot, so "Balance: ₹1,234.50" becomes
        // "1234.50" and parses to 1234.5. Text containing two dots would make parseDouble throw.
        return Double.parseDouble(text(dashboard, R.id.recharge_balance).replaceAll("[^0-9.]", ""));
    }

    /** Clicks the view and waits for the dialog that answers it. */
    public static AlertDialog clickForDialog(Activity activity, int id) throws Exception {
        // Keeping the previously latest dialog lets the wait tell a new dialog from one left by an
        // earlier click. A click that shows no new dialog times out.
        final android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(id).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return dialog();
    }

    public static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test when no alert dialog has been shown yet.
        assertNotNull(dialog);
        return dialog;
    }

    public static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Answers the payment confirmation with the PIN and waits for the server's answer dialog. */
    public static String confirm(String pin) throws Exception {
        final AlertDialog confirm = dialog();
        // The latest dialog must be titled "Confirm". Its custom view is taken to be the PIN
        // field, and the cast fails if it is not an EditText.
        assertEquals("Confirm", shadowOf(confirm).getTitle().toString());
        ((EditText) shadowOf(confirm).getView()).setText(pin);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        // Returns the answering dialog as "title: message"; for example, a dialog titled "A" with
        // message "B" gives "A: B".
        return shadowOf(dialog()).getTitle() + ": " + dialogMessage();
    }

    /** Delivers the result of the activity that {@code from} started last, as the system would. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // Peeking first lets the assertion report a wrong target before the intent is consumed.
        // getNextStartedActivity then removes it, so a later peek sees the next start.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        return start(type, next);
    }

    /** Picks the row in a list screen and hands its result back to the screen that asked for it. */
    public static void pick(Activity from, Activity list, int row) {
        // The result request must be taken from the asking screen before the row is clicked, so
        // its intent can be handed back together with the list screen's result code and data.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        android.widget.ListView view = list.findViewById(R.id.recharge_list);
        // populateItems makes the ListView create its rows, so that performItemClick can reach the
        // row at the given position.
        shadowOf(view).populateItems();
        shadowOf(view).performItemClick(row);
        // The list screen is expected to finish itself once a row is picked.
        assertTrue(list.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    public static boolean shown(Activity activity, int id) {
        // isShown is true only when the view and all its ancestors are visible, so a form hidden
        // through a parent counts as not shown.
        return activity.findViewById(id).isShown();
    }
}
