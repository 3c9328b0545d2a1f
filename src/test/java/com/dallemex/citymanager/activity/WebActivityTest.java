package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.findViewWithText;
import static com.dallemex.citymanager.AppTestSupport.findViews;
import static com.dallemex.citymanager.AppTestSupport.handBack;
import static com.dallemex.citymanager.AppTestSupport.nextScreen;
import static com.dallemex.citymanager.AppTestSupport.openMain;
import static com.dallemex.citymanager.AppTestSupport.openTile;
import static com.dallemex.citymanager.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.map.ArcGISMapActivity;
import com.dallemex.citymanager.util.AndroidtoJs;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Web module tiles: WebActivity loads the tile's page (Robolectric's WebView only records the URL, no
 * page is fetched) and the page's "jscall" bridge asks the map screen for a point.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private MainActivity mMain;

    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Before
    public void setUp() {
        mMain = openMain();
    }

    @Test
    public void tilesLoadTheirPageWithKeeperSnWhereTheCodeAppendsIt() {
        Object[][] pages = {
                {1012, "网格督导", "http://203.0.113.1:1001/WebReport/ReportServer?reportlet=CityGrid%2Fchengguantong.cpt&op=h5&keepersn=1001"},
                {1021, "社会治理问答", "https://wj.qq.com/s2/2292409/eee1/"},
                {1022, "三治排摸", "http://203.0.113.2:8081/Home/index?keeperid=1001&keepname=%E5%BC%A0%E4%B8%89&deptcode=2004"}};
        for (Object[] p : pages) {
            WebActivity web = openTile(mMain, (int) p[0], WebActivity.class);
            assertEquals(p[1], web.getSupportActionBar().getTitle().toString());
            assertEquals(p[2], shadowOf(page(web)).getLastLoadedUrl());
        }
    }

    @Test
    public void jscallPicksAPointOnTheMapForThePageAndShowsOne() {
        WebActivity web = openTile(mMain, 1014, WebActivity.class);
        assertEquals("安全生产", web.getSupportActionBar().getTitle().toString());
        AndroidtoJs jscall = (AndroidtoJs) shadowOf(page(web)).getJavascriptInterface("jscall");
        jscall.getGps();
        ArcGISMapActivity map = map(web, "LOCATE_MAP");
        List<EditText> xy = findViews(map.getWindow().getDecorView(), EditText.class);
        xy.get(0).setText("121.4737");
        xy.get(1).setText("31.2304");
        findViewWithText(map, "确定").performClick();
        handBack(map, web);
        assertEquals("javascript:setGps(121.4737,31.2304)", shadowOf(page(web)).getLastLoadedUrl());

        jscall.showGps(121.4737, 31.2304);
        xy = findViews(map(web, "VIEW_MAP").getWindow().getDecorView(), EditText.class);
        assertEquals("121.4737", xy.get(0).getText().toString());
        assertEquals("31.2304", xy.get(1).getText().toString());
        assertFalse(xy.get(0).isEnabled());
    }

    @Test
    public void mapScreenTakesTheExtrasOfANewIntent() {
        ActivityController<ArcGISMapActivity> map = Robolectric.buildActivity(ArcGISMapActivity.class,
                new Intent().putExtra("status", "LOCATE_MAP")).setup();
        map.newIntent(new Intent().putExtra("status", "VIEW_MAP"));
        Fragment shown = map.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("VIEW_MAP", shown.getArguments().getString("status"));
    }

    private static WebView page(WebActivity web) {
        return web.findViewById(R.id.web_view);
    }

    /** The map screen the page's bridge asked for, on the remote sensing layer. */
    private static ArcGISMapActivity map(Activity from, String status) {
        settle();
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(status, intent.getStringExtra("status"));
        assertEquals("remote_sensing", intent.getStringExtra("layer"));
        return nextScreen(from, ArcGISMapActivity.class);
    }
}
