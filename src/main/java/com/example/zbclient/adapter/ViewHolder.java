/*
 * Caches the views of one list row for a generic adapter. The first call to get inflates the
 * layout and attaches the new holder to the row as its tag, and later calls with a recycled row
 * return that same holder. Child views are found once by id, kept in a SparseArray and reused.
 * Each setter returns this, so calls can be chained.
 */
package com.example.zbclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * CommonAdapter 的行视图缓存
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what get reads back, so a recycled row must have been created here, or the
		// cast in get fails.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// When a row is reused, context, parent and layoutId are ignored, so the holder still
		// describes the layout that row was first inflated with.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// The SparseArray is keyed by view id, so each id costs one findViewById over the holder's
		// lifetime.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked here and only fails at the caller's assignment, for example when
		// an ImageView id is read as a TextView.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setEditText(int viewId, String text) {
		EditText view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageView(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	@SuppressWarnings("deprecation")
	public ViewHolder setBackgroundBitmap(int viewId, Bitmap bitmap) {
		// The BitmapDrawable(Bitmap) constructor is deprecated, which is why the warning is
		// suppressed; the drawable gets no Resources, so no density is applied.
		getView(viewId).setBackgroundDrawable(new BitmapDrawable(bitmap));
		return this;
	}

	public ViewHolder setBackgroundResource(int viewId, int resId) {
		getView(viewId).setBackgroundResource(resId);
		return this;
	}

	/** hide 为 true 时隐藏 */
	public ViewHolder hideView(int viewId, boolean hide) {
		// GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
		getView(viewId).setVisibility(hide ? View.GONE : View.VISIBLE);
		return this;
	}
}
