/*
 * Shows the fields of one case as name/value rows. When the view is built, it asks DataManager for
 * case data, using the task id from the host activity's intent as the keyword. It then parses the
 * result's column-name JSON array and its first result object into two parallel lists that
 * CaseDetailAdapter renders. An empty column list, a JSON parse failure or a failed request each
 * end in a short toast instead of rows.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.CaseManageActivity;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.CaseDetailAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetCase;
import com.dallemex.datautils.entity.GetCaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseManagerFragment extends ParentFragment {

    /**
     * Host activity cast in onCreate; it supplies the intent and is the context for the adapter
     * and the no-data toasts.
     */
    private CaseManageActivity activity;
    private ListView detailView;
    private CaseDetailAdapter adapter;
    /**
     * nameList and dataList are parallel: index k in both holds one column name and its value. The
     * adapter holds these same lists, so appending and notifying is enough to refresh.
     */
    private ArrayList<String> nameList;
    private ArrayList<String> dataList;
    private String taskId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CaseManageActivity) getActivity();
        // Must run before getData, which sends taskId as the query keyword; the fragment lifecycle
        // calls onCreate before onCreateView.
        taskId = activity.getIntent().getStringExtra("task_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_case_manage, null);
        detailView = (ListView) rootView.findViewById(R.id.lv_case_manager);
        nameList = new ArrayList<>();
        dataList = new ArrayList<>();
        adapter = new CaseDetailAdapter(activity, nameList, dataList);
        detailView.setAdapter(adapter);
        // Called only after the lists and adapter exist, because the callback appends to those
        // same lists.
        getData();
        return rootView;
    }

    private void getData() {
        GetCase data = new GetCase();
        data.setmKeeperSN(mMainApplication.getKeeperSn());
        data.setmQueryType(String.valueOf(1001));
        data.setKeyWord(taskId);
        showProgress(R.string.fetching_tasks);
        DataManager.getInstance().getCase(isNetworkConnected(activity), data, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result) {
                hideProgress();
                // Only the first result is used; a null or empty result list leaves the view empty
                // with no message.
                if(result != null && result.size() > 0){
                    IResult iResult = result.get(0);
                    if(iResult instanceof GetCaseResult){
                        GetCaseResult getCaseResult = (GetCaseResult) iResult;
                        if(TextUtil.isNullOrEmpty(getCaseResult.getColumnName())){
                            Toast.makeText(activity, "没有数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            refreshAdapter(getCaseResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "没有数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            @Override
            public void onSuccess(IResult result) {

            }
            @Override
            public void onFailure(String msg) {
                hideProgress();
                Toast.makeText(mMainApplication, "网络不好请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshAdapter(GetCaseResult result) throws JSONException {
        // Both fields arrive as JSON text, and only the first object of the result array is read;
        // an empty array makes getJSONObject throw, which the caller turns into the no-data toast.
        // For column names ["addr ", "state"] and a first row {"addr":"x","state":"y"}, the lists
        // gain addr/x and state/y, with trimmed names used as keys.
        JSONArray columnNames = new JSONArray(result.getColumnName());
        JSONArray results = new JSONArray(result.getResult());
        JSONObject object = results.getJSONObject(0);
        for(int k = 0; k < columnNames.length(); k++){
            String cName = columnNames.get(k).toString().trim();
            nameList.add(cName);
            dataList.add(object.getString(cName));
        }
        adapter.notifyDataSetChanged();
    }
}
