/*
 * Shows the current keeper's interest points in a list loaded from DataManager when the view is
 * created. The add button opens EditInterestPointActivity empty, and tapping a row opens it filled
 * with that point's fields; both start through the host activity so the result goes there. A long
 * press stores the row index in mPosition, asks for confirmation and deletes by name; when the
 * delete succeeds with a result list, checkPoint removes that row locally and from the
 * application.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.EditInterestPointActivity;
import com.dallemex.citymanager.activity.InterestPointActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.BaseViewHolder;
import com.dallemex.citymanager.widget.CommonAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.InterestPoint;
import com.dallemex.datautils.entity.InterestPointResult;

import java.util.ArrayList;
import java.util.List;

public class InterestPointFragment extends ParentFragment implements View.OnClickListener {

    //ui
    private RadioButton addRb;
    private ListView mListView = null;

    //data
    private int mPosition = -1;
    private InterestAdapter adapter;
    private ArrayList<InterestPointResult> lists;
    /**
     * Reassigned in onViewCreated, and that value is the one the listeners and callbacks use.
     */
    private InterestPointActivity mInterestPointActivity = (InterestPointActivity) getActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_interest_point, container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInterestPointActivity = (InterestPointActivity) getActivity();
        initView(view);
        initRadioButton(view);
        // initView must run before resetListView because the load callback fills lists and
        // refreshes adapter.
        resetListView();
    }

    private void initRadioButton(View view) {
        addRb = (RadioButton) view.findViewById(R.id.interest_addRb);
        addRb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mInterestPointActivity, EditInterestPointActivity.class);
        mInterestPointActivity.startActivityForResult(intent,RequestCode.PROBLEM_INTEREST_POINT_CODE);
        // Unchecking lets the add button be pressed again.
        addRb.setChecked(false);
    }

    public void resetListView(){
        InterestPoint point = new InterestPoint();
        // Only points stored for the current keeper serial number are requested.
        point.setKeeperSN(mMainApplication.getKeeperSn());
        //让加载框来判断是否加载完毕
        showProgress(R.string.getting_data);
        DataManager.getInstance().getInterestPointList(point, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                // Rows are replaced, not appended; null or empty results leave the list empty, and
                // results of any other type are skipped.
                lists.clear();
                if (results != null && results.size()>0){
                    for (IResult result : results){
                        if (result instanceof InterestPointResult){
                            InterestPointResult interestPointResult = (InterestPointResult) result;
                            lists.add(interestPointResult);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(IResult result) {
                // A single-result response only hides the progress, leaving the rows unchanged.
                hideProgress();
            }

            @Override
            public void onFailure(String message) {
                hideProgress();
            }
        });
    }
    /**
     * Sends a DELETE for a point matched by name alone.
     */
    private void initData(String name){
        InterestPoint interest = new InterestPoint();
        interest.setName(name);
        interest.setOperation(InterestPoint.Operation.DELETE);
        DataManager.getInstance().saveInterestPoint(interest, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                Toast.makeText(mInterestPointActivity, "删除成功!", Toast.LENGTH_LONG).show();
                // Only the list-result success removes the row through checkPoint; the
                // single-result success below just shows the toast and leaves mPosition set.
                checkPoint();
            }

            @Override
            public void onSuccess(IResult result) {
                Toast.makeText(mInterestPointActivity, "删除成功!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(mInterestPointActivity, "删除失败,请检查数据是否存在!", Toast.LENGTH_LONG).show();
            }
        });
        }
    private void checkPoint() {
        if (mPosition == -1){
            return;
        }
        //删除兴趣点
        InterestPointResult point = lists.remove(mPosition);
        // The point is removed from the application-wide store as well as from the list.
        mMainApplication.removePoint(point);
        mPosition = -1;
        adapter.notifyDataSetChanged();
    }

    private void initView(View v){
        mListView = (ListView) v.findViewById(R.id.interest_listView);
        lists = new ArrayList<>();
        adapter = new InterestAdapter(getActivity(), lists, R.layout.item_interestpoint);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InterestPointResult result = lists.get(position);
                String name = result.getName();
                String site = result.getAddress();
                // Longitude and latitude are passed as boxed Double values; the extended info
                // extra is added only when it is non-empty.
                Double lon = result.getLongitude();
                Double lat = result.getLatitude();
                String info = result.getExtendedInfo();
                Intent intent = new Intent(mInterestPointActivity, EditInterestPointActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("site", site);
                intent.putExtra("lon", lon);
                intent.putExtra("lat", lat);
                if (!TextUtil.isNullOrEmpty(info)){
                    intent.putExtra("info", info);
                }
                mInterestPointActivity.startActivityForResult(intent,RequestCode.PROBLEM_INTEREST_POINT_CODE);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The index is kept before the dialog opens because checkPoint reads it only after
                // the delete request succeeds.
                mPosition = position;
                //删除数据库保存的数据
                new SimpleDialog(getActivity(),"确认删除?")
                        .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle bundle) {
                        String name = lists.get(position).getName();
                        // A row without a name cannot be deleted by name, so nothing is sent.
                        if (TextUtil.isNullOrEmpty(name)){
                            return;
                        }
                        initData(name);
                    }
                }).show();
                // Returning true consumes the long press so no item click follows.
                return true;
            }
        });
    }


    class InterestAdapter extends CommonAdapter<InterestPointResult> {

        public InterestAdapter(Context context, List<InterestPointResult> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(BaseViewHolder holder, InterestPointResult item) {
            String name  = item.getName();
            String site = item.getAddress();
            // Name and site are written only when both are non-empty; otherwise the holder's text
            // views are cleared.
            if (!TextUtil.isNullOrEmpty(name) && !TextUtil.isNullOrEmpty(site)){
                holder.setText(R.id.item_interestP_name, name);
                holder.setText(R.id.item_interestP_site, site);
            } else {
                holder.setText(R.id.item_interestP_name, "");
                holder.setText(R.id.item_interestP_site, "");
            }
            String info = item.getExtendedInfo();
            // Only the extended info value favor shows the marker; both branches set visibility
            // because row views are reused.
            if (info != null && info.equals("favor")){
                holder.setVisibility(R.id.item_defaultPoint, View.VISIBLE);
            }else {
                holder.setVisibility(R.id.item_defaultPoint, View.GONE);
            }
        }
    }
}
