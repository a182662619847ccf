package com.yc.qiyeneiwai;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device for the app under Robolectric, the way a user drives it: starts the launcher
 * activity, starts every activity the app itself starts (handing results back to the caller),
 * finishes what finishes, and lets a finger tap views by id name and a keyboard type into them.
 * Used by the tests and by the start host.
 */
public class AppDriver {
    /** How long a finished screen's close transition takes before it is destroyed. */
    private static final long CLOSE_NANOS = 500_000_000L;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Finished screens, gone from view, destroyed at the given time (nanoTime) after their close transition. */
    private final Map<ActivityController<? extends Activity>, Long> closing = new LinkedHashMap<>();
    /** Implicit intents the app sent out (camera, dialer, browser...): nothing on this host answers them. */
    public final List<Intent> outside = new ArrayList<>();
    /** The last of them that waits for an answer (a picture, video, file, camera shot), and the screen that asked. */
    private Intent asked;
    private Activity asker;
    private int toastsSeen;

    public AppDriver launch(Class<? extends Activity> launcher) {
        OtherApps.install();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
        push(Robolectric.buildActivity(launcher, intent).setup(), -1);
        settle();
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public boolean closed() {
        return stack.isEmpty();
    }

    /** The open screens, topmost first. */
    public List<Activity> screens() {
        List<Activity> out = new ArrayList<>();
        for (int i = stack.size() - 1; i >= 0; i--) {
            out.add(stack.get(i).get());
        }
        return out;
    }

    private void push(ActivityController<? extends Activity> c, int requestCode) {
        stack.add(c);
        requestCodes.add(requestCode);
    }

    /** Runs the main looper, starts what was started and finishes what finished, until nothing changes. */
    @SuppressWarnings("unchecked")
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = closing.entrySet().removeIf(e -> {
                if (System.nanoTime() - e.getValue() < 0) {
                    return false;
                }
                e.getKey().stop().destroy();
                return true;
            });
            ShadowActivity.IntentForResult next;
            // the started-activity queues are the instrumentation's, shared by every activity
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                shadowOf(top()).getNextStartedActivity();
                changed = true;
                Intent intent = next.intent;
                Class<? extends Activity> cls = null;
                if (intent.getComponent() != null) {
                    try {
                        cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException("no such activity " + intent.getComponent(), e);
                    }
                }
                if (cls == null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    continue; // the permission prompt (Devices)
                }
                if (cls == null) {
                    outside.add(intent);
                    if (next.requestCode >= 0) {
                        asked = next.intent;
                        asker = top();
                    }
                    continue;
                }
                // a new task (FLAG_ACTIVITY_CLEAR_TASK) starts a new instance even of a singleTask screen
                boolean newTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
                int running = singleTask(cls) && !newTask ? indexOf(cls) : -1;
                if (running >= 0) {
                    // brought to the front: the screens above it close, it gets the intent
                    for (int j = running + 1; j < stack.size(); j++) {
                        stack.get(j).get().finish();
                    }
                    stack.get(running).newIntent(intent);
                    continue;
                }
                int cleared = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 ? indexOf(cls) : -1;
                for (int j = cleared; j >= 0 && j < stack.size(); j++) {
                    stack.get(j).get().finish(); // it and the screens above it close, a new one takes its place
                }
                if (newTask) {
                    while (!stack.isEmpty()) {
                        pop();
                    }
                }
                push(Robolectric.buildActivity(cls, intent).setup(), next.requestCode);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    changed = true;
                    int requestCode = requestCodes.get(i);
                    ShadowActivity finished = shadowOf(a);
                    ActivityController<? extends Activity> c = stack.remove(i);
                    requestCodes.remove(i);
                    if (!a.isDestroyed()) {
                        // as on a device, destroyed after its close transition: the work it started gets out first
                        c.pause();
                        closing.put(c, System.nanoTime() + CLOSE_NANOS);
                    }
                    // the caller gets the result also when the finished one lay under a newer screen
                    if (i > 0 && requestCode >= 0) {
                        Activity caller = stack.get(i - 1).get();
                        shadowOf(caller).receiveResult(a.getIntent(), finished.getResultCode(), finished.getResultIntent());
                    }
                    if (i > 0 && i == stack.size()) {
                        // paused and resumed again, so its fragments' onResume runs as on a device
                        stack.get(i - 1).pause().resume();
                    }
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private static boolean singleTask(Class<? extends Activity> cls) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                    new ComponentName(RuntimeEnvironment.getApplication(), cls), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private int indexOf(Class<? extends Activity> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.getClass() == cls && !a.isFinishing()) {
                return i;
            }
        }
        return -1;
    }

    private void pop() {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        requestCodes.remove(requestCodes.size() - 1);
        if (!c.get().isDestroyed()) {
            c.pause().stop().destroy();
        }
    }

    /** Lets time pass: the main looper's clock and the background threads (network, chat relay). */
    public void waitFor(double seconds) {
        long end = (long) (seconds * 1000);
        for (long t = 0; t < end; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** Waits (at most 10 s) until the condition holds, as a user waits for the screen to change. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            waitFor(0.05);
        }
        return condition.getAsBoolean();
    }

    /**
     * A finger taps a link (url) of the web page shown on the top screen: the visible WebView hands it
     * to its WebViewClient, as a page link does, and loads it if the client lets it through.
     */
    public void link(String url) {
        android.webkit.WebView web = page();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        settle();
    }

    /**
     * The script of the page shown calls the screen's bridge (window.hex), as a page does: on the WebView's
     * bridge thread, not the main thread. Missing arguments are null.
     */
    public void page(String method, String... args) {
        Object bridge = shadowOf(page()).getJavascriptInterface("hex");
        if (bridge == null) {
            throw new IllegalStateException("no page with a bridge on " + top());
        }
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                Object[] values = java.util.Arrays.copyOf(args, m.getParameterCount(), Object[].class);
                Throwable[] failure = new Throwable[1];
                Thread bridgeThread = new Thread(() -> {
                    try {
                        m.setAccessible(true);
                        m.invoke(bridge, values);
                    } catch (ReflectiveOperationException e) {
                        failure[0] = e.getCause() != null ? e.getCause() : e;
                    }
                }, "JavaBridge");
                bridgeThread.start();
                try {
                    bridgeThread.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                if (failure[0] != null) {
                    throw new IllegalStateException(failure[0]);
                }
                settle();
                return;
            }
        }
        throw new IllegalStateException("the page's bridge has no " + method);
    }

    /**
     * The gallery, camera or file picker that the app asked last answers with these files of this machine
     * (a camera writes the first to the address the app gave); no files: the user cancelled.
     */
    public void pick(java.io.File... files) throws java.io.IOException {
        if (asked == null) {
            throw new IllegalStateException("nothing asked for a picture, video or file");
        }
        Intent data = null;
        android.net.Uri output = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (files.length > 0 && output != null) {
            try (java.io.OutputStream out = asker.getContentResolver().openOutputStream(output)) {
                java.nio.file.Files.copy(files[0].toPath(), out);
            }
        } else if (files.length > 0) {
            data = new Intent().setData(android.net.Uri.fromFile(files[0]));
            android.content.ClipData clip = android.content.ClipData.newRawUri(null, data.getData());
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(files[i])));
            }
            data.setClipData(clip);
        }
        shadowOf(asker).receiveResult(asked, files.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        asked = null;
        settle();
    }

    /**
     * A finger on the view (through the window, as the screen delivers it): down, held for the seconds
     * (a long press, the press-to-talk button), and up dy pixels below where it went down (negative: slid
     * up). Returns the whole seconds the finger was down by the phone's clock.
     */
    public int hold(View v, double seconds, float dy) {
        View window = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + Math.min(10, v.getWidth() / 2f);
        float y = at[1] + Math.min(10, v.getHeight() / 2f);
        long t = android.os.SystemClock.uptimeMillis();
        long down = android.os.SystemClock.elapsedRealtime();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        settle();
        if (seconds > 0) {
            waitFor(seconds);
        }
        long u = android.os.SystemClock.uptimeMillis();
        int held = (int) ((android.os.SystemClock.elapsedRealtime() - down) / 1000);
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, u, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, u, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
        return held;
    }

    /**
     * A finger drags down from near the view's top by dy pixels, through the window (the refresh layout
     * around a list takes the pull: older messages, reload).
     */
    public void drag(View v, int dy) {
        stroke(v, 20, dy, 200);
    }

    /**
     * A finger swipes the list (through the window) over two thirds of its height, and rests before it
     * lifts: up shows the rows above (a chat's older messages), else the rows below.
     */
    public void swipe(View v, boolean up) {
        stroke(v, v.getHeight() * (up ? 1 : 5) / 6f, v.getHeight() * (up ? 2 : -2) / 3f, 500);
    }

    /** Down at y pixels below the view's top, dy further in ten moves, held there until it lifts after liftMillis. */
    private void stroke(View v, float y, float dy, long liftMillis) {
        View window = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        float x = at[0] + v.getWidth() / 2f;
        float from = at[1] + y;
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, from + dy * i / 10f, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + liftMillis, android.view.MotionEvent.ACTION_MOVE, x, from + dy, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + liftMillis, android.view.MotionEvent.ACTION_UP, x, from + dy, 0));
        settle();
    }

    /** The web page shown on the top screen (topmost window first). */
    private android.webkit.WebView page() {
        for (View root : windows()) {
            android.webkit.WebView web = findWeb(root);
            if (web != null) {
                return web;
            }
        }
        throw new IllegalStateException("no visible web page on " + top());
    }

    private static android.webkit.WebView findWeb(View v) {
        if (v.getVisibility() != View.VISIBLE || !v.isShown()) {
            return null;
        }
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.webkit.WebView w = findWeb(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * The device's back key, to the topmost window that takes keys: a dialog or popup on top (it closes),
     * else the top screen's own key handling (onKeyDown / onBackPressed).
     */
    public void back() {
        Activity a = top();
        if (a != null) {
            View target = a.getWindow().getDecorView();
            for (View r : windows()) {
                if ((((WindowManager.LayoutParams) r.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    target = r;
                    break;
                }
            }
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    public void tap(String id) {
        tap(id, 1);
    }

    public void tap(String id, int n) {
        View v = find(id, n);
        ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
        if (parent instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else if (v.isClickable() || v.hasOnClickListeners()) {
            v.performClick();
        } else {
            // a text in a row: the row takes the click
            tapView(v);
            return;
        }
        settle();
    }

    /** The keyboard's search key in the field with that id name. */
    public void search(String id) {
        ((TextView) find(id, 1)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Text into the field with that id name, or into the field inside that view (a code box). */
    public void type(String id, String text) {
        View v = find(id, 1);
        while (!(v instanceof TextView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        ((TextView) v).setText(text);
        settle();
    }

    public View find(String id, int n) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, id, found);
        }
        if (found.size() < n) {
            throw new IllegalStateException("no visible view '" + id + "' #" + n + " on " + top());
        }
        return found.get(n - 1);
    }

    /** The first visible TextView (topmost window first) whose text contains the words. */
    public TextView findText(String words) {
        List<TextView> all = findTexts(words);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every visible TextView whose text contains the words, topmost window first, in layout order. */
    public List<TextView> findTexts(String words) {
        List<TextView> out = new ArrayList<>();
        for (View root : windows()) {
            collectText(root, words, out);
        }
        return out;
    }

    private static void collectText(View v, String words, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectText(g.getChildAt(i), words, out);
            }
        }
    }

    /** A finger on the words: the click goes to the nearest view that takes clicks (row, button). */
    public void tapText(String words) {
        View v = findText(words);
        if (v == null) {
            throw new AssertionError("no text '" + words + "' on\n" + screen());
        }
        tapView(v);
    }

    /** A finger on the view: the click goes to it or to the nearest view around it that takes clicks. */
    public void tapView(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                settle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    public String text(String id) {
        return ((TextView) find(id, 1)).getText().toString();
    }

    public boolean shows(String id) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, id, found);
        }
        return !found.isEmpty();
    }

    private void collect(View v, String id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (id.equals(idName(v))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }

    /** The root views of the top activity's windows (its screen, dialogs, popups), topmost first. */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        if (top() == null) {
            return shown;
        }
        View decor = top().getWindow().getDecorView();
        List<Object> tokens = new ArrayList<>();
        tokens.add(top().getWindow().getAttributes().token);
        tokens.add(decor.getWindowToken());
        ShadowWindowManagerImpl wm = Shadow.extract(top().getWindowManager());
        List<View> roots = wm.getViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View r = roots.get(i);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) r.getLayoutParams();
            if (r.getVisibility() == View.VISIBLE && (r == decor || tokens.contains(lp.token))) {
                shown.add(r);
                tokens.add(r.getWindowToken());
            }
        }
        // dialogs and popups lie above the screen
        shown.sort((a, b) -> ((WindowManager.LayoutParams) b.getLayoutParams()).type
                - ((WindowManager.LayoutParams) a.getLayoutParams()).type);
        return shown;
    }

    public static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> out = new ArrayList<>();
        int count = ShadowToast.shownToastCount();
        if (count > toastsSeen) {
            out.add(ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = count;
        return out;
    }

    /** What a person sees: the top activity, then the visible texts of each window with their id names. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(app closed)" : a.getClass().getName());
        if (a != null && a.getTitle() != null) {
            sb.append("  \"").append(a.getTitle()).append('"');
        }
        sb.append('\n');
        if (a == null) {
            return sb.toString();
        }
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            View r = roots.get(i);
            if (i > 0 || r != a.getWindow().getDecorView()) {
                sb.append(r == a.getWindow().getDecorView() ? "  [screen]\n" : "  [window " + r.getClass().getSimpleName() + "]\n");
            }
            describe(r, null, sb);
        }
        Activity asking = Devices.asking(this);
        if (asking != null) {
            sb.append("  [permission prompt of ").append(asking.getClass().getSimpleName()).append("] ")
                    .append(String.join(", ", shadowOf(asking).getLastRequestedPermission().requestedPermissions))
                    .append("  (allow | deny)\n");
        }
        for (String t : newToasts()) {
            sb.append("  [toast] ").append(t).append('\n');
        }
        return sb.toString();
    }

    /** Prints the view and what it holds; a field without an id name goes by that of the view around it. */
    private void describe(View v, String outer, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v) != null || !(v instanceof android.widget.EditText) ? idName(v) : outer;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0 || id != null && (v.isClickable() || v instanceof Checkable)) {
                sb.append("    ").append(id == null ? "-" : id).append(": ").append(text == null ? "" : text.toString().replace('\n', ' '))
                        .append(v instanceof Checkable ? (((Checkable) v).isChecked() ? " [on]" : " [off]") : "").append('\n');
            }
        } else if (id != null && (v.isClickable() || v.hasOnClickListeners())) {
            sb.append("    ").append(id).append(" [").append(v.getClass().getSimpleName()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), id != null ? id : outer, sb);
            }
        }
    }
}
