/*
 * RecyclerView adapter that shows a list of image file names as thumbnails. Glide loads each one
 * from ConfigHelper.getImagePath(), and the item count and click handling come from BaseAdapter.
 */
package com.dallemex.citymanager.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;

import java.util.List;

public class ImageAdapter extends BaseAdapter<ImageAdapter.ImageViewHolder , String> {

    public ImageAdapter(List<String> data) {
        super(data);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflate(parent , R.layout.item_sample_image));
    }

    @Override
    public void bind(ImageViewHolder holder, int position, String data) {
        setImage(holder.mPhoto, "file://"+ ConfigHelper.getImagePath()+"/"+ data);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mPhoto;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mPhoto = itemView.findViewById(R.id.media_photo);
        }
    }
}
