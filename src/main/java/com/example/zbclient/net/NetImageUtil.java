/*
 * Loads an image into an ImageView with Universal Image Loader after sizing the view in dp. A
 * non-empty name is appended to Constant.EXPRESS_URL. A null or empty name passes null, so the
 * loader shows the default image, which is also used while loading and on failure.
 */
package com.example.zbclient.net;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片：快递公司图标按文件名从 Constant.EXPRESS_URL 加载，加载前和失败时显示默认图
 */
public class NetImageUtil {

	/**
	 * @param width  显示宽度（dp）
	 * @param height 显示高度（dp）
	 */
	public static void setImageViewBitmap(ImageView imageView, String url, int defaultResId, int width,
			int height) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// The size is applied only when the view already has layout params. Otherwise the view
		// keeps its current size.
		if (lp != null) {
			lp.width = CommandTools.dip2px(imageView.getContext(), width);
			lp.height = CommandTools.dip2px(imageView.getContext(), height);
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory()
				.cacheOnDisc().build();
		ImageLoader.getInstance().displayImage(url == null || url.length() == 0 ? null : Constant.EXPRESS_URL + url,
				imageView, options);
	}
}
