package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.map.ArcGISMapActivity;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.InterestPoint;
import com.dallemex.datautils.entity.InterestPointResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Interest points, from Settings: list, add and edit with a point from the map screen, favourite, delete. */
@RunWith(RobolectricTestRunner.class)
public class InterestPointActivityTest {
    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static InterestPointActivity openList(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.fs_interest_point).performClick();
        return Robolectric.buildActivity(InterestPointActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it. */
    private static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static <T extends View> List<T> views(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found;
    }

    private static Button button(Activity a, String text) {
        return views(a.getWindow().getDecorView(), Button.class, new ArrayList<>()).stream()
                .filter(b -> b.getText().toString().equals(text)).findFirst().get();
    }

    /** The map stand-in started from the editor's location row. */
    private static ArcGISMapActivity map(Activity editor) {
        editor.findViewById(R.id.editIP_mapBt).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals("LOCATE_MAP", intent.getStringExtra("status"));
        return Robolectric.buildActivity(ArcGISMapActivity.class, intent).setup().get();
    }

    private static EditInterestPointActivity editor(InterestPointActivity list) {
        return Robolectric.buildActivity(EditInterestPointActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void save(EditInterestPointActivity editor, InterestPointActivity list) {
        editor.findViewById(R.id.editIP_okRb).performClick();
        await(() -> editor.isFinishing());
        back(editor, list);
    }

    private static String row(InterestPointActivity list, int i, int id) {
        ListView rows = list.findViewById(R.id.interest_listView);
        await(() -> rows.getChildCount() > i);
        return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void addPointFromMapWhileStartChainStillRunsKeepsItInDbAndAppList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD)).setup().get();
        InterestPointActivity list = openList(main);
        list.findViewById(R.id.interest_addRb).performClick();
        EditInterestPointActivity editor = editor(list);
        ((EditText) editor.findViewById(R.id.editIP_nameEdt)).setText("区城管中心");
        ((EditText) editor.findViewById(R.id.editIP_siteEdt)).setText("人民路1号");
        ArcGISMapActivity map = map(editor);
        List<EditText> xy = views(map.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        xy.get(0).setText("121.4737");
        xy.get(1).setText("31.2304");
        button(map, "确定").performClick();
        back(map, editor);
        ((android.widget.CheckBox) editor.findViewById(R.id.editIP_checkBox)).setChecked(true);
        save(editor, list);

        assertEquals("保存数据成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("区城管中心", row(list, 0, R.id.item_interestP_name));
        assertEquals(View.VISIBLE, ((ListView) list.findViewById(R.id.interest_listView)).getChildAt(0)
                .findViewById(R.id.item_defaultPoint).getVisibility());
        InterestPointResult kept = mApp.getInterestPoint().get(0);
        assertEquals(121.4737, kept.getLongitude(), 1e-9);
        assertEquals(31.2304, kept.getLatitude(), 1e-9);
    }

    private static void keep(String name, String address, double x, double y, String favor) {
        AtomicBoolean saved = new AtomicBoolean();
        DataManager.getInstance().saveInterestPoint(new InterestPoint(AppTestSupport.SN, name, address, x, y,
                InterestPoint.Operation.INSERT, favor), new IDataHandler() {
            public void onSuccess(List<IResult> results) { saved.set(true); }
            public void onSuccess(IResult result) { saved.set(true); }
            public void onFailure(String error) { throw new AssertionError(error); }
        });
        await(saved::get);
    }

    @Test
    public void editTakesMapsInterestPointFavourIsExclusiveAndDeleteRemoves() {
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        keep("中心", "人民路1号", 121.47, 31.23, "favor");
        keep("岗亭", "解放路2号", 121.48, 31.22, "");
        InterestPointActivity list = openList(AppTestSupport.openMain(next));
        assertEquals("岗亭", row(list, 1, R.id.item_interestP_name));

        ListView rows = list.findViewById(R.id.interest_listView);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        EditInterestPointActivity editor = editor(list);
        EditText name = editor.findViewById(R.id.editIP_nameEdt);
        assertEquals("岗亭", name.getText().toString());
        assertFalse(name.isEnabled());
        ((EditText) editor.findViewById(R.id.editIP_siteEdt)).setText("解放路8号");
        ArcGISMapActivity map = map(editor);
        List<EditText> xy = views(map.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        assertEquals("121.48", xy.get(0).getText().toString());
        button(map, "兴趣点").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView points = popup.getContentView().findViewById(R.id.pwi_list);
        points.performItemClick(null, 0, 0);
        assertEquals("121.47", xy.get(0).getText().toString());
        button(map, "确定").performClick();
        back(map, editor);
        ((android.widget.CheckBox) editor.findViewById(R.id.editIP_checkBox)).setChecked(true);
        save(editor, list);

        await(() -> "解放路8号".equals(row(list, 1, R.id.item_interestP_site)));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.item_defaultPoint).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.item_defaultPoint).getVisibility());
        assertEquals(121.47, mApp.getInterestPoint().get(1).getLongitude(), 1e-9);
        assertEquals("", mApp.getInterestPoint().get(0).getExtendedInfo());

        rows.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mApp.getInterestPoint().size());
        InterestPoint mine = new InterestPoint();
        mine.setKeeperSN(AppTestSupport.SN);
        List<IResult> stored = new ArrayList<>();
        DataManager.getInstance().getInterestPointList(mine, new IDataHandler() {
            public void onSuccess(List<IResult> results) { stored.addAll(results); }
            public void onSuccess(IResult result) { }
            public void onFailure(String error) { }
        });
        await(() -> stored.size() == 1);
        assertEquals("岗亭", ((InterestPointResult) stored.get(0)).getName());
    }
}
