/*
 * Subclasses the library's zoomable image view so code here can use it under this package's name.
 */
package com.telnovia.android.plus.photoView;

import android.content.Context;

/**
 * 可缩放图片控件（双指缩放、拖动、双击），基于 uk.co.senab.photoview.PhotoView
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }
}
