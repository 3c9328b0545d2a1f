package com.dallemex.citymanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.map.ArcGISMapActivity;
import com.dallemex.citymanager.util.AndroidtoJs;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Web module tiles: WebActivity loads the tile's page (Robolectric's WebView only records the URL, no
 * page is fetched) and the page's "jscall" bridge asks the map screen for a point.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        mMain = AppTestSupport.openMain(AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Presses the main screen's tile with this name and opens the screen it starts. */
    private WebActivity tile(String name) {
        RecyclerView tiles = mMain.findViewById(R.id.recyclerview);
        for (int p = 0; p < tiles.getAdapter().getItemCount(); p++) {
            tiles.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup tile = (ViewGroup) tiles.findViewHolderForAdapterPosition(p).itemView;
            if (name.equals(((TextView) tile.getChildAt(1)).getText().toString())) {
                tile.performClick();
                return Robolectric.buildActivity(WebActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
            }
        }
        throw new AssertionError(name);
    }

    private static WebView page(WebActivity web) {
        return web.findViewById(R.id.web_view);
    }

    private static List<View> views(View v, List<View> found) {
        found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    private static ArcGISMapActivity map(Activity from, String status) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(status, intent.getStringExtra("status"));
        assertEquals("remote_sensing", intent.getStringExtra("layer"));
        return Robolectric.buildActivity(ArcGISMapActivity.class, intent).setup().get();
    }

    private static List<EditText> coordinates(Activity map) {
        List<EditText> xy = new ArrayList<>();
        for (View v : views(map.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof EditText) xy.add((EditText) v);
        }
        return xy;
    }

    @Test
    public void tilesLoadTheirPageWithKeeperSnWhereTheCodeAppendsIt() {
        String[][] pages = {
                {"网格督导", "http://203.0.113.1:1001/WebReport/ReportServer?reportlet=CityGrid%2Fchengguantong.cpt&op=h5&keepersn=1001"},
                {"社会治理问答", "https://wj.qq.com/s2/2292409/eee1/"},
                {"三治排摸", "http://203.0.113.2:8081/Home/index?keeperid=1001&keepname=%E5%BC%A0%E4%B8%89&deptcode=2004"}};
        for (String[] p : pages) {
            WebActivity web = tile(p[0]);
            assertEquals(p[0], web.getSupportActionBar().getTitle().toString());
            assertEquals(p[1], shadowOf(page(web)).getLastLoadedUrl());
        }
    }

    @Test
    public void jscallPicksAPointOnTheMapForThePageAndShowsOne() {
        WebActivity web = tile("安全生产");
        AndroidtoJs jscall = (AndroidtoJs) shadowOf(page(web)).getJavascriptInterface("jscall");
        jscall.getGps();
        ArcGISMapActivity map = map(web, "LOCATE_MAP");
        List<EditText> xy = coordinates(map);
        xy.get(0).setText("121.4737");
        xy.get(1).setText("31.2304");
        for (View v : views(map.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) v.performClick();
        }
        shadowOf(web).receiveResult(new Intent(web, ArcGISMapActivity.class), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setGps(121.4737,31.2304)", shadowOf(page(web)).getLastLoadedUrl());

        jscall.showGps(121.4737, 31.2304);
        xy = coordinates(map(web, "VIEW_MAP"));
        assertEquals("121.4737", xy.get(0).getText().toString());
        assertEquals("31.2304", xy.get(1).getText().toString());
        assertFalse(xy.get(0).isEnabled());
    }
}
