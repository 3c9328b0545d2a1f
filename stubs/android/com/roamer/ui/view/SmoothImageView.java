package com.roamer.ui.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for com.roamer.ui.view.SmoothImageView (an outside image-view library no registry
 * serves): the ImageView that shows a photo in the full-screen preview. The callers only create it
 * in code and use it as a plain ImageView.
 */
public class SmoothImageView extends ImageView {

    public SmoothImageView(Context context) {
        super(context);
    }
}
