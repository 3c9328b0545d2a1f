package com.dallemex.citymanager.map.window;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.map.PartData;
import com.dallemex.citymanager.util.Utils;

import java.util.List;

/**
 * Popup as wide as the screen and 230 dp high that lists PartData in a vertical, snapping
 * RecyclerView. It passes the adapter's selections, plus the confirm and close buttons, on to a
 * PartListener. setPartList loads a list, and the adapter then activates and reports its first
 * item. Neither button dismisses the popup itself; that is left to the listener.
 */
public class PartListPopupWindow extends PopupWindow implements View.OnClickListener, PartAdapter.OnSelectListener {
    private final PartAdapter mPartAdapter;
    private RecyclerView mPartListView;
    private List<PartData> mPartList;
    public PartListener mPartListener;

    public PartListPopupWindow(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_part_point, null);
        setContentView(contentView);
        // Width comes from the system display metrics, giving the full screen width.
        setWidth(Resources.getSystem().getDisplayMetrics().widthPixels);
        setHeight(Utils.dp2dx(230));
        View confirm = contentView.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        View close = contentView.findViewById(R.id.close);
        close.setOnClickListener(this);

        mPartListView = (RecyclerView) contentView.findViewById(R.id.part_list);
        // mPartList is still null here, so the adapter starts without data until setPartList is
        // called.
        mPartAdapter = new PartAdapter(mPartList);
        // Selections from the adapter come back to onSelect and are then forwarded to
        // PartListener.select.
        mPartAdapter.setOnSelectListener(this);
        mPartListView.setAdapter(mPartAdapter);
        mPartListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        LinearSnapHelper helper = new LinearSnapHelper();
        // The snap helper settles scrolling with the nearest row in the centre.
        helper.attachToRecyclerView(mPartListView);
    }

    public void setPartList(List<PartData> partList) {
        mPartList = partList;
        // setNewData activates index 0 and reports it at once, so the PartListener has to be set
        // before this call to receive that first selection.
        mPartAdapter.setNewData(partList);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mPartAdapter != null) {
            // Replaces the adapter's own click registration from its constructor with null.
            mPartAdapter.setOnItemClick(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            if (mPartListener != null) {
                mPartListener.cancel();
            }
        } else if (id == R.id.confirm) {
            // The selection is null when the list is empty or no row is activated, and done
            // receives it as it is.
            PartData select = mPartAdapter.getSelect();
            if (mPartListener != null) {
                mPartListener.done(select);
            }
        }
    }

    public PartListener getPartListener() {
        return mPartListener;
    }

    public void setPartListener(PartListener partListener) {
        mPartListener = partListener;
    }

    @Override
    public void onSelect(PartData partData) {
        if (mPartListener != null) {
            mPartListener.select(partData);
        }
    }

    public interface PartListener {
        void cancel();

        void done(PartData data);

        void select(PartData data);
    }
}
