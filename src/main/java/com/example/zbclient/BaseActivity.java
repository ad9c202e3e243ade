/*
 * Abstract base for activities built on the activity_base layout, which has a title bar (back,
 * title, upload and optional right-hand controls) and a body container. onCreate finds the
 * title-bar views and sends clicks on the optional controls to empty hook methods. It then calls
 * onBaseCreate, initView and initData in that order. A subclass puts its own layout into the body
 * with setContentViewId from onBaseCreate, so initView can find those views. Static fields are
 * overwritten by each new instance, and onResume records the instance in
 * MyApplication.baseActivity.
 */
package com.example.zbclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseActivity extends Activity {
	public ImageView mBackBtn;

	public ImageView mLeftCommonBack;

	public TextView mTitle;
	public FrameLayout mUpload;
	protected View contentView;
	/**
	 * Initialized with the instance itself, so subclasses and anonymous listeners can pass it
	 * wherever a Context is needed.
	 */
	public Context mContext = BaseActivity.this;
	private RelativeLayout mTitleLayout;

	private RelativeLayout mRLRight;

	private ImageView mImageRight;

	private ImageView mCamera;

	private TextView mTextRight;

	private FrameLayout mCameraFL;

	private FrameLayout mFlTemplateContent;
	private LinearLayout layoutBody;
	private TextView mFLRight;
	/**
	 * Static, so each BaseActivity onCreate replaces it with the view from the newest instance's
	 * title bar.
	 */
	public static TextView mIvMCameraBaseTitleText;
	private BackClickListener mBackClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		// Registers this activity with the application singleton before any views are looked up.
		MyApplication.getInstance().addActivity(this);

		mActivity = BaseActivity.this;

		mBackBtn = (ImageView) findViewById(R.id.title_back);
		mTitle = (TextView) findViewById(R.id.title_text);
		mIvMCameraBaseTitleText = (TextView) findViewById(R.id.iv_mCamera_base_title_text);

		mUpload = (FrameLayout) findViewById(R.id.title_btn_upload);
		
		
		mRLRight = (RelativeLayout) findViewById(R.id.base_title_right_rl);
		mImageRight = (ImageView) findViewById(R.id.base_title_right_image);
		mLeftCommonBack = (ImageView) findViewById(R.id.left_common_back);
		
		mTextRight = (TextView) findViewById(R.id.mywallet_title_right_text);
		mFlTemplateContent = (FrameLayout) findViewById(R.id.add_template_content);
		
		mFLRight = (TextView) findViewById(R.id.title_right_text);
		
		mCameraFL = (FrameLayout) findViewById(R.id.base_title_right_camera);
		mCamera = (ImageView) findViewById(R.id.iv_mCamera_base_title);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		layoutBody = (LinearLayout) findViewById(R.id.baseAct_body);

		// findViewById returns null when activity_base lacks an id, so each optional control gets
		// a listener only if it exists; every listener just forwards to an overridable hook.
		if (mFLRight != null) {
			mFLRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onFLClickRight();
				}
			});
		}
		
		

		if (mRLRight != null) {
			mRLRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickRight();
				}
			});
		}
		
		if (mCameraFL != null) {
			mCameraFL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickCamera(v);
				}
			});
		}
		
		if (mFlTemplateContent != null) {
			mFlTemplateContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickFlTemplate(v);
				}
			});
		}	
		
		// Order matters: onBaseCreate installs the subclass layout in the body, so initView can
		// find its views and initData can fill them.
		onBaseCreate(savedInstanceState);
		initView();
		initData();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Holds whichever base activity resumed most recently; BaseFragmentActivity writes the
		// same field.
		MyApplication.baseActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finished activity is not kept in the static field
		if (mActivity == this)
			mActivity = null;
	}

	/**
	 * Set the contentView of the BaseActivity View
	 * 
	 * @param layoutResID
	 */
	public void setContentViewId(int layoutResID, final Activity activity) {
		// Inflating with a null parent drops the root's own layout params, which is why explicit
		// MATCH_PARENT params are supplied when the view is added.
		contentView = getLayoutInflater().inflate(layoutResID, null);

		// Clearing first makes a second call replace the body instead of adding a second layout
		// next to the old one.
		if (layoutBody.getChildCount() > 0) {
			layoutBody.removeAllViews();
		}
		if (contentView != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutBody.addView(contentView, params);
		}

		if (mBackBtn != null) {
			// mBackClickListener is read at click time, so setOnBackClickListener works before or
			// after this call. With no listener, or when onBack returns false, the passed activity
			// is finished; that activity need not be this one.
			mBackBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mBackClickListener != null) {
						boolean isBack = mBackClickListener.onBack();
						if (!isBack) {
							activity.finish();
						}
					} else {
						activity.finish();
					}

				}
			});
		}
	}
	
	

	/**
	 * Same as the layout-id variant but takes a view that is already built; a null view leaves the
	 * body empty.
	 */
	public void setContentViewId(View view, final Activity activity) {
	
		if (layoutBody.getChildCount() > 0) {
			layoutBody.removeAllViews();
		}
		if (view != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutBody.addView(view, params);
		}

		if (mBackBtn != null) {
			mBackBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mBackClickListener != null) {
						boolean isBack = mBackClickListener.onBack();
						if (!isBack) {
							activity.finish();
						}
					} else {
						activity.finish();
					}
				}
			});
		}
	
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleGONE() {
		this.mTitleLayout.setVisibility(View.GONE);
	}

	public void setBackGONE() {
		this.mBackBtn.setVisibility(View.GONE);
	}

	public void hideUploadBtn() {
		mUpload.setVisibility(View.GONE);
	}

	public void showleft(){
		mLeftCommonBack.setVisibility(View.VISIBLE);
	}
	
	protected void showRLRight() {
		mRLRight.setVisibility(View.VISIBLE);
	}
	
	protected View getRLRight() {
		return mRLRight;
	}
	
	protected void hideImageRight() {
		mImageRight.setVisibility(View.GONE);
	}

	protected void showImageRight() {
		mImageRight.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads the mywallet_title_right_text view that setRightText writes, not the title_right_text
	 * view that setFLRight writes.
	 */
	public String getRightText(){
		return mTextRight.getText().toString();
	}

	
	protected void setRightImageView(int pic) {
		mImageRight.setImageResource(pic);
	}
	
	protected void showCameraFL() {
		mCameraFL.setVisibility(View.VISIBLE);
	}

	protected void setCameraImageView(int pic) {
		mCamera.setImageResource(pic);
	}
	
	protected void showTextRight() {
		mTextRight.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Enabling it as well as showing it lets clicks reach onClickFlTemplate, since a disabled view
	 * delivers no clicks.
	 */
	protected void showFl(){
		mFlTemplateContent.setVisibility(View.VISIBLE);
		mFlTemplateContent.setEnabled(true);
	}
	
	protected void setFLRight(String s){
		mFLRight.setText(s);
	}
	
	protected void setRightText(String s){
		mTextRight.setText(s);
	}
	
	protected void setRightTextSize(float size){
		mTextRight.setTextSize(size);
	}
	
	protected void setRightTextColor(int color){
		mTextRight.setTextColor(color);
	}
	
	/**
	 * Empty hooks called by the listeners set in onCreate; a subclass overrides the hook for each
	 * control it shows.
	 */
	protected void onClickRight() {
		
	}

	
	protected void onFLClickRight() {
		
	}
	
	protected void onClickCamera(View v) {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	protected void onClickFlTemplate(View v) {
		
	}

	/**
	 * Called from onCreate after the title bar is wired and before initView; this is where
	 * setContentViewId belongs.
	 */
	protected abstract void onBaseCreate(Bundle savedInstanceState);

	public abstract void initView();

	public abstract void initData();

	/**
	 * 返回键的用户回调接口
	 */
	interface BackClickListener {
		/**
		 * Returning true consumes the press and keeps the activity open; returning false lets the
		 * back button finish it.
		 */
		boolean onBack();
	}

	/**
	 * 设置返回键的用户点击监听
	 */
	public void setOnBackClickListener(BackClickListener onBackClickListener) {
		mBackClickListener = onBackClickListener;
	}
	
	/**
	 * Static, so it keeps the instance assigned in onCreate for the whole process until that same
	 * instance's onDestroy clears it.
	 */
	public static BaseActivity mActivity;
	/**
	 * Null until some BaseActivity has run onCreate, and again once the last one created is
	 * destroyed.
	 */
	public static BaseActivity getActivity(){
		return mActivity;
	}
}
