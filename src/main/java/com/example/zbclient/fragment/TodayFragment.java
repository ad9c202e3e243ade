/*
 * An activity, despite its name, that only shows the frag_today layout.
 */
package com.example.zbclient.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.example.zbclient.R;

public class TodayFragment extends Activity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_today);
	}
}
