/*
 * Shows two tappable entries. The first opens WriteInfoActivity; the second opens WebActivity with
 * a fixed report-form address under "url" and a title under "name".
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.WebActivity;
import com.dallemex.citymanager.activity.WriteInfoActivity;

public class InfoListFragment extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout parameters are not resolved
        // against the container passed in.
        View view = View.inflate(getActivity(), R.layout.fragment_write_list, null);
        view.findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WriteInfoActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://203.0.113.10:1001/WebReport/ReportServer?formlet=CityGrid%2FWJReport%2FForm5.frm&op=h5");
                // The title passed under "name" goes together with the fixed address; both extras
                // are set on every tap.
                intent.putExtra("name", "网格采集");
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only calls the superclass; no setup happens here.
        super.onActivityCreated(savedInstanceState);
    }
}
