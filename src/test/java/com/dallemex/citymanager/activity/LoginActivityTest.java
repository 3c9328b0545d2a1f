package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.PASSWORD;
import static com.dallemex.citymanager.AppTestSupport.SN;
import static com.dallemex.citymanager.AppTestSupport.await;
import static com.dallemex.citymanager.AppTestSupport.confirmDialog;
import static com.dallemex.citymanager.AppTestSupport.login;
import static com.dallemex.citymanager.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.dialog.SimpleDialog;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher: first start, login with SN and password, the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Test
    public void rightPasswordOpensMainScreen() {
        Intent next = login();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张三", mApp.getUserName());
        File root = new File(Environment.getExternalStorageDirectory(), "sh3h/citymanager");
        for (String f : new String[] {"config/system.properties", "config/type_config.xml", "data/main.cbj",
                "user/1001/user.properties"}) {
            assertTrue(f, new File(root, f).isFile());
        }
    }

    @Test
    public void emptyFieldIsRefusedAndWrongPasswordShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_keeper_sn)).setText(SN);
        login.findViewById(R.id.login_button).performClick();
        settle();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(login.getSupportFragmentManager().findFragmentByTag("load"));

        ((EditText) login.findViewById(R.id.login_password)).setText("654321");
        login.findViewById(R.id.login_button).performClick();
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(mApp.getUserName());
    }

    @Test
    public void gestureSetAtLoginOpensGestureScreenOnNextStart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_keeper_sn)).setText(SN);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog);
        confirmDialog();
        ShadowActivity.IntentForResult edit = shadowOf(login).getNextStartedActivityForResult();
        GestureEditActivity gesture = Robolectric.buildActivity(GestureEditActivity.class, edit.intent).setup().get();

        draw(gesture, 1, 2, 3);
        assertTrue(((TextView) gesture.findViewById(R.id.text_tip)).getText().toString().contains("最少链接4个点"));
        draw(gesture, 1, 2, 3, 6);
        draw(gesture, 1, 2, 3, 6);
        assertTrue(gesture.isFinishing());
        ConfigHelper user = ConfigHelper.loadUserSetting(SN);
        assertEquals("gestures", user.getString("login_way"));
        assertEquals("1236", user.getString(GestureVerifyActivity.GESTURE_PASSWORD));

        shadowOf(login).receiveResult(edit.intent, shadowOf(gesture).getResultCode(), shadowOf(gesture).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(GestureVerifyActivity.class.getName(),
                shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gestureVerifyChecksPatternLogsInAndLinksToAccountLogin() {
        login();
        ConfigHelper user = mApp.getUserConfig();
        user.set("login_way", "gestures");
        user.set(GestureVerifyActivity.GESTURE_PASSWORD, "14789");
        user.writeToFile(ConfigHelper.getUserSettingPath(SN).getPath());
        mApp.setUserName(null);

        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        draw(verify, 1, 2, 3, 6);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        draw(verify, 1, 4, 7, 8, 9);
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张三", mApp.getUserName());

        GestureVerifyActivity again = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        again.findViewById(R.id.text_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("account", ConfigHelper.loadUserSetting(SN).getString("login_way"));
    }

    /** Draws a pattern through the dots (1-9, left to right, top to bottom) of the gesture screen. */
    private static void draw(Activity activity, int... dots) {
        View line = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        for (int d : dots) {
            float x = ((d - 1) % 3 + 0.5f) * line.getWidth() / 3, y = ((d - 1) / 3 + 0.5f) * line.getHeight() / 3;
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }
}
