/*
 * Holds the reply to a media upload: a result string and the media file it refers to, both null
 * until set. Nothing is parsed or checked here; the two fields are filled and read independently
 * through their accessors.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class UploadMediaResult implements IResult {
    private String mUploadMediaResult;
    private String mMediaFile;

    public UploadMediaResult() {
    }

    public String getUploadMediaResult() {
        return mUploadMediaResult;
    }

    public void setUploadMediaResult(String uploadMediaResult) {
        this.mUploadMediaResult = uploadMediaResult;
    }

    public String getMediaFile() {
        return mMediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mMediaFile = mediaFile;
    }

}
