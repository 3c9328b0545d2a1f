/*
 * Shows the user's work modules as tiles in a RecyclerView and opens a screen for the tile that is
 * tapped. onCreate builds the module set from three resource arrays and reads the "permission"
 * argument. onCreateView then picks a list or a three-column grid from the user config value
 * "sys.display_style" and passes both to a StyleChangeAdapter, whose clicks come back through
 * onClick into handleItemClick. The fragment registers as a receiver listener in onCreate and
 * unregisters in onDestroy; outside code can redraw the tiles through displayGridViewOrListView,
 * getTaskNum or sendComprehensiveBroadcast.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.base.IndentItemDecoration;
import com.dallemex.citymanager.widget.OnItemClickListener;
import com.dallemex.baseui.StyleChangeAdapter;
import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.baseui.WorkModule;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.AspirationReportActivity;
import com.dallemex.citymanager.activity.CaseQueryActivity;
import com.dallemex.citymanager.activity.DistrictInspectActivity;
import com.dallemex.citymanager.activity.GridSignListActivity;
import com.dallemex.citymanager.activity.InfoListActivity;
import com.dallemex.citymanager.activity.LeaveActivity;
import com.dallemex.citymanager.activity.ProblemDisposeListActivity;
import com.dallemex.citymanager.activity.ProblemEnterpriseActivity;
import com.dallemex.citymanager.activity.ProblemInspectListActivity;
import com.dallemex.citymanager.activity.ProblemReportActivity;
import com.dallemex.citymanager.activity.ProblemVerifyListActivity;
import com.dallemex.citymanager.activity.PunchSignActivity;
import com.dallemex.citymanager.activity.WebActivity;
import com.dallemex.citymanager.activity.ZFZCActivity;
import com.dallemex.citymanager.activity.ZXDCActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.util.NotificationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyWorkFragment extends ParentFragment implements OnReceiverListener, OnItemClickListener {

    /**
     * Permission string from the fragment arguments, handed unchanged to each adapter this
     * fragment builds.
     */
    private String mPermissions;
    private StyleChangeAdapter mStyleAdapter;

    /**
     * Built once per fragment instance in onCreate, so a recreated view reuses the same module
     * set.
     */
    private SparseArray<WorkModule> mWorkModules;
    /**
     * Created lazily by getIndentItemDecoration and kept for the fragment's life.
     */
    private IndentItemDecoration mIndentItemDecoration;
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateView, so the module set outlives view recreation.
        mWorkModules = WorkModule.create(getContext(), R.array.main_ids, R.array.main_names, R.array.main_icons);

        // getArguments() returns null when no arguments bundle was set, so the fragment must be
        // created with arguments or this line throws a NullPointerException; a missing key just
        // yields null.
        mPermissions = getArguments().getString("permission");

        // Registered here and removed in onDestroy, so the listener covers the whole fragment
        // lifetime, including times when no view exists.
        mMainApplication.addOnReceiverListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mMainApplication.removeOnReceiverListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 0 selects the grid style and 1 the list style; the value given to the adapter has to
        // match the layout manager chosen below.
        int style = 0;
        View view = inflater.inflate(R.layout.fragment_mywork, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        // Any other config value, for example 0 or 2, falls through to the three-column grid.
        if (mMainApplication.getUserConfig().getInteger("sys.display_style") == 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            style = 1;
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        }
        // Uses the cached decoration, so every view creation shares one instance.
        mRecyclerView.addItemDecoration(getIndentItemDecoration());
        // A new adapter is made on each view creation, while the module array and permissions come
        // from onCreate.
        mStyleAdapter = new StyleChangeAdapter(mWorkModules, TaskCountHelper.get(), mPermissions);

        mStyleAdapter.setStyle(style);
        mRecyclerView.setAdapter(mStyleAdapter);

        // Tile clicks come back to onClick below.
        mStyleAdapter.setOnItemClick(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns one IndentItemDecoration, creating it on the first call with getActivity() as
     * context and 1 as its second argument; later calls return the same object.
     */
    public IndentItemDecoration getIndentItemDecoration() {
        if (mIndentItemDecoration == null) {
            mIndentItemDecoration = new IndentItemDecoration(getActivity(), 1);
        }
        return mIndentItemDecoration;
    }

    /**
     * Maps a module id to an Intent and starts it from the host activity. When a case leaves
     * isRefresh true, as ids 1003 to 1006, 1008 and 1014 do, a data-daemon broadcast goes out
     * before the launch. The annotation silences the IDE nullness warning on getActivity(), which
     * is assumed attached here.
     */
    @SuppressWarnings("ConstantConditions")
    public void handleItemClick(int id) {
        Intent intent = null;
        // Defaults to true, so a case has to set it false to skip the broadcast.
        boolean isRefresh = true;

        switch (id) {
            case 1001:
                intent = new Intent(getActivity(), ProblemReportActivity.class);
                isRefresh = false;
                break;
            case 1002:
                intent = new Intent(getActivity(), ZFZCActivity.class);
                isRefresh = false;
                break;
            case 1003:
                intent = new Intent(getActivity(), ProblemVerifyListActivity.class);
                break;
            case 1004:
                intent = new Intent(getActivity(), ProblemInspectListActivity.class);
                break;
            case 1005:
                intent = new Intent(getActivity(), ProblemDisposeListActivity.class);
                break;
            case 1006:
                intent = new Intent(getActivity(), ZXDCActivity.class);
                break;
            case 1007:
                intent = new Intent(getActivity(), InfoListActivity.class);
                isRefresh = false;
                break;
            case 1008:
                intent = new Intent(getActivity(), DistrictInspectActivity.class);
                break;
            case 1009:
                intent = new Intent(getActivity(), PunchSignActivity.class);
                isRefresh = false;
                break;
            case 1010:
                intent = new Intent(getActivity(), CaseQueryActivity.class);
                isRefresh = false;
                break;
            case 1011:
                intent = new Intent(getActivity(), LeaveActivity.class);
                isRefresh = false;
                break;
            case 1012: {
                // The web-report cases 1012 to 1019 and 1023 each open WebActivity with a "url"
                // and a "name" extra; only the URL and the title differ.
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "http://203.0.113.1:1001/WebReport/ReportServer?reportlet=CityGrid%2Fchengguantong.cpt&op=h5";
                intent.putExtra("url", url);
                intent.putExtra("name", "网格督导");
                isRefresh = false;
            }
            break;
            case 1013: {
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "http://203.0.113.1:1001/WebReport/ReportServer?reportlet=CityGrid%2Fxiangqingbiao.cpt&op=h5";
                intent.putExtra("url", url);
                intent.putExtra("name", "网格警务");
                isRefresh = false;
            }
            break;
            case 1014: {
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "http://203.0.113.1:1001/WebReport/ReportServer?formlet=CityGrid%2Fanquanshengchan.frm&op=h5";
                intent.putExtra("url", url);
                intent.putExtra("name", "安全生产");
            }
            break;
            case 1015: {
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "http://203.0.113.1:1001/WebReport/ReportServer?formlet=CityGrid%2Fhuanjingbaohu.frm&op=h5";
                intent.putExtra("url", url);
                intent.putExtra("name", "环境保护");
                isRefresh = false;
            }
            break;
            case 1016: {
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "http://203.0.113.1:1001/WebReport/ReportServer?formlet=CityGrid%2Flaodongbaozhang.frm&op=h5";
                intent.putExtra("url", url);
                intent.putExtra("name", "劳动保障");
                isRefresh = false;
            }
            break;
            case 1017: {
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "http://203.0.113.1:1001/WebReport/ReportServer?formlet=CityGrid%2Fxiaofanganquan.frm&op=h5";
                intent.putExtra("url", url);
                intent.putExtra("name", "消防安全");
                isRefresh = false;
            }
            break;
            case 1018: {
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "http://203.0.113.1:1001/WebReport/ReportServer?formlet=CityGrid%2Fjisuquguanli.frm&op=h5";
                intent.putExtra("url", url);
                intent.putExtra("name", "集宿管理");
                isRefresh = false;
            }
            break;
            case 1019: {
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "http://203.0.113.1:1001/WebReport/ReportServer?formlet=CityGrid%2Fcaijiqingdan.frm&op=h5";
                intent.putExtra("url", url);
                intent.putExtra("name", "企业采集");
                isRefresh = false;
            }
            break;
            case 1020:
                intent = new Intent(getActivity(), GridSignListActivity.class);
                isRefresh = false;
                break;
            case 1021: {
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "https://wj.qq.com/s2/2292409/eee1/";
                intent.putExtra("url", url);
                intent.putExtra("name", "社会治理问答");
                // Sets "keepersn" false for WebActivity; cases 1021 and 1022 are the only ones
                // that pass it.
                intent.putExtra("keepersn", false);
                isRefresh = false;
            }
            break;
            case 1022: {
                intent = new Intent(getActivity(), WebActivity.class);
                // Stays empty if encoding fails; UTF-8 is a charset every Java platform must
                // support, so the catch is not reached in practice.
                String username = "";
                try {
                    // Encoding makes spaces and non-ASCII characters URL-safe, for example "a b"
                    // becomes "a+b", so the name cannot break the query string.
                    username = URLEncoder.encode(mMainApplication.getUserName(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The keeper serial number and the department code are appended as they are,
                // without encoding.
                String url = "http://203.0.113.2:8081/Home/index?keeperid=" + mMainApplication.getKeeperSn()
                        + "&keepname=" + username
                        + "&deptcode=" + mMainApplication.getDeptCode();
                intent.putExtra("url", url);
                intent.putExtra("name", "三治排摸");
                intent.putExtra("keepersn", false);
                isRefresh = false;
            }
            break;
            case 1023:{
                intent = new Intent(getActivity(), WebActivity.class);
                String url = "http://203.0.113.1:1001/WebReport/ReportServer?formlet=CityGrid%2FWJReport%2Fcaiji.frm&op=h5";
                intent.putExtra("url", url);
                intent.putExtra("name", "小餐饮调查");
                isRefresh = false;
            }
            break;
            case 1024:
                intent = new Intent(getActivity(), AspirationReportActivity.class);
                isRefresh = false;
                break;

            case 1025:
                intent = new Intent(getActivity(), ProblemEnterpriseActivity.class);
                isRefresh = false;
                break;
        }

        // An id with no matching case ends here, before the broadcast, so it has no side effect.
        if (intent == null) {
            return;
        }

        if (isRefresh) {
            // Sent through the application with action "ACTION_DATA_DAEMON" and extra
            // DOWNLOADING_TASK set to "RESULT_SUCCESS", before the new screen is started.
            Intent intentDataDeamon = new Intent();
            intentDataDeamon.putExtra("DOWNLOADING_TASK", "RESULT_SUCCESS");
            intentDataDeamon.setAction("ACTION_DATA_DAEMON");
            mMainApplication.sendBroadcast(intentDataDeamon);
        }

        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v, int position) {
        // The adapter's position argument is used directly as the module id, so only values equal
        // to one of the ids 1001 to 1025 open anything.
        handleItemClick(position);
    }

    /**
     * Re-reads "sys.display_style" and swaps the layout manager and the adapter style to match; it
     * needs onCreateView to have run, since mRecyclerView and mStyleAdapter are set there.
     */
    public void displayGridViewOrListView() {
        if (mMainApplication.getUserConfig().getInteger("sys.display_style") == 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mStyleAdapter.setStyle(1); //list
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            mStyleAdapter.setStyle(0);//grid
        }
        // Rebinds every item so all tiles are redrawn in the new style.
        mStyleAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the tiles, then passes TaskCountHelper's counts to NotificationUtils.notifyBadge
     * with the application context. Each step checks for null, so calling this before onCreateView
     * or after the fragment detaches skips that step instead of throwing.
     */
    public void getTaskNum() {
        if (mStyleAdapter != null) mStyleAdapter.notifyDataSetChanged();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            NotificationUtils.Companion.notifyBadge(context, TaskCountHelper.get().getCounts());
        }
    }

    /**
     * Redraws the tiles only for a callback with eventId set and mediaName null. Every other
     * combination is ignored.
     */
    @Override
    public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
        if (eventId != null && mediaName == null) {
            mStyleAdapter.notifyDataSetChanged();
        }
    }
}
