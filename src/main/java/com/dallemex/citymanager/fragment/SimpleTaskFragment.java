/*
 * Shows one submitted task read-only, from the UploadText passed in the fragment arguments: its
 * ID, small-type name, address and a description field. It then requests the task's media files
 * and pages the matching images in a ViewPager. The fragment and MyViewPaperAdapter share one
 * ImageView list, so resetImager rebuilds it in place and notifies the adapter.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class SimpleTaskFragment extends MultiMediasFragment {

    private TextView mTaskId;
    private TextView mSmallTpye;
    private TextView mTaskAddress;
    private TextView mTaskDes;
    private MyViewPaperAdapter mAdapter;
    private ArrayList<ImageView> mImageViewList;
    private List<String> mNameList;

    private UploadText uploadText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments must hold an UploadText under "UPLOAD_TEXT"; onCreateView reads it without a
        // null check.
        uploadText = arguments.getParcelable("UPLOAD_TEXT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_task, container, false);
        mTaskId = view.findViewById(R.id.simple_task_id);
        mSmallTpye =  view.findViewById(R.id.sample_small_type);
        mTaskAddress = view.findViewById(R.id.sample_task_address);
        mTaskDes = view.findViewById(R.id.sample_task_des);
        mTaskId.setText(uploadText.getTaskId());
        // The small-type label is looked up from the info type and SC code.
        mSmallTpye.setText(mTypeConfigHelper.selectSingleSNameById(uploadText.getmInfoType(), uploadText.getmSCCODE()));
        mTaskAddress.setText(uploadText.getmAddress());
        final String taskDes = uploadText.getmTaskDescription();
        // 对派单类型等信息进行拆分剔除
        final String[] arrDes = taskDes.split("@");
        if(arrDes.length >= 6) {
            mTaskDes.setText(arrDes[5]);
        } else {
            mTaskDes.setText("");
        }

        ViewPager guidePages = (ViewPager) view.findViewById(R.id.guidePages);
        mNameList = new ArrayList<>();
        mImageViewList = new ArrayList<>();

        // The adapter gets the same list instance, empty at first, and shows images once
        // resetImager fills it.
        mAdapter = new MyViewPaperAdapter(mImageViewList);
        guidePages.setAdapter(mAdapter);
        getDownLoadMultiMedias(uploadText.getTaskId(), uploadText.getmEventID(), new IDataHandler() {

            @Override
            public void onSuccess(List<IResult> datas) {
                hideProgress();
                if(datas != null && datas.size() > 0) {
                    // The list callback reads only the first result and keeps files whose phase is
                    // "1".
                    List<MediaFile> mediaFiles = ((GetMediaByTaskIDResult) datas.get(0)).getmMediaFiles();
                    for(MediaFile mediaFile : mediaFiles) {
                        if(mediaFile.getmPhase().equals("1")) {
                            mNameList.add(mediaFile.getName());
                        }
                    }
                    resetImager();
                }
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                // The single-result callback instead keeps files whose type is "1".
                List<MediaFile> mediaFiles = ((GetMediaByTaskIDResult) result).getmMediaFiles();
                for(MediaFile mediaFile : mediaFiles) {
                    if(mediaFile.getmType().equals("1")) {
                        mNameList.add(mediaFile.getName());
                    }
                }
                resetImager();
            }

            @Override
            public void onFailure(String msg) {
                hideProgress();
            }
        });
        return view;
    }

    public void resetImager()	{
        // The callback can arrive after the fragment has detached; inflating needs the activity as
        // context, so it stops here.
        if (getActivity() == null) {
            return;
        }
        // The list is cleared and refilled in place because the adapter holds this same instance.
        mImageViewList.clear();
        for (int i = 0; i <mNameList.size(); i++) {
            View inflate = View.inflate(getActivity(), R.layout.item_sample_image, null);
            ImageView imageView = inflate.findViewById(R.id.media_photo);
            String url = "file://"+ ConfigHelper.getImagePath() + "/"+mNameList.get(i);
            Glide.with(imageView.getContext()).load(url).into(imageView);
            mImageViewList.add(imageView);
        }
        mAdapter.notifyDataSetChanged();
    }


    @SuppressWarnings("unchecked")
	class MyViewPaperAdapter extends PagerAdapter {

        /**
         * Same list instance the fragment fills in resetImager.
         */
        private List<ImageView> mImageViewList;

        public MyViewPaperAdapter(List<ImageView> mImageViewList) {
            this.mImageViewList = mImageViewList;

        }

        @Override
        public int getCount() {
            return mImageViewList == null ? 0 : mImageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so view identity identifies the page.
            return view == object;
        }

        /**
         * Removes the page view by position; the container is cast to ViewPager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViewList.get(position));
        }

        /**
         * Adds the prebuilt ImageView for this position and returns it as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewGroup) container).addView(mImageViewList.get(position));
            return mImageViewList.get(position);
        }

    }


}
