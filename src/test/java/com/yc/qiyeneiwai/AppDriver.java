package com.yc.qiyeneiwai;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device for the app under Robolectric, the way a user drives it: starts the launcher
 * activity, starts every activity the app itself starts (handing results back to the caller),
 * finishes what finishes, and lets a finger tap views by id name and a keyboard type into them.
 * Used by the tests and by the start host.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Implicit intents the app sent out (camera, dialer, browser...): nothing on this host answers them. */
    public final List<Intent> outside = new ArrayList<>();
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

    private void push(ActivityController<? extends Activity> c, int requestCode) {
        stack.add(c);
        requestCodes.add(requestCode);
    }

    /** Runs the main looper, starts what was started and finishes what finished, until nothing changes. */
    @SuppressWarnings("unchecked")
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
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
                if (cls == null) {
                    outside.add(intent);
                    continue;
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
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
                        c.pause().stop().destroy();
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
        android.webkit.WebView web = null;
        for (View root : windows()) {
            web = findWeb(root);
            if (web != null) {
                break;
            }
        }
        if (web == null) {
            throw new IllegalStateException("no visible web page on " + top());
        }
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        settle();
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

    /** The device's back key, through the top screen's own key handling (onKeyDown / onBackPressed). */
    public void back() {
        Activity a = top();
        if (a != null) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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
        } else {
            v.performClick();
        }
        settle();
    }

    public void type(String id, String text) {
        View v = find(id, 1);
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
            describe(r, sb);
        }
        for (String t : newToasts()) {
            sb.append("  [toast] ").append(t).append('\n');
        }
        return sb.toString();
    }

    private void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0 || id != null && v.isClickable()) {
                sb.append("    ").append(id == null ? "-" : id).append(": ").append(text == null ? "" : text.toString().replace('\n', ' ')).append('\n');
            }
        } else if (id != null && (v.isClickable() || v.hasOnClickListeners())) {
            sb.append("    ").append(id).append(" [").append(v.getClass().getSimpleName()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb);
            }
        }
    }
}
