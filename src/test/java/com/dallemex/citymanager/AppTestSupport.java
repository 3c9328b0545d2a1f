package com.dallemex.citymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.activity.LoginActivity;
import com.dallemex.citymanager.activity.MainActivity;
import com.dallemex.citymanager.core.DataDaemon;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UploadTextInfo;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.PdaServer;

/**
 * Shared by the app's Robolectric tests: the stand-in PDA server (stubs/PdaServer.java) on the port
 * that the shipped config/system.properties names, waiting for the app's background work, and
 * using the app as a user does (login, the main screen's tiles, the screens and dialogs they open).
 */
public final class AppTestSupport {
    public static final String SN = "1001";
    public static final String PASSWORD = "123456";
    private static HttpServer sServer;

    private AppTestSupport() {
    }

    // ---- the stand-in server ----

    /**
     * The stand-in server for each test of a class ({@code @Rule public final TestRule mServer = server();}):
     * started afresh before the test's {@code @Before} methods, stopped after its {@code @After} methods.
     */
    public static TestRule server() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                startServer();
            }

            @Override
            protected void after() {
                stopServer();
            }
        };
    }

    /** Starts the stand-in server afresh, with its seed state, on 127.0.0.1:8090; the storage card is mounted. */
    public static void startServer() throws IOException {
        // the app's crash reporter (Bugly, installed by MainApplication) ends the process on an
        // uncaught exception in any thread, which would end the whole test run: print it instead
        Thread.setDefaultUncaughtExceptionHandler(null);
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

    /** Posts a request to the stand-in as the app does and returns its reply. */
    public static String post(String xml) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/PDAServicenew/PDAReqHandler.ashx").openConnection();
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream i = c.getInputStream()) {
                return new String(i.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Posts a request of this type from keeper SN and returns the reply. */
    public static String post(String type, String body) {
        return post("<Req type=\"" + type + "\"><KeeperSN>" + SN + "</KeeperSN>" + body + "</Req>");
    }

    /** The steps of a case as the stand-in lists them (Query 1001), quotes unescaped. */
    public static String caseSteps(String taskId) {
        return post("Query", "<QueryType>1001</QueryType><KeyWord>" + taskId + "</KeyWord>").replace("&quot;", "\"");
    }

    /** The media files the stand-in holds for a task (GetMediaByTaskID). */
    public static String taskMedia(String taskId) {
        return post("GetMediaByTaskID", "<TaskID>" + taskId + "</TaskID>");
    }

    // ---- waiting for the app ----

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

    /** Runs the main looper's work due in the next 50 ms, among it the frames that lay out lists. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    // ---- the app's data, through DataManager as the screens use it ----

    /**
     * Runs one DataManager call and returns the results it hands back on the main looper (a single
     * result as a list of one); a failure fails the test with the app's error as the message.
     */
    public static List<IResult> call(Consumer<IDataHandler> request) {
        final class Answer implements IDataHandler {
            List<IResult> mResults;
            String mError;
            boolean mDone;
            boolean mOnMain;

            private void answered() {
                mDone = true;
                mOnMain = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onSuccess(List<IResult> results) {
                mResults = results;
                answered();
            }

            @Override
            public void onSuccess(IResult result) {
                mResults = Collections.singletonList(result);
                answered();
            }

            @Override
            public void onFailure(String error) {
                mError = error;
                answered();
            }
        }
        Answer answer = new Answer();
        request.accept(answer);
        await(() -> answer.mDone);
        assertTrue("answered off the main thread", answer.mOnMain);
        if (answer.mError != null) {
            throw new AssertionError(answer.mError);
        }
        return answer.mResults;
    }

    /** The keeper's records in the app's database, newest first. */
    public static List<HistoryResult> histories() {
        HistoryCondition all = new HistoryCondition();
        all.setmKeeperSN(SN);
        List<HistoryResult> found = new ArrayList<>();
        for (IResult r : call(h -> DataManager.getInstance().getHistories(all, h))) {
            found.add((HistoryResult) r);
        }
        return found;
    }

    /** A record of this type from keeper SN, as the report screens build it; an empty task id is a new report. */
    public static UploadTextInfo record(String taskId, int type, int result, String text, String time) {
        UploadTextInfo info = new UploadTextInfo();
        info.setmTaskID(taskId);
        info.setmEventID(taskId.isEmpty() ? "" : "E" + taskId.substring(1));
        info.setmKeeperSN(SN);
        info.setmUploadType(type);
        info.setmUploadResult(result);
        info.setmUploadTime(time);
        info.setmUploadText(text);
        return info;
    }

    /**
     * Keeps a record as the report screens do (sent as an UploadText request when online, else kept
     * for the data daemon), then a media row for each photo, not yet sent.
     */
    public static void report(boolean online, UploadTextInfo record, String... photos) {
        record.setmPhotoNumber(photos.length);
        record.setNotReportNumber(photos.length);
        call(h -> DataManager.getInstance().uploadTask(online, record, h));
        if (photos.length == 0) {
            return;
        }
        List<MultiMediaCondition> media = new ArrayList<>();
        for (String photo : photos) {
            MultiMediaCondition row = new MultiMediaCondition();
            row.setS_KEEPERSN(SN);
            row.setS_TASKID(record.getmTaskID());
            row.setS_EVENTID(record.getmEventID());
            row.setD_CREATETIME(record.getmUploadTime());
            row.setI_FILETYPE(1);
            row.setS_FILENAME(photo);
            row.setmCondition(MultiMediaCondition.Condition.INSERT);
            media.add(row);
        }
        call(h -> DataManager.getInstance().updateMultiMedia(media, h));
    }

    // ---- using the app as a user does ----

    /**
     * Logs in on the launcher screen as keeper SN, declines the gesture offer, and returns the
     * intent that opens the main screen.
     */
    public static Intent login() {
        return login(SN);
    }

    /** Logs in as this keeper (password PASSWORD) as login() does. */
    public static Intent login(String keeperSn) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_keeper_sn)).setText(keeperSn);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog); // not the progress dialog before it
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens the main screen with the intent login() returned and runs its start chain until the data daemon listens and is idle. */
    public static MainActivity openMain(Intent next) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        await(() -> {
            runStartedServices();
            return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("ACTION_DATA_DAEMON"));
        });
        await(AppTestSupport::daemonIdle); // its first fetch and upload have ended: a broadcast or tick now starts its own
        return main;
    }

    /** True while DataDaemon runs no fetch and no upload, so that its timer or an UPLOADING_TASK broadcast starts one. */
    public static boolean daemonIdle() {
        Object daemon = ReflectionHelpers.getStaticField(DataDaemon.class, "mDataDaemon");
        return ReflectionHelpers.<Boolean>getField(daemon, "mIsDownloadingTaskFinished")
                && ReflectionHelpers.<Boolean>getField(daemon, "mIsUploadingTaskFinished");
    }

    /** Logs in as keeper SN and opens the main screen. */
    public static MainActivity openMain() {
        return openMain(login());
    }

    /** Presses the main screen's work tile with this id (R.array.main_ids: 1001-1025 in order, all shown to keeper SN). */
    public static void pressTile(MainActivity main, int id) {
        RecyclerView tiles = main.findViewById(R.id.recyclerview);
        int position = id - 1001;
        tiles.scrollToPosition(position);
        settle();
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Presses the main screen's work tile with this id and sets up the screen it opens, which must be of this class. */
    public static <T extends Activity> T openTile(MainActivity main, int id, Class<T> screen) {
        pressTile(main, id);
        return nextScreen(main, screen);
    }

    /** Sets up, as the system does, the screen started last, which must be of this class. */
    public static <T extends Activity> T nextScreen(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Hands a closed screen's result to the screen that opened it, and that one's, once closed, to
     * the next opener, as the system does.
     */
    public static void handBack(Activity closed, Activity... openers) {
        for (Activity opener : openers) {
            assertTrue(closed.getClass().getSimpleName() + " is closed", closed.isFinishing());
            shadowOf(opener).receiveResult(new Intent(opener, closed.getClass()),
                    shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
            closed = opener;
        }
        settle();
    }

    /** Presses OK on the app's dialog on top. */
    public static void confirmDialog() {
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    /** Clicks these rows of the list dialog on top (none: keeps its preset choice) and presses its OK button. */
    public static void chooseInListDialog(int... rows) {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findViews(dialog.getWindow().getDecorView(), ListView.class).get(0);
        for (int row : rows) {
            list.performItemClick(list.getChildAt(row), row, row);
        }
        dialog.findViewById(android.R.id.button1).performClick();
        settle();
    }

    /** Picks a new photo with this button, handed back as the gallery does, and returns its file name. */
    public static String pickPhoto(Activity screen, int button) throws IOException {
        return pickPhoto(screen, button, jpeg());
    }

    /** A small real JPEG, as a camera or the gallery hands one over. */
    public static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Picks a new photo of these bytes as pickPhoto(screen, button) does. */
    public static String pickPhoto(Activity screen, int button, byte[] jpeg) throws IOException {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/" + System.nanoTime() + ".jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg);
        screen.findViewById(button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        return photo.getName();
    }

    // ---- what the screens show ----

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id under the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The views of this class under the root, in layout order. */
    public static <T extends View> List<T> findViews(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findViews(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The first view on the screen that shows exactly this text, or null. */
    public static TextView findViewWithText(Activity screen, String text) {
        for (TextView v : findViews(screen.getWindow().getDecorView(), TextView.class)) {
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        return null;
    }
}
