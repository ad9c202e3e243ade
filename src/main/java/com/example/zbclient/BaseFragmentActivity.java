/*
 * FragmentActivity counterpart of BaseActivity, using the same activity_base title bar and body
 * container. onCreate finds the title-bar views and sends clicks on the optional right-hand
 * controls to empty hook methods. It then calls onBaseCreate, initView and initData in that order,
 * so the subclass layout goes into the body through setContentViewId inside onBaseCreate. Here the
 * back button simply finishes the given activity, with no listener hook. onResume records the
 * instance in MyApplication.baseActivity.
 */
package com.example.zbclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseFragmentActivity extends FragmentActivity {

	public ImageView mBackBtn;
	
	public ImageView mLeftCommonBack;
	
	public TextView mTitle;
	public FrameLayout mUpload;
	protected View contentView;
	/**
	 * Initialized with the instance itself so listeners and subclasses can use it as a Context.
	 */
	public Context mContext = BaseFragmentActivity.this;

	private RelativeLayout mRLRight;
 
	private ImageView mImageRight;

	private ImageView mCamera;

	private TextView mTextRight;

	private FrameLayout mCameraFL;

	private FrameLayout mFlTemplateContent;

	private LinearLayout layoutBody;

	private TextView mFLRight;

	/**
	 * A separate static from BaseActivity's field of the same name; each BaseFragmentActivity
	 * onCreate overwrites it.
	 */
	public static TextView mIvMCameraBaseTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		MyApplication.getInstance().addActivity(this);
		
		 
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
		
		layoutBody = (LinearLayout) findViewById(R.id.baseAct_body);

		
		// Each optional control is wired only if activity_base contains it, since findViewById
		// gives null for an absent id.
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
		
		// onBaseCreate must install the body layout before initView looks up views inside it.
		onBaseCreate(savedInstanceState);
		initView();
		initData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shared with BaseActivity, so it holds whichever base activity of either kind resumed
		// last.
		MyApplication.baseActivity = this;
	}
	
	/**
	 * Set the contentView of the BaseActivity View
	 * @param layoutResID
	 */
	public void setContentViewId(int layoutResID, final Activity activity){
		 // A null parent means the root's own layout params are ignored; the MATCH_PARENT params
		 // below take their place.
		 contentView = getLayoutInflater().inflate(layoutResID, null);
		 
		 // Removing old children makes repeated calls swap the body instead of adding another
		 // layout to it.
		 if (layoutBody.getChildCount() > 0) {
			layoutBody.removeAllViews();
		}
		if (contentView != null) {
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutBody.addView(contentView, params );
		}
		
		// Set again on each call, replacing the previous listener; it finishes the activity passed
		// in, which may differ from this one.
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	public void hideUploadBtn(){
		mUpload.setVisibility(View.GONE);
	}
	
	public void showleft(){
		mLeftCommonBack.setVisibility(View.VISIBLE);
	}
	
	protected void showRLRight() {
		mRLRight.setVisibility(View.VISIBLE);
	}
	
	protected void hideRLRight() {
		mRLRight.setVisibility(View.GONE);
	}
	
	protected void showImageRight() {
		mImageRight.setVisibility(View.VISIBLE);
	}
	
	protected void hideImageRight() {
		mImageRight.setVisibility(View.GONE);
	}
	
	protected void setRightImageView(int pic) {
		mImageRight.setImageResource(pic);
	}
	
	/**
	 * Exposes the view itself so subclasses can change more than its image resource.
	 */
	protected ImageView getRightImageView(){
		return mImageRight;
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
	
	protected void hideTextRight() {
		mTextRight.setVisibility(View.GONE);
	}
	
	/**
	 * The view is enabled as well as shown so that its click listener can call onClickFlTemplate.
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
	
	/**
	 * Returns the text of the view set by setRightText, not the one set by setFLRight.
	 */
	public String getRightText(){
		return mTextRight.getText().toString();
	}
	
	protected void setRightTextSize(float size){
		mTextRight.setTextSize(size);
	}
	
	protected void setRightTextColor(int color){
		mTextRight.setTextColor(color);
	}
	
	/**
	 * Empty hooks reached from the listeners wired in onCreate; subclasses override the hook for
	 * each control they show.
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
	 * Runs in onCreate before initView; subclasses call setContentViewId here.
	 */
	protected abstract void onBaseCreate(Bundle savedInstanceState);
	public abstract void initView();
	public abstract void initData();

}
