/*
 * Stand-in for the host: plays Unity (the game's calls into SdkUtil and the static com.unity3d.player
 * methods), the OS (launcher, permissions, network, time, alarms, FCM) and the user (dialog buttons,
 * taps) under Robolectric. It holds no job logic of the app: it only drives the app's own code and
 * prints what the game and the user see. Started by stubs/unity/start.sh; reads lines from stdin.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.ump.ConsentInformation;
import com.google.firebase.messaging.RemoteMessage;
import com.peltetra.framework.FcmService;
import com.peltetra.framework.Wrapper;
import com.peltetra.rsdkserver.RsdkServer;
import com.unity3d.player.base.GameAnalytics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** Everything shown so far, one entry a line, as printed. */
    public static final List<String> shown = new ArrayList<>();
    /** The messages that reached the game through UnityPlayer.UnitySendMessage. */
    public static final List<String> messages = new ArrayList<>();
    private static PrintStream echo;
    public static boolean exited;

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final Map<Object, Boolean> seen = new IdentityHashMap<>();
    private static int logIndex;
    private static int toastIndex;
    private static long clockOffset;

    @Test
    public void run() throws Exception {
        // The app's own console output goes to stderr; stdout shows what the game and the user see.
        echo = System.out;
        System.setOut(System.err);
        echo.println();
        start(System.getProperty("host.flags", ""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!exited && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                step(line);
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                show("error: " + line + " -> " + cause);
            }
            settle();
        }
        System.setOut(echo);
    }

    /** Starts as the launcher does, with the permissions granted or not and the network on or off. */
    public static void start(boolean grant, boolean online) throws Exception {
        start((grant ? "" : "--deny ") + (online ? "" : "--offline"));
    }

    /**
     * Starts the server stand-in, sets the device, permissions and network, and launches the app as the OS does:
     * from the launcher, or from a tapped link with --link=<uri>. Flags as the start's.
     */
    public static void start(String flags) throws Exception {
        String link = null;
        for (String flag : flags.split(" ")) {
            if (flag.startsWith("--plugins=")) {
                usePlugins(flag.substring("--plugins=".length()).split(","));
            } else if (flag.startsWith("--link=")) {
                link = flag.substring("--link=".length());
            }
        }
        boolean grant = !flags.contains("--deny");
        boolean online = !flags.contains("--offline");
        shown.clear();
        messages.clear();
        exited = false;
        activities.clear();
        seen.clear();
        logIndex = ShadowLog.getLogs().size();
        toastIndex = 0;
        clockOffset = 0;
        RsdkServer.start();
        UnityPlayer.handler = new UnityPlayer.MessageHandler() {
            @Override
            public void onMessage(String obj, String method, String msg) {
                showLogs();
                messages.add(msg);
                show("game <- " + msg);
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        setDevice(app);
        // The consent service finds the player's location from the network.
        ConsentInformation.playerInEea = flags.contains("--eea");
        if (grant) {
            String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
        }
        setNetwork(online, false);
        Intent launch = link == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        Class<? extends Activity> cls = ownClass(launch, app.getPackageManager().resolveActivity(launch, 0), Activity.class);
        if (cls == null) {
            throw new IllegalArgumentException("no activity of the app opens " + launch);
        }
        activities.add(Robolectric.buildActivity(cls, launch).setup());
        settle();
    }

    /** The device has memory and a settings app with the app details and wireless pages. */
    private static void setDevice(Application app) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Memory is fixed at 512 MiB free of 3.5 GiB total (7 << 29 bytes), whatever the machine
        // running this has, where a device reports its own.
        memory.availMem = 512L << 20;
        memory.totalMem = 7L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Only these two settings pages resolve here, so any other settings action finds no
        // activity, though a device's settings app answers many more.
        String[][] pages = {{"AppInfo", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package"}, {"Wireless", Settings.ACTION_WIRELESS_SETTINGS, null}};
        for (String[] page : pages) {
            ComponentName settings = new ComponentName("com.android.settings", "com.android.settings." + page[0]);
            IntentFilter filter = new IntentFilter(page[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (page[2] != null) {
                filter.addDataScheme(page[2]);
            }
            pm.addActivityIfNotPresent(settings);
            pm.addIntentFilterForActivity(settings, filter);
        }
    }

    /** Runs each line and lets it settle, as the start does with standard input; a failing line throws. */
    public static void play(String... lines) throws Exception {
        for (String line : lines) {
            step(line);
            settle();
        }
    }

    /** Loads these plug-ins instead of the ones the config asset names, as a build with another config would. */
    public static void usePlugins(String... plugins) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("rsdk_config.json");
        JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        config.put("plugins", new JSONArray(Arrays.asList(plugins)));
        Wrapper.setConfig(config.toString());
    }

    /** Runs one line of the game, the OS or the user. */
    public static void step(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        String verb = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        switch (verb) {
            case "sync": {
                String[] cmd = rest.split(" ", 2);
                show("sync -> " + SdkUtil.visitCmdSync(cmd[0], cmd.length > 1 ? cmd[1] : ""));
                break;
            }
            case "call":
                call(rest);
                break;
            case "press":
                press(rest);
                break;
            case "tap":
                tap(rest);
                break;
            case "wait":
                elapse(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
                break;
            case "crashinfo":
                crashInfo(rest);
                break;
            case "push":
                push(rest.split("\\|", -1));
                break;
            case "pause":
                top().pause();
                break;
            case "resume":
                top().resume();
                break;
            case "back":
                back();
                break;
            case "network":
                setNetwork("on".equals(rest), true);
                break;
            default:
                SdkUtil.visitCmd(verb, rest);
        }
    }

    public static Activity topActivity() {
        return top().get();
    }

    private static ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    /** A static method of a class, as Unity's C# calls it; a class name without a package is in com.unity3d.player. */
    private static void call(String rest) throws Exception {
        String[] parts = rest.trim().split(" ", 2);
        int dot = parts[0].lastIndexOf('.');
        String className = parts[0].substring(0, dot);
        Class<?> cls = Class.forName(className.contains(".") ? className : "com.unity3d.player." + className);
        String name = parts[0].substring(dot + 1);
        String[] args = parts.length > 1 ? parts[1].split(" ") : new String[0];
        // Takes the first public method, in the order reflection lists them, whose name and count
        // of non-Context parameters match, whatever their types; Unity's calls from C# pick a
        // method by its full signature.
        for (Method m : cls.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            int given = 0;
            for (Class<?> t : types) {
                if (t != Context.class) {
                    given++;
                }
            }
            if (!m.getName().equals(name) || given != args.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, a = 0; i < types.length; i++) {
                // Each Context parameter gets the top activity and uses up no argument, so the
                // line names one value fewer than the method takes, where Unity's C# passes the
                // context itself.
                values[i] = types[i] == Context.class ? topActivity() : convert(types[i], args[a++]);
            }
            Object ret = m.invoke(null, values);
            if (m.getReturnType() != void.class) {
                show("call -> " + ret);
            }
            return;
        }
        throw new IllegalArgumentException("no method " + rest);
    }

    private static Object convert(Class<?> type, String arg) throws Exception {
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            // A time stamp given as +N means N seconds from now.
            return arg.startsWith("+") ? now() + Long.parseLong(arg.substring(1)) * 1000 : Long.parseLong(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (Map.class.isAssignableFrom(type)) {
            // title|content becomes the NotifyObject that AlarmService reads from KEY_NOTIFY.
            String[] text = arg.replace('_', ' ').split("\\|", -1);
            NotifyObject notify = new NotifyObject();
            notify.title = text[0];
            notify.content = text.length > 1 ? text[1] : "";
            Map<String, Serializable> data = new HashMap<>();
            data.put("KEY_NOTIFY", NotifyObject.to(notify));
            return data;
        }
        return arg;
    }

    /** The user taps the dialog button (or any text) with that label. */
    private static void press(String label) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches every showing dialog from the newest back, so a button under the top dialog can
        // be pressed too, which a real user cannot do.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (!dialog.isShowing()) {
                continue;
            }
            View view = findText(dialog.getWindow().getDecorView(), label);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no dialog button " + label);
    }

    private static View findText(View view, String label) {
        if (view instanceof TextView && view.isShown() && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps the view with that resource id name. */
    private static void tap(String idName) {
        Activity activity = topActivity();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        // performClick runs the click listener even for a hidden or disabled view, where a real
        // tap reaches only a visible, enabled one.
        view.performClick();
    }

    /** The game hands its SDKProxy to the app; the proxy answers crash info requests with that text. */
    private static void crashInfo(final String text) {
        SdkUtil.setProxy(new SDKProxy() {
            @Override
            public String OnCrashRetInfo() {
                return text;
            }
        });
    }

    /** FCM delivers a message: title|body[|imageUrl]. */
    private static void push(String[] text) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "host");
        bundle.putString("gcm.n.title", text[0]);
        bundle.putString("gcm.n.body", text.length > 1 ? text[1] : "");
        if (text.length > 2) {
            bundle.putString("gcm.n.image", text[2]);
        }
        // Each message goes to a fresh service and always reaches onMessageReceived, while real
        // FCM shows a notification message itself, without that call, when the app is in the
        // background.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private static void back() {
        ActivityController<? extends Activity> controller = top();
        // onBackPressed is called directly, not through a key event, so key handlers such as
        // onKeyDown never see this back press, unlike Android.
        controller.get().onBackPressed();
        settle();
        if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
            finish(controller);
        }
    }

    private static void finish(ActivityController<? extends Activity> controller) {
        activities.remove(controller);
        controller.pause().stop().destroy();
        // A killed process resumes nothing.
        if (!activities.isEmpty() && !ShadowProcess.wasKilled(Process.myPid())) {
            top().restart().start().resume();
        }
    }

    private static void setNetwork(boolean on, boolean broadcast) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online always means connected Wi-Fi; mobile and the other network types a device may
        // have never appear.
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setDefaultNetworkActive(on);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Time passes: the main looper runs what falls due, and due alarms fire as the OS would deliver them. */
    public static void elapse(Duration duration) {
        // Counted on the host's own offset alone, so the real time that settling takes adds nothing.
        long end = clockOffset + duration.toMillis();
        while (clockOffset < end) {
            // Time moves in steps of at most one second, so a 2.5 s wait runs steps of 1, 1 and
            // 0.5 s, and an alarm due at 0.3 s fires only at the end of the first step.
            long d = Math.min(1000, end - clockOffset);
            clockOffset += d;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d));
            fireAlarms();
            settle();
        }
    }

    private static void fireAlarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(am);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadow.getScheduledAlarms())) {
            boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long clock = rtc ? now() : android.os.SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= clock) {
                // The OS starts an alarm's service by the intent filter that matches it.
                if (shadowOf(alarm.operation).isServiceIntent()) {
                    startService(shadowOf(alarm.operation).getSavedIntent());
                } else {
                    shadow.fireAlarm(alarm);
                }
                // Each alarm is cancelled once it fires, so a repeating alarm fires only once
                // here, unlike Android, which schedules its next run.
                am.cancel(alarm.operation);
            }
        }
    }

    /** Lets the main looper and the HTTP calls settle (bounded), then shows what changed. */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = launchStarted();
            okhttp3.Dispatcher dispatcher = GameAnalytics.getHttpClientInstance().dispatcher();
            boolean busy = dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = changed || busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        report();
    }

    /** Starts the activities and services the app asked for, as the OS does. */
    private static boolean launchStarted() {
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            show("activity " + describe(intent));
            // What the app started before it ended is shown; a killed process starts nothing more of its own.
            if (ShadowProcess.wasKilled(Process.myPid())) {
                continue;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                answerPermissions(intent);
                continue;
            }
            Class<? extends Activity> cls = ownClass(intent, app.getPackageManager().resolveActivity(intent, 0), Activity.class);
            if (cls != null) {
                if (!activities.isEmpty()) {
                    // The covered activity is only paused, never stopped, unlike Android, which
                    // stops an activity once a full-screen one covers it.
                    top().pause();
                }
                activities.add(Robolectric.buildActivity(cls, intent).setup());
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            startService(intent);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                changed = true;
                finish(controller);
            }
        }
        return changed;
    }

    /** The user answers the OS's permission request: what the host granted stays granted, the rest is denied. */
    private static void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = RuntimeEnvironment.getApplication().checkSelfPermission(names[i]);
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The OS's permission screen pauses the activity while it asks.
        top().pause();
        shadowOf(topActivity()).receiveResult(request, Activity.RESULT_OK, result);
        top().resume();
    }

    private static void startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Class<? extends Service> cls = ownClass(intent, app.getPackageManager().resolveService(intent, 0), Service.class);
        if (cls != null) {
            // A new instance is built and created for every start, always with start id 1, and
            // none is destroyed; Android reuses a running service, calling onCreate once and
            // numbering each start.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> ownClass(Intent intent, ResolveInfo resolved, Class<T> base) {
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else if (resolved != null && resolved.activityInfo != null) {
            name = resolved.activityInfo.name;
        } else if (resolved != null && resolved.serviceInfo != null) {
            name = resolved.serviceInfo.name;
        }
        if (name == null || !name.startsWith("com.")) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(name);
            return base.isAssignableFrom(cls) ? (Class<? extends T>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String describe(Intent intent) {
        ComponentName component = intent.getComponent();
        StringBuilder sb = new StringBuilder(component != null ? component.getClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                sb.append(' ').append(key).append('=').append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
        }
        return sb.toString();
    }

    /** Shows the new dialogs, toasts, notifications and stand-in log lines, and the exit. */
    private static void report() {
        showLogs();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && seen.put(dialog, true) == null) {
                show("dialog " + describe(dialog).replace('\n', ' '));
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastIndex < toasts.size(); toastIndex++) {
            show("toast " + ReflectionHelpers.getField(shadowOf(toasts.get(toastIndex)), "text"));
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (seen.put(n, true) == null) {
                show("notification " + sbn.getId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        if (!exited && ShadowProcess.wasKilled(Process.myPid())) {
            exited = true;
            show("exit");
        }
    }

    private static void showLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            // The game's messages are shown as game <- lines already.
            if (item.tag.startsWith("stub.") && !item.msg.startsWith("UnitySendMessage")) {
                show(item.tag + ": " + item.msg);
            }
        }
    }

    private static String describe(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            sb.append(shadowOf(alert).getTitle()).append(" | ").append(shadowOf(alert).getMessage()).append(" |");
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = alert.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0) {
                    sb.append(" [").append(button.getText()).append(']');
                }
            }
        } else {
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view instanceof Button) {
            sb.append(" [").append(((Button) view).getText()).append(']');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    public static void show(String line) {
        shown.add(line);
        if (echo != null) {
            echo.println(line);
        }
    }
}
