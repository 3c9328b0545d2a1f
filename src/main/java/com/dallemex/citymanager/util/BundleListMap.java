package com.dallemex.citymanager.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 页面重建时保存照片路径和录音列表
 */
public class BundleListMap implements Serializable {
    private final List<String> mPhotoList;
    private final List<Map<String, String>> mMusicList;

    public BundleListMap(List<String> photoList, List<Map<String, String>> musicList) {
        mPhotoList = photoList;
        mMusicList = musicList;
    }

    public List<String> getPhotoList() {
        return mPhotoList;
    }

    public List<Map<String, String>> getMusicList() {
        return mMusicList;
    }
}
