/*
 * Methods an activity hosting a SlidingMenu exposes: setting the view behind the content from a
 * layout id or a view, enabling sliding of the action bar, getting the menu, and showing or
 * toggling the content, main menu or secondary menu.
 */
package com.example.zbclient.slidingment;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public void setBehindContentView(int id);

	public void setBehindContentView(View v);

	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	public void setSlidingActionBarEnabled(boolean b);

	public SlidingMenu getSlidingMenu();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void toggle();

}
