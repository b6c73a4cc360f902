/*
 * Starts one activity of the app under Robolectric as the launcher would and drives it from system
 * properties: start picks the activity and screen, starts the helper servers that STAND_INS lists
 * for it, passes their URLs on as properties, and only then builds the activity. settle runs the
 * main looper until the app stays quiet, bringing newly started activities to the front of screens
 * and handing results back through resultTo, the state all steps share. act applies each requested
 * action to the front window, with a settle after each, and show finally prints the visible texts
 * and writes the screenshot.
 */
package launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (./start [Activity] [action ...]): starts an activity under Robolectric as a phone's launcher
 * does, with the stand-in servers it needs, lets its main looper and background work run, prints the texts on the
 * screen and writes target/screens/&lt;activity&gt;.png. Run only by ./start, never by the test suite.
 * Actions, applied in order on the front window (a dialog, if one shows): {@code type:viewId=text},
 * {@code click:viewId}, {@code item:listViewId=position}; an id is the app's or else the framework's (button1 is OK).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class Launch {

    /** Activity class name prefix, and the stand-ins that it needs as "stand-in class[=setting]" (a system property). */
    static final String[][] STAND_INS = {
            // recharge app
            {"com.melvevia.naaztelecom", "standin.recharge.RechargeApiStandIn=naaztelecom.api.url",
                    "standin.recharge.ContactsApp"},

            // AEPS/UPI screens
            {"com.selbetix.fingpay.example.", "standin.fingpay.FingPayBackend=fingpay.baseUrl",
                    "standin.fingpay.RdServiceApp"},

            // card-payment SDK with its terminal extension
            {"de.evlabex.accept.sdk.example", "standin.accept.AcceptBackend=accept.api.url",
                    "de.evlabex.accept.extension.thyron.TerminalLink"},

            // mPOS engine
            {"unnamed.MposExample", "standin.mpos.MposHost=mpos.host.url", "standin.mpos.RkiHost=mpos.rki.url"},

    };

    @Test
    public void start() throws Exception {
        // launch.screen, when set, replaces the @Config qualifiers, which give 400 by 760 dp at
        // xhdpi, an 800 by 1520 pixel screen.
        String screen = System.getProperty("launch.screen", "");
        if (!screen.isEmpty()) RuntimeEnvironment.setQualifiers(screen);
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // With no activity named, the app's own launcher activity is used.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            // A name starting with a dot is taken relative to the app's package, as in a manifest.
            if (name.startsWith(".")) name = context.getPackageName() + name;
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context, name);
        }
        name = intent.getComponent().getClassName();
        for (String[] entry : STAND_INS) {
            // Every entry whose prefix matches the full class name starts its servers, so more
            // than one entry can apply.
            if (!name.startsWith(entry[0])) continue;
            for (int i = 1; i < entry.length; i++) {
                // The part before = names a class; the optional part after it is the system
                // property that receives that class's URL.
                String[] pair = entry[i].split("=");
                // Each class needs a public static start(int); port 0 is passed, and the return
                // value, as a string, is taken as the URL.
                Method start = Class.forName(pair[0]).getMethod("start", int.class);
                String url = String.valueOf(start.invoke(null, 0));
                // The property is set before the activity is built, so the app already sees the
                // URL when it reads its settings.
                if (pair.length > 1) System.setProperty(pair[1], url);
                System.out.println("stand-in " + pair[0] + " at " + url + (pair.length > 1 ? " (" + pair[1] + ")" : ""));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() creates, starts and resumes the activity, which becomes the first entry of
        // screens.
        screens.push(Robolectric.buildActivity(type, intent).setup().get());
        // The first screen settles before any action, so the actions find the views its start-up
        // work builds.
        settle();
        String actions = System.getProperty("launch.actions", "");
        if (!actions.isEmpty()) {
            // Actions are split on single spaces, so typed text can't contain a space.
            for (String action : actions.split(" ")) {
                act(screens.peek(), action);
                settle();
            }
        }
        show(screens.peek());
    }

    /** The activities on the screen, the front one first. */
    final Deque<Activity> screens = new ArrayDeque<>();

    /**
     * Runs the main looper and lets background work finish until the app is quiet and shows no progress dialog or
     * loader (for at most two minutes: a card payment through a terminal takes half a minute, more on a busy machine).
     * As on a phone, an activity that the front one starts (by name, or by an action that an installed app answers)
     * comes to the front, and one that finishes hands its result back to the one that asked for it.
     */
    void settle() throws Exception {
        // end caps the whole wait at two minutes; quietSince moves forward on every sign of work,
        // and the loop ends once 1.5 seconds pass without one.
        long end = System.currentTimeMillis() + 120000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            // The looper is checked before it runs, so work queued during the previous round
            // counts as activity.
            if (!shadowOf(Looper.getMainLooper()).isIdle() || loading()) quietSince = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            Activity front = screens.peek();
            // This takes the next recorded start off the list, so each start is handled only once.
            ShadowActivity.IntentForResult next = shadowOf(front).getNextStartedActivityForResult();
            if (next != null) {
                // A copy is changed, so next.intent stays as sent and can be handed back with the
                // result.
                Intent intent = new Intent(next.intent);
                if (intent.getComponent() == null) {
                    List<ResolveInfo> found = front.getPackageManager().queryIntentActivities(intent, 0);
                    // An implicit intent that no installed activity answers is dropped, and the
                    // loop goes on without its pause.
                    if (found.isEmpty()) continue;
                    // The first matching activity is taken, as if the user had picked it.
                    intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
                }
                Activity started = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                boolean forward = (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
                // With FLAG_ACTIVITY_FORWARD_RESULT the new activity takes over the front one's
                // result target, and the front one's entry is cleared: if A starts B for a result
                // and B forwards to C, C's result goes to A. Otherwise a result goes back only if
                // the front activity asked with a request code of zero or more.
                resultTo.put(started, forward ? resultTo.put(front, null) : next.requestCode >= 0 ? new Object[]{front, next.intent} : null);
                screens.push(started);
                quietSince = System.currentTimeMillis();
            } else if (front.isFinishing() && screens.size() > 1) {
                screens.pop();
                Object[] to = resultTo.remove(front);
                // A result whose target has itself finished is dropped.
                if (to != null && !((Activity) to[0]).isFinishing()) {
                    shadowOf((Activity) to[0]).receiveResult((Intent) to[1], shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
                }
                quietSince = System.currentTimeMillis();
            }
            // The pause gives background threads time to post their work to the looper.
            Thread.sleep(50);
        }
        if (System.currentTimeMillis() >= end) System.out.println("(still working after two minutes)");
    }

    /** For each started activity, the activity that its result goes to and the intent that asked for it. */
    final Map<Activity, Object[]> resultTo = new HashMap<>();

    /** Whether a dialog with a progress bar (a progress dialog or loader) shows: the screen is still at work. */
    static boolean loading() {
        // Any dialog still showing counts, not only the latest one.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && spins(shown.getWindow().getDecorView())) return true;
        }
        return false;
    }

    /**
     * Searches depth first for a visible ProgressBar; a hidden view hides its whole subtree, and a
     * determinate bar counts as much as a spinning one.
     */
    static boolean spins(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof ProgressBar) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (spins(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    /** The dialog on top of the screen, if one shows. */
    static Dialog dialog() {
        // Only the latest dialog is looked at; an earlier one still showing beneath it is not
        // found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Acts on a view of the front window (a dialog, if one shows): the view of the app's id there, or else of the
     * framework's. A disabled view is not clicked, as a finger can't.
     */
    static void act(Activity activity, String action) {
        // The verb is what precedes the first colon; an action with no colon makes substring
        // throw.
        String verb = action.substring(0, action.indexOf(':')), arg = action.substring(action.indexOf(':') + 1);
        // The id is whatever precedes the first =; a click has no =, so its whole argument is the
        // id.
        String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        View window = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = window.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        // The framework's ids are the fallback, which finds views such as button1 in an alert
        // dialog.
        if (view == null) view = window.findViewById(activity.getResources().getIdentifier(id, "id", "android"));
        if (view == null) throw new IllegalArgumentException("no view " + id);
        // Text after the first = replaces the field's content; the view must be an EditText or the
        // cast fails.
        if (verb.equals("type")) ((EditText) view).setText(arg.substring(arg.indexOf('=') + 1));
        else if (verb.equals("item")) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
            // The item view is built fresh from the adapter, so the position needn't be on screen;
            // item:list=3 hands the listener position 3 and the adapter's id for it.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        }
        // Only click respects the enabled state; type and item act on a disabled view too.
        boolean enabled = view.isEnabled();
        if (verb.equals("click") && enabled) view.performClick();
        System.out.println("> " + action + (verb.equals("click") && !enabled ? ": not clicked, the view is disabled" : ""));
    }

    /**
     * Prints what the front window shows and writes it as a PNG: the activity drawn over the whole
     * screen, then any shown dialog over a dimmed copy of it.
     */
    static void show(Activity activity) throws Exception {
        System.out.println("=== " + activity.getClass().getName() + " ===");
        // A toast is no view of the window, so the latest one is reported on its own.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("(last toast: " + ShadowToast.getTextOfLatestToast() + ")");
        View root = activity.getWindow().getDecorView();
        print(root);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Measuring and laying out at the exact display size makes the decor view fill the bitmap,
        // 800 by 1520 pixels with the default qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            System.out.println("=== dialog ===");
            View window = dialog().getWindow().getDecorView();
            print(window);
            // The dialog gets 90 percent of the width and at most the full height, then is
            // centred: at 800 pixels it is 720 wide and shifted 800 / 20 = 40 pixels right,
            // leaving 40 on each side.
            window.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            // Alpha 128 of 255 dims the activity about halfway with black, as behind a real
            // dialog.
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate(metrics.widthPixels / 20f, (metrics.heightPixels - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }
        // The file is named by the simple class name, so a later run of the same activity
        // overwrites it; the path is relative to the working directory.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Prints each visible text depth first in view order; a hidden view hides its subtree.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, as the screen would show it.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                // EditText is tested first, since a field is clickable too and would otherwise
                // print as a button.
                String kind = view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "";
                System.out.println(kind + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
