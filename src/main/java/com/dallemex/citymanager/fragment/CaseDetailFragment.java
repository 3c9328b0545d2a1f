/*
 * Shows a case's details as a list, pairing the "name" and "data" string lists from the fragment
 * arguments through CaseDetailAdapter. If either list is missing, the view is returned without an
 * adapter and the list stays empty.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.widget.CaseDetailAdapter;

import java.util.ArrayList;

/**
 * 查看案例详情。
 */
public class CaseDetailFragment extends ParentFragment {
    private ListView detailView;
    private ArrayList<String> nameList;
    private ArrayList<String> dataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_case_detail, null);
        detailView = (ListView) view.findViewById(R.id.case_listview);
        // Arguments must be set; getStringArrayList returns null for a missing key, which the
        // check below handles.
        Bundle bundle = getArguments();
        nameList = bundle.getStringArrayList("name");
        dataList = bundle.getStringArrayList("data");

        if (nameList == null || dataList == null)
            return view;
        CaseDetailAdapter adapter = new CaseDetailAdapter(getActivity(), nameList, dataList);
        detailView.setAdapter(adapter);

        return view;
    }
}
