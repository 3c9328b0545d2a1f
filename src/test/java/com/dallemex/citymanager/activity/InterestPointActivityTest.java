package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.SN;
import static com.dallemex.citymanager.AppTestSupport.await;
import static com.dallemex.citymanager.AppTestSupport.call;
import static com.dallemex.citymanager.AppTestSupport.confirmDialog;
import static com.dallemex.citymanager.AppTestSupport.findViewWithText;
import static com.dallemex.citymanager.AppTestSupport.findViews;
import static com.dallemex.citymanager.AppTestSupport.handBack;
import static com.dallemex.citymanager.AppTestSupport.login;
import static com.dallemex.citymanager.AppTestSupport.nextScreen;
import static com.dallemex.citymanager.AppTestSupport.openMain;
import static com.dallemex.citymanager.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.map.ArcGISMapActivity;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.InterestPoint;
import com.dallemex.datautils.entity.InterestPointResult;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Interest points, from Settings: list, add and edit with a point from the map screen, favourite, delete. */
@RunWith(RobolectricTestRunner.class)
public class InterestPointActivityTest {
    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Test
    public void addPointFromMapWhileStartChainStillRunsKeepsItInDbAndAppList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
        InterestPointActivity list = openList(main);
        list.findViewById(R.id.interest_addRb).performClick();
        EditInterestPointActivity editor = nextScreen(list, EditInterestPointActivity.class);
        ((EditText) editor.findViewById(R.id.editIP_nameEdt)).setText("区城管中心");
        ((EditText) editor.findViewById(R.id.editIP_siteEdt)).setText("人民路1号");
        ArcGISMapActivity map = map(editor);
        List<EditText> xy = findViews(map.getWindow().getDecorView(), EditText.class);
        xy.get(0).setText("121.4737");
        xy.get(1).setText("31.2304");
        findViewWithText(map, "确定").performClick();
        handBack(map, editor);
        ((CheckBox) editor.findViewById(R.id.editIP_checkBox)).setChecked(true);
        save(editor, list);

        assertEquals("保存数据成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("区城管中心", row(list, 0, R.id.item_interestP_name));
        assertEquals(View.VISIBLE, ((ListView) list.findViewById(R.id.interest_listView)).getChildAt(0)
                .findViewById(R.id.item_defaultPoint).getVisibility());
        InterestPointResult kept = mApp.getInterestPoint().get(0);
        assertEquals(121.4737, kept.getLongitude(), 1e-9);
        assertEquals(31.2304, kept.getLatitude(), 1e-9);
    }

    @Test
    public void editTakesMapsInterestPointFavourIsExclusiveAndDeleteRemoves() {
        Intent next = login();
        keep("中心", "人民路1号", 121.47, 31.23, "favor");
        keep("岗亭", "解放路2号", 121.48, 31.22, "");
        InterestPointActivity list = openList(openMain(next));
        assertEquals("岗亭", row(list, 1, R.id.item_interestP_name));

        ListView rows = list.findViewById(R.id.interest_listView);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        EditInterestPointActivity editor = nextScreen(list, EditInterestPointActivity.class);
        EditText name = editor.findViewById(R.id.editIP_nameEdt);
        assertEquals("岗亭", name.getText().toString());
        assertFalse(name.isEnabled());
        ((EditText) editor.findViewById(R.id.editIP_siteEdt)).setText("解放路8号");
        ArcGISMapActivity map = map(editor);
        List<EditText> xy = findViews(map.getWindow().getDecorView(), EditText.class);
        assertEquals("121.48", xy.get(0).getText().toString());
        findViewWithText(map, "兴趣点").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView points = popup.getContentView().findViewById(R.id.pwi_list);
        points.performItemClick(null, 0, 0);
        assertEquals("121.47", xy.get(0).getText().toString());
        findViewWithText(map, "确定").performClick();
        handBack(map, editor);
        ((CheckBox) editor.findViewById(R.id.editIP_checkBox)).setChecked(true);
        save(editor, list);

        await(() -> "解放路8号".equals(row(list, 1, R.id.item_interestP_site)));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.item_defaultPoint).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.item_defaultPoint).getVisibility());
        assertEquals(121.47, mApp.getInterestPoint().get(1).getLongitude(), 1e-9);
        assertEquals("", mApp.getInterestPoint().get(0).getExtendedInfo());

        rows.getChildAt(0).performLongClick();
        confirmDialog();
        await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mApp.getInterestPoint().size());
        InterestPoint mine = new InterestPoint();
        mine.setKeeperSN(SN);
        List<IResult> stored = call(h -> DataManager.getInstance().getInterestPointList(mine, h));
        assertEquals(1, stored.size());
        assertEquals("岗亭", ((InterestPointResult) stored.get(0)).getName());
    }

    private static InterestPointActivity openList(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        SettingActivity settings = nextScreen(main, SettingActivity.class);
        settings.findViewById(R.id.fs_interest_point).performClick();
        return nextScreen(settings, InterestPointActivity.class);
    }

    /** The map stand-in started from the editor's location row. */
    private static ArcGISMapActivity map(Activity editor) {
        editor.findViewById(R.id.editIP_mapBt).performClick();
        Intent intent = shadowOf(editor).peekNextStartedActivity();
        assertEquals("LOCATE_MAP", intent.getStringExtra("status"));
        return nextScreen(editor, ArcGISMapActivity.class);
    }

    private static void save(EditInterestPointActivity editor, InterestPointActivity list) {
        editor.findViewById(R.id.editIP_okRb).performClick();
        await(editor::isFinishing);
        handBack(editor, list);
    }

    private static String row(InterestPointActivity list, int i, int id) {
        ListView rows = list.findViewById(R.id.interest_listView);
        await(() -> rows.getChildCount() > i);
        return text(rows.getChildAt(i), id);
    }

    /** Saves an interest point as the editor does. */
    private static void keep(String name, String address, double x, double y, String favor) {
        call(h -> DataManager.getInstance().saveInterestPoint(new InterestPoint(SN, name, address, x, y,
                InterestPoint.Operation.INSERT, favor), h));
    }
}
