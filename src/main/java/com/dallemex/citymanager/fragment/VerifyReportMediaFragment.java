/*
 * Collects the photos and voice recordings attached to a report being verified, for a screen
 * hosted by VerifyReportActivity. Two buttons take or pick a photo, up to six, and a third is
 * pressed and held to record audio, up to three clips. Finished media come back through
 * updateMultiMedia and are appended to the datas and list collections. The grid adapter and record
 * adapter display those collections and ask for deletions. Both lists are saved into the instance
 * state as one BundleListMap and restored before the adapters are built.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.VerifyReportActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyReportMediaFragment extends MultiMediasFragment implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Kept so the recording popup can be centred over this fragment's layout.
     */
    private View rootView = null;
    private GridView gridView;

    private GridViewAdapter myAdapter;

    private VerifyReportActivity mVerifyReportActivity;

    /**
     * Button that starts selectPhoto, as opposed to rbPhoto, which starts takePicture.
     */
    private RadioButton rbBen;
    private RadioButton rbPhoto = null;
    private RadioButton rbRecord = null;
    private ListView recordLV = null;

    private RecordAdapter reAdapter;

    /**
     * Focusable 160x160 popup shown while the record button is held; its imageView is what
     * updateMusic animates.
     */
    private PopupWindow popWindow;
    private ImageView imageView;

    /**
     * Photo paths, capped at six by onClick; the recordings live in list as maps with "address"
     * and "time" keys, capped at three by onTouch.
     */
    private List<String> datas;

    //录音
    private List<Map<String, String>> list;

    public VerifyReportMediaFragment() {
        mPhase = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a VerifyReportActivity, or this cast throws a ClassCastException.
        mVerifyReportActivity = (VerifyReportActivity) getActivity();
        mMainApplication = (MainApplication) mVerifyReportActivity.getApplication();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the views must be found before initView attaches adapters to them, and
        // the lists must be restored before initView hands them to the adapters.
        rootView = inflater.inflate(R.layout.fragment_verify_report_media, container, false);
        findViews(rootView);

        reStoreData(savedInstanceState);
        initView();
        // Runs after initView because it calls reAdapter.bindListener.
        bindListener();


        // The popup layout is inflated with no parent, since it is shown in a PopupWindow rather
        // than in the fragment.
        LayoutInflater inflater1 = (LayoutInflater) mVerifyReportActivity.getSystemService(mVerifyReportActivity.LAYOUT_INFLATER_SERVICE);
        View view = inflater1.inflate(R.layout.mypopwindow, null, false);

        imageView = (ImageView) view.findViewById(R.id.iv_popwindow);
        popWindow = new PopupWindow(view, 160, 160, true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lists are null if onCreateView never ran; nothing is saved then, and reStoreData
        // later starts with empty lists.
        if (datas==null||list==null)
            return;
        outState.putSerializable("BUNDLE_LIST_MAP", new BundleListMap(datas,list));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( myAdapter != null )
            myAdapter.release();
        if (reAdapter!=null)
            reAdapter.release();
    }

    /**
     * Leaves datas and list non-null in every case: fresh lists when there is no bundle or no
     * saved entry, otherwise the saved ones. The initial capacities 6 and 3 match the photo and
     * recording limits.
     */
    private void reStoreData(Bundle bundle) {
        if (bundle == null) {
            datas = new ArrayList<>(6);
            list = new ArrayList<>(3);
            return;
        }

        //恢复数据
        BundleListMap bundleListMap = (BundleListMap) bundle.getSerializable("BUNDLE_LIST_MAP");
        if (bundleListMap == null) {
            datas = new ArrayList<>(6);
            list = new ArrayList<>(3);
            return;
        }
        this.datas = bundleListMap.getPhotoList();
        this.list = bundleListMap.getMusicList();
    }


    /**
     * Recording is bound to touch rather than click, so pressing and releasing can start and stop
     * it.
     */
    private void bindListener() {
        rbPhoto.setOnClickListener(this);
        rbBen.setOnClickListener(this);
        rbRecord.setOnTouchListener(this);

        reAdapter.bindListener();
    }

    /**
     * Callers may use this only after onCreateView, because both adapters are created there.
     */
    public void resetMedia(){
        list.clear();
        datas.clear();

        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();
    }

    private void initView() {

        // The grid's delete request is confirmed in a dialog and then always removes from the
        // photo list (type 1); the callback's type argument is not used.
        myAdapter = new GridViewAdapter(datas, null, mVerifyReportActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
            @Override
            public void deleteOrCheckMultiMedia(final int type, final String name, final int position) {
                SimpleDialog dialog = new SimpleDialog(getActivity(),R.string.delete_picture);
                dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle data) {
                        deleteMultiMediaFile(1,name, position);
                    }
                }).show();
            }
        });

        gridView.setAdapter(myAdapter);

        // A long click on a recording removes it at once as type 2, with no confirmation dialog.
        reAdapter = new RecordAdapter(list, mVerifyReportActivity, recordLV,
                new RecordAdapter.OnLongClickListener() {
                    @Override
                    public void onLongClick(String address,int position) {
                        deleteMultiMediaFile(2,address,position);
                    }
        },false);

    }

    private void findViews(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.gv_verify_report);
        recordLV = (ListView)rootView.findViewById(R.id.lv_verify_report);
        rbBen = (RadioButton) rootView.findViewById(R.id.rb_verify_select);
        rbPhoto = (RadioButton) rootView.findViewById(R.id.rb_verify_photo);
        rbRecord = (RadioButton)rootView.findViewById(R.id.rb_verify_record);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_verify_photo:
                // Unchecking straight away makes the radio button act as a push button, so it
                // never stays selected.
                rbPhoto.setChecked(false);
                // While the inherited controlButton flag is set, a toast asks the user to wait and
                // no picture is taken.
                if (controlButton) {
                    Toast.makeText(mVerifyReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                } else {
                    // With six photos already attached, for example, the limit toast is shown
                    // instead of opening the camera.
                    if (datas.size() >= 6) {
                        Toast.makeText(mVerifyReportActivity, R.string.text_most_put_photo, Toast.LENGTH_SHORT).show();
                        rbPhoto.setChecked(false);
                    } else {
                        takePicture();
                    }
                }
                break;
            case R.id.rb_verify_select:
                // Same push-button behaviour and limits as the photo button, but it opens
                // selectPhoto.
                rbBen.setChecked(false);
                if (controlButton) {
                    Toast.makeText(mVerifyReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                } else {
                    if (datas.size() >= 6) {
                        Toast.makeText(mVerifyReportActivity, R.string.text_most_put_photo, Toast.LENGTH_SHORT).show();
                        rbBen.setChecked(false);
                    }else {
                        selectPhoto();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Marks the button pressed on every event; UP and CANCEL clear it again.
        rbRecord.setPressed(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (controlButton) {
                    Toast.makeText(mVerifyReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();

                } else {
                    // At three recordings no popup is shown and actionDown is not called.
                    if (list.size() >= 3) {
                        Toast.makeText(mVerifyReportActivity, getString(R.string.text_most_put_music), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!popWindow.isShowing()) {
                            popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        }
                        actionDown();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                rbRecord.setPressed(false);
                // At the limit, recording was never started on DOWN, so actionCancel is skipped.
                if (list.size() >= 3) {

                } else {
                    actionCancel();
                }
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }

                break;
            case MotionEvent.ACTION_UP:
                rbRecord.setPressed(false);
                // Same limit check as CANCEL: actionUp runs only if a recording could have been
                // started.
                if (list.size() >= 3) {

                } else {
                    actionUp();
                }
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }


                break;
            default:
                break;
        }
        // Consuming every event keeps the radio button from receiving a click or changing its
        // checked state.
        return true;
    }

    @Override
    protected void updateMultiMedia(int type, String address, long duration) {
        // A null address is ignored for both media types.
        if(null==address)
            return;
        switch(type){
            case 1:
                // Paths are compared with equals, so picking the same path twice shows a toast and
                // adds nothing.
                for(String da:datas) {
                    if (da.equals(address)) {
                        Toast.makeText(getActivity(),"请勿选择重复图片",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                datas.add(address);
                myAdapter.notifyDataSetChanged();

                break;
            case 2:
                Map<String,String > map = new HashMap<>();
                map.put("address", address);
                // Rounds the duration to the nearest thousand before dividing: 2499 gives "2",
                // 2500 gives "3".
                map.put("time", String.valueOf((duration+500)/1000));
                list.add(map);
                reAdapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * Returns the fragment's own list, so changes made by the caller affect what the grid shows.
     */
    public List<String> getPictures(){
        return datas;
    }

    public int getPictureCount(){
        return datas.size();
    }
    /**
     * Like getPictures, returns the live list of maps with "address" and "time" keys.
     */
    public  List<Map<String, String>> getSounds(){
        return list;
    }
    public int getSoundCount(){
        return list.size();
    }


    /**
     * Removes the entry at position from the list chosen by type and refreshes that adapter; path
     * is only checked for null.
     */
    private void deleteMultiMediaFile(int type, String path, int position) {
        if (path == null) {
            return;
        }
        if (type == 1) {
            //删除图片
            datas.remove(position);
            myAdapter.notifyDataSetChanged();

        } else if (type == 2) {
            //删除录音
            list.remove(position);
            reAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateMusic(int duration) {
        // Forwards to the inherited overload, passing the popup's image view.
        updateMusic(duration, imageView);
    }
}
