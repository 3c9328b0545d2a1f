/*
 * ListView adapter over two parallel string lists, showing name.get(i) and data.get(i) in each
 * row. The row count comes from the name list, so the data list must be at least as long. Tapping
 * a value opens a SimpleDialog only when its text, measured with the view's own paint on one line,
 * is wider than the view.
 */
package com.dallemex.citymanager.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SimpleDialog;

import java.util.ArrayList;

public class CaseDetailAdapter extends android.widget.BaseAdapter {

    private ArrayList<String> data;
    private ArrayList<String> name;

    private Context context;

    public CaseDetailAdapter(Context context,ArrayList<String> name,ArrayList<String> data) {
        this.context=context;
        this.name = name;
        this.data = data;


    }

    @Override
    public int getCount() {
        return name.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed index itself rather than either string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyViewHoler holer;
        View view;
        // A new row inflates the layout and keeps its two text views in a holder set as the tag. A
        // recycled row reads that holder back instead of searching again.
        if (convertView == null) {
            holer = new MyViewHoler();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_case_detail, null);
            holer.name = view.findViewById(R.id.name);
            holer.data = view.findViewById(R.id.data);
            view.setTag(holer);
        } else {
            view = convertView;
            holer = (MyViewHoler) view.getTag();
        }

        holer.name.setText(name.get(position));
        holer.data.setText(data.get(position));
        // A fresh listener is set on every getView so each click measures the text the row
        // currently shows.
        holer.data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: text measuring 420 px in a 300 px wide view opens the dialog, while
                // text measuring 280 px does nothing.
                if (measureTextLength((TextView) v) > v.getWidth()) {
                    new SimpleDialog(parent.getContext(), R.string.mission_requirement).show();
                }

            }
        });
        return view;
    }


    public class MyViewHoler {
        TextView name;
        TextView data;
    }

    public float measureTextLength(TextView view) {
        Paint paint = view.getPaint();
        paint.setTextSize(view.getTextSize());
        return paint.measureText(view.getText().toString());
    }
}
