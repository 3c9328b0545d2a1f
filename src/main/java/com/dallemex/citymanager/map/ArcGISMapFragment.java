package com.dallemex.citymanager.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.fragment.ParentFragment;
import com.dallemex.citymanager.map.window.InterestPointPopupWindow;
import com.dallemex.datautils.entity.InterestPointResult;
import com.dallemex.datautils.entity.TrackPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 【View】地图Fragment —— 代替 ArcGIS 地图视图（ArcGIS 地图引擎无法获得，这里不画地图）。
 * 以文字显示传入的位置或任务点；选点时输入或保留坐标，也可从兴趣点中选取，选部件时输入部件标识码。
 * 传入（ParentFragment 的 locateMap/viewMap/jump2Map/trackMap）：
 * status LOCATE_MAP 选点 / VIEW_MAP 查看 / TRACK_MAP 任务点(trackPoints)，isPart、address、x、y、part、layer。
 * 返回（ParentActivity.onActivityResult）：选点 RESULT_OK + partSn、code、x、y；
 * 任务点 ResultCode.MAP_LOCATION_AND_FORWARD_REQ_CODE + trackPoint。
 */
public class ArcGISMapFragment extends ParentFragment {

    private LinearLayout mLayout;
    private EditText mXEdit;
    private EditText mYEdit;
    private EditText mPartEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String status = args.getString("status", "VIEW_MAP");
        mLayout = new LinearLayout(getActivity());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mLayout.setPadding(padding, padding, padding, padding);
        addText("地址：" + getString(args.getString("address")));
        if (args.getString("layer") != null) {
            addText("图层：" + args.getString("layer"));
        }

        if ("TRACK_MAP".equals(status)) {
            showTrackPoints((ArrayList<TrackPoint>) args.getSerializable("trackPoints"));
            return mLayout;
        }

        boolean locate = "LOCATE_MAP".equals(status);
        double x = args.getDouble("x");
        double y = args.getDouble("y");
        mXEdit = addEdit("经度", isValidCoordinate(x, y) ? String.valueOf(x) : "", locate);
        mYEdit = addEdit("纬度", isValidCoordinate(x, y) ? String.valueOf(y) : "", locate);
        if (!locate) {
            return mLayout;
        }
        if (args.getBoolean("isPart")) {
            addText("部件图层：" + getString(args.getString("part")));
            mPartEdit = addEdit("部件标识码", "", true);
            mPartEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        addButton("兴趣点").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectInterestPoint(v);
            }
        });
        addButton("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnLocation();
            }
        });
        return mLayout;
    }

    private void showTrackPoints(final List<TrackPoint> points) {
        List<String> names = new ArrayList<>();
        if (points != null) {
            for (TrackPoint point : points) {
                names.add("任务 " + point.getTaskID() + "  (" + point.getCoordX() + ", " + point.getCoordY() + ")");
            }
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("trackPoint", points.get(position));
                getActivity().setResult(ResultCode.MAP_LOCATION_AND_FORWARD_REQ_CODE, data);
                getActivity().finish();
            }
        });
        mLayout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private void selectInterestPoint(View anchor) {
        List<InterestPointResult> points = mMainApplication.getInterestPoint();
        if (points.isEmpty()) {
            Toast.makeText(getActivity(), "没有兴趣点", Toast.LENGTH_SHORT).show();
            return;
        }
        new InterestPointPopupWindow(getActivity(), getActivity().getWindow()).show(anchor, points,
                new InterestPointPopupWindow.InterestPointListener() {
                    @Override
                    public void onSelectedItem(InterestPointResult result) {
                        mXEdit.setText(String.valueOf(result.getLongitude()));
                        mYEdit.setText(String.valueOf(result.getLatitude()));
                    }
                }, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2, 0);
    }

    private void returnLocation() {
        double x;
        double y;
        try {
            x = Double.parseDouble(mXEdit.getText().toString().trim());
            y = Double.parseDouble(mYEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请输入正确的坐标", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("partSn", mPartEdit == null ? "" : mPartEdit.getText().toString().trim());
        data.putExtra("code", "");
        data.putExtra("x", x);
        data.putExtra("y", y);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void addText(String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        mLayout.addView(textView);
    }

    private EditText addEdit(String hint, String text, boolean enabled) {
        addText(hint);
        EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setText(text);
        editText.setEnabled(enabled);
        mLayout.addView(editText);
        return editText;
    }

    private Button addButton(String text) {
        Button button = new Button(getActivity());
        button.setText(text);
        mLayout.addView(button);
        return button;
    }
}
