package com.yc.qiyeneiwai;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.plugin.base.stub.WXEntryActivity;
import com.yc.qiyeneiwai.activity.SplashActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here (no device): starts the back-end stand-in on this machine (unless the setting
 * qiyeneiwai.server names one), then runs the app from its launcher under Robolectric, prints each
 * screen, and reads the user's finger and keyboard from standard input (see HELP). Not a test (./start runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {
    private static final String HELP = "commands: tap ID|WORDS [N] | hold ID|WORDS [SECONDS] | pull ID | type ID TEXT | search ID"
            + " | scroll ID up|down | allow | deny | link URL | page METHOD ARGS... | pick PATH... | gallery PATH..."
            + " | contact NAME NUMBER | scan TEXT"
            + " | back | wait SECONDS | launch | quit";

    public static void main(String[] args) throws Exception {
        if (System.getProperty("qiyeneiwai.server") == null) {
            BackendServer server = BackendServer.start(0);
            System.setProperty("qiyeneiwai.server", "http://127.0.0.1:" + server.port() + "/");
        }
        System.out.println("back end: " + System.getProperty("qiyeneiwai.server"));
        Result r = JUnitCore.runClasses(StartHost.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the phone's storage, gallery and address book
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        AppDriver app = new AppDriver().launch(SplashActivity.class);
        System.out.print(app.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        int sharedSeen = 0;
        long idle = System.nanoTime();
        while ((line = in.readLine()) != null) {
            // the phone's clock moves between commands as for a user: the time really passed, at least a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1000, (System.nanoTime() - idle) / 1_000_000)));
            app.settle();
            String[] w = line.trim().split("\\s+", 2);
            String rest = w.length > 1 ? w[1] : "";
            String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
            if (app.closed() && !Arrays.asList("launch", "wait", "gallery", "contact", "scan", "quit").contains(w[0])) {
                System.out.println("the app is closed: launch opens it again");
                continue;
            }
            try {
                switch (w[0]) {
                    case "tap":
                    case "hold": {
                        // ID|WORDS, then maybe a number: the N-th view (tap), the seconds held (hold)
                        String last = words.length > 1 ? words[words.length - 1] : "";
                        boolean numbered = last.matches("\\d+(\\.\\d+)?");
                        String target = numbered ? rest.substring(0, rest.length() - last.length()).trim() : rest;
                        if (w[0].equals("hold")) {
                            app.hold(view(app, target, 1), numbered ? Double.parseDouble(last) : 1, 0);
                        } else if (app.shows(target)) {
                            app.tap(target, numbered ? Integer.parseInt(last) : 1);
                        } else {
                            app.tapView(view(app, target, numbered ? Integer.parseInt(last) : 1));
                        }
                        break;
                    }
                    case "pull":
                        app.drag(app.find(rest, 1), 600);
                        break;
                    case "scroll":
                        app.swipe(app.find(words[0], 1), "up".equals(words[1]));
                        break;
                    case "type":
                        app.type(words[0], rest.substring(words[0].length()).trim());
                        break;
                    case "search":
                        app.search(rest);
                        break;
                    case "allow":
                    case "deny":
                        Activity asking = Devices.asking(app);
                        if (asking == null) {
                            throw new IllegalStateException("no permission prompt is shown");
                        }
                        Devices.answer(app, asking, w[0].equals("allow"));
                        break;
                    case "link":
                        app.link(rest);
                        break;
                    case "page":
                        app.page(words[0], Arrays.copyOfRange(words, 1, words.length));
                        break;
                    case "pick": {
                        File[] files = new File[words.length];
                        for (int i = 0; i < words.length; i++) {
                            files[i] = new File(words[i]);
                        }
                        app.pick(files);
                        break;
                    }
                    case "gallery":
                        for (String path : words) {
                            gallery.images.add(new String[]{new File(path).getAbsolutePath(), "0"});
                        }
                        break;
                    case "contact":
                        PhoneBook.add(words[0], words[1]);
                        break;
                    case "scan":
                        CaptureActivity.scanResult = rest;
                        break;
                    case "back":
                        app.back();
                        break;
                    case "wait":
                        app.waitFor(Double.parseDouble(rest));
                        break;
                    case "launch":
                        // its launcher icon: a closed app starts in a new process, with the phone's storage
                        // (preferences, database, files, chat data) kept; an open one just stays on screen
                        if (app.closed()) {
                            Flows.freshProcess();
                            app = new AppDriver();
                            app.newToasts(); // the last run's toasts are gone with it
                            app.launch(SplashActivity.class);
                        }
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println(HELP);
                        continue;
                }
            } catch (RuntimeException | java.io.IOException e) {
                System.out.println("!! " + e);
                e.printStackTrace();
            }
            for (android.content.Intent i : app.outside) {
                System.out.println("  [outside the app] " + i);
            }
            app.outside.clear();
            for (; sharedSeen < WXEntryActivity.shared.size(); sharedSeen++) {
                System.out.println("  [outside the app] WeChat received: " + wechat(WXEntryActivity.shared.get(sharedSeen)));
            }
            ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            if (sms != null) {
                System.out.println("  [outside the app] SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
                shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
            }
            idle = System.nanoTime();
            System.out.print(app.screen());
        }
    }

    /** A share as WeChat shows it: to a chat or to Moments, title, then the link or the text. */
    private static String wechat(SendMessageToWX.Req r) {
        WXMediaMessage m = r.message;
        String what = m.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) m.mediaObject).webpageUrl
                : m.mediaObject instanceof WXTextObject ? ((WXTextObject) m.mediaObject).text : String.valueOf(m.mediaObject);
        return (r.scene == SendMessageToWX.Req.WXSceneTimeline ? "朋友圈" : "微信好友") + ", " + m.title + ", " + what;
    }

    /** The n-th visible view with that id name, else the n-th visible text that holds the words. */
    private static View view(AppDriver app, String target, int n) {
        if (app.shows(target)) {
            return app.find(target, n);
        }
        List<TextView> texts = app.findTexts(target);
        if (texts.size() < n) {
            throw new IllegalStateException("no visible view or text '" + target + "' #" + n + " on " + app.top());
        }
        return texts.get(n - 1);
    }
}
