/*
 * Keeps its own back stack of Robolectric activity controllers and plays the system's part between
 * steps. settle repeatedly advances the main looper in line with real time. It starts the
 * activities the top screen asked for (dispatchStarted, then start), destroys finished ones and
 * hands their results back (reapFinished, then deliverResult). It returns once, for a short quiet
 * period, nothing has changed and no app thread has run. Intents that resolve to none of the app's
 * activities are kept in external instead. Every public action ends with settle, so tests see the
 * screen after the app has come to rest.
 */
package ca.telmefen.android.shoppers.sdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Does the host system's part for the app under Robolectric: starts the
 * activities the app asks for (with their flags and launch modes), stops and
 * resumes them, delivers results, and lets time pass while requests complete.
 */
public final class AppHost {

    /**
     * Nothing may move for this long before settle returns. settle stops trying after
     * TIMEOUT_MILLIS even if the app still moves.
     */
    private static final long QUIET_MILLIS = 300;
    private static final long TIMEOUT_MILLIS = 30000;

    /**
     * One activity on the stack. parent is the entry that was on top when it started. requestCode
     * is -1 for plain starts, so only an activity started for a result returns one. stopped tells
     * whether the activity must be restarted before it resumes.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry parent;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Entry parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * The top of the stack is the last element.
     */
    private final List<Entry> stack = new ArrayList<>();
    private final List<Intent> external = new ArrayList<>();
    /**
     * The real time up to which the main looper has been advanced.
     */
    private long clock = System.currentTimeMillis();

    private AppHost() {
        // frames come at a display's rate as the app's clock moves, so endless animations (a pulsing tooltip) end no step
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Starts the app from its launcher, as the home screen does. */
    public static AppHost launchApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(intent);
    }

    /** Delivers an intent (an app link, an e-mail link...) to the activity that handles it. */
    public static AppHost launch(Intent intent) {
        AppHost host = new AppHost();
        // No parent and request code -1, so the first screen returns no result.
        host.start(intent, null, -1);
        host.settle();
        return host;
    }

    /** Delivers an intent from outside (a link the user taps) while the app runs. */
    public void open(Intent intent) {
        start(intent, null, -1);
        settle();
    }

    public Activity current() {
        // Null before anything has started, or after the last screen has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        if (!type.isInstance(activity)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the screen is "
                    + (activity == null ? "none" : activity.getClass().getSimpleName()));
        }
        return (T) activity;
    }

    /** Intents the app sent outside itself (browser, dialer, store...). */
    public List<Intent> externalIntents() {
        return external;
    }

    /** Lets the app run until nothing moves any more. */
    public void settle() {
        // Returns quietly when the timeout is reached, without failing.
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            // the app's clock follows the real one, at most a tenth of a second per step (animations cost real time)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, Math.max(0, now - clock))));
            clock = now;
            // The non-short-circuit or runs both calls, so finished screens are reaped in the same
            // step that starts new ones.
            boolean changed = dispatchStarted() | reapFinished();
            if (changed || working()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MILLIS) {
                return;
            }
            try {
                // Gives background threads real time to make progress between steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Whether the app still moves: one of its threads runs (a request in flight on Volley's dispatchers, an address
     * look-up's task, Rover's visit) or a result waits for the main thread. Threads first, so a result they hand on
     * is seen on the main looper; the stand-ins' own threads don't count.
     */
    private static boolean working() {
        Thread self = Thread.currentThread();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            // Only threads that share this thread's context class loader count. Threads with
            // frames in the JDK's built-in HTTP server are ignored, so a local server waiting for
            // requests never keeps settle busy.
            if (thread.getKey() != self && thread.getKey().getContextClassLoader() == self.getContextClassLoader()
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)
                    && Arrays.stream(thread.getValue()).noneMatch(frame -> frame.getClassName().startsWith("sun.net.httpserver."))) {
                return true;
            }
        }
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Presses the system back button on the screen shown. */
    public void back() {
        // Throws when no screen is shown.
        current().onBackPressed();
        settle();
    }

    /** Presses the home button: the screen shown stops and the app goes to the background. */
    public void home() {
        stopTop();
        settle();
    }

    /** Brings the app back from the background, to the screen it left. */
    public void reopen() {
        resumeTop();
        settle();
    }

    // ------------------------------------------------------------------ starting

    private Class<? extends Activity> resolve(Intent intent) {
        String name = null;
        if (intent.getComponent() != null) {
            // An explicit component is taken as it stands. Otherwise the package manager resolves
            // the intent, and only activities in this app's package count, so anything else lands
            // in external.
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null
                    && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                name = info.activityInfo.name;
            }
        }
        if (name == null) {
            return null;
        }
        try {
            // A class that can't be loaded is treated like an intent for another app.
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private int launchMode(Class<? extends Activity> type) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), type), 0);
            return info.launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // An activity the package manager doesn't know starts in standard mode.
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private int find(Class<? extends Activity> type) {
        // Searches from the top, so the instance nearest the top is found.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().getClass() == type) {
                return i;
            }
        }
        return -1;
    }

    private void destroy(Entry entry) {
        // A stopped entry was already paused and stopped, so calling those again would repeat the
        // lifecycle callbacks.
        if (!entry.stopped) {
            entry.controller.pause().stop();
        }
        entry.controller.destroy();
        stack.remove(entry);
    }

    private void resumeTop() {
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.stopped) {
            top.controller.restart().start().resume().visible();
            top.stopped = false;
        }
    }

    private void stopTop() {
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.stopped) {
            // The flag tells later steps to restart the activity rather than stop it again.
            top.controller.pause().stop();
            top.stopped = true;
        }
    }

    private void start(Intent intent, Entry parent, int requestCode) {
        Class<? extends Activity> type = resolve(intent);
        if (type == null) {
            external.add(intent);
            return;
        }
        int flags = intent.getFlags();
        int mode = launchMode(type);
        // The two flags together empty the whole stack before the new screen starts.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry entry : new ArrayList<>(stack)) {
                destroy(entry);
            }
        }
        int existing = find(type);
        // An existing instance is reused when reordering is asked for, in single-task and
        // single-instance modes, for clear-top combined with single-top, or when the instance is
        // already on top in single-top mode.
        boolean reuse = existing >= 0 && ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                        || mode == ActivityInfo.LAUNCH_SINGLE_TOP))
                || (existing == stack.size() - 1 && ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP)));
        // Example: stack A, B, C, with B started using FLAG_ACTIVITY_CLEAR_TOP in standard mode. C
        // is destroyed, then B itself because it is not reused, and a new B is created on top of
        // A. With FLAG_ACTIVITY_SINGLE_TOP added, B survives and receives the intent.
        if (existing >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
            for (int i = stack.size() - 1; i > existing; i--) {
                destroy(stack.get(i));
            }
            if (!reuse) {
                destroy(stack.get(existing));
            }
        }
        if (reuse) {
            Entry entry = stack.get(find(type));
            // Taken out before stopTop so that the screen below it is stopped, not the entry
            // itself, and then put back on top.
            stack.remove(entry);
            stopTop();
            stack.add(entry);
            if (entry.stopped) {
                // A stopped instance is restarted and gets the intent before it resumes.
                entry.controller.restart().start();
                entry.stopped = false;
                entry.controller.newIntent(intent).resume().visible();
            } else {
                // A running instance is paused around onNewIntent, as the system does.
                entry.controller.pause().newIntent(intent).resume();
            }
            return;
        }
        stopTop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Entry entry = new Entry(controller, parent, requestCode);
        stack.add(entry);
        // setup creates, starts, resumes and shows the activity, after the previous top has been
        // stopped.
        controller.setup();
    }

    private boolean dispatchStarted() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        Activity any = current() != null ? current() : null;
        ShadowActivity.IntentForResult next;
        // Drains the intents the top screen started, together with their request codes.
        while (any != null && (next = shadowOf(any).getNextStartedActivityForResult()) != null) {
            started.add(next);
        }
        // With no screen shown, starts made through the application context are taken instead, as
        // plain starts with request code -1.
        while (any == null && RuntimeEnvironment.getApplication() != null) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                break;
            }
            started.add(new ShadowActivity.IntentForResult(intent, -1, null));
        }
        // The drained order is reversed before starting. Every intent in one batch gets the same
        // parent: the entry that was on top before the batch.
        Collections.reverse(started);
        Entry parent = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (ShadowActivity.IntentForResult intent : started) {
            start(intent.intent, parent, intent.requestCode);
        }
        return !started.isEmpty();
    }

    private boolean reapFinished() {
        boolean changed = false;
        // Walks from the top down, so destroying an entry doesn't shift the entries still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                destroy(entry);
                changed = true;
                Entry back = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                // When the top finishes, the screen below is restarted and gets onActivityResult
                // before onResume.
                if (wasTop && back != null && back.stopped) {
                    back.controller.restart().start();
                    back.stopped = false;
                    deliverResult(entry, back);
                    back.controller.resume().visible();
                } else if (entry.parent != null && stack.contains(entry.parent)) {
                    deliverResult(entry, entry.parent);
                }
            }
        }
        return changed;
    }

    private void deliverResult(Entry finished, Entry to) {
        // A result goes only from a screen started for a result to the entry that started it. The
        // result code and data are whatever the finished activity set.
        if (finished.requestCode >= 0 && finished.parent == to) {
            ShadowActivity shadow = shadowOf(finished.activity());
            shadowOf(to.activity()).callOnActivityResult(finished.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    // ------------------------------------------------------------------ what the screen shows

    private static void collect(View view, List<Object[]> texts) {
        // Hidden views, and everything inside them, are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            // An empty text field reports its hint instead.
            if ((shown == null || shown.length() == 0) && view instanceof EditText) {
                shown = text.getHint();
            }
            if (shown != null && shown.toString().trim().length() > 0) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Kept as top, left and text, so that visibleTexts can order by screen position.
                texts.add(new Object[] {location[1], location[0], shown.toString().trim()});
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The texts the view shows, top to bottom, left to right. */
    public static List<String> visibleTexts(View root) {
        List<Object[]> texts = new ArrayList<>();
        collect(root, texts);
        // Orders by top, then by left. Example: texts at top 100 left 50 and top 100 left 10 come
        // out with left 10 first, and a text at top 40 comes before both.
        texts.sort((a, b) -> (Integer) a[0] != (int) (Integer) b[0] ? Integer.compare((Integer) a[0], (Integer) b[0])
                : Integer.compare((Integer) a[1], (Integer) b[1]));
        List<String> lines = new ArrayList<>();
        for (Object[] text : texts) {
            lines.add((String) text[2]);
        }
        return lines;
    }

    /** The texts of the screen shown, then those of the dialog over it, if one shows. */
    public List<String> screenTexts() {
        List<String> lines = new ArrayList<>(visibleTexts(current().getWindow().getDecorView()));
        // Only the most recently created dialog is checked, and its texts follow the screen's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.addAll(visibleTexts(dialog.getWindow().getDecorView()));
        }
        return lines;
    }

    public void screenshot(File png) throws IOException {
        View root = current().getWindow().getDecorView();
        // At least one pixel each way, because a bitmap can't have a zero size, so a view not yet
        // laid out gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Parent folders are created as needed. The quality value of 100 is ignored by the
        // lossless PNG format.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
