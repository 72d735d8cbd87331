/*
 * Main menu with play, help and sound-toggle buttons, plus a one-time migration of stored high
 * scores. onResume reloads the sound flag from persistence; each toggle writes the flag back and
 * swaps the button image. adjustScores runs when the menu is created and again before each move to
 * level select. It does nothing once the stored adjustment level is 1. Otherwise it adjusts the
 * local scores and, when submitted scores exist, updates the online scores on a background thread
 * while a progress dialog is shown.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dalrador.android.fcgeneral.activities.FCActivity;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeApplication;
import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeSocialSupport;
import com.dalrador.android.gumdropbridge.core.R;

public class GumdropBridgeMainMenuActivity extends FCActivity
{
	/**
	 * Set and cleared only on the UI thread, by the runnables that show and hide the dialog.
	 */
	protected ProgressDialog m_progressDialog;
	/**
	 * Copy of the persisted sound setting, loaded in onResume before any tap can toggle it.
	 */
	protected boolean m_soundEnabled;
	protected ImageButton m_volumeButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_activity_layout);
        
        setOnClickActivity(R.id.mainMenuPlayButton, ((GumdropBridgeApplication)getApplicationContext()).getLevelSelectActivityClass());
        
        m_progressDialog = null;
        
        m_volumeButton = (ImageButton)findViewById(R.id.mainMenuVolumeButton);
        m_volumeButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			// Each tap flips both the field and the stored value, then swaps the icon to
        			// match.
        			if (m_soundEnabled)
        			{
        				m_soundEnabled = false;
        				GumdropBridgePersistence.writeSoundEnabled(GumdropBridgeMainMenuActivity.this, false);
        				m_volumeButton.setImageResource(R.drawable.volume_off_button_selector);
        				m_volumeButton.invalidate();
        			}
        			else
        			{
        				m_soundEnabled = true;
        				GumdropBridgePersistence.writeSoundEnabled(GumdropBridgeMainMenuActivity.this, true);
        				m_volumeButton.setImageResource(R.drawable.volume_on_button_selector);
        				m_volumeButton.invalidate();
        			}
    			}
    		}
		);
        
        ImageButton playButton = (ImageButton)findViewById(R.id.mainMenuPlayButton);
        playButton.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{
    				// Checks the scores again before opening level select; this does nothing once
    				// the stored adjustment level is 1.
    				adjustScores();
    	    		startActivity(new Intent(GumdropBridgeMainMenuActivity.this, ((GumdropBridgeApplication)getApplicationContext()).getLevelSelectActivityClass()));
    			}
    		}
		);
        
        ImageButton helpButton = (ImageButton)findViewById(R.id.mainMenuHelpButton);
        helpButton.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{
    	    		startActivity(new Intent(GumdropBridgeMainMenuActivity.this, GumdropBridgeHelpActivity.class));
    			}
    		}
		);
        
        adjustScores();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	m_soundEnabled = GumdropBridgePersistence.getSoundEnabled(this);
    	
    	if (m_soundEnabled)
    	{
    		m_volumeButton.setImageResource(R.drawable.volume_on_button_selector);
    	}
    	else
    	{
    		m_volumeButton.setImageResource(R.drawable.volume_off_button_selector);
    	}
    }

    protected void adjustScores()
    {
		final int adjustmentLevel = GumdropBridgePersistence.getScoreAdjustmentLevel(this);

		// A stored level of 1 means the adjustment is done; any other value starts the migration.
		if (1 != adjustmentLevel)
    	{
			if (GumdropBridgePersistence.doesUserHaveHighScores(this) == false)
    		{
				// If the user doesn't have high scores, mark the adjustment as done (there are no scores to adjust).
    			GumdropBridgePersistence.writeScoreAdjustmentLevel(this, 1);
    		}
			else
			{
	    		GumdropBridgePersistence.adjustScores(this);
	    			    		
	    		if (GumdropBridgePersistence.doesUserHaveSubmittedScores(this))
	    		{
		    		// The online update runs on its own thread so the UI thread is not blocked;
		    		// any exception is printed and dropped, and the local adjustment already made
		    		// stays in place.
		    		Thread t = new Thread()
		    		{
		    			@Override
		    			public void run()
		    			{
		    				try
		    				{
			    				adjustOpenFeintScores();
		    				}
		    				catch (Exception e)
		    				{
		    					e.printStackTrace();
		    				}
		    			}
		    		};
		    		
		    		t.start();
	    		}
			}
    	}
    }
    
    /**
     * Runs off the UI thread. Show and hide are both posted to the UI thread, in that order, so
     * hide finds the dialog that show made.
     */
    protected void adjustOpenFeintScores()
    {
    	showUpdatingScoresProgressDialog();
    	GumdropBridgeSocialSupport.updateOpenFeintScores(this);
    	hideUpdatingScoresProgressDialog();
    }
    
    protected void showUpdatingScoresProgressDialog()
    {
    	Runnable r = new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			// Indeterminate and not cancelable, so the dialog stays on screen until the hide
    			// runnable dismisses it.
    			m_progressDialog = ProgressDialog.show(GumdropBridgeMainMenuActivity.this, "", "Updating high scores...", true, false, null);
    		}
    	};
    	
    	runOnUiThread(r);
    }
    
    protected void hideUpdatingScoresProgressDialog()
    {
    	Runnable r = new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			// Read on the UI thread, after the posted show has set it.
    			final ProgressDialog dialog = m_progressDialog;
    			if (dialog != null)
    			{
    				// The field is cleared, so a second hide finds it null and does not dismiss twice.
    				m_progressDialog = null;
    				dialog.dismiss();
    			}
    		}
    	};
    	
    	runOnUiThread(r);
    }
}
