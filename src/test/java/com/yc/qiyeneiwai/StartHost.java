package com.yc.qiyeneiwai;

import com.yc.qiyeneiwai.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/**
 * The app's host here (no device): starts the back-end stand-in on this machine, then runs the app from
 * its launcher under Robolectric, prints each screen, and reads the user's finger and keyboard from
 * standard input: tap ID [N], type ID TEXT, back, wait SECONDS, quit. Not a test (./start runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("qiyeneiwai.server", "http://127.0.0.1:" + server.port() + "/");
        Result r = JUnitCore.runClasses(StartHost.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver().launch(SplashActivity.class);
        System.out.print(app.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!app.closed() && (line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "tap":
                        app.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
                        break;
                    case "type":
                        app.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "back":
                        app.back();
                        break;
                    case "wait":
                        app.waitFor(Double.parseDouble(w[1]));
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("commands: tap ID [N] | type ID TEXT | back | wait SECONDS | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("!! " + e);
                e.printStackTrace();
            }
            for (android.content.Intent i : app.outside) {
                System.out.println("  [outside the app] " + i);
            }
            app.outside.clear();
            System.out.print(app.screen());
        }
    }
}
