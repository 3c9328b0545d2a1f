/*
 * Shows an inspection task read-only, using the UploadText that BundleHelper extracts from the
 * fragment arguments. It fills the task description field and adds a SpinnerAddressFragment built
 * from that UploadText to the child fragment container. It downloads the task's media for the
 * event into a horizontal RecyclerView and sizes the list's container by item count. Tapping the
 * description opens it in a dialog, and caseManager starts CaseManageActivity for this task.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.CaseManageActivity;
import com.dallemex.citymanager.activity.StatisticsInspectNotThoughActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.widget.RecyclerViewAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsInspectFragment extends MultiMediasFragment implements View.OnClickListener {
    private StatisticsInspectNotThoughActivity statisticsInspectNotThoughActivity;
    private EditText etMission;
    private RecyclerView rv;
    private LinearLayout ll;
    private LinearLayoutManager llm;
    private RecyclerViewAdapter reAdapter;
    /**
     * Shared with RecyclerViewAdapter and filled in place by resetDownloadMediaView, so notifying
     * the adapter is enough to show new items.
     */
    private List<Map<String, String>> list;
    private UploadText uploadText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statisticsInspectNotThoughActivity = (StatisticsInspectNotThoughActivity) getActivity();
        // The rest of the fragment dereferences uploadText, so the arguments must carry one that
        // BundleHelper can extract.
        uploadText = BundleHelper.extract(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_inspect, container, false);
        findViews(view);
        // initViews must run before getData and bindListener, because both use list and reAdapter
        // created there.
        initViews();
        getData();
        bindListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reAdapter != null) {
            reAdapter.release();
        }
    }

    public void resetRecycleView(GetMediaByTaskIDResult getMediaByTaskIDResult) {
        resetDownloadMediaView(getMediaByTaskIDResult,list);
        // The display size is scaled before use: below 500 px wide the width grows by 8% and the
        // height shrinks to 98%; otherwise they become 95% and 99%.
        WindowManager wm = (WindowManager) statisticsInspectNotThoughActivity.getSystemService(Context.WINDOW_SERVICE);
        int widths = 0, height = 0;
        widths = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        if (widths < 500) {
            widths = (int) (widths*1.08);
            height = (int) (height*0.98);
        } else {
            widths = (int) (widths * 0.95);
            height = (int) (height * 0.99);
        }
        // Room is budgeted for 5 items across. With fewer items the container is narrowed to that
        // many slots. Example: a width of 1000 becomes 950, and 3 items give 950/5*3 = 570 px.
        int scale = 5;
        int dataSize = list.size();
        // Integer division happens before the multiply, and the height is height/6.6 in both
        // branches; with zero items the layout params are left unchanged.
        if (dataSize > 0 && dataSize < scale) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widths / scale *dataSize, (int) (height/6.6));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.setLayoutParams(params);
        } else if (dataSize > scale - 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (height/6.6));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.setLayoutParams(params);
        }
        reAdapter.notifyDataSetChanged();
    }

    private void bindListener() {
        etMission.setOnClickListener(this);
        reAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Both item handlers delegate to the adapter, which holds the item data and click
                // behaviour.
                reAdapter.click(itemView, position);
            }
        });
        reAdapter.setOnItemLongClickListener(new RecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, int position) {
                reAdapter.toast(position);
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_inspect_mission_requirement_ne_statistics:
                // The dialog shows the same task description that initViews puts into the field.
                SimpleDialog dialog1 = new SimpleDialog(getActivity(), uploadText.getmTaskDescription());
                dialog1.show();
                break;
            default:
                break;
        }
    }

    private void findViews(View view) {
        rv = (RecyclerView) view.findViewById(R.id.rv_inspect_statistics);
        etMission = (EditText) view.findViewById(R.id.et_inspect_mission_requirement_ne_statistics);
        ll = (LinearLayout) view.findViewById(R.id.ll_inspect_rv_statistics);
    }

    private void initViews() {
        rv.setHasFixedSize(true);
        llm = new LinearLayoutManager(statisticsInspectNotThoughActivity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(llm);
        list = new ArrayList<>();
        reAdapter = new RecyclerViewAdapter(list,statisticsInspectNotThoughActivity);
        rv.setAdapter(reAdapter);

        etMission.setText(uploadText.getmTaskDescription());
        // The check stops a second SpinnerAddressFragment being added to the container when the
        // child manager already holds one, for example when the view is recreated.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_statistics_inspect) == null) {
            SpinnerAddressFragment spinnerAddressFragment = SpinnerAddressFragment.newInstance(change(uploadText),true);
            FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.fragment_statistics_inspect, spinnerAddressFragment);
            transaction.commit();
        }
    }

    private void getData() {
        showProgress(R.string.is_downing);
        // The download is scoped to both the task id and the event id, unlike the report view,
        // which uses the task id alone.
        getDownLoadMultiMedias(uploadText.getTaskId(), uploadText.getmEventID(), new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                if (results == null || results.size () <= 0) {
                    return;
                }
                // Only the first result is shown; a null or empty list just clears the progress
                // indicator.
                GetMediaByTaskIDResult resultItem = (GetMediaByTaskIDResult) results.get(0);
                resetRecycleView(resultItem);
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                GetMediaByTaskIDResult mediaByTaskIDResult = (GetMediaByTaskIDResult) result;
                resetRecycleView(mediaByTaskIDResult);
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
            }

        });
    }

    public void caseManager() {
        Intent intent = new Intent(statisticsInspectNotThoughActivity,CaseManageActivity.class);
        // The task id travels under the "task_id" extra for CaseManageActivity.
        intent.putExtra("task_id",uploadText.getTaskId());
        startActivity(intent);
    }
}
