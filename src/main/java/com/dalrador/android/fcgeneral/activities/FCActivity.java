/*
 * Base activity that installs the shared uncaught-exception handler in onCreate and dismisses the
 * alert dialogs that subclasses track once the activity stops. It also offers a helper that makes
 * a view's click open another activity.
 */
package com.dalrador.android.fcgeneral.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrador.android.fcgeneral.FCUncaughtExceptionHandler;

import java.util.ArrayList;

public class FCActivity extends Activity{
	/**
	 * Subclasses add each dialog they show here. The list exists only after onCreate has run.
	 */
	protected ArrayList<AlertDialog> m_alertDialogs;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		FCUncaughtExceptionHandler.registerHandler(this);
		
		m_alertDialogs = new ArrayList<AlertDialog>();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		
		dismissAlertDialogs();
	}
	
	/***
	 * Sets the source object's onClick to launch the given target Activity class
	 * @param sourceId
	 * @param targetClass
	 */
	protected void setOnClickActivity(int sourceId, final Class targetClass){
		View.OnClickListener onClickListener = new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(FCActivity.this, targetClass);
				startActivity(intent);
			}
		};
		
		View sourceView = findViewById(sourceId);
		sourceView.setOnClickListener(onClickListener);
	}
	
	/**
	 * Dismisses each tracked dialog and then empties the list, so onStop leaves no dialog open for
	 * an activity that is no longer visible.
	 */
	protected void dismissAlertDialogs(){
		int limit = m_alertDialogs.size();
		for(int i = 0; i < limit; ++i){
			m_alertDialogs.get(i).dismiss();
		}
		
		m_alertDialogs.clear();
	}
}
