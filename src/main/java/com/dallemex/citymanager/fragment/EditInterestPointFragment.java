/*
 * Provides the form for adding or editing a point of interest. It reads name, site, coordinates
 * and info from the hosting activity's Intent, fills the fields, and lets the user reset the form,
 * open the map, or save. A non-empty incoming name marks an existing record: the name field is
 * locked and a reset leaves it alone. The coordinate comes from the Intent or later from
 * setLongitude. Saving checks the input, sends the point through DataManager, and on success adds
 * it to the application object and finishes the activity with a result.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.EditInterestPointActivity;
import com.dallemex.citymanager.activity.InterestPointActivity;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.InterestPoint;
import com.dallemex.datautils.entity.InterestPointResult;

import java.util.List;

public class EditInterestPointFragment extends ParentFragment implements View.OnClickListener {

    private EditInterestPointActivity editInterestPointActivity;
    private EditText nameEt = null;
    private EditText siteEt = null;
    private RadioButton resetRb;
    private RadioButton okRb;
    private LinearLayout mapBt;
    private double mLongitude = 0;
    private double mLatitude = 0;
    private InterestPoint interestPoint;
    private String name;
    private String site;
    private String info;
    private boolean isNewRecord = true;
    private ImageView addressImg;
    private CheckBox checkBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_interestpoint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData must run before initView, because initView fills the fields and picks the icon
        // from the values initData reads.
        initData();
        initView(view);
    }

    private void initData() {
        // The cast requires the fragment to be hosted by EditInterestPointActivity; any other host
        // throws ClassCastException here.
        editInterestPointActivity = (EditInterestPointActivity) getActivity();

        Intent intent = editInterestPointActivity.getIntent();
        name = intent.getStringExtra("name");
        site = intent.getStringExtra("site");

        // Missing "lon" or "lat" extras fall back to 0, so a new record starts with a 0,0
        // coordinate.
        mLongitude = intent.getDoubleExtra("lon", 0);
        mLatitude = intent.getDoubleExtra("lat", 0);
        info = intent.getStringExtra("info");
    }

    private void initView(View view) {
        nameEt = (EditText) view.findViewById(R.id.editIP_nameEdt);
        siteEt = (EditText) view.findViewById(R.id.editIP_siteEdt);
        resetRb = (RadioButton) view.findViewById(R.id.editIP_resetRb);
        okRb = (RadioButton) view.findViewById(R.id.editIP_okRb);
        mapBt = (LinearLayout) view.findViewById(R.id.editIP_mapBt);
        addressImg = (ImageView) view.findViewById(R.id.address_img);
        checkBox = (CheckBox) view.findViewById(R.id.editIP_checkBox);

        // The green icon marks a coordinate that isValidCoordinate accepts; saveData runs the same
        // check before saving.
        if (isValidCoordinate(mLongitude, mLatitude)) {
            addressImg.setImageResource(R.drawable.ic_address_green);
        } else {
            addressImg.setImageResource(R.drawable.ic_address_red);
        }

        resetRb.setOnClickListener(this);
        okRb.setOnClickListener(this);
        mapBt.setOnClickListener(this);

        // isNewRecord is recomputed on every initView: only a non-empty incoming name turns it off
        // and disables the name field.
        isNewRecord = true;
        if (!TextUtil.isNullOrEmpty(name)) {
            nameEt.setText(name);
            nameEt.setEnabled(false);
            isNewRecord = false;
        }
        if (!TextUtil.isNullOrEmpty(site)) {
            siteEt.setText(site);
        }

        // Any non-empty info ticks the box; on save a ticked box is written back as "favor" and an
        // unticked one as "".
        if (!TextUtil.isNullOrEmpty(info)){
            checkBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editIP_okRb:
                saveData();
                // okRb is unchecked after each tap so the radio button works as a push button that
                // can be pressed again.
                okRb.setChecked(false);
                break;
            case R.id.editIP_resetRb:
                // The icon goes red and mLongitude and mLatitude go back to their defaults, so a
                // later save needs a new coordinate.
                if (isNewRecord)
                    nameEt.setText("");
                siteEt.setText("");
                mLongitude = 0;
                mLatitude = 0;
                resetRb.setChecked(false);
                if (addressImg != null) {
                    addressImg.setImageResource(R.drawable.ic_address_red);
                }
                checkBox.setChecked(false);
                break;
            case R.id.editIP_mapBt:
                // The map is opened with the current coordinate, which is 0,0 right after a reset.
                markMap(editInterestPointActivity, false, "", mLongitude, mLatitude);
                break;
        }
    }

    /**
     * setLongitude sets both longitude and latitude. It turns the icon green without checking the
     * values. The null check covers a call that comes before initView has found the icon.
     */
    public void setLongitude(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
        if (addressImg != null) {
            addressImg.setImageResource(R.drawable.ic_address_green);
        }
    }

    private void saveData() {
        // Both values are trimmed, so a name or site made only of spaces counts as empty.
        name = nameEt.getText().toString().trim();
        site = siteEt.getText().toString().trim();

        if (TextUtil.isNullOrEmpty(name)) {
            Toast.makeText(editInterestPointActivity, "名称不能为空!", Toast.LENGTH_LONG).show();
            resetRb.setChecked(false);
            return;
        }

        if (TextUtil.isNullOrEmpty(site)) {
            Toast.makeText(editInterestPointActivity, getString(R.string.address_cannot_null), Toast.LENGTH_LONG).show();

            resetRb.setChecked(false);
            return;
        }

        // The checks run in order: name, then site, then coordinate. The first one that fails
        // shows a toast and returns without saving.
        if (!isValidCoordinate(mLongitude, mLatitude)) {
            Toast.makeText(editInterestPointActivity, getString(R.string.coord_invalid), Toast.LENGTH_LONG).show();

            resetRb.setChecked(false);
            return;
        }

        interestPoint = new InterestPoint();

        String keeperSn = mMainApplication.getKeeperSn();

        interestPoint.setKeeperSN(keeperSn);
        interestPoint.setName(name);
        interestPoint.setAddress(site);
        interestPoint.setLongitude(mLongitude);
        interestPoint.setLatitude(mLatitude);
        // The operation is INSERT even when the form was opened with an existing name.
        interestPoint.setOperation(InterestPoint.Operation.INSERT);
        if(checkBox.isChecked()){
            interestPoint.setExtendedInfo("favor");
        }else interestPoint.setExtendedInfo("");
        showProgress(R.string.text_saving_data);

        // Both onSuccess overloads do the same thing: hide progress, cache the point, return
        // result code 390 with "log" set to true, and finish the activity. onFailure only hides
        // progress and shows a toast, so the form stays open for another try.
        DataManager.getInstance().saveInterestPoint(interestPoint, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result) {
                hideProgress();
                Toast.makeText(editInterestPointActivity, "保存数据成功!", Toast.LENGTH_LONG).show();

                savePoint();

                Intent data = new Intent(editInterestPointActivity, InterestPointActivity.class);
                data.putExtra("log", true);
                editInterestPointActivity.setResult(390, data);
                editInterestPointActivity.finish();
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                Toast.makeText(editInterestPointActivity, "保存数据成功!", Toast.LENGTH_LONG).show();

                savePoint();

                Intent data = new Intent(editInterestPointActivity, InterestPointActivity.class);
                data.putExtra("log", true);
                editInterestPointActivity.setResult(390, data);
                editInterestPointActivity.finish();
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
                Toast.makeText(editInterestPointActivity, "数据保存失败，请检查数据类型!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * savePoint copies the entity built in saveData into an InterestPointResult for the
     * application's list. The null guard skips this if no save has built an entity yet.
     */
    private void savePoint() {
        if (interestPoint == null) return;

        InterestPointResult pointResult = new InterestPointResult(
                interestPoint.getKeeperSN(), interestPoint.getName(),
                interestPoint.getAddress(), interestPoint.getLongitude(),
                interestPoint.getLatitude(), interestPoint.getExtendedInfo());

        mMainApplication.addPoint(pointResult);
    }
}
