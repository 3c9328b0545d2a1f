/*
 * Grid adapter for media file names stored under ConfigHelper.getImagePath(). Each cell loads its
 * file through Glide and shows an upload badge from the parallel uploadFlag list. A tap builds a
 * gallery dialog on the spot: a ViewPager with one SmoothImageView per file, a row of indicator
 * dots, and the pager opened at the tapped file. A long press hands the file name and position to
 * the DeleteOrCheckMultMedia callback with task code 1. The dialog and page views stay in fields
 * until release drops them.
 */
package com.dallemex.citymanager.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.roamer.ui.view.SmoothImageView;
import com.roamer.ui.view.SquareCenterImageView;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends android.widget.BaseAdapter {

    private List<String> datas ;// 展示的多媒体数据
    private List<View> pageview ;// 图片展示的View数据
    private Activity context ;// activity
    private DeleteOrCheckMultMedia deleteOrCheckMultMedia ;// 长按删除时的回调
    private List<Integer> uploadFlag;// 上传以及未上传标志
    private android.app.AlertDialog dialog ;

    /**
     * The lists are kept by reference. datas drives the cell count, and uploadFlag, when
     * non-empty, needs an entry for every cell.
     */
    public GridViewAdapter(List<String> datas,List<Integer> uploadFlag,Activity context,DeleteOrCheckMultMedia deleteOrCheckMultMedia){
        this.datas = datas ;
        this.uploadFlag = uploadFlag;
        this.context = context ;
        this.deleteOrCheckMultMedia = deleteOrCheckMultMedia;
    }
    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return position ;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every call inflates a new cell and ignores convertView, so no views are recycled here.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_image,null) ;

        final SquareCenterImageView imageView = convertView.findViewById(R.id.media_photo); //局部变量
        // 初始化图片
        ImageView ivUploadFlag = convertView.findViewById(R.id.media_status);
        setStatus(position,ivUploadFlag);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageData(position,imageView);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int location[] = new int[2];
                imageView.getLocationOnScreen(location);
                final SmoothImageView smoothImageView = new SmoothImageView(context);
                // The page list is rebuilt on each tap with a fresh view for every file, so the
                // pager matches the current data.
                pageview = new ArrayList<View>();
                setView();// 给View 赋值

                View view= View.inflate(context, R.layout.simple_viewpager, null);

                ViewPager viewPager =  view.findViewById(R.id.guidePages);
                final ViewGroup group = view.findViewById(R.id.viewGroup);// 指示箭
                final ImageView imageViews[] = new ImageView[pageview.size()];//指示圆点

                // 计算比例
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();//取得手机的高度


                // Example: on a 1920 px tall screen mar = 28 (1.5% truncated). Each dot is then 28
                // by 28 px, with 28 px side margins and a 56 px bottom margin.
                int mar = (int) (height * 0.015);// 计算间隔距离
                for (int i = 0; i < pageview.size(); i++) {
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(mar, mar));
                    imageView.setPadding(mar,0,mar,0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mar, mar);//控件的宽高设为间隔距离
                    layoutParams.setMargins(mar, 0, mar, mar * 2);//调整布局位置
                    imageView.setLayoutParams(layoutParams);

                    imageViews[i] = imageView;
                    if (i == 0) {
                        // 默认选中第一张图片
                        imageViews[i].setBackgroundResource(R.drawable.ic_selectedpicture);// 选中了
                    } else {
                        imageViews[i].setBackgroundResource(R.drawable.ic_notselectedpicture);// 未选中
                    }
                    group.addView(imageViews[i]);
                }


                viewPager.setAdapter(new PagerAdapter() {

                    public int getCount() {
                        return pageview.size();
                    }

                    // Pages are added to and removed from the pager directly. isViewFromObject
                    // compares identity because instantiateItem returns the page view itself as
                    // its key.
                    public void destroyItem(View view, int position, Object object) {
                        ViewPager pViewPager = ((ViewPager) view);
                        pViewPager.removeView(pageview.get(position));
                    }

                    public Object instantiateItem(View view, int postion) {
                        ViewPager pViewPager = ((ViewPager) view);
                        View child = pageview.get(postion);
                        pViewPager.addView(child);
                        return child;
                    }

                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                });


                /**
                 * 随着滑动改变的图片选中状态
                 */
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    // Marks the selected dot and clears every other dot. Pages and dots are both
                    // sized from pageview, so the selected index fits the dot array.
                    public void onPageSelected(int selected) {

                        // 更新圆点选中状态
                        for (int i = 0; i < imageViews.length; i++) {
                            imageViews[selected]
                                    .setBackgroundResource(R.drawable.ic_selectedpicture);
                            if (selected != i) {
                                imageViews[i].setBackgroundResource(R.drawable.ic_notselectedpicture);
                            }
                        }

                    }

                    public void onPageScrolled(int scrolled, float positionOffset, int positionOffsetPixels) {

                    }

                    public void onPageScrollStateChanged(int state) {

                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(context);//创建一个AlertDialog
                builder.setCustomTitle(LayoutInflater.from(context).inflate(R.layout.grid_view_dialog_title,null));// 设置标题
                setImageData(position,smoothImageView);
                // pageview is built in datas order, so the tapped position opens the same file in
                // the pager.
                viewPager.setCurrentItem(position) ; //设置当前显示那张图片,选择哪张图片显示
                builder.setView(view); // 将展示图片的控件,放入
                // show() creates the dialog, so its window and attributes can only be adjusted
                // after this call.
                dialog = builder.show();
                dialog.setCanceledOnTouchOutside(true); //设置点击外部Dialog消失
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);// 对其方式
                android.view.Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
                int width = d.getWidth();
                // Example for a 1080 x 1920 screen: the dialog is 918 px wide and 1632 px tall,
                // centred horizontally and pushed down 126 px from the top.
                params.y = (int) (height*0.066);// 高度
                params.width = (int)(width * 0.85);
                params.height = (int) (height * 0.85);
                params.alpha = 1.0f; // 设置本身透明度
                window.setAttributes(params); // 设置属性
                // Passing 0, 0 asks the activity to play no transition animation.
                context.overridePendingTransition(0, 0);
            }
        });
        // 长按图片，实现图片的删除
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press always sends task code 1, with the bare file name from datas rather
            // than a full path, and consumes the event.
            @Override
            public boolean onLongClick(View v) {

                // 长按图片,回调将图片的名字返回到Activity上。
                deleteOrCheckMultMedia.deleteOrCheckMultiMedia(1, getName(position),position);
                return true;
            }
        });
        return convertView;
    }

    public void setStatus(int position,ImageView imageView){

        // With no flag list every badge is hidden. Otherwise 1 shows the uploaded badge and any
        // other value the not-uploaded one.
        if(uploadFlag==null||uploadFlag.size()==0){
            imageView.setVisibility(View.GONE);
        }else{
            if(uploadFlag.get(position)==1){
                imageView.setBackgroundResource(R.drawable.upload);
            }
            else{
                imageView.setBackgroundResource(R.drawable.noupload);
            }
        }

    }
    // 添加便利
    private void setView(){
        // Runs for indices 0 through size-1, adding pages in datas order.
        for (int i = 0; i <= datas.size()-1; i++) {
            setData(i);
        }
    }

    private void setData(int i) {

        // Each page gets its own image view, loaded from the same file as the grid cell but fitted
        // whole instead of cropped.
        SmoothImageView smoothImageView = new SmoothImageView(context);
        // 给imageVIew赋值
        setImageData(i,smoothImageView);
        smoothImageView.setScaleType(ImageView.ScaleType.FIT_CENTER) ;
        pageview.add(smoothImageView) ;


    }
    private String getName(int position){
        return datas.get(position) ;
    }

    private void setImageData(int postion,ImageView imageView){
        Glide.with(imageView.getContext()).load("file://"+ConfigHelper.getImagePath()+"/"+datas.get(postion)).into(imageView);
    }

    /**
     * Drops the references to the last dialog and page list; the dialog is not dismissed here.
     */
    public void release() {
        if (dialog != null) {
            dialog = null;
        }
        if (pageview != null) {
            pageview = null;
        }
    }

    /**
     * Receives the task code, the file name (passed as customerCode) and its grid position.
     */
    public interface DeleteOrCheckMultMedia{
        public void deleteOrCheckMultiMedia(int task, String customerCode, int postion);
    }
}
