/*
 * Each Phone points the app at FingPayBackend once per JVM through fingpay.baseUrl, starts
 * RdServiceApp, and sends AsyncTask work to one shared background thread. It also clears the
 * public fields of Globals, so each test begins without earlier state. Tests reach screens only
 * through launch, click and type, and each of these ends in pump, so a test always sees the top
 * screen after everything it started or finished has settled. The stack and the result-target map
 * are the shared state: start pushes screens and records where each result goes, and pump pops
 * finishing screens and delivers their results.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selbetix.fingpay.utils.Globals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.fingpay.FingPayBackend;
import standin.fingpay.RdServiceApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that plays Android's part for the screens: it starts what an activity starts (implicit intents
 * through the package manager), hands results back to the caller (also through FLAG_ACTIVITY_FORWARD_RESULT), and
 * runs background tasks and the main looper until the screens are quiet. The backend stand-in runs once per JVM.
 */
class Phone {

    /**
     * One thread serves all Phones, so background tasks run one at a time in submission order.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Counts tasks that have been submitted but not yet finished. settle treats the app as quiet
     * only when this is zero.
     */
    private static final AtomicInteger running = new AtomicInteger();
    /**
     * Activities in start order, with the top screen last. The field is package-private so tests
     * can check its size.
     */
    final List<Activity> stack = new ArrayList<>();
    /**
     * Maps each started screen to {activity, intent}: the screen and the original intent that
     * receive its result. The value is null when nobody asked for a result.
     */
    private final Map<Activity, Object[]> resultTargets = new HashMap<>();

    Phone() throws Exception {
        if (System.getProperty("fingpay.baseUrl") == null) {
            System.setProperty("fingpay.baseUrl", FingPayBackend.start(0));
        }
        RdServiceApp.start(0);
        // The counter is raised before the task is queued and lowered in finally, so a task that
        // throws still lets settle finish.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        for (java.lang.reflect.Field f : Globals.class.getFields()) {
            // Resets every public non-primitive static field: Strings become "", fields declared
            // as ArrayList get a new list, and everything else becomes null. Primitive fields keep
            // their values.
            if (!f.getType().isPrimitive()) f.set(null, f.getType() == String.class ? "" : f.getType() == ArrayList.class ? new ArrayList<>() : null);
        }
    }

    <T extends Activity> T launch(Class<T> type) {
        T a = Robolectric.buildActivity(type).setup().get();
        stack.add(a);
        pump();
        return a;
    }

    Activity top() {
        return stack.get(stack.size() - 1);
    }

    Phone click(int id) {
        View v = top().findViewById(id);
        v.performClick();
        pump();
        return this;
    }

    Phone type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
        pump();
        return this;
    }

    /**
     * Repeats until a round changes nothing. Each round settles, starts every activity the top
     * screen asked for, then removes finishing screens and hands their results back.
     */
    void pump() {
        boolean changed = true;
        while (changed) {
            changed = false;
            settle();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                changed |= start(top(), next); // Robolectric records the starts of all activities in one list
            }
            for (Activity a : new ArrayList<>(stack)) {
                if (a.isFinishing()) {
                    stack.remove(a);
                    Object[] target = resultTargets.get(a);
                    // A result is delivered only if its target is still on the stack. A forwarded
                    // result whose caller has gone is dropped.
                    if (target != null && stack.contains(target[0])) {
                        shadowOf((Activity) target[0]).receiveResult((Intent) target[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    changed = true;
                }
            }
        }
        settle();
    }

    private boolean start(Activity from, ShadowActivity.IntentForResult next) {
        // Works on a copy, so setting a class name on an implicit intent leaves the recorded
        // intent unchanged; that recorded intent is what the result is later delivered with.
        Intent intent = new Intent(next.intent);
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            // An intent that no activity resolves to is skipped and returns false, so it does not
            // count as a change.
            if (found.isEmpty()) return false;
            intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return false;
        }
        // With FLAG_ACTIVITY_FORWARD_RESULT, the new screen inherits its caller's target, so its
        // result skips the caller. Otherwise a non-negative request code makes the caller the
        // target, and a plain start gets none.
        Object[] target = (next.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 ? resultTargets.get(from)
                : next.requestCode >= 0 ? new Object[]{from, next.intent} : null;
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
        stack.add(c.get());
        resultTargets.put(c.get(), target);
        // An activity that finishes inside onCreate is not taken further through its lifecycle;
        // pump removes it on its next pass.
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        return true;
    }

    static void settle() {
        // Counts consecutive rounds in which the main looper is idle and no background task runs.
        // Three quiet rounds in a row, 10 ms apart, end the wait, so work posted shortly after a
        // task finishes is still caught.
        for (int quiet = 0; quiet < 3; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle() && running.get() == 0) quiet++;
            else quiet = 0;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
