package com.dallemex.citymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.dallemex.citymanager.activity.LoginActivity;
import com.dallemex.citymanager.activity.MainActivity;
import com.dallemex.citymanager.core.DataDaemon;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.datautils.DataManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.PdaServer;

/**
 * Shared by the app's Robolectric tests: the stand-in PDA server (stubs/PdaServer.java) on the port
 * that the shipped config/system.properties names, waiting for the app's background work, and
 * logging in through the launcher as a user does.
 */
public final class AppTestSupport {
    public static final String SN = "1001";
    public static final String PASSWORD = "123456";
    private static HttpServer sServer;

    private AppTestSupport() {
    }

    /** Starts the stand-in server afresh, with its seed state, on 127.0.0.1:8090; the storage card is mounted. */
    public static void startServer() throws IOException {
        stopServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sServer = PdaServer.start(8090, Paths.get("stubs/pda-data.properties"));
    }

    /** Stops the server and closes the database the app opened (it outlives the test in the JVM). */
    public static void stopServer() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
        DataManager.getInstance().destroy();
        // the daemon is a process-wide singleton: a fresh one per test, as after the app restarts
        ReflectionHelpers.setStaticField(DataDaemon.class, "mDataDaemon", null);
    }

    /** Idles the main looper, where the app's background work hands its results, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the services the app has started since the last call (Robolectric only records the start). */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the main screen with the intent login() returned and runs its start chain until the data daemon listens. */
    public static MainActivity openMain(Intent next) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        await(() -> {
            runStartedServices();
            return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("ACTION_DATA_DAEMON"));
        });
        return main;
    }

    /** Posts a request to the stand-in as the app does and returns its reply. */
    public static String post(String xml) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/PDAServicenew/PDAReqHandler.ashx").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream i = c.getInputStream()) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Logs in on the launcher screen with the keeper's SN and password, declines the gesture offer,
     * and returns the intent that opens the main screen.
     */
    public static Intent login(String sn, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.login_keeper_sn)).setText(sn);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog); // not the progress dialog before it
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btn_cancel).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
