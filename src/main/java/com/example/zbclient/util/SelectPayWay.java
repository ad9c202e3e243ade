/*
 * Builds a bottom drawer holding a wheel of two payment choices and reports the choice through a
 * ConfirmAndCancel listener. A single shared instance keeps the latest Context in a static field,
 * the views bound by the last getView call, and the drawer's open state and offset. getView must
 * run before any click or drawer call, because it binds the views. The drawer is opened and closed
 * by animating its Y translation between the drawer height and 0.
 */
package com.example.zbclient.util;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.view.WheelView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectPayWay implements View.OnClickListener {

	/**
	 * One instance for the whole process, so listeners, index and open state carry over between
	 * screens.
	 */
	private static SelectPayWay selectPayWay;
	private static Context mContext;
	 private ConfirmAndCancel mConfirmAndCancel;
	 private List<String> lists= new ArrayList<String>();
	 private int index;
	private SelectPayWay() {
	}
	
	
	/**
	 * Each call replaces the stored Context, even when the instance already exists.
	 */
	public static SelectPayWay getSelectPayWay(Context context) {
		mContext=context;
		if (selectPayWay==null) {
			selectPayWay=new SelectPayWay();
		}
		return selectPayWay;
	}
	private RelativeLayout mRlChouti;
	private TextView mTvNo;
	private TextView mTvYes;
	private WheelView mWlSelect;
	public View getView() {
		
		// Every call inflates a new view and rebinds the fields, so the singleton then drives only
		// the newest view.
		View view=View.inflate(mContext, R.layout.bottom_item_select_pay_way, null);
		    mRlChouti=	(RelativeLayout) view.findViewById(R.id.sms_purchase_rl_chouti);
		    mTvNo=	(TextView) view.findViewById(R.id.sms_purchase_tv_no);
		    mTvYes= (TextView) view.findViewById(R.id.sms_purchase_tv_yes);
			mWlSelect=(WheelView) view.findViewById(R.id.sms_purchase_wl_select);
			  
			 // initListener runs first, but both need the views found above.
			 initListener();
			 initData();
		
			return view;
	}
	private void initListener() {
		
		mTvNo.setOnClickListener(this);
		mTvYes.setOnClickListener(this);
		mWlSelect.setOnWheelViewListener(new WheelView.OnWheelViewListener() {					
				@Override
			public void onSelected(int selectedIndex, String item) {
				       index=selectedIndex;
						}
			});
		
	}

	
	private void initData() {
		lists.clear();
		lists.add("微信");
		lists.add("支付宝");
		mWlSelect.setItems(lists);
		// Starts the drawer 1000 px down, before measuredHeight is known.
		ViewHelper.setTranslationY(mRlChouti, 1000);
	}
	
	@Override
	public void onClick(View v) {
		// Refreshed on every click; openDrawer or closeDrawer called before any click use 0.
		measuredHeight = mRlChouti.getMeasuredHeight();
		switch (v.getId()) {
		// Both branches open the drawer, with flag following isopen: when it is already open, it
		// reopens from drawerY.
		case R.id.sms_purchase_tv_change:
			
			if (isopen) {
				openDrawer(true);
			}else{
				openDrawer(false);
			}
			break;
		case R.id.sms_purchase_tv_yes:
			// The wheel index is mapped to the list as follows: 0 gives item 0, and any other n
			// gives item n − 1. So index 1 gives "微信" and index 2 gives "支付宝".
			if (lists.size()>0) {
				if (index==0) {
					if (mConfirmAndCancel!=null) 
						  mConfirmAndCancel.clickConfirm(lists.get(index));
				}else{
					if (mConfirmAndCancel!=null) 
						  mConfirmAndCancel.clickConfirm(lists.get(index-1));
				}
			}
			
			if (isopen) {
				closeDrawer(false);
			}
			
			break;
		case R.id.sms_purchase_tv_no:
			// Cancel is reported only when the drawer is open; a click while closed does nothing.
			if (isopen) {
				closeDrawer(false);
				if (mConfirmAndCancel!=null) 
				  mConfirmAndCancel.clickCancel();
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Set as soon as an animation starts, not when it ends.
	 */
	public boolean isopen=false;
	/**
	 * Cleared and set back to true within the same call, so it does not block a second call while
	 * an animation is still running.
	 */
	private boolean canMove=true;  
	/**
	 * Last animated offset, written by both animations and used as the start when flag is true.
	 */
	private int drawerY=0;
	/**
	 * 打开抽屉
	 * @param flag 传入true 时从当前停留位置打开，否则从关闭位置打开
	 */
	 @SuppressLint("NewApi") 
	public void openDrawer(boolean flag){
		// Animates the translation from measuredHeight, or from drawerY when flag is true, to 0 over
		// 1000 ms. isopen turns true as the animation starts, not when it ends.
		if (canMove) {
			canMove = !canMove;  
		        int startValue = measuredHeight;  
		        if(flag){  
		        	startValue = drawerY;  
		        }  
		        // Opening from measuredHeight, for example 600, runs through 600 → 0 in one
		        // second.
		        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, 0);  
		        valueAnimator.setDuration(1000);  
		        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
		            @Override  
		            public void onAnimationUpdate(ValueAnimator valueAnimator) {  
		                Integer value = (Integer)valueAnimator.getAnimatedValue();  
		                // drawerY keeps the latest offset, so a later call with flag true continues from
		                // where the drawer stands.
		                drawerY = value;                 
		                //不断改变mRlChouti在Y方向的平移，形成抽屉滑动的动画效果
		                ViewHelper.setTranslationY(mRlChouti, value);  
		            }  
		        });  
		        valueAnimator.start();  
		    	isopen=true;
				canMove=true;
		}
	
	}
	@SuppressLint("NewApi") 
	public void closeDrawer(boolean flag){
		// Mirrors openDrawer: it animates toward measuredHeight and clears isopen at once.
		if (canMove) {
			canMove = !canMove;
			int startValue = 0;
	        if(flag){  
	            startValue = drawerY;  
	        }  
	          
	        // Moves the drawer from 0, or from drawerY, down to measuredHeight, which hides it again.
	        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, measuredHeight);  
	        valueAnimator.setDuration(1000);  
	        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
	            @Override  
	            public void onAnimationUpdate(ValueAnimator valueAnimator) {  
	                Integer value = (Integer)valueAnimator.getAnimatedValue(); 
	                drawerY = value; 
	                
	                
	                //不断改变mRlChouti在Y方向的平移，形成抽屉滑动的动画效果
	                ViewHelper.setTranslationY(mRlChouti, value);  
	            }  
	        });  
	        valueAnimator.start();  
			// Cleared before the animation finishes, so a click during the slide already sees the
			// drawer as closed.
			isopen=false;
			canMove=true;
		}
		
	}
	
	/**
	 * Despite its name, it returns the drawer's on-screen Y coordinate, and getPayWayWidth returns
	 * its X.
	 */
	public int getPayWayHeight(){
		int[] location=new int[2];
		mRlChouti.getLocationOnScreen(location);
		return location[1];
	}
	
	public int getPayWayWidth(){
		int[] location=new int[2];
		mRlChouti.getLocationOnScreen(location);
		return location[0];
	}
	
	//抽屉高度
	private int measuredHeight;
	
	
	
	public void setOnConfirmAndCancelListener(ConfirmAndCancel callback){
		this.mConfirmAndCancel=callback;
	}
	/**
	 * clickConfirm receives the chosen list text; clickCancel takes no argument.
	 */
	public interface ConfirmAndCancel{
		public void clickConfirm(String string);
		public void clickCancel();
	}
}
