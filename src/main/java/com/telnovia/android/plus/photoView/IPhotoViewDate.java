package com.telnovia.android.plus.photoView;

import java.util.Map;

/**
 * 图片浏览器传递数据回调接口
 */
public interface IPhotoViewDate {
    /**
     * 获取图片数据
     * @return Map
     */
    public Map<Integer, String[]> getData();
}
