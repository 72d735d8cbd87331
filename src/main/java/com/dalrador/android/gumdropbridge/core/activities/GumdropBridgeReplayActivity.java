/*
 * Plays back a stored bridge build instead of letting the user build one. onCreate switches off
 * the construction tools, marks the activity as a replay, and reads the replay JSON, level name
 * and user name from the intent extras. onWorldLoaded then loads that JSON into the world the
 * parent activity has loaded, and on success sets the state to constructing and refreshes the HUD.
 * If any extra is missing or the JSON load throws, an error dialog is posted to the UI thread, and
 * dismissing it finishes the activity. The options menu offers only an exit item.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrador.android.fcgeneral.FCGameHUD;
import com.dalrador.android.fcgeneral.FCOverlayLayout;
import com.dalrador.android.fcgeneral.activities.FCGameActivity;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameHUD;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameState;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameWorld;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeReplayHUD;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeSoundManager;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeTouchHandler;
import com.dalrador.android.gumdropbridge.core.R;

public class GumdropBridgeReplayActivity extends GumdropBridgeGameActivity
{	
	/**
	 * Item id used both when the menu entry is added and when the selection is matched in
	 * onOptionsItemSelected.
	 */
	public static final int MENU_EXIT_REPLAY = 6;
	
	public String m_replayData;
	public String m_replayLevelName;
	public String m_replayUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The cast relies on the parent having created a GumdropBridgeTouchHandler.
		GumdropBridgeTouchHandler touchHandler = (GumdropBridgeTouchHandler) m_touchHandler; 
		touchHandler.deactivateConstructionTools();
		
		m_isReplay = true;
		
		Bundle extras = getIntent().getExtras();
		// All three keys must be present. If any is missing, the replay fields stay null and
		// onWorldLoaded later skips a second dialog because m_replayData is null.
		if ((extras != null) && extras.containsKey("ReplayData") && extras.containsKey("ReplayLevelName") && extras.containsKey("ReplayUser"))
		{
			m_replayLevelName = extras.getString("ReplayLevelName");
			m_replayUser = extras.getString("ReplayUser");
			m_replayData = extras.getString("ReplayData");
			
			// The cast holds because supplyGameHUD returns a GumdropBridgeReplayHUD. For example,
			// level "Level1" by "user1" shows "Replay: Level1 (by user1)".
			GumdropBridgeReplayHUD replayHUD = (GumdropBridgeReplayHUD) m_gameHUD;
			replayHUD.setReplayText("Replay: " + m_replayLevelName + " (by " + m_replayUser + ")");
		}
		else
		{
			//No replay provided, unable to play
			showUnableToPlayDialog();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{	
		menu.add(0, MENU_EXIT_REPLAY, 0, "Exit Replay");
	    
	    return true;
	}
		
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning true lets the single fixed item be shown every time, with nothing changed
		// before display.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Ids other than the exit item return false, leaving them unhandled.
		boolean result = false;
		
	    switch (item.getItemId())
	    {
	    case MENU_EXIT_REPLAY:
	    	finish();
	    	result = true;
	        break;
	    }
	    
	    return result;
	}
	
	protected void onWorldLoaded(FCPhysicsWorld2D world)
	{
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) world;
		
		try
		{
			gameWorld.loadFromJSON(m_replayData);
		}
		catch (Exception e)
		{
			// A missing replay already showed the dialog in onCreate; a half-loaded world is not run.
			if (m_replayData != null) showUnableToPlayDialog();
			return;
		}
		
		// Reached only after a successful load, so a failed replay never leaves the no-world
		// state.
		m_gameState = GumdropBridgeGameState.STATE_CONSTRUCTING;
		
		// The cast requires the replay HUD to also be a GumdropBridgeGameHUD.
		GumdropBridgeGameHUD gameHUD = (GumdropBridgeGameHUD) m_gameHUD;
		gameHUD.updateResourceDisplay(gameWorld.m_resourceCounter.m_availableResources);
		gameHUD.updateButtonStates();
	}
	
	protected void onWorldUnloaded(FCPhysicsWorld2D world)
	{
		// Clears the unloaded world's sound manager reference. The truck sound is paused only when
		// sound is enabled.
		m_gameState = GumdropBridgeGameState.STATE_NO_WORLD_LOADED;
		((GumdropBridgeGameWorld)world).m_soundManager = null;
		
		if (m_soundManager.m_soundEnabled)
		{
			((GumdropBridgeSoundManager)m_soundManager).pauseTruck();
		}
		
		hideLevelComplete();
	}
	
	protected void levelComplete()
	{
		GumdropBridgeGameWorld worldToComplete = (GumdropBridgeGameWorld)m_gameWorld;
		// With no world loaded, completion is ignored: no sound plays and the state is not
		// changed.
		if (worldToComplete != null)
		{
			if (m_soundManager.m_soundEnabled)
	    	{
	    		m_soundManager.play(GumdropBridgeSoundManager.SOUND_ID_LEVEL_COMPLETE, 1f, false);
	    	}
			
			m_gameState = GumdropBridgeGameState.STATE_LEVEL_COMPLETE;
			showLevelComplete(false);
		}
	}
	
	//Stubbed because there are no construction tools to do this with
	public void reEnableActiveTool()
	{
		
	}
	
	/**
	 * Overrides the HUD the parent builds, which the casts in onCreate depend on.
	 */
	protected FCGameHUD supplyGameHUD(FCGameActivity activity, FCOverlayLayout overlayLayout)
	{
		return new GumdropBridgeReplayHUD(activity, overlayLayout);
	}
	
	protected void showUnableToPlayDialog()
	{
		// This method may be reached from onWorldLoaded as well as onCreate, and dialogs must be
		// built on the UI thread, so the work is posted with runOnUiThread. That call runs it at
		// once when already on the UI thread.
		Runnable showDialogTask = new Runnable()
		{
			public void run()
			{
				showUnableToPlayDialogFromUIThread();
			}
		};
		runOnUiThread(showDialogTask);
	}
	
	protected void showUnableToPlayDialogFromUIThread()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Either the Ok button or a cancel ends the activity, since a replay that cannot
				// load has nothing to show.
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
		alertBuilder.setTitle("Unable to Load Replay");
		alertBuilder.setMessage("The requested replay could not be loaded.");
		alertBuilder.setPositiveButton("Ok", dialogClickListener);
		alertBuilder.setOnCancelListener(cancelListener);
		
	    // The shown dialog is kept in the shared m_alertDialogs list so the activity can track it.
	    m_alertDialogs.add(alertBuilder.show());
	}
	
	protected String supplyStartingViewportPosition()
	{
		// Uses the level's "playback" viewport position when one is defined, otherwise "initial".
		return (m_gameViewport.hasNamedPosition("playback") ? "playback" : "initial");
	}
	
	protected int getExitDialogLayout()
	{
		return R.layout.exit_replay_dialog_layout;
	}
}
