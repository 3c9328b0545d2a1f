package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages (type-10 tasks): the main screen's third page lists the entry, its list opens a message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationMessageActivityTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void infoPageOpensMessageListAndMessage() {
        MainActivity main = AppTestSupport.openMain(AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD));
        main.findViewById(R.id.parent_info).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_viewPager)).getCurrentItem());
        ListView entries = main.findViewById(R.id.info_list);
        await(() -> entries.getChildCount() == 1);
        assertEquals("通知消息", ((TextView) entries.getChildAt(0)).getText().toString());
        entries.performItemClick(entries.getChildAt(0), 0, entries.getItemIdAtPosition(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("RESULT_SUCCESS", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "ACTION_DATA_DAEMON".equals(i.getAction())).reduce((a, b) -> b).get().getStringExtra("DOWNLOADING_TASK"));

        NotificationMessageActivity messages = Robolectric.buildActivity(NotificationMessageActivity.class, open).setup().get();
        ListView rows = messages.findViewById(R.id.lv_notification_message);
        await(() -> rows.getChildCount() == 1);
        assertEquals("防汛通知", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_notification_title)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        SeeMessageActivity message = Robolectric.buildActivity(SeeMessageActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        assertEquals("防汛通知", text(message, R.id.et_notification_title));
        assertEquals("区城管中心", text(message, R.id.et_notification_source));
        assertEquals("今晚有暴雨，请加强巡查。", text(message, R.id.et_notification_content));
    }
}
