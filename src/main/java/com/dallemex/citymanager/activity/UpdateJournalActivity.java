/*
 * Shows the app's update history. onCreate reads update_journal.json from assets, parses it with
 * Gson into an UpdateJournal, and lists its Journal entries in a vertical RecyclerView with
 * dividers, binding version, time and info per row. finish() adds a slide-out transition.
 */
package com.dallemex.citymanager.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dallemex.citymanager.widget.BaseAdapter;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.entity.UpdateJournal;
import com.dallemex.citymanager.util.FileUtil;

import java.io.InputStream;
import java.util.List;

public class UpdateJournalActivity extends ParentActivity {

    private RecyclerView journal;
    private JournalAdapter myAdapter;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit uses the left-in, right-out animations.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_journal);
        setToolbar(R.id.toolbar);

        journal = findViewById(R.id.journal_list);

        try {
            AssetManager am = getResources().getAssets();
            InputStream is = am.open("update_journal.json");
            // Every space is stripped before parsing, including spaces inside text values. For
            // example, "fix bug" is shown as "fixbug".
            String jsonStr = FileUtil.convertStreamToString(is).replaceAll(" ","");

            Gson gson = new Gson();

            UpdateJournal updateJournal = gson.fromJson(jsonStr, UpdateJournal.class);
            // If the file is missing or fails to parse, the exception is printed and the list
            // stays without an adapter, so the screen shows no entries.
            if(updateJournal != null) {
                myAdapter = new JournalAdapter(updateJournal.getJournal());
                journal.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                DividerItemDecoration DI = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);//添加Item之间的分割线
                DI.setDrawable(getResources().getDrawable(R.drawable.divider_line));
                journal.addItemDecoration(DI);
                journal.setAdapter(myAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Relies on BaseAdapter for the model list and item count, and supplies only row creation and
     * binding.
     */
    public static class JournalAdapter extends BaseAdapter<JournalViewHolder, UpdateJournal.Journal> {
        public JournalAdapter(List<UpdateJournal.Journal> models) {
            super(models);
        }

        @Override
        public void bind(JournalViewHolder holder, int position, UpdateJournal.Journal model) {
            holder.version.setText(model.getVersionNo());
            holder.time.setText(model.getUpdateTime());
            holder.info.setText(model.getUpdateInfo());
        }

        @Override
        public JournalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new JournalViewHolder(inflate(parent, R.layout.item_journal));
        }
    }
    public static class JournalViewHolder extends RecyclerView.ViewHolder {
        TextView version;
        TextView time;
        TextView info;


        /**
         * Looks up the three row views once per holder so bind only sets text.
         */
        public JournalViewHolder(View view) {
            super(view);

            version = view.findViewById(R.id.no);
            time = view.findViewById(R.id.time);
            info = view.findViewById(R.id.info);
        }

    }
}
