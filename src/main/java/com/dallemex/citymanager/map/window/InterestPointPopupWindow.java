/*
 * Shows a focusable popup that lists interest-point results. show inflates the layout, fills the
 * list, dims the host window to 30% alpha and anchors the popup, and dismissal restores full
 * alpha. Tapping a row dismisses the popup and passes the tapped result to the listener. The inner
 * adapter draws each row's name and address, plus a marker that is visible only when the extended
 * info equals "favor".
 */
package com.dallemex.citymanager.map.window;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.entity.InterestPointResult;

import java.util.List;

//热点信息弹出窗口
public class InterestPointPopupWindow extends PopupWindow {
    /**
     * Placement codes for the private showAtLocation below; show only ever passes ATLOCATION_TOP.
     */
    private static final int ATLOCATION_TOP = 1;
    private static final int ATLOCATION_DOWN = 2;
    private static final int ATLOCATION_LEFT = 3;
    private static final int ATLOCATION_RIGHT = 4;

    private Context mContext;
    private Window mWindow;
    /**
     * Set by initListView and read by the row-click handler; both fields stay null if the list
     * given was null or empty.
     */
    private List<InterestPointResult> mInterestPointResultList;
    private InterestPointListener mInterestPointListener;

    public InterestPointPopupWindow(Context context, Window window) {
        super(context);

        mContext = context;
        mWindow = window;
        mInterestPointResultList = null;
        mInterestPointListener = null;
    }

    public void show(View showView, List<InterestPointResult> interestPointResults, InterestPointListener listener,
                     int width, int height, int animationStyle) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_interest_point, null);
        // A null or empty result list makes initListView return early, so the popup still opens
        // but its list has no adapter.
        initListView(contentView, interestPointResults, listener);
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        // Being focusable and touchable outside, with a background drawable set, lets outside taps
        // and the back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(animationStyle);
        setBackgroundDrawable(new BitmapDrawable());

        // Every show call dims the host window again, and only the dismiss listener below sets
        // alpha back to 1.0.
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.alpha = 0.3f;
        mWindow.setAttributes(lp);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                lp.alpha = 1.0f;
                mWindow.setAttributes(lp);
            }
        });
        // Despite its name, TOP maps to Gravity.BOTTOM with zero offsets, so the popup sits along
        // the bottom of the window, centred horizontally.
        showAtLocation(showView, ATLOCATION_TOP);
    }


    private void initListView(View parent, List<InterestPointResult> interestPointResults, InterestPointListener listener) {
        if (parent == null || interestPointResults == null || interestPointResults.size() <= 0) {
            return;
        }
        // The list and listener are kept in fields because the click handler reads them after this
        // method returns.
        mInterestPointResultList = interestPointResults;
        mInterestPointListener = listener;
        ListView listView = (ListView) parent.findViewById(R.id.pwi_list);
        MyListAdapter interestPointAdapter = new MyListAdapter(mContext, R.layout.item_interestpoint, interestPointResults);
        listView.setAdapter(interestPointAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Dismissing first restores the window alpha before the callback runs; position
                // indexes the same list the adapter displays.
                dismiss();
                if (mInterestPointListener != null) {
                    mInterestPointListener.onSelectedItem(mInterestPointResultList.get(position));
                }
            }
        });
    }

    /**
     * Works out where to show the popup from the anchor's screen position. Example for LEFT:
     * anchor at x=500, popup width 300, gives x=200, with the top aligned to the anchor's y. For
     * RIGHT, an anchor 120 wide gives x=620. An unknown code shows nothing.
     */
    private void showAtLocation(View anchor, int location) {
        int calculatedX = 0;
        int calculatedY = 0;
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        switch (location) {
            case ATLOCATION_TOP:
                showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, calculatedX, calculatedY);
                break;
            case ATLOCATION_DOWN:
                // DOWN places the popup directly beneath the anchor and ignores the computed
                // coordinates.
                showAsDropDown(anchor);
                break;
            case ATLOCATION_LEFT:
                calculatedX = position[0] - getWidth();
                calculatedY = position[1];
                showAtLocation(anchor, Gravity.NO_GRAVITY, calculatedX, calculatedY);
                break;
            case ATLOCATION_RIGHT:
                calculatedX = position[0] + anchor.getWidth();
                calculatedY = position[1];
                showAtLocation(anchor, Gravity.NO_GRAVITY, calculatedX, calculatedY);
                break;
        }
    }

    //热点信息列表显示
    private class MyListAdapter extends BaseAdapter {
        private Context mContext;
        private int mResource;
        private List<InterestPointResult> mListData;
        private LayoutInflater mInflater;

        public MyListAdapter(Context context, int resource, List<InterestPointResult> listData) {
            this.mContext = context;
            this.mResource = resource;
            this.mListData = listData;
            mInflater = LayoutInflater.from(mContext);     //LayoutInflater类就是在代码中实例化xml文件：把xml文件进行解析，然后对内部控件进行实例化。
        }

        /**
         * Only swaps the list reference; no change notification is sent, so rows already on screen
         * are not redrawn.
         */
        public void resetListData(List<InterestPointResult> listData) {
            this.mListData = listData;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is written explicitly, including the
            // empty address and the marker visibility, to keep values from a previous row from
            // showing through.
            if (convertView == null) {
                convertView = mInflater.inflate(mResource, null);
            }

            InterestPointResult result = mListData.get(position);
            TextView infoName = (TextView) convertView.findViewById(R.id.item_interestP_name);
            infoName.setText(result.getName());

            //地址信息
            TextView infoSite = (TextView) convertView.findViewById(R.id.item_interestP_site);
            if (!TextUtil.isNullOrEmpty(result.getAddress())) {
                infoSite.setText(result.getAddress());
            } else {
                infoSite.setText("");
            }

            ImageView infoImage = (ImageView) convertView.findViewById(R.id.item_defaultPoint);
            boolean isFavor = false;
            // The match is case-sensitive and exact: null, empty or any other text hides the
            // marker with GONE, which also frees its space in the layout.
            if (TextUtil.isNullOrEmpty(result.getExtendedInfo())) {
                isFavor = false;
            } else if (result.getExtendedInfo().equals("favor")) {
                isFavor = true;
            }
            if (isFavor) {
                infoImage.setVisibility(View.VISIBLE);
            } else {
                infoImage.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Receives the result the user tapped, after the popup has been dismissed.
     */
    public static interface InterestPointListener {
        void onSelectedItem(InterestPointResult interestPointResult);
    }
}
