/*
 * Lists entries built from array resources and acts on taps by item id. Only the message entry
 * does anything: it broadcasts an ACTION_DATA_DAEMON intent through the application and then opens
 * NotificationMessageActivity.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.MainActivity;
import com.dallemex.citymanager.activity.NotificationMessageActivity;
import com.dallemex.citymanager.widget.MianOrInfoViewAdapter;

public class InfoConsultationFragment extends ParentFragment implements AdapterView.OnItemClickListener {
    private static final int ACTION_MESSAGE = 1001;
    private static final int ACTION_KNOWLEDGE_BASE = 1002;
    /**
     * Cast from getActivity in onCreate, so this fragment must be hosted by MainActivity or
     * onCreate throws ClassCastException.
     */
    private MainActivity mMainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        ListView infoListView = (ListView) view.findViewById(R.id.info_list);
        // The adapter gets the id, name and icon arrays plus ACTION_KNOWLEDGE_BASE. The id that
        // handleItemClick receives is whatever the adapter reports for the tapped row.
        infoListView.setAdapter(new MianOrInfoViewAdapter(mMainActivity, inflater, R.array.info_ids,R.array.info_names, R.array.info_icons, ACTION_KNOWLEDGE_BASE));
        infoListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemClick((int) id);
    }

    /**
     * Any id other than ACTION_MESSAGE (1001) leaves intentToStart null and returns early, so no
     * broadcast is sent and no activity starts.
     */
    public void handleItemClick(int pId) {
        Intent intentToStart = null;
        switch (pId) {
            case ACTION_MESSAGE:
                intentToStart = new Intent(mMainActivity, NotificationMessageActivity.class);
                break;
            default:
                break;
        }

        if (null == intentToStart) {
            return;
        }

        // The broadcast goes out before the activity starts, carrying DOWNLOADING_TASK set to
        // RESULT_SUCCESS.
        Intent dataIntent=new Intent();

        String STATE_SUCCESS="RESULT_SUCCESS";
        dataIntent.putExtra("DOWNLOADING_TASK", STATE_SUCCESS);

        dataIntent.setAction("ACTION_DATA_DAEMON");
        mMainApplication.sendBroadcast(dataIntent);
        mMainActivity.startActivity(intentToStart);
    }
}
