/*
 * A Handler that only stores the Context it is given and overrides no message handling.
 */
package com.example.zbclient.slidingment;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler{

	Context context;

	public CycleViewPagerHandler(Context c){

		this.context = c;
	}

}
