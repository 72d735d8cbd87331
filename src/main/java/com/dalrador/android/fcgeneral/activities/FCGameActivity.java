/*
 * Game base activity whose subclasses can supply a touch handler and a sound manager through two
 * factory methods called once in onCreate. Touch events are forwarded to the handler, and the
 * sound manager follows the pause/resume cycle. Either one may be null.
 */
package com.dalrador.android.fcgeneral.activities;

import android.os.Bundle;
import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.FCSoundManager;
import com.dalrador.android.fcgeneral.touchscreen.FCTouchHandler;

public class FCGameActivity extends FCActivity{
	protected boolean m_soundEnabled;
	public FCTouchHandler m_touchHandler;
	public FCSoundManager m_soundManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Called after super.onCreate, so the exception handler and dialog list already exist when
		// subclasses build these objects.
		m_touchHandler = supplyTouchHandler();
		m_soundManager = supplySoundManager();
		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		if(m_soundManager != null){
			m_soundManager.onPause();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Runs before the sound manager resumes, so a subclass can apply changed preferences
		// first.
		updateFromPreferences();
		
		if(m_soundManager != null){
			m_soundManager.onResume();
		}
	}
	
	protected void updateFromPreferences(){}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Without a handler, the event is reported as unhandled.
		return m_touchHandler != null ? m_touchHandler.onTouchEvent(event) : false;
	}
	
	protected FCTouchHandler supplyTouchHandler(){
		return null;
	}
	
	protected FCSoundManager supplySoundManager(){
		return null;
	}
}
