import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.jsjava.Js2Java;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testing.TestApp;

/**
 * Starts the app as the launcher would and plays the host's and the JS engine's part from a script:
 *   mvn -q test -Dtest=AppStart -Dscript=examples/tour.txt
 * One JSON array a line ("//" lines are comments): ["name", args...] calls the static Js2Java.name
 * as the engine's bridge does; host lines are ["#wait", ms], ["#key", "DPAD_RIGHT"],
 * ["#media", url, durationMs(, errorAtMs)], ["#pick", path] and ["#shot", "file.png"].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private Intent picker = null;
    private int toastsSeen = 0;
    private int startId = 0;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // PlayerActivity's loading spinner turns forever: frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        // Js2Java.exitApplication ends the process; here it ends the script instead.
        TestApp.trapExit();
        activities.add(Robolectric.buildActivity(AppActivity.class).setup());
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/tour.txt")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("//")) {
                    continue;
                }
                JSONArray command = new JSONArray(line);
                String name = command.getString(0);
                if (name.startsWith("#")) {
                    host(name, command);
                } else if (!call(name, command)) {
                    break;
                }
                afterLine();
            }
        } finally {
            System.setSecurityManager(null);
            for (int i = activities.size() - 1; i >= 0; i--) {
                activities.get(i).pause().stop().destroy();
            }
            for (ServiceController<? extends Service> service : services.values()) {
                service.destroy();
            }
        }
    }

    // the engine's part: the static Js2Java method of that name, arguments converted to its types
    private boolean call(String name, JSONArray command) throws Exception {
        for (Method method : Js2Java.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                    || types.length != command.length() - 1 || !List.of(types).stream().allMatch(
                    t -> t == String.class || t == int.class || t == float.class || t == boolean.class)) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object value = command.get(i + 1);
                if (types[i] == int.class) {
                    args[i] = Integer.parseInt(value.toString());
                } else if (types[i] == float.class) {
                    args[i] = Float.parseFloat(value.toString());
                } else if (types[i] == boolean.class) {
                    args[i] = Boolean.parseBoolean(value.toString());
                } else {
                    args[i] = value.toString();
                }
            }
            try {
                Object result = method.invoke(null, args);
                System.out.println(name + " -> " + (method.getReturnType() == void.class ? "(void)" : result));
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (e.getCause() instanceof SecurityException) {
                    System.out.println(name + " -> the process exits");
                    return false;
                }
                throw e;
            }
            return true;
        }
        throw new IllegalArgumentException("no static Js2Java." + name + " with " + (command.length() - 1) + " arguments");
    }

    // the host's part
    private void host(String name, JSONArray command) throws Exception {
        switch (name) {
            case "#wait":
                TestApp.waitFor(() -> false, command.getLong(1));
                break;
            case "#key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + command.getString(1));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "#media":
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(command.getInt(2), 500);
                if (command.length() > 3) {
                    info.scheduleErrorAtOffset(command.getInt(3), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(command.getString(1)), info);
                break;
            case "#pick":
                Intent result = new Intent().setData(Uri.fromFile(new File(command.getString(1)).getAbsoluteFile()));
                shadowOf(activities.get(0).get()).receiveResult(picker, Activity.RESULT_OK, result);
                break;
            case "#shot":
                View root = front().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(command.getString(1))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("#shot -> " + command.getString(1));
                break;
            default:
                throw new IllegalArgumentException("unknown host line " + name);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i).get();
            }
        }
        return activities.get(0).get();
    }

    // what Android does after each line: start the services and activities asked for, show toasts
    @SuppressWarnings("unchecked")
    private void afterLine() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String service = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(service);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(service), intent).create();
                services.put(service, controller);
            } else {
                controller.withIntent(intent);
            }
            controller.startCommand(0, ++startId);
            System.out.println("#service started: " + service);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                activities.add(Robolectric.buildActivity(activity, intent).setup());
                System.out.println("#activity opened: " + activity.getName());
            } else {
                if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                    picker = intent;
                }
                System.out.println("#intent: " + intent + " data=" + intent.getData() + " type=" + intent.getType());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            View view = toasts.get(toastsSeen).getView();
            System.out.println("#toast: " + (view != null ? text(view) : ShadowToast.getTextOfLatestToast()));
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
