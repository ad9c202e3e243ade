/*
 * Stacks a full-size menu under full-size content and switches between closed and open. When open,
 * the content is shifted sideways by the view width minus mBehindOffset, which shows the menu in
 * the gap. setMenuShowing only flips mMenuShowing and requests a layout; onLayout is where the
 * content's translation and the menu's bounds are applied. Touches are watched in
 * onInterceptTouchEvent and, once taken over, are settled on finger-up in onTouchEvent.
 */
package com.example.zbclient.slidingment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.zbclient.R;

/**
 * 侧滑菜单：菜单（behind）在下，内容（above）在上；打开菜单时内容向一侧滑开，露出菜单，
 * 内容留下 behindOffset 宽的一条。横向拖动或点触留下的内容可开关菜单。
 * 属性见 R.styleable.SlidingMenu（布局 slidingmenumain）。
 */
public class SlidingMenu extends FrameLayout {

	/** 菜单在左侧 */
	public static final int LEFT = 0;
	/** 菜单在右侧 */
	public static final int RIGHT = 1;
	/** 只能从内容的边缘拖出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 在内容的任何位置都能拖出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private float mDownX, mDownY;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		mMode = ta.getInt(R.styleable.SlidingMenu_mode, LEFT);
		mBehindOffset = ta.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
		mTouchModeAbove = ta.getInt(R.styleable.SlidingMenu_touchModeAbove, TOUCHMODE_MARGIN);
		mShadowDrawable = ta.getDrawable(R.styleable.SlidingMenu_shadowDrawable);
		mShadowWidth = ta.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, 0);
		ta.recycle();
	}

	/** 设置菜单（放在内容之下） */
	public void setMenu(View v) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = v;
		// Index 0 draws the menu before the content, so the content covers it, and the menu stays
		// INVISIBLE while closed.
		mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		addView(mMenu, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 设置内容（盖在菜单之上） */
	public void setContent(View v) {
		if (mContent != null)
			removeView(mContent);
		mContent = v;
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		if (mMenu != null)
			mMenu.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		// The new state takes effect with no animation: requestLayout leads to onLayout, which
		// sets the translation directly, and invalidate redraws the shadow.
		requestLayout();
		invalidate();
	}

	/** 菜单打开时内容滑开的距离 */
	private int menuWidth() {
		// Example: width 1080 and mBehindOffset 180 give 900, so the content moves 900 pixels and
		// 180 stay visible. The result is clamped at 0 when the offset exceeds the width.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMenu != null)
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - mBehindOffset), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = menuWidth();
		if (mMenu != null) {
			// 菜单只占内容滑开后露出的部分
			int l = mMode == LEFT ? 0 : getWidth() - width;
			mMenu.layout(l, 0, l + width, bottom - top);
		}
		// A positive translation pushes the content right to show a left menu, and a negative one
		// pushes it left for a right menu. super.onLayout has already placed the content at 0, so
		// the translation is its only offset.
		if (mContent != null)
			mContent.setTranslationX(mMenuShowing ? (mMode == LEFT ? width : -width) : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 内容边缘的阴影
		if (mMenuShowing && mContent != null && mShadowDrawable != null && mShadowWidth > 0) {
			// edge is the content's moving side. In LEFT mode it is the left edge (translation 900
			// gives 900), and in RIGHT mode the right edge (1080 - 900 = 180). The shadow is drawn
			// just outside that edge, over the menu.
			int edge = (int) (mMode == LEFT ? mContent.getTranslationX() : getWidth() + mContent.getTranslationX());
			if (mMode == LEFT)
				mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			else
				mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Intercepting the down while the menu is open and the touch is on the visible strip sends
		// the whole gesture to onTouchEvent, so the content's own views never see that tap.
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// 菜单打开时，点触露出的内容即收起菜单
			return mMenuShowing && isOnContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			return isDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// Only the direction decides the end state. In LEFT mode a rightward move longer than
			// the slop opens the menu and a leftward one closes it, mirrored in RIGHT mode. A
			// shorter move counts as a tap and closes an open menu.
			if (Math.abs(dx) > mTouchSlop)
				setMenuShowing(mMode == LEFT ? dx > 0 : dx < 0);
			else if (mMenuShowing)
				showContent();
			return true;
		}
		return true;
	}

	/** 横向拖动，且起点允许拖动（TOUCHMODE_MARGIN 时只有内容边缘） */
	private boolean isDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY))
			return false;
		if (mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN)
			return true;
		// When closed in margin mode, a drag counts only if it starts within half of mBehindOffset
		// of the menu side. With 180 on a 1080-wide view that means x < 90 in LEFT mode or x > 990
		// in RIGHT mode; with an offset of 0, no start point qualifies.
		return mMode == LEFT ? mDownX < mBehindOffset / 2 : mDownX > getWidth() - mBehindOffset / 2;
	}

	private boolean isOnContent(float x) {
		int width = menuWidth();
		return mMode == LEFT ? x >= width : x <= getWidth() - width;
	}
}
