/*
 * Shows a read-only summary of one task: its delay time, a horizontal strip of downloaded media,
 * and a SpinnerAddressFragment child in hidden mode for the classification and location. onCreate
 * extracts the UploadText from the arguments. onCreateView builds the list and adapter, starts the
 * download and binds item clicks, in that order. When the download returns, resetRecycleView fills
 * the shared list through resetDownloadMediaView and sizes the strip's container to the item
 * count. caseManager opens CaseManageActivity for the same task.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.CaseManageActivity;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.util.ActivityUtils;
import com.dallemex.citymanager.widget.RecyclerViewAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsDisposeFragment extends MultiMediasFragment implements
        View.OnClickListener {

    private LinearLayoutManager llm;
    private EditText etTime;
    private RecyclerView rv;
    private LinearLayout ll;
    
    private UploadText uploadText;
    private RecyclerViewAdapter reAdapter;
    /**
     * Media entries behind reAdapter, created empty in initViews and filled by
     * resetDownloadMediaView once the download returns.
     */
    private List<Map<String, String>> list;
    
    public StatisticsDisposeFragment(){
        mMainApplication = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadText = BundleHelper.extract(getArguments());


    }
    

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_statistics_dispose, null);
        
        // The order matters: initViews creates list and reAdapter, which the download callback and
        // bindListener both use.
        findViews(view);
        initViews();
        getData();
        bindListener();
        
        return view;
    }

    @Override//释放适配器资源
    public void onDestroy() {
        super.onDestroy();
        // reAdapter is null if the view was never created.
        if (reAdapter != null) {
            reAdapter.release();
        }
    }

    /**
     * 重定位recycleView的长宽
     */
    public void resetRecycleView(GetMediaByTaskIDResult getMediaByTaskIDResult){

        // The list is refilled before the activity check, so the data updates even when the
        // fragment has no activity; only the sizing is skipped then.
        resetDownloadMediaView(getMediaByTaskIDResult, list);
        int height;
        int width;
        int realWidth;
        int realHeight;

        if (getActivity() == null) {
            return;
        }
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        // Screens narrower than 500 px get width and height factors of 1.08 and 0.98; others get
        // 0.95 and 0.99.
        if(width < 500){            
            realWidth = (int) (width * 1.08);
            realHeight = (int) (height * 0.98);
        }else {
            
            realWidth = (int) (width * 0.95);
            realHeight = (int) (height * 0.99);
        }

        // Example on a 1080x1920 display: realWidth = 1026 and realHeight = 1900. Three items give
        // a width of 1026 / 5 * 3 = 615 and a height of 1900 / 6.6 = 287. Each item takes a fifth
        // of the width, so up to four are centred at that width and five or more fill the parent.
        // An empty list leaves the layout as it was.
        int size = list.size();

        if(size > 0 && size < 5){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    realWidth / 5 * size,
                    (int)(realHeight / 6.6));

            params.gravity = Gravity.CENTER_HORIZONTAL;

            ll.setLayoutParams(params);
        }else if(size > 4){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (realHeight / 6.6));
            params.gravity = Gravity.CENTER_HORIZONTAL;

            ll.setLayoutParams(params);
        }

        reAdapter.notifyDataSetChanged();
    }

    
    @Override
    public void onClick(View v) {
        v.getId();
    }
    

    private void bindListener(){
        //添加监听
        reAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Taps and long presses are handed back to the adapter; returning true consumes
                // the long press.
                reAdapter.click(v,position);
            }
        });

        reAdapter.setOnItemLongClickListener(new RecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                reAdapter.toast(position);
                return true;
            }
        });
    }
    
    private void initViews(){
        rv.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(llm);

        list = new ArrayList<>();

        reAdapter = new RecyclerViewAdapter(list,getActivity());
        rv.setAdapter(reAdapter);
        
        etTime.setText(uploadText.getDelayTime());
        etTime.setEnabled(false);

        // The child is looked up by its container ID and added only when absent, so a recreated
        // view reuses the restored child instead of adding another. The true argument selects hide
        // mode, making the address controls view-only.
        SpinnerAddressFragment fragment =
                (SpinnerAddressFragment) getChildFragmentManager()
                        .findFragmentById(R.id.fragment_statistics_dispose);
        if (fragment == null) {
            
            fragment = SpinnerAddressFragment.newInstance(change(uploadText), true);

            ActivityUtils.addFragmentToActivity(getChildFragmentManager(),
                    fragment, R.id.fragment_statistics_dispose);
        }

        
    }
    

    private void findViews(View view) {
        etTime = (EditText) view.findViewById(R.id.tv_dead_statistics);
        rv = (RecyclerView) view.findViewById(R.id.rv_dispose_statistics);
        ll = (LinearLayout) view.findViewById(R.id.ll_dispose_rv_statistics);
    }

    private void getData(){
        // Every callback hides the progress indicator; a failure leaves the list empty.
        showProgress(R.string.text_downing_picture);
        getDownLoadMultiMedias(uploadText.getTaskId(), uploadText.getmEventID(), new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result) {
                hideProgress();
                // Only the first result is used; a null or empty list leaves the strip as it is.
                if(result == null || result.size() <= 0){
                    return;
                }
                GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) result.get(0);
                resetRecycleView(getMediaByTaskIDResult);
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) result;
                resetRecycleView(getMediaByTaskIDResult);
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
            }
        });
    }
    
    public void caseManager() {
        Intent intent = new Intent(getActivity(), CaseManageActivity.class);
        // The task ID is passed under the key task_id.
        intent.putExtra("task_id", uploadText.getTaskId());
        startActivity(intent);
    }
    
}
