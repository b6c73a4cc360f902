package launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (./start [Activity] [action ...]): starts an activity under Robolectric as a phone's launcher
 * does, with the stand-in servers it needs, lets its main looper and background work run, prints the texts on the
 * screen and writes target/screens/&lt;activity&gt;.png. Run only by ./start, never by the test suite.
 * Actions, applied in order on the screen shown: {@code type:viewId=text}, {@code click:viewId}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class Launch {

    /** Activity class name prefix, and the stand-ins that it needs as "stand-in class=setting" (a system property). */
    static final String[][] STAND_INS = {
            // recharge app

            // AEPS/UPI screens

            // card-payment SDK
            {"de.evlabex.accept.sdk.example", "standin.accept.AcceptBackend=accept.api.url"},

            // terminal extension
            {"de.evlabex.accept.extension.example", "standin.accept.AcceptBackend=accept.api.url",
                    "de.evlabex.accept.extension.thyron.TerminalLink=accept.terminal.address"},

            // mPOS engine

    };

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity", "");
        Intent intent;
        if (name.isEmpty() || name.startsWith("${")) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            if (name.startsWith(".")) name = context.getPackageName() + name;
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context, name);
        }
        name = intent.getComponent().getClassName();
        for (String[] entry : STAND_INS) {
            if (!name.startsWith(entry[0])) continue;
            for (int i = 1; i < entry.length; i++) {
                String[] pair = entry[i].split("=");
                Method start = Class.forName(pair[0]).getMethod("start", int.class);
                String url = String.valueOf(start.invoke(null, 0));
                System.setProperty(pair[1], url);
                System.out.println("stand-in " + pair[0] + " at " + url + " (" + pair[1] + ")");
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        activity = follow(activity);
        String actions = System.getProperty("launch.actions", "");
        if (!actions.isEmpty() && !actions.startsWith("${")) {
            for (String action : actions.split(" ")) {
                act(activity, action);
                settle();
                activity = follow(activity);
            }
        }
        show(activity);
    }

    /** Runs the main looper and lets background work finish until the app is quiet. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The screen a person sees: an activity that the shown one started comes to the front, as it would. */
    static Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
        }
        return activity;
    }

    static void act(Activity activity, String action) {
        String verb = action.substring(0, action.indexOf(':')), arg = action.substring(action.indexOf(':') + 1);
        String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        if (view == null) throw new IllegalArgumentException("no view " + id);
        if (verb.equals("type")) ((EditText) view).setText(arg.substring(arg.indexOf('=') + 1));
        else view.performClick();
        System.out.println("> " + action);
    }

    static void show(Activity activity) throws Exception {
        System.out.println("=== " + activity.getClass().getName() + " ===");
        View root = activity.getWindow().getDecorView();
        print(root);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                String kind = view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "";
                System.out.println(kind + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
