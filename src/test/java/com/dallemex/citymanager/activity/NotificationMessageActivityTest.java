package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.await;
import static com.dallemex.citymanager.AppTestSupport.nextScreen;
import static com.dallemex.citymanager.AppTestSupport.openMain;
import static com.dallemex.citymanager.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages (type-10 tasks): the main screen's third page lists the entry, its list opens a message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationMessageActivityTest {
    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Test
    public void infoPageOpensMessageListAndMessage() {
        MainActivity main = openMain();
        main.findViewById(R.id.parent_info).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_viewPager)).getCurrentItem());
        ListView entries = main.findViewById(R.id.info_list);
        await(() -> entries.getChildCount() == 1);
        assertEquals("通知消息", ((TextView) entries.getChildAt(0)).getText().toString());
        entries.performItemClick(entries.getChildAt(0), 0, entries.getItemIdAtPosition(0));
        assertEquals("RESULT_SUCCESS", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "ACTION_DATA_DAEMON".equals(i.getAction())).reduce((a, b) -> b).get().getStringExtra("DOWNLOADING_TASK"));

        NotificationMessageActivity messages = nextScreen(main, NotificationMessageActivity.class);
        ListView rows = messages.findViewById(R.id.lv_notification_message);
        await(() -> rows.getChildCount() == 1);
        assertEquals("防汛通知", text(rows.getChildAt(0), R.id.tv_notification_title));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        SeeMessageActivity message = nextScreen(messages, SeeMessageActivity.class);
        assertEquals("防汛通知", text(message, R.id.et_notification_title));
        assertEquals("区城管中心", text(message, R.id.et_notification_source));
        assertEquals("今晚有暴雨，请加强巡查。", text(message, R.id.et_notification_content));
    }
}
