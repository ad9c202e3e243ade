package com.example.zbclient.view;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * 模板编辑框里代替占位符显示的图片
 */
public class MyImageSpan extends ImageSpan {

	public MyImageSpan(Context context, int resourceId) {
		super(context, resourceId, ImageSpan.ALIGN_BASELINE);
	}
}
