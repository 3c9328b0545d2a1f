/*
 * Shows a verification task: the UploadText comes from the fragment arguments and is turned into a
 * SpinnerAddress. That address is shown by a SpinnerAddressFragment embedded as a child fragment.
 * The task's downloaded media fill a horizontal RecyclerView whose strip is sized from the screen
 * and the item count. The description box opens a dialog with the full text, and caseManager opens
 * CaseManageActivity for the task.
 */
package com.dallemex.citymanager.fragment;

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
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.SpinnerAddress;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.widget.RecyclerViewAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsVerifyFragment extends MultiMediasFragment implements
		View.OnClickListener {
	private EditText et_request;
	private RecyclerView rv;
	private UploadText uploadText;
	private List<Map<String, String>> list;
	private RecyclerViewAdapter reAdapter;
	private SpinnerAddress spinnerAddress;
	private LinearLayout ll;
    private LinearLayoutManager llm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are expected to hold an UploadText; both onCreateView and onClick read
		// uploadText without a null check.
		uploadText = BundleHelper.extract(getArguments());
		spinnerAddress = change(uploadText);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getContext(), R.layout.fragment_statistics_verify,
				null);
		// Order matters: initViews needs the views from findViews, bindListener needs reAdapter
		// from initViews, and getData's callbacks write into list and reAdapter.
		findViews(view);
		initViews();
		bindListener();
		getData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reAdapter != null) {
            reAdapter.release();
        }
    }

    /**
     * The inherited resetDownloadMediaView fills list, and the rest of the method sizes the strip
     * to fit the new count.
     */
    public void resetRecycleView(GetMediaByTaskIDResult getMediaByTaskIDResult) {

        resetDownloadMediaView(getMediaByTaskIDResult, list);

		/** 根据屏幕的宽高 调节 图片列表的大小 */
        if (getActivity() == null) {
            return;
        }
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                getContext().WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // For example, a 480x800 screen gives 518x784, and a 1080x1920 screen gives 1026x1900.
        if (width < 500) {
            /** 如果实际宽度小于500 则说明分辨率较小 例如320*480 */

            width = (int) (width * 1.08);
            height = (int) (height * 0.98);
        } else {
            width = (int) (width * 0.95);
            height = (int) (height * 0.99);
        }

		/** 根据item数目设置rv的长度 */
        int size = list.size();
        // Between 1 and 4 items, each item gets a fifth of the width; for example, 3 items with
        // width 1026 give 615 wide and 1900 / 6.6 = 287 high. With 5 or more items the strip fills
        // the parent, and with 0 items the layout is left as it was.
        if (size > 0 && size < 5) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 5 * size,
					(int)(height / 6.6));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.setLayoutParams(params);

        } else if (size > 4) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(height / 6.6));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.setLayoutParams(params);
        }
        reAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (R.id.et_veri_miss_requirement_statistics == v.getId()) {
			SimpleDialog sd = new SimpleDialog(getActivity(),uploadText.getmTaskDescription());
			sd.show();
		}
	}

	private void findViews(View view) {
		// The check stops a second SpinnerAddressFragment from being added when the child fragment
		// manager already holds one in that container.
		if (getChildFragmentManager().findFragmentById(
				R.id.fragment_statistics_verify) == null) {
			SpinnerAddressFragment newFragment = SpinnerAddressFragment
					.newInstance(spinnerAddress, true);
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.add(R.id.fragment_statistics_verify, newFragment);
			ft.commit();
		}
		rv = (RecyclerView) view.findViewById(R.id.rv_verify_statistics);
		et_request = (EditText) view.findViewById(R.id.et_veri_miss_requirement_statistics);
		ll = (LinearLayout) view.findViewById(R.id.ll_verify_rv_statistics);
	}

	private void bindListener() {
		et_request.setOnClickListener(this);
		reAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
					@Override
                    public void onItemClick(View v, int position) {
                        // Both taps and long presses are handed back to the adapter for the item
                        // at that position.
                        reAdapter.click(v, position);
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

	private void initViews() {
		rv.setHasFixedSize(true);

        /** 水平排列 内容少时动态设置长度 避免水平方向上的滑动 */
        llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(llm);
        list = new ArrayList<>();
        reAdapter = new RecyclerViewAdapter(list, getContext());
        rv.setAdapter(reAdapter);
        // The box shows the description, and tapping it opens the same text in a dialog (see
        // onClick).
        et_request.setText(uploadText.getmTaskDescription());
	}

    private void getData() {
        getDownLoadMultiMedias(uploadText.getTaskId(), uploadText.getmEventID(), new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> resultList) {
                if (resultList != null && resultList.size() > 0) {
                    // Only the first result is used; a null or empty list leaves the strip empty.
                    GetMediaByTaskIDResult getMediaByTaskIDResultList = (GetMediaByTaskIDResult) resultList.get(0);
                    resetRecycleView(getMediaByTaskIDResultList);
                }
            }

            @Override
            public void onSuccess(IResult result) {
                GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) result;
                resetRecycleView(getMediaByTaskIDResult);
            }

            @Override
            public void onFailure(String result) {
            }
        });
	}

	/**
	 * Opens CaseManageActivity with the task id under "task_id".
	 */
	public void caseManager() {
		Intent intent = new Intent(getActivity(),
                CaseManageActivity.class);
		intent.putExtra("task_id", uploadText.getTaskId());
		startActivity(intent);
	}

}
