/*
 * Runs a Python API server script for the Robolectric tests. restart stops any earlier process and
 * launches a new one on the port that the http.proxyPort system property names. A daemon thread
 * then copies the script's output lines into a shared list, which smsCode scans for the codes the
 * script prints. login drives the real LoginActivity with the seeded account. waitFor is the
 * polling loop that every test uses until a background reply has reached the UI.
 */
package com.elvatix.luck.huiyuanhealthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the API stand-in (stubs/server) on the port that http.proxyPort names, with fresh data. */
public class ApiServer {
    private static Process process;
    /**
     * Guarded by its own monitor, because the reader thread appends while test code reads it
     * through smsCode.
     */
    private static final List<String> output = new ArrayList<>();

    public static synchronized void restart() throws Exception {
        stop();
        // Clearing before the launch means smsCode never returns a code printed by a previous
        // test's process.
        output.clear();
        process = new ProcessBuilder("python3", "stubs/server/api_server.py",
                System.getProperty("http.proxyPort")).redirectErrorStream(true).start();
        final CountDownLatch ready = new CountDownLatch(1);
        final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        synchronized (output) {
                            output.add(line);
                        }
                        // The latch opens on the first line starting with READY. restart blocks on
                        // it, so no test request goes out before the script is serving.
                        if (line.startsWith("READY")) ready.countDown();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // As a daemon, the reader never keeps the JVM alive. It ends on its own when the destroyed
        // process closes the stream.
        reader.setDaemon(true);
        reader.start();
        // Waits at most 20 seconds and fails the test's setup if READY never appears.
        if (!ready.await(20, TimeUnit.SECONDS)) throw new IllegalStateException("API stand-in did not start");
    }

    public static synchronized void stop() throws Exception {
        if (process != null) {
            process.destroy();
            // waitFor makes stop return only after the process has exited, so the next process
            // never starts while the old one is still alive.
            process.waitFor();
            process = null;
        }
    }

    /** The last SMS code the stand-in sent to this mobile. */
    public static String smsCode(String mobile) {
        synchronized (output) {
            // Scans from the newest line back, so after several sends to one mobile the latest
            // code wins. A line counts only if it is exactly three space-separated words: SMS, the
            // mobile and the code.
            for (int i = output.size() - 1; i >= 0; i--) {
                String[] parts = output.get(i).split(" ");
                if (parts.length == 3 && parts[0].equals("SMS") && parts[1].equals(mobile)) return parts[2];
            }
        }
        return null;
    }

    /** Logs the seeded user in through LoginActivity; returns the app's prefs. */
    public static SharedPreferences login() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.et_password)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();
        final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty uid is written only on a successful login reply.
                return sp.getString("uid", "").length() > 0;
            }
        });
        return sp;
    }

    /** Runs the main looper until the condition holds (replies arrive on worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up with an AssertionError after 15 seconds. Each round sleeps 20 ms and then runs
        // the tasks posted to the main looper, which is where UI updates from worker threads land.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
