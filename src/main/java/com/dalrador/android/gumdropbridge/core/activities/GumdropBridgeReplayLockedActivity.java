/*
 * Shows a dialog telling the user that replays for a level are locked until they complete it.
 * onCreate reads the level name from the "LevelName" extra and finishes straight away when it is
 * absent. onStart shows the dialog only when a name was found. Pressing Ok or cancelling the
 * dialog finishes the activity.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalrador.android.fcgeneral.activities.FCActivity;

public class GumdropBridgeReplayLockedActivity extends FCActivity
{
	protected boolean m_hasLevelName;
	protected String m_levelName;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        //Check for launch extras
        Bundle extras = getIntent().getExtras();
        if ((extras != null) && extras.containsKey("LevelName"))
		{
			m_hasLevelName = true;
			m_levelName = extras.getString("LevelName");
		}
		else
		{
			m_hasLevelName = false;
			finish();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// onStart runs on each start, so the dialog is built again whenever the activity is
		// started while it still has a level name.
		if (m_hasLevelName)
		{
			showMessage();
		}
	}
	
	public void showMessage()
	{
		//Build and show the locked message dialog
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				m_alertDialogs.remove(dialog);
				finish();
			}
		};
		
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		};
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Replay Locked");
		// The level name is inserted as given, so a null extra value appears as "null".
		alertBuilder.setMessage("Replays for " + m_levelName + " are currently locked. You must complete this level before you can watch replays by other users.");
		alertBuilder.setPositiveButton("Ok", dialogClickListener);
		alertBuilder.setOnCancelListener(cancelListener);
		
		// The shown dialog is stored in m_alertDialogs, inherited from FCActivity. The Ok handler
		// removes it again before finishing.
		m_alertDialogs.add(alertBuilder.show());
	}
}
