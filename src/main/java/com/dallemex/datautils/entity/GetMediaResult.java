/*
 * Holds the mMediaFile, mMediaExt and mMediaContent strings, each null until set. Implementing
 * IResult lets an instance travel in the List<IResult> that ServerHandler.onSuccess receives.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class GetMediaResult implements IResult {
    private String mMediaFile;
    private String mMediaExt;
    private String mMediaContent;

    public String getMediaFile() {
        return mMediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mMediaFile = mediaFile;
    }

    public String getMediaExt() {
        return mMediaExt;
    }

    public void setMediaExt(String mediaExt) {
        this.mMediaExt = mediaExt;
    }

    public String getMediaContent() {
        return mMediaContent;
    }

    public void setMediaContent(String mediaContent) {
        this.mMediaContent = mediaContent;
    }
}
