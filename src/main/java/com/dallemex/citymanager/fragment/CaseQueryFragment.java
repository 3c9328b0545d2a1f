/*
 * Lists cases from a DataManager query as a three-column table and opens a detail screen for a
 * tapped row. On success, the column-name JSON array becomes mNameList, whose first three entries
 * label the header. Each object of the result JSON array becomes one row of values, read in that
 * column order. mNameList and mData are shared with onItemClick, which hands the names and the
 * tapped row to CaseDetailActivity. A failed request hides the header and list and shows a failure
 * view.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.CaseDetailActivity;
import com.dallemex.citymanager.activity.CaseQueryActivity;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.BaseViewHolder;
import com.dallemex.citymanager.widget.CommonAdapter;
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

public class CaseQueryFragment extends ParentFragment implements AdapterView.OnItemClickListener {

    private ListView listview;
    private MyAdapter adapter;
    private LinearLayout namelist;
    private TextView name1, name2, name3;
    /**
     * One inner list per result row; element j is the value of column mNameList.get(j), and list
     * positions match ListView positions.
     */
    private ArrayList<ArrayList<String>> mData;
    private ArrayList<String> mNameList;
    private CaseQueryActivity activity;
    private TextView faliure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_case_query, container, false);
        // The activity is read here rather than in onCreate; it is the adapter's context and the
        // starting point for the detail screen.
        activity = (CaseQueryActivity) getActivity();
        listview = (ListView) rootView.findViewById(R.id.query_listview);
        namelist = (LinearLayout) rootView.findViewById(R.id.namelist);
        name1 = (TextView) rootView.findViewById(R.id.name1);
        name2 = (TextView) rootView.findViewById(R.id.name2);
        name3 = (TextView) rootView.findViewById(R.id.name3);
        faliure = (TextView) rootView.findViewById(R.id.failure);
        listview.setOnItemClickListener(this);
        mData = new ArrayList<>();
        mNameList = new ArrayList<>();
        adapter = new MyAdapter(activity, mData, R.layout.item_query);
        listview.setAdapter(adapter);
        GetCase data = new GetCase();
        data.setmKeeperSN(mMainApplication.getKeeperSn());
        data.setmQueryType("1000");
        showProgress(R.string.fetching_tasks);
        DataManager.getInstance().getCase(isNetworkConnected(getActivity()), data, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result) {
                hideProgress();
                // A result with empty column names shows the no-data toast, and the return ends
                // the whole loop, so later results are not processed.
                for (IResult r : result) {
                    if (r instanceof GetCaseResult) {
                        GetCaseResult r1 = (GetCaseResult) r;
                        if(TextUtil.isNullOrEmpty(r1.getColumnName())){
                            Toast.makeText(activity, "没有数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        proessInfo(r1);
                        // Notifying after each parsed result redraws the rows just appended to
                        // mData, the list the adapter was built with.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onSuccess(IResult result) {
            }

            @Override
            public void onFailure(String msg) {
                hideProgress();
                namelist.setVisibility(View.GONE);
                listview.setVisibility(View.GONE);
                faliure.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }



    private void proessInfo(GetCaseResult result) {
        try {
            JSONArray array = new JSONArray(result.getColumnName());
            readColumnNames(array);
            if(mNameList.size() == 0){
                return;
            }
            String data = result.getResult();
            JSONArray array1 = new JSONArray(data);
            // Rows are appended after any existing entries. Columns ["id","addr"] and an object
            // {"id":"7","addr":"x"} give the row ["7","x"]. An object missing a column throws,
            // which stops this and all later rows while keeping the rows already added.
            for (int i = 0; i < array1.length(); i++) {
                JSONObject object = array1.getJSONObject(i);
                ArrayList<String> strings = new ArrayList<>();

                for (int j = 0; j < mNameList.size(); j++)
                    strings.add(object.getString(mNameList.get(j)));
                mData.add(strings);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void readColumnNames(JSONArray array) throws JSONException {
        // A null or empty array is reported as a JSONException, so the caller's catch treats it
        // like malformed JSON and mNameList is left unchanged.
        if(array == null || array.length() == 0){
            throw new JSONException("empty column list");
        }
        // Cleared so names from an earlier response don't precede the new ones; names are trimmed
        // because they are later used as JSON keys.
        mNameList.clear();
        for (int i = 0; i < array.length(); i++){
            mNameList.add(array.get(i).toString().trim());
        }
        // Header labels are set only when at least three names exist; with fewer, the header keeps
        // its layout text.
        if (mNameList.size() >= 3) {
            name1.setText(mNameList.get(0));
            name2.setText(mNameList.get(1));
            name3.setText(mNameList.get(2));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, CaseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("name", mNameList);
        // position indexes mData directly, the same list that backs the adapter.
        bundle.putStringArrayList("data", mData.get(position));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    class MyAdapter extends CommonAdapter<ArrayList<String>> {

        public MyAdapter(Context context, List<ArrayList<String>> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(BaseViewHolder holder, ArrayList<String> t) {
            // Rows with fewer than three values leave the missing cells empty.
            holder.setText(R.id.item1, t.get(0));
            holder.setText(R.id.item2, t.size() > 1 ? t.get(1) : "");
            holder.setText(R.id.item3, t.size() > 2 ? t.get(2) : "");
        }
    }
}
