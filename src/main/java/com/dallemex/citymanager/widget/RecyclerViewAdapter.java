package com.dallemex.citymanager.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallemex.citymanager.core.ConfigHelper;
import com.roamer.ui.view.SmoothImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 横向的多媒体条: 每项是一个 map(FILE_NAME, FILE_TYPE, FILE_PHASE), 类型"1"为照片(显示缩略图),
 * "2"为录音(显示录音图标). 点击照片全屏预览, 点击录音播放.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MediaViewHolder> {

    // 一屏最多显示的条目数, 与调用方计算多媒体条宽度的方式一致
    private static final int MAX_VISIBLE = 5;
    private static final int THUMB_SIZE = 200;

    private List<Map<String, String>> mList;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private MediaPlayer mPlayer;
    // 照片缩略图缓存, 以文件名为键
    private Map<String, Bitmap> mThumbnails = new HashMap<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int index);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int index);
    }

    public RecyclerViewAdapter(List<Map<String, String>> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        int padding = (int) (2 * mContext.getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final MediaViewHolder holder = new MediaViewHolder(imageView);
        // 位置在点击时读取, 插入或删除之后仍然正确
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mOnItemLongClickListener != null
                        && mOnItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        // 每项占条宽的 1/条目数, 超过 MAX_VISIBLE 项时占 1/MAX_VISIBLE 并可滑动
        int stripWidth = mRecyclerView == null ? 0 : mRecyclerView.getWidth();
        if (stripWidth <= 0) {
            stripWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        holder.itemView.getLayoutParams().width = stripWidth / Math.min(Math.max(getItemCount(), 1), MAX_VISIBLE);

        Map<String, String> map = mList.get(position);
        ImageView imageView = (ImageView) holder.itemView;
        if ("2".equals(map.get("FILE_TYPE"))) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(android.R.drawable.ic_btn_speak_now);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(getThumbnail(map.get("FILE_NAME")));
        }
    }

    /**
     * 新下载完成的文件: 照片重新生成缩略图, 替换之前可能生成的旧图
     */
    public void addImage(String fileName, String fileType) {
        if ("1".equals(fileType)) {
            Bitmap bitmap = decodeThumbnail(fileName);
            if (bitmap != null) {
                mThumbnails.put(fileName, bitmap);
            }
        }
    }

    /**
     * 点击: 照片全屏预览(点击关闭), 录音播放
     */
    public void click(View v, int position) {
        Map<String, String> map = mList.get(position);
        String name = map.get("FILE_NAME");
        if ("2".equals(map.get("FILE_TYPE"))) {
            play(ConfigHelper.getSoundPath() + "/" + name);
        } else {
            final Dialog dialog = new Dialog(v.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            SmoothImageView imageView = new SmoothImageView(v.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(v.getContext()).load("file://" + ConfigHelper.getImagePath() + "/" + name).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(imageView);
            dialog.show();
        }
    }

    /**
     * 提示该项的文件名
     */
    public void toast(int position) {
        Toast.makeText(mContext, mList.get(position).get("FILE_NAME"), Toast.LENGTH_SHORT).show();
    }

    /**
     * 释放播放器和缩略图缓存, 可重复调用
     */
    public void release() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        mThumbnails.clear();
    }

    private void play(String path) {
        try {
            // 同一个播放器重复使用, reset 之后才能设置新的数据源
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            } else {
                mPlayer.reset();
            }
            mPlayer.setDataSource(path);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.prepare();
            mPlayer.start();
            Toast.makeText(mContext, "正在播放录音", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "录音无法播放", Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap getThumbnail(String name) {
        Bitmap bitmap = mThumbnails.get(name);
        if (bitmap == null) {
            bitmap = decodeThumbnail(name);
            if (bitmap != null) {
                mThumbnails.put(name, bitmap);
            }
        }
        return bitmap;
    }

    // 按比例缩小解码, 短边约为 THUMB_SIZE; 文件不存在或损坏时返回 null
    private Bitmap decodeThumbnail(String name) {
        String path = ConfigHelper.getImagePath() + "/" + name;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = Math.max(1, Math.min(opt.outWidth, opt.outHeight) / THUMB_SIZE);
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opt);
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {

        public MediaViewHolder(View itemView) {
            super(itemView);
        }
    }
}
