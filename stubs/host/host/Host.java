package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the start: it plays the device and Unity's player thread around the app, and
 * no more. It boots the app from its launcher intent, brings every activity the app starts to the
 * front (printing {@code SCREEN <class>}), finishes them back down the stack with their results,
 * answers permission requests as a user would (granted unless {@code :deny} was said), and calls
 * public methods of the running game screen by name on a thread of their own, as Unity does.
 * Runs inside a Robolectric environment (a test method, or StartMain's session).
 */
public final class Host {
    /** A start the app made that no app activity answers: return true when it was handled. */
    public interface ExternalApp {
        boolean handle(Host host, Activity caller, Intent intent, int requestCode);
    }

    /** Host commands, said on stdin as {@code :<name> <argument>}. */
    public static final Map<String, BiConsumer<Host, String>> COMMANDS = new LinkedHashMap<>();
    /** Stand-ins of other apps on the device (mail, settings, stores...): asked in order. */
    public static final List<ExternalApp> EXTERNAL_APPS = new ArrayList<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new IdentityHashMap<>();
    final Set<String> denied = new HashSet<>();

    static {
        COMMANDS.put("deny", (h, arg) -> h.denied.add(arg.trim()));
        COMMANDS.put("grant", (h, arg) -> {
            h.denied.remove(arg.trim());
            h.answer(arg.trim(), true);
        });
        COMMANDS.put("back", (h, arg) -> h.front().onBackPressed());
        COMMANDS.put("wait", (h, arg) -> h.pump(arg.isEmpty() ? 1000 : Long.parseLong(arg.trim())));
        COMMANDS.put("blepeer", BlePeer::command);
        COMMANDS.put("bluetooth", Radios::bluetooth);
        COMMANDS.put("wifi", Radios::wifi);
        COMMANDS.put("location", Radios::location);
        COMMANDS.put("type", Keyboard::type);
        COMMANDS.put("ime", Keyboard::ime);
        EXTERNAL_APPS.add(Radios::handle);
        RealtimeServer.start();
        COMMANDS.put("install", SigninDevice::install);
        COMMANDS.put("sim", SigninDevice::sim);
        COMMANDS.put("google", SigninDevice::google);
        HealthConnectStandIn.install();
        COMMANDS.put("media", DeviceMedia::command);
        EXTERNAL_APPS.add(DeviceMedia::pick);
        COMMANDS.put("tap", Touch::tap);
        COMMANDS.put("swipe", Touch::swipe);
        COMMANDS.put("start", Host::start);
    }

    /** {@code <activity class> [--ei|--ef|--ez <key> <value>]...}: starts that app activity as am start does. */
    private static void start(Host h, String arg) {
        String[] w = arg.trim().split("\\s+");
        Intent intent = new Intent().setClassName(h.app, w[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int i = 1; i + 2 < w.length; i += 3) {
            switch (w[i]) {
                case "--ei": intent.putExtra(w[i + 1], Integer.parseInt(w[i + 2])); break;
                case "--ef": intent.putExtra(w[i + 1], Float.parseFloat(w[i + 2])); break;
                case "--ez": intent.putExtra(w[i + 1], Boolean.parseBoolean(w[i + 2])); break;
                default: System.out.println("HOST unknown option " + w[i]);
            }
        }
        h.open(intent, null, -1);
    }

    /** Boots the app from its launcher intent and runs until its first screens settle. */
    public static Host boot() {
        // the device's process id (Robolectric's is 0), so /proc/<pid> lookups find this process
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        SigninDevice.boot();
        DeviceDisk.mount();
        HealthConnectStandIn.reset();
        Host host = new Host();
        DeviceMedia.install(host.app);
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.open(launch, null, -1);
        host.pump(300);
        return host;
    }

    public Application app() {
        return app;
    }

    /** The activity in front, or null when the app has no screen left. */
    public Activity front() {
        Screen top = stack.peek();
        return top == null ? null : top.controller.get();
    }

    /** The newest live activity of the given class (or a subclass), or null. */
    public <T extends Activity> T find(Class<T> type) {
        for (Screen s : stack) {
            if (type.isInstance(s.controller.get())) return type.cast(s.controller.get());
        }
        return null;
    }

    /** Runs a stdin line: {@code quit} is the caller's, {@code :cmd arg} a host command, else a Unity call. */
    public void line(String line) {
        if (line.startsWith(":")) {
            int sp = line.indexOf(' ');
            String name = sp < 0 ? line.substring(1) : line.substring(1, sp);
            BiConsumer<Host, String> cmd = COMMANDS.get(name);
            if (cmd == null) {
                System.out.println("HOST unknown command " + name);
            } else {
                cmd.accept(this, sp < 0 ? "" : line.substring(sp + 1));
                pump(200);
            }
            return;
        }
        int sp = line.indexOf(' ');
        call(sp < 0 ? line : line.substring(0, sp), sp < 0 ? "" : line.substring(sp + 1));
    }

    /**
     * Calls public method {@code name(String)} of the lowest activity on the stack that has it (the
     * game screen), on a thread of its own as Unity's player thread does, then lets the main looper
     * run until the call has returned and its work has settled.
     */
    public void call(String name, String param) {
        Activity target = null;
        Method method = null;
        for (java.util.Iterator<Screen> it = stack.descendingIterator(); it.hasNext() && method == null; ) {
            Activity a = it.next().controller.get();
            try {
                method = a.getClass().getMethod(name, String.class);
                target = a;
            } catch (NoSuchMethodException ignored) {
            }
        }
        if (method == null) {
            System.out.println("HOST no method " + name);
            return;
        }
        final Activity receiver = target;
        final Method m = method;
        Thread player = new Thread(() -> {
            try {
                m.invoke(receiver, param);
            } catch (InvocationTargetException e) {
                System.out.println("HOST " + name + " threw " + e.getCause());
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                System.out.println("HOST " + name + " " + e);
            }
        }, "UnityMain");
        player.start();
        long end = System.currentTimeMillis() + 20_000;
        while (player.isAlive() && System.currentTimeMillis() < end) step(10);
        pump(300);
    }

    /** Lets the app run for about {@code ms} milliseconds of clock time. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step(10);
        } while (System.currentTimeMillis() < end);
    }

    private void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        follow();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Brings up what the app started, answers permission requests and unwinds finished screens. */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
                open(started.intent, front(), started.requestCode);
                changed = true;
            }
            shadowOf(app).clearNextStartedActivities();
            for (Screen s : new ArrayList<>(stack)) {
                Activity a = s.controller.get();
                ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
                if (req != null && answered.get(a) != req) {
                    answered.put(a, req);
                    answerPermissions(a, req);
                    changed = true;
                }
                // a request made off the main thread may mark itself pending after its answer
                if (req != null) ReflectionHelpers.setField(Activity.class, a, "mHasCurrentPermissionsRequest", false);
            }
            for (Screen s : new ArrayList<>(stack)) {
                if (s.controller.get().isFinishing()) {
                    close(s);
                    changed = true;
                }
            }
        }
    }

    private void answerPermissions(Activity a, ShadowActivity.PermissionsRequest req) {
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String p = req.requestedPermissions[i];
            boolean ok = !denied.contains(p);
            answer(p, ok);
            results[i] = ok ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // the platform's result dispatch ends the pending request, so the activity may ask again
        ReflectionHelpers.setField(Activity.class, a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    /** Keeps the user's answer as the device does: for permission checks and in the app's package info. */
    void answer(String permission, boolean granted) {
        if (granted) shadowOf(app).grantPermissions(permission);
        else shadowOf(app).denyPermissions(permission);
        PackageManager pm = app.getPackageManager();
        try {
            if (granted) pm.grantRuntimePermission(app.getPackageName(), permission, Process.myUserHandle());
            else pm.revokeRuntimePermission(app.getPackageName(), permission, Process.myUserHandle());
        } catch (SecurityException notRequested) {
        }
    }

    /** The user leaves the app for another app's screen, does something there and comes back. */
    void visit(Runnable there) {
        Screen top = stack.peek();
        if (top != null) top.controller.pause().stop();
        there.run();
        if (top != null) top.controller.restart().resume();
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // answered in follow()
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = null;
        if (cn != null && app.getPackageName().equals(cn.getPackageName())) {
            try {
                cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException | LinkageError e) {
                System.out.println("HOST " + cn.getClassName() + " is not in the build");
                return;
            }
        }
        if (cls == null) {
            for (ExternalApp ext : EXTERNAL_APPS) {
                if (ext.handle(this, caller, intent, requestCode)) return;
            }
            System.out.println("INTENT " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
            if (caller != null && requestCode >= 0) {
                shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        Screen below = stack.peek();
        if (below != null) below.controller.pause();
        ActivityController<? extends Activity> c;
        try {
            c = Robolectric.buildActivity(cls, intent).setup();
        } catch (RuntimeException | LinkageError e) {
            System.out.println("HOST " + cls.getName() + " failed: " + e);
            e.printStackTrace(System.out);
            return;
        }
        stack.push(new Screen(c, caller, requestCode));
        if (below != null && !below.controller.get().isFinishing()) below.controller.stop();
        System.out.println("SCREEN " + cls.getName());
        System.out.flush();
    }

    private void close(Screen top) {
        boolean wasFront = stack.peek() == top;
        stack.remove(top);
        Activity a = top.controller.get();
        top.controller.pause().stop().destroy();
        answered.remove(a);
        if (top.caller != null && top.requestCode >= 0 && !top.caller.isDestroyed()) {
            shadowOf(top.caller).callOnActivityResult(
                    top.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (!wasFront) return;
        Screen next = stack.peek();
        if (next != null) {
            Activity n = next.controller.get();
            if (!n.isFinishing()) {
                next.controller.restart().resume();
                System.out.println("SCREEN " + n.getClass().getName());
            }
        } else {
            System.out.println("SCREEN none");
        }
        System.out.flush();
    }

    /** Finishes every screen, top first. */
    public void shutdown() {
        while (!stack.isEmpty()) {
            Screen s = stack.pop();
            try {
                s.controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("HOST " + s.controller.get().getClass().getName() + " " + e);
            }
        }
    }
}
