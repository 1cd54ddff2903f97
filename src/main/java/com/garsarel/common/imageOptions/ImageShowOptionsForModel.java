/*
 * Builds a fresh Universal Image Loader option set on each call, for model list thumbnails. One
 * drawable stands in while loading, for an empty URI and on failure. Images are cached in memory
 * and on disk, scaled exactly to the view, decoded as RGB_565 and faded in over 200 ms.
 */
package com.garsarel.common.imageOptions;

import android.graphics.Bitmap;

import com.garsarel.common.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageShowOptionsForModel {

    public static DisplayImageOptions getListOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.model_icon_bg)
                .showImageForEmptyUri(R.drawable.model_icon_bg)
                .showImageOnFail(R.drawable.model_icon_bg)

                .cacheInMemory(true).
                imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheOnDisk(true).build();
    }
}
