package com.zalbeno.prm.go.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.ion.Ion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import rx.functions.Action0;
import rx.plugins.RxJavaSchedulersHook;

/**
 * Android's part for the app under Robolectric, which records startActivity and startService but
 * runs neither: it launches the activities the app starts on a plain back stack (with results,
 * CLEAR_TOP, SINGLE_TOP and CLEAR_TASK), creates each IntentService the app starts and hands it
 * the intent, and idles the main Looper in step with real time while Ion and EventBus deliver.
 * The start command and the tests drive the app through it.
 */
public final class Host {

    private static final long TIMEOUT_MS = 30000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AsyncServer ion = Ion.getDefault(app).getServer();
    private final List<Screen> stack = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** Intents for other apps (dialer, maps, mail chooser): recorded, not launched. */
    public final List<Intent> external = new ArrayList<>();
    private int startId;
    private BooleanSupplier outsideWork = () -> false;
    private long lastTick = System.currentTimeMillis();

    public Host() {
        // Frames come only as the clock moves, so endless animations (progress bars) can't hold idle().
        ShadowChoreographer.setPaused(true);
    }

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** Counts work outside the app (the backend answering a request) as the app not yet settled. */
    public void waitAlsoFor(BooleanSupplier work) {
        outsideWork = work;
    }

    /**
     * Counts the actions running on RxJava's schedulers, where the app's presenters call the backend and
     * parse its answer before handing it to the main Looper. RxJava loads it through the system property
     * rxjava.plugin.RxJavaSchedulersHook.implementation (set in the pom).
     */
    public static final class RxWork extends RxJavaSchedulersHook {
        static final AtomicInteger RUNNING = new AtomicInteger();

        @Override
        public Action0 onSchedule(final Action0 action) {
            return () -> {
                RUNNING.incrementAndGet();
                try {
                    action.call();
                } finally {
                    RUNNING.decrementAndGet();
                }
            };
        }
    }

    /** Launches the activity as the launcher would, then lets the app settle. */
    public Activity launch(Class<? extends Activity> activityClass) {
        return launch(new Intent(app, activityClass));
    }

    /** Launches the activity with the intent its caller would build, then lets the app settle. */
    public Activity launch(Intent intent) {
        open(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Screen screen : stack) {
            list.add(screen.controller.get());
        }
        return list;
    }

    /** Ends every activity and service, as when the process goes, so none stays on the bus. */
    public void finishAll() {
        while (!stack.isEmpty()) {
            destroy(stack.size() - 1);
        }
        for (ServiceController<? extends Service> controller : services) {
            controller.destroy();
        }
        services.clear();
    }

    /** Presses the device's back key on the top activity. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Runs the app until nothing has happened for half a second (a search debounce is 400 ms). */
    public void settle() {
        settle(500);
    }

    /** Quiet means that much time passed both for real (requests) and on the app's clock (delays). */
    public void settle(long quietMs) {
        long start = System.currentTimeMillis();
        long quietSince = start;
        long quietClock = SystemClock.uptimeMillis();
        while (System.currentTimeMillis() - start < TIMEOUT_MS) {
            boolean busy = tick();
            long now = System.currentTimeMillis();
            if (busy || !services.isEmpty() || RxWork.RUNNING.get() > 0 || outsideWork.getAsBoolean()) {
                quietSince = now;
                quietClock = SystemClock.uptimeMillis();
            } else if (now - quietSince >= quietMs && SystemClock.uptimeMillis() - quietClock >= quietMs) {
                return;
            }
            sleep();
        }
        List<String> running = new ArrayList<>();
        for (ServiceController<? extends Service> controller : services) {
            running.add(controller.get().getClass().getSimpleName());
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            System.err.println("Thread " + thread.getKey().getName());
            for (StackTraceElement element : thread.getValue()) {
                System.err.println("    at " + element);
            }
        }
        throw new AssertionError("The app did not settle within " + TIMEOUT_MS + " ms; services running: " + running);
    }

    private boolean tick() {
        boolean busy = false;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long now = System.currentTimeMillis();
        if (!main.isIdle()) {
            busy = true;
        }
        // The clock follows real time, but at most a few frames a tick, so slow frames can't snowball.
        main.idleFor(Duration.ofMillis(Math.min(50, Math.max(0, now - lastTick))));
        lastTick = now;
        busy |= runServices();
        busy |= runActivities();
        // AndroidAsync can lose the wakeup of Ion's selector (a post from another thread lands just
        // before its selectNow), and the request then waits for other traffic; a post a tick wakes it.
        if (ion.isRunning()) {
            ion.post(() -> { });
        }
        return busy;
    }

    private boolean runServices() {
        boolean busy = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass(intent), intent).create();
            services.add(controller);
            reportRunning();
            controller.startCommand(0, ++startId);
            busy = true;
        }
        for (Iterator<ServiceController<? extends Service>> it = services.iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                shadowOf(Looper.getMainLooper()).idle();
                controller.destroy();
                it.remove();
                reportRunning();
                busy = true;
            }
        }
        return busy;
    }

    /** ActivityManager lists the running services (Ion cancels a request whose service isn't there). */
    private void reportRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<? extends Service> controller : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, controller.get().getClass());
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private boolean runActivities() {
        boolean busy = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() == null) {
                external.add(started.intent);
            } else {
                open(started.intent, started.requestCode);
            }
            busy = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                close(i);
                busy = true;
            }
        }
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (!top.resumed) {
                top.controller.restart().resume().postResume();
                top.resumed = true;
                busy = true;
            }
        }
        return busy;
    }

    private void open(Intent started, int requestCode) {
        Intent intent = parcelled(started);
        int flags = intent.getFlags();
        Class<? extends Activity> activityClass = activityClass(intent);
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.size() - 1);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = -1;
            for (int i = stack.size() - 1; i >= 0 && found < 0; i--) {
                if (stack.get(i).controller.get().getClass() == activityClass
                        && !stack.get(i).controller.get().isFinishing()) {
                    found = i;
                }
            }
            if (found >= 0) {
                while (stack.size() > found + 1) {
                    destroy(stack.size() - 1);
                }
                Screen screen = stack.get(found);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    pause(screen);
                    screen.controller.newIntent(intent);
                    return;
                }
                destroy(found);
            }
        }
        if (!stack.isEmpty()) {
            pause(stack.get(stack.size() - 1));
        }
        stack.add(new Screen(Robolectric.buildActivity(activityClass, intent).setup(), requestCode));
    }

    private void pause(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause().stop();
            screen.resumed = false;
        }
    }

    /**
     * A finished activity goes; the one below it comes back on top. As on Android, it is restarted
     * and started, then gets its result, then resumes.
     */
    private void close(int index) {
        Screen screen = stack.get(index);
        Activity activity = screen.controller.get();
        boolean wasTop = index == stack.size() - 1;
        destroy(index);
        if (wasTop && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            boolean restart = !below.resumed && !below.controller.get().isFinishing();
            if (restart) {
                below.controller.restart();
            }
            if (screen.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(top()).callOnActivityResult(screen.requestCode, shadow.getResultCode(), parcelled(shadow.getResultIntent()));
            }
            if (restart) {
                below.controller.resume().postResume();
                below.resumed = true;
            }
        }
    }

    private void destroy(int index) {
        Screen screen = stack.remove(index);
        pause(screen);
        screen.controller.destroy();
    }

    /** Android hands each started activity and each result a copy of the intent made through a Parcel. */
    private Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) load(intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        return (Class<? extends Service>) load(intent);
    }

    private static Class<?> load(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Every text shown in the view tree, in layout order, for printing and assertions. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
