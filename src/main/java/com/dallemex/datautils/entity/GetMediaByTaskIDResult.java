package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务的多媒体文件列表, 列表不为null, 调用者直接向其中添加
 */
public class GetMediaByTaskIDResult implements IResult {
    private List<MediaFile> mMediaFiles = new ArrayList<MediaFile>();

    public List<MediaFile> getmMediaFiles() {
        return mMediaFiles;
    }
}
