/*
 * Runs one level of a toothpick bridge-building game. It builds the game world for the level id in
 * the launching intent and keeps a game state that moves through constructing, running, paused and
 * level complete. HUD buttons, menu items and dialogs are routed to the world, the touch handler
 * and the sound manager. The player's bridge is saved on pause and on world unload, and read back
 * once a world has loaded. When a world update finds the truck past the end zone, the run is
 * scored, high scores are written on a background thread and the completion overlay is shown. An
 * auto-prune routine tries removing support toothpicks one at a time, weakest first, and reruns
 * the simulation after each removal.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dalrador.android.fcgeneral.FCGameClock;
import com.dalrador.android.fcgeneral.FCGameHUD;
import com.dalrador.android.fcgeneral.FCOverlayLayout;
import com.dalrador.android.fcgeneral.FCSoundManager;
import com.dalrador.android.fcgeneral.FCUndoManager;
import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcgeneral.activities.FCGameActivity;
import com.dalrador.android.fcgeneral.touchscreen.FCTouchHandler;
import com.dalrador.android.fcphysics2d.FCPhysicsViewport2D;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCGameObject2D;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameClock;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameHUD;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameState;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameWorld;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeLevels;
import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeSocialSupport;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeSoundManager;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeTouchHandler;
import com.dalrador.android.gumdropbridge.core.R;
import com.dalrador.android.gumdropcore.GumdropGameActivity;
import com.dalrador.android.gumdropcore.GumdropGameWorld;
import com.dalrador.android.gumdropcore.SupportToothpick;
import com.openfeint.api.ui.Dashboard;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses can change the game layout, the exit dialog layout and the save slot by overriding
 * getLayout, getExitDialogLayout and getSaveSlot.
 */
public class GumdropBridgeGameActivity extends GumdropGameActivity {
	/**
	 * Options menu item ids, offset from Menu.FIRST. onOptionsItemSelected switches on these
	 * values.
	 */
	public static final int MENU_REMOVE_ALL = Menu.FIRST;
	public static final int MENU_VIEW_SCORES = Menu.FIRST + 1;
	public static final int MENU_LOAD_PERSONAL_BEST = Menu.FIRST + 2;
	public static final int MENU_AUTO_PRUNE = Menu.FIRST + 3;

	/**
	 * Ids recorded by showAlert for the dialog on screen. showTipDialogOnResume rebuilds only the
	 * three tip ids. Exit, Remove All and Load Personal Best are shown as DIALOG_ID_NONE, so they
	 * are not shown again after a pause.
	 */
	public static final int DIALOG_ID_NONE = 0;
	public static final int DIALOG_ID_PAUSE_ON_BREAK = 1;
	public static final int DIALOG_ID_PINCH_TO_ZOOM = 2;
	public static final int DIALOG_ID_WATCHING_REPLAYS = 3;
	public static final int DIALOG_ID_WEIGHT_BOOSTERS = 4;
	
	/**
	 * Guards m_activeDialog and m_activeDialogId across showAlert, clearActiveDialog, onPause and
	 * onResume.
	 */
	protected final Object m_dialogLock = new Object();
	/**
	 * Survives onPause, which clears only the dialog reference, so onResume knows which tip to
	 * open again.
	 */
	protected int m_activeDialogId;
	protected AlertDialog m_activeDialog;

	/**
	 * Holds one of the GumdropBridgeGameState constants. Menu enabling, the completion check in
	 * onWorldUpdated, Remove All and Load Personal Best all test it.
	 */
	public int m_gameState;

	/**
	 * When true, onPause skips writing the save slot, and the level-complete overlay drops the
	 * high-score flag, hides Next and shows Exit.
	 */
	public boolean m_isReplay;

	/**
	 * Two separate restart requests: one for the activity coming back from pause, one for the
	 * player pressing unpause in game.
	 */
	protected boolean m_playTruckSoundOnActivityResume;
	protected boolean m_playTruckSoundOnGameUnpause;
	/**
	 * Captured by handleSoundOnPause and applied by handleSoundOnResume to restart the truck where
	 * it stopped.
	 */
	protected int m_activityResumeTruckSeekPosition;
	protected float m_activityResumeTruckVolume;

	/**
	 * Loaded in onCreate and recycled in onDestroy. loadBitmaps leaves the gumdrop bitmap null, so
	 * getGumdropBitmap returns null.
	 */
	protected Bitmap m_gumdropBitmap;
	protected Bitmap m_coinBitmap;
	protected Bitmap m_weightBitmap;

	/**
	 * Set while autoPruneCore runs. runSimulation skips collapsing the tool menu while it is set.
	 * Clearing it stops the prune loop before its next removal.
	 */
	protected boolean m_autoPruneInProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base class setup runs, so the layout's views already
		// exist by then.
		setContentView(getLayout());
		super.onCreate(savedInstanceState);

		m_isReplay = false;

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		m_autoPruneInProgress = false;

		m_playTruckSoundOnActivityResume = false;
		m_playTruckSoundOnGameUnpause = false;
		m_activityResumeTruckSeekPosition = 0;
		m_activityResumeTruckVolume = 0.0f;
		
		m_activeDialogId = DIALOG_ID_NONE;
		m_activeDialog = null;

		loadBitmaps();

		// Falls back to level 0 when the intent has no extras or no "LevelId" key.
		int levelId = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("LevelId")) {
			levelId = extras.getInt("LevelId");
		}
		
		// The world gets the sound manager built by supplySoundManager. Saved construction is
		// applied later, in onWorldLoaded, not here.
		GumdropBridgeGameWorld gameWorld = new GumdropBridgeGameWorld(this, (GumdropBridgeSoundManager) m_soundManager, levelId);
		loadGameWorld(gameWorld);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// These are the initial items. onPrepareOptionsMenu removes and re-adds the last two each
		// time the menu opens.
		menu.add(0, MENU_REMOVE_ALL, 0, "Remove All");
		menu.add(0, MENU_VIEW_SCORES, 0, "View Scores");
		menu.add(0, MENU_LOAD_PERSONAL_BEST, 0, "Load Personal Best");

		return true;
	}

	/**
	 * Scores and Personal Best are removed and re-added on each opening so they match the current
	 * social setting and whether a local best exists; Remove All is only enabled while constructing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem removeAllItem = menu.findItem(MENU_REMOVE_ALL);
		MenuItem feintItem = menu.findItem(MENU_VIEW_SCORES);
		MenuItem loadScoreItem = menu.findItem(MENU_LOAD_PERSONAL_BEST);

		if (GumdropBridgeGameState.STATE_CONSTRUCTING != m_gameState) {
			removeAllItem.setEnabled(false);
		}
		else {
			removeAllItem.setEnabled(true);
		}

		// Removing before re-adding keeps a single copy of each item when the menu is opened
		// repeatedly.
		if (feintItem != null) menu.removeItem(MENU_VIEW_SCORES);
		if (loadScoreItem != null) menu.removeItem(MENU_LOAD_PERSONAL_BEST);

		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) {
			if (GumdropBridgeSocialSupport.isFeintEnabled()) menu.add(0, MENU_VIEW_SCORES, 0, "View Scores");
			// A null string means no best is stored for this level, so Load Personal Best is left
			// out of the menu.
			String highScoreString = GumdropBridgePersistence.getLocalHighScore(this, gameWorld.m_levelId);
			if (highScoreString != null) {
				loadScoreItem = menu.add(0, MENU_LOAD_PERSONAL_BEST, 0, "Load Personal Best");
				if (GumdropBridgeGameState.STATE_CONSTRUCTING != m_gameState) loadScoreItem.setEnabled(false);
				else loadScoreItem.setEnabled(true);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for unknown ids leaves those items to the framework's default handling.
		boolean handled = true;

		switch(item.getItemId()) {
		case MENU_REMOVE_ALL:
			showRemoveAllDialog();
			break;
		case MENU_VIEW_SCORES:
			viewScores();
			break;
		case MENU_LOAD_PERSONAL_BEST:
			loadPersonalBest();
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	@Override
	protected void updateFromPreferences() {
		super.updateFromPreferences();

		// Runs after the base preferences, so the stored sound setting is the last word on
		// m_soundEnabled.
		m_soundManager.m_soundEnabled = GumdropBridgePersistence.getSoundEnabled(this);
	}

	/**
	 * The volume is captured whenever sound is enabled, but the seek position only while the truck
	 * is playing. The truck is stopped rather than paused, so onResume restarts it at the saved
	 * position; for example, stopping at 2300 resumes with playTruck(2300).
	 */
	protected void handleSoundOnPause() {
		if (m_soundManager.m_soundEnabled) {
			m_activityResumeTruckVolume = ((GumdropBridgeSoundManager) m_soundManager).getResumeTruckVolume();
			if (((GumdropBridgeSoundManager) m_soundManager).isTruckPlaying()) {
				m_activityResumeTruckSeekPosition = ((GumdropBridgeSoundManager) m_soundManager).getTruckPlayerPosition();
				((GumdropBridgeSoundManager) m_soundManager).stopTruck();
				m_playTruckSoundOnActivityResume = true;
			}
			else {
				m_playTruckSoundOnActivityResume = false;
			}
		}
		else {
			m_playTruckSoundOnActivityResume = false;
		}
	}
	
	@Override
	protected void onPause() {
		// Replays do not write the save slot, so a replay leaves the saved bridge for the level as
		// it was.
		if (!m_isReplay) writeGameState(getSaveSlot());
		
		if (m_activeDialog != null) m_activeDialog.dismiss();

		// The reference is cleared but m_activeDialogId is kept, so onResume can rebuild the same
		// tip.
		synchronized (m_dialogLock) {
			m_activeDialog = null;
		}
		
		handleSoundOnPause();

		super.onPause();
	}

	/**
	 * The volume is restored even when the truck is not restarted. The flag is cleared whatever
	 * the sound setting, so an old request cannot fire on a later resume.
	 */
	protected void handleSoundOnResume() {
		if (m_soundManager.m_soundEnabled) {
			((GumdropBridgeSoundManager) m_soundManager).setTruckVolume(m_activityResumeTruckVolume);
			if (m_playTruckSoundOnActivityResume) {
				((GumdropBridgeSoundManager) m_soundManager).playTruck(m_activityResumeTruckSeekPosition);
			}
		}
		
		m_playTruckSoundOnActivityResume = false;
	}
	
	/**
	 * Each show call still checks the "Don't Show Again" setting. Any other id shows nothing.
	 */
	protected void showTipDialogOnResume() {
		if (m_activeDialogId != DIALOG_ID_NONE) {
			switch (m_activeDialogId) {
			case DIALOG_ID_PAUSE_ON_BREAK:
				showPauseOnBreakTip();
				break;
			case DIALOG_ID_PINCH_TO_ZOOM:
				showPinchToZoomTip();
				break;
			case DIALOG_ID_WEIGHT_BOOSTERS:
				showWeightBoosterTip();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks the game surface for a full redraw after returning to the foreground.
		m_gameSurface.requestFullDraw();
		
		handleSoundOnResume();
		
		// Drop any stale dialog and re-show the tip that was open before the pause
		if (m_activeDialog != null) m_activeDialog.dismiss();
		// A dialog left over from before the pause is dropped first, so showAlert will accept the
		// rebuilt tip.
		synchronized (m_dialogLock) {
			m_activeDialog = null;
		}
		showTipDialogOnResume();
	}

	@Override
	protected void onDestroy() {
		// Bitmaps are recycled before the base teardown runs.
		unloadBitmaps();

		super.onDestroy();
	}

	@Override
	protected void setInitialGameState() {
		// Until onWorldLoaded runs, the state says no world is loaded, so construction-only menu
		// items stay disabled.
		m_gameState = GumdropBridgeGameState.STATE_NO_WORLD_LOADED;
	}

	@Override
	protected int supplyGameSurfaceId() {
		return R.id.gameActivitySurfaceView;
	}
	
	@Override
	protected int supplyOverlayId() {
		return R.id.gameOverlayLayout;
	}

	@Override
	protected FCTouchHandler supplyTouchHandler() {
		return new GumdropBridgeTouchHandler(this);
	}

	@Override
	protected FCSoundManager supplySoundManager() {
		return new GumdropBridgeSoundManager(this, 16);
	}

	@Override
	protected FCGameHUD supplyGameHUD(FCGameActivity gameActivity, FCOverlayLayout gameOverlay) {
		return new GumdropBridgeGameHUD(gameActivity, gameOverlay);
	}

	@Override
	protected FCGameClock supplyGameClock() {
		return new GumdropBridgeGameClock();
	}

	public Bitmap getGumdropBitmap() { return m_gumdropBitmap; }	
	public Bitmap getCoinBitmap() { return m_coinBitmap; }
	public Bitmap getWeightBitmap() { return m_weightBitmap; }

	/**
	 * The coin and weight pickups are decoded from drawable resources; the gumdrop bitmap is not
	 * loaded.
	 */
	protected void loadBitmaps() {
		m_gumdropBitmap = null;
		m_coinBitmap = FCUtility.readBitmapFromResourceId(this, R.drawable.coin_pickup);
		m_weightBitmap = FCUtility.readBitmapFromResourceId(this, R.drawable.weight_pickup);
	}

	/**
	 * Each bitmap is recycled only when present, and every field is nulled so the getters return
	 * null afterwards.
	 */
	protected void unloadBitmaps() {
		if (m_gumdropBitmap != null) {
			m_gumdropBitmap.recycle();
		}
		if (m_coinBitmap != null) {
			m_coinBitmap.recycle();
		}
		if (m_weightBitmap != null) {
			m_weightBitmap.recycle();
		}

		m_gumdropBitmap = null;
		m_coinBitmap = null;
		m_weightBitmap = null;
	}

	/**
	 * Does nothing while no world is loaded.
	 */
	protected void loadGameState(int saveSlot) {
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) loadGameState(gameWorld, saveSlot);
	}

	/**
	 * A null result means nothing is saved for this level and slot, and the world keeps its
	 * freshly built layout.
	 */
	protected void loadGameState(GumdropBridgeGameWorld gameWorld, int saveSlot) {
		String jsonData = GumdropBridgePersistence.getSavedState(this, gameWorld.m_levelId, saveSlot);
		if (jsonData != null) gameWorld.loadFromJSON(jsonData);
	}

	protected void writeGameState(int saveSlot) {
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) writeGameState(gameWorld, saveSlot);
	}

	/**
	 * The world is stored under its own level id in the given slot.
	 */
	protected void writeGameState(GumdropBridgeGameWorld gameWorld, int saveSlot) {
		String jsonData = gameWorld.toJSON();
		GumdropBridgePersistence.writeSavedState(this, gameWorld.m_levelId, jsonData, saveSlot);
	}

	/**
	 * Order: restore the saved bridge, reactivate the selected tool, enter constructing, refresh
	 * the HUD from the loaded resources, then record the most recent level. Levels 1, 2 and 7 then
	 * offer a tip; level 2, for example, offers pinch to zoom unless it was turned off.
	 */
	@Override
	protected void onWorldLoaded(FCPhysicsWorld2D gameWorld) {
		super.onWorldLoaded(gameWorld);

		GumdropBridgeGameWorld gameWorldCast = (GumdropBridgeGameWorld) gameWorld;

		loadGameState(gameWorldCast, getSaveSlot());
		reEnableActiveTool();
		m_gameState = GumdropBridgeGameState.STATE_CONSTRUCTING;

		GumdropBridgeGameHUD gameHUD = (GumdropBridgeGameHUD) m_gameHUD;
		gameHUD.updateResourceDisplay(gameWorldCast.m_resourceCounter.m_availableResources);
		gameHUD.updateButtonStates();
		updateUndoButtonStates();

		GumdropBridgePersistence.writeMostRecentlyPlayedLevel(this, gameWorldCast.m_levelId);

		if (1 == gameWorldCast.m_levelId) showPauseOnBreakTip();
		else if (2 == gameWorldCast.m_levelId) showPinchToZoomTip();
		else if (7 == gameWorldCast.m_levelId) showWeightBoosterTip();
	}

	/**
	 * STATE_NO_WORLD_LOADED first, so nothing treats the world as playable while it is torn down; the world is
	 * still saved afterwards.
	 */
	@Override
	protected void onWorldUnloaded(FCPhysicsWorld2D gameWorld) {
		m_gameState = GumdropBridgeGameState.STATE_NO_WORLD_LOADED;

		GumdropBridgeGameWorld gameWorldCast = (GumdropBridgeGameWorld) gameWorld;

		// The world's sound manager reference is dropped before teardown, so the unloaded world no
		// longer plays sounds through it.
		gameWorldCast.m_soundManager = null;

		gameWorldCast.recycleBitmaps();
		if (m_soundManager.m_soundEnabled) ((GumdropBridgeSoundManager) m_soundManager).pauseTruck();
		hideLevelComplete();

		// Saved last, after the overlay and sound are dealt with, into the same slot onWorldLoaded
		// reads from.
		writeGameState(gameWorldCast, getSaveSlot());
	}

	public void playButtonPressed() {
		runSimulation();
	}

	public void stopButtonPressed() {
		stopSimulation();
	}

	/**
	 * The flag tells unpauseButtonPressed whether the truck sound needs
	 * restarting.
	 */
	public void pauseButtonPressed() {
		m_gameState = GumdropBridgeGameState.STATE_SIMULATION_PAUSED;
		// Pause the truck sound if it is playing and remember to resume it on unpause
		if (m_soundManager.m_soundEnabled && ((GumdropBridgeSoundManager) m_soundManager).isTruckPlaying()) {
			m_playTruckSoundOnGameUnpause = true;
			((GumdropBridgeSoundManager) m_soundManager).pauseTruck();
		}
		else {
			m_playTruckSoundOnGameUnpause = false;
		}
	}

	/**
	 * The truck restarts if it was playing when paused, or if the world paused itself on a break.
	 */
	public void unpauseButtonPressed() {
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		boolean pausedOnBreak = (gameWorld != null) ? gameWorld.m_pausedOnBreak : false;
		if (m_soundManager.m_soundEnabled && (m_playTruckSoundOnGameUnpause || pausedOnBreak)) {
			((GumdropBridgeSoundManager) m_soundManager).playTruck();
		}
		// Cleared on every unpause, so the next pause decides afresh.
		m_playTruckSoundOnGameUnpause = false;
		m_gameState = GumdropBridgeGameState.STATE_SIMULATION_RUNNING;
	}

	public void undoButtonPressed() {
		undo();
	}

	public void redoButtonPressed() {
		redo();
	}

	/**
	 * Waits in 100 ms steps while updateScores holds the world lock for serialization, so the
	 * world is not reset halfway through toJSON.
	 */
	public void replayLevelButtonPressed() {
		if (isWorldLoaded()) {
			GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
			if (gameWorld != null) {
				while (gameWorld.m_isLocked) {
					try { Thread.sleep(100); } catch (Exception e) {}
				}
				stopSimulation();
				hideLevelComplete();
			}
		}
	}

	/**
	 * Unloading saves the current level through onWorldUnloaded before the next world is built.
	 * For example, finishing level 4 builds level 5. The last level's overlay hides Next, so this
	 * is not reached from it.
	 */
	public void nextLevelButtonPressed() {
		if (isWorldLoaded()) {
			GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
			if (gameWorld != null) {
				int nextId = gameWorld.m_levelId + 1;
				unloadGameWorld();
				GumdropBridgeGameWorld world = new GumdropBridgeGameWorld(this, (GumdropBridgeSoundManager) m_soundManager, nextId);
				loadGameWorld(world);
			}
		}
	}

	/**
	 * All construction tools are switched off first, so only the tool chosen here stays active;
	 * the next two methods do the same.
	 */
	public void surfaceToothpickButtonPressed() {
		((GumdropBridgeTouchHandler) m_touchHandler).deactivateConstructionTools();
		m_touchHandler.setActive(GumdropBridgeTouchHandler.SURFACE_TOOTHPICK_TOOL, true);
	}

	public void supportToothpickButtonPressed() {
		((GumdropBridgeTouchHandler) m_touchHandler).deactivateConstructionTools();
		m_touchHandler.setActive(GumdropBridgeTouchHandler.SUPPORT_TOOTHPICK_TOOL, true);
	}

	public void removalToolButtonPressed() {
		((GumdropBridgeTouchHandler) m_touchHandler).deactivateConstructionTools();
		m_touchHandler.setActive(GumdropBridgeTouchHandler.REMOVAL_TOOL, true);
	}

	/**
	 * Restores the tool matching the HUD's selected index. An unknown index activates nothing.
	 * Other tools are not switched off here.
	 */
	public void reEnableActiveTool() {
		int selectedTool = ((GumdropBridgeGameHUD) m_gameHUD).getSelectedToolIndex();
		switch(selectedTool) {
		case GumdropBridgeGameHUD.TOOL_INDEX_SURFACE:
			m_touchHandler.setActive(GumdropBridgeTouchHandler.SURFACE_TOOTHPICK_TOOL, true);
			break;
		case GumdropBridgeGameHUD.TOOL_INDEX_SUPPORT:
			m_touchHandler.setActive(GumdropBridgeTouchHandler.SUPPORT_TOOTHPICK_TOOL, true);
			break;
		case GumdropBridgeGameHUD.TOOL_INDEX_REMOVAL:
			m_touchHandler.setActive(GumdropBridgeTouchHandler.REMOVAL_TOOL, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Undo can change the toothpicks spent, so both the undo/redo buttons and the resource display
	 * are refreshed.
	 */
	public void undo() {
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) {
			gameWorld.m_undoManager.undo();
			updateUndoButtonStates();
			updateResourceDisplay();
		}
	}

	public void redo() {
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) {
			gameWorld.m_undoManager.redo();
			updateUndoButtonStates();
			updateResourceDisplay();
		}
	}

	/**
	 * The HUD is changed through runOnUiThread because undo is also called from the auto-prune
	 * thread.
	 */
	@Override
	public void updateUndoButtonStates() {
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) {
			final FCUndoManager undoManager = gameWorld.m_undoManager;
			final GumdropBridgeGameHUD gameHUD = (GumdropBridgeGameHUD) m_gameHUD;

			Runnable r = new Runnable() {
				public void run() {
					gameHUD.setUndoButtonEnabled(undoManager.canUndo());
					gameHUD.setRedoButtonEnabled(undoManager.canRedo());
				}
			};

			runOnUiThread(r);
		}
	}

	@Override
	public void updateResourceDisplay(float displayAmount) {
		((GumdropBridgeGameHUD) m_gameHUD).updateResourceDisplay(displayAmount);
	}

	@Override
	public void updateResourceDisplay() {
		// Reads the remaining resources from the loaded world; does nothing without one.
		GumdropGameWorld gameWorld = (GumdropGameWorld) m_gameWorld;
		if (gameWorld != null) ((GumdropBridgeGameHUD) m_gameHUD).updateResourceDisplay(gameWorld.m_resourceCounter.m_availableResources);
	}

	/**
	 * Order: switch tools off, collapse the tool menu unless auto-pruning, reset physics for a
	 * run, save the viewport, then move it to the "playback" named position or else "initial".
	 * Then reset auto-pan, mark the state running and fade the truck in. stopSimulation later
	 * restores the saved viewport.
	 */
	public void runSimulation() {
		GumdropBridgeTouchHandler touchHandler = (GumdropBridgeTouchHandler) m_touchHandler;
		touchHandler.deactivateConstructionTools();

		if (!m_autoPruneInProgress) {
			GumdropBridgeGameHUD gameHUD = (GumdropBridgeGameHUD) m_gameHUD;
			gameHUD.collapseToolMenu();
		}

		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) gameWorld.resetPhysicsWorld(true);

		FCPhysicsViewport2D viewport = m_gameViewport;

		viewport.savePosition();
		if (viewport.hasNamedPosition("playback")) {
			viewport.setPosition("playback");
		}
		else {
			viewport.setPosition("initial");
		}
		gameWorld.resetAutoPan(m_gameViewport);

		m_gameState = GumdropBridgeGameState.STATE_SIMULATION_RUNNING;
		if (m_soundManager.m_soundEnabled) ((GumdropBridgeSoundManager) m_soundManager).fadeTruckIn();
	}

	/**
	 * The construction state enables editing, Remove All and Load Personal Best.
	 */
	public void stopSimulation() {
		// The state changes first, then physics is reset with false, the counterpart of the true
		// used to start a run.
		m_gameState = GumdropBridgeGameState.STATE_CONSTRUCTING;
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) gameWorld.resetPhysicsWorld(false);

		// Pairs with savePosition in runSimulation, putting the view back where the player was
		// building.
		restoreViewportOnGameThread();
		reEnableActiveTool();

		// The truck is paused and its volume set to zero, so the next run's fade-in starts from
		// silence.
		if (m_soundManager.m_soundEnabled) {
			((GumdropBridgeSoundManager) m_soundManager).pauseTruck();
			((GumdropBridgeSoundManager) m_soundManager).setTruckVolume(0.0f);
		}
		if (m_soundManager.m_soundEnabled) m_soundManager.resetSoundPoolThreaded();
	}

	/**
	 * Only the running state is paused; the HUD buttons are then refreshed to show the paused
	 * state.
	 */
	public void pauseSimulationIfRunning() {
		if (GumdropBridgeGameState.STATE_SIMULATION_RUNNING == m_gameState) {
			pauseButtonPressed();
			((GumdropBridgeGameHUD) m_gameHUD).updateButtonStates();
		}
	}

	/**
	 * The restore is posted to the game thread rather than run on the caller's thread.
	 */
	protected void restoreViewportOnGameThread() {
		Runnable r = new Runnable() {
			public void run() {
				m_gameViewport.restorePosition();
			}
		};

		runOnGameThread(r);
	}

	@Override
	protected void onWorldUpdated() {
		super.onWorldUpdated();

		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		// Completion is only checked while the simulation runs; leaving that state on
		// either branch makes this fire once per run.
		if (gameWorld != null && m_gameState == GumdropBridgeGameState.STATE_SIMULATION_RUNNING && gameWorld.isTruckPastEndZone()) {
			if (gameWorld.areAllCoinsCollected()) {
				levelComplete();
			}
			else {				
				levelAlmostComplete();
			}
		}
	}

	public void onTruckExitedWorld() {
	}

	/**
	 * With no stored best, the previous score is -1, so any score of zero or more counts as a new
	 * best. The current score goes through a currency string first, so it is compared at the
	 * precision the stored best was saved with.
	 */
	protected boolean isLocalHighScore(GumdropBridgeGameWorld gameWorld) {
		String prevHighScoreString = GumdropBridgePersistence.getLocalHighScore(this, gameWorld.m_levelId);

		float prevHighScore = -1.0f;
		if (prevHighScoreString != null) {
			prevHighScore = FCUtility.getFloatFromCurrency(prevHighScoreString);
		}

		String currentScoreString = FCUtility.getCurrencyFromFloat(gameWorld.m_resourceCounter.m_availableResources);
		float currentScore = FCUtility.getFloatFromCurrency(currentScoreString);

		return currentScore > prevHighScore;
	}

	/**
	 * Only checked when social support is enabled. A missing submitted score counts as 0, so only
	 * a positive truncated score qualifies.
	 */
	protected boolean isHighestSubmittedScore(GumdropBridgeGameWorld gameWorld) {
		boolean isHighestSubmittedScore = false;

		if (GumdropBridgeSocialSupport.isFeintEnabled()) {
			int levelId = gameWorld.m_levelId;
			float currentScore = FCUtility.truncateCurrencyFloat(gameWorld.m_resourceCounter.m_availableResources);

			String highestSubmittedScoreString = GumdropBridgePersistence.getSubmittedHighScore(this, levelId);
			float highestSubmittedScore = highestSubmittedScoreString == null ? 0.0f : FCUtility.getFloatFromCurrency(highestSubmittedScoreString);

			if (currentScore > highestSubmittedScore) isHighestSubmittedScore = true;
		}

		return isHighestSubmittedScore;
	}

	/**
	 * The two checks are run again only to decide whether a write is needed; what gets written
	 * follows the flags passed in.
	 */
	protected void updateScores(final GumdropBridgeGameWorld gameWorld, final boolean isLocalHighScore, final boolean isHighestSubmittedScore) {
		if (isLocalHighScore(gameWorld) || isHighestSubmittedScore(gameWorld)) {
			// The lock is set on the caller's thread before the thread starts, so
			// replayLevelButtonPressed waits even if the thread has not run yet.
			gameWorld.m_isLocked = true;
			final GumdropBridgeGameActivity activity = this;
			Thread t = new Thread() {
				public void run() {
					String jsonData = gameWorld.toJSON();
					String currentScoreString = FCUtility.getCurrencyFromFloat(gameWorld.m_resourceCounter.m_availableResources);
					float currentScore = FCUtility.getFloatFromCurrency(currentScoreString);
					int levelId = gameWorld.m_levelId;

					// Unlocked once the world has been read and before any storage or network
					// work, so the world is held only while it is serialized.
					gameWorld.m_isLocked = false;

					// A null serialization is stored and submitted as an empty string.
					if (jsonData == null) jsonData = "";

					if (isLocalHighScore) {
						GumdropBridgePersistence.writeLocalHighScore(activity, levelId, currentScoreString);
						GumdropBridgePersistence.writeHighestScoringSavedState(activity, levelId, jsonData);
					}
					if (isHighestSubmittedScore) {
						GumdropBridgeSocialSupport.submitScoreForLevel(levelId, currentScore, jsonData);
						GumdropBridgePersistence.writeSubmittedHighScore(activity, levelId, currentScore);
					}
				}
			};
			t.start();
		}
	}

	/**
	 * Unlocks the next level before scoring, then sets STATE_LEVEL_COMPLETE so onWorldUpdated stops reporting
	 * completion on later frames.
	 */
	protected void levelComplete() {
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) {
			int levelId = gameWorld.m_levelId;
			GumdropBridgePersistence.unlockLevel(this, levelId + 1);
			if (m_soundManager.m_soundEnabled) m_soundManager.play(GumdropBridgeSoundManager.SOUND_ID_LEVEL_COMPLETE, 1.0f, false);

			// Both flags are computed before updateScores starts its thread, because that thread
			// overwrites the stored scores they are compared against.
			boolean isLocalHighScore = isLocalHighScore(gameWorld);
			boolean isHighestSubmittedScore = isHighestSubmittedScore(gameWorld);

			updateScores(gameWorld, isLocalHighScore, isHighestSubmittedScore);

			m_gameState = GumdropBridgeGameState.STATE_LEVEL_COMPLETE;
			((GumdropBridgeGameHUD) m_gameHUD).updateButtonStates();
			showLevelComplete(isLocalHighScore);
		}
	}
	
	/**
	 * The truck got through but coins are left. STATE_LEVEL_COMPLETE stops repeat reports from
	 * onWorldUpdated, but no level is unlocked and no score is written.
	 */
	protected void levelAlmostComplete() {
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) {
			m_gameState = GumdropBridgeGameState.STATE_LEVEL_COMPLETE;
			showLevelAlmostComplete();
		}
	}

	/**
	 * No high-score badge in replays. Next is hidden in replays and on the last level; with 10
	 * levels, level id 9 hides it. Exit shows only in replays.
	 */
	protected void showLevelComplete(boolean newHighScore) {
		final boolean highScore = newHighScore && !m_isReplay;

		Runnable r = new Runnable() {
			public void run() {
				boolean showNext = !m_isReplay;
				boolean showExit = m_isReplay;
				
				GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
				if (gameWorld != null) {
					showNext = showNext && (gameWorld.m_levelId != GumdropBridgeLevels.getNumLevels() - 1);
				}
				
				GumdropBridgeGameHUD gameHUD = (GumdropBridgeGameHUD) m_gameHUD;
				gameHUD.showLevelComplete(highScore, true, showNext, showExit);
			}
		};

		runOnUiThread(r);
	}

	/**
	 * Posted to the UI thread with the replay flag, so the overlay can match the level-complete
	 * one.
	 */
	protected void showLevelAlmostComplete() {
		Runnable r = new Runnable() {
			public void run() {
				GumdropBridgeGameHUD gameHUD = (GumdropBridgeGameHUD) m_gameHUD;
				gameHUD.showLevelAlmostComplete(true, m_isReplay);
			}
		};

		runOnUiThread(r);
	}
	
	/**
	 * Posted to the UI thread, so world unload and replay can call it from any thread.
	 */
	protected void hideLevelComplete() {
		Runnable r = new Runnable() {
			public void run() {
				GumdropBridgeGameHUD gameHUD = (GumdropBridgeGameHUD) m_gameHUD;
				gameHUD.hideLevelComplete();
			}
		};

		runOnUiThread(r);
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}


	/**
	 * Runs on its own thread, so the polling and sleeping in the prune runs do not block the
	 * caller.
	 */
	public void autoPrune() {
		Thread t = new Thread() {
			public void run() {
				autoPruneCore();
			}
		};

		t.start();
	}

	public void autoPruneCore() {
		m_autoPruneInProgress = true;

		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;

		// Collects every support toothpick in the world; other objects and null slots are skipped.
		ArrayList<SupportToothpick> supportToothpicks = new ArrayList<SupportToothpick>();
		HashMap<SupportToothpick, Float> supportMaxForces = new HashMap<SupportToothpick, Float>();

		for (int i = 0, limit = gameWorld.getNumGameObjects();
				i < limit; ++i) {
			FCGameObject2D gameObject = gameWorld.getGameObject(i);
			if (gameObject != null && gameObject instanceof SupportToothpick) {
				supportToothpicks.add((SupportToothpick) gameObject);
			}
		}

		// Time a full run; later runs are counted as failed if they take clearly longer
		long startTime = System.currentTimeMillis();
		// A baseline run with a 50000 ms limit measures how long a full crossing takes with every
		// support present.
		runAutoPruneSimulation(gameWorld, 50000l);
		long successTime = System.currentTimeMillis() - startTime;
		// Later runs fail if they take more than a third longer than the baseline; a 3000 ms
		// baseline allows 3990 ms.
		long maxFailureTime = (long) (1.33 * successTime);

		for (int i = 0, limit = supportToothpicks.size();
				i < limit; ++i) {
			// Records each support's m_maxForce after the baseline run, for restoring after a
			// failed attempt.
			supportMaxForces.put(supportToothpicks.get(i), supportToothpicks.get(i).m_maxForce);
		}

		// Each pass removes one support from the list, whether or not the attempt works, so each
		// support is tried at most once.
		while (supportToothpicks.size() > 0 && m_autoPruneInProgress) {
			// Picks the support with the lowest m_maxForce, refreshing the saved value of each
			// support as it scans.
			SupportToothpick lowestSupportToothpick = supportToothpicks.get(0);
			supportMaxForces.put(lowestSupportToothpick, lowestSupportToothpick.m_maxForce);

			for (int i = 1, limit = supportToothpicks.size();
					i < limit; ++i) {
				supportMaxForces.put(supportToothpicks.get(i), supportToothpicks.get(i).m_maxForce);

				if (supportToothpicks.get(i).m_maxForce < lowestSupportToothpick.m_maxForce) {
					lowestSupportToothpick = supportToothpicks.get(i);
				}
			}

			supportToothpicks.remove(lowestSupportToothpick);
			gameWorld.removeSupportToothpick(lowestSupportToothpick);

			for (int i = 0, limit = supportToothpicks.size();
					i < limit; ++i) {
				// The remaining supports' m_maxForce values are zeroed before the rerun.
				supportToothpicks.get(i).m_maxForce = 0.0f;
			}

			// Success means the truck passed the end zone with every coin collected within the
			// allowed time.
			boolean success = runAutoPruneSimulation(gameWorld, maxFailureTime);

			if (!success) {
				// After a failed rerun, undo is called and the remaining supports get back the
				// m_maxForce values saved in supportMaxForces.
				undo();

				for (int i = 0, limit = supportToothpicks.size();
						i < limit; ++i) {
					supportToothpicks.get(i).m_maxForce = supportMaxForces.get(supportToothpicks.get(i)).floatValue();
				}
			}
		}

		m_autoPruneInProgress = false;
	}

	/**
	 * Returns true as soon as the truck is past the end zone with all coins collected, leaving the
	 * simulation running. On timeout, it stops the simulation and returns false.
	 */
	public boolean runAutoPruneSimulation(GumdropBridgeGameWorld gameWorld, long maxFailureTime) {
		boolean succeeded = true;

		updateResourceDisplay();

		gameWorld.resetPhysicsWorld(true);

		long startTime = System.currentTimeMillis();
		long endTime = startTime + maxFailureTime;

		runSimulation();

		// Polls every 50 ms, so with a 3990 ms limit there are at most about 80 checks.
		while (System.currentTimeMillis() < endTime) {
			if (gameWorld.isTruckPastEndZone() && gameWorld.areAllCoinsCollected()) return succeeded;
			try {
				Thread.sleep(50);
			}
			catch (Exception e) {}
		}

		stopSimulation();
		succeeded = false;

		return succeeded;
	}

	/**
	 * Inflated with no parent; the dialog builder supplies the container through setView.
	 */
	protected View inflateDialogView(int layoutId) {
		return getLayoutInflater().inflate(layoutId, null);
	}
	
	/**
	 * Shown only if the player has not chosen "Don't Show Again". It is posted to the UI thread so
	 * it can be called from any thread; the other two tips work the same way.
	 */
	public void showPauseOnBreakTip() {
		if (GumdropBridgePersistence.getShowPauseOnBreakTip(this)) {
			Runnable r = new Runnable() {
				public void run() {
					showPauseOnBreakDialog();
				}
			};
			
			runOnUiThread(r);
		}
	}
	
	/**
	 * Every way out of the dialog clears the active dialog, so showAlert accepts the next one.
	 * "Don't Show Again" also stores false for this tip.
	 */
	public void showPauseOnBreakDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Tip: Pause on Break");
		alert.setIcon(R.drawable.pause_on_break_tip_icon);

		View dialogView = inflateDialogView(R.layout.pause_on_break_tip_layout);
		alert.setView(dialogView);

		alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				clearActiveDialog();
			} });

		alert.setNegativeButton("Don't Show Again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				GumdropBridgePersistence.writeShowPauseOnBreakTip(GumdropBridgeGameActivity.this, false);
				clearActiveDialog();
			} });

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				clearActiveDialog();
			} });

		showAlert(alert, DIALOG_ID_PAUSE_ON_BREAK);
	}

	/**
	 * Skipped once the player has turned this tip off.
	 */
	public void showPinchToZoomTip() {
		if (GumdropBridgePersistence.getShowPinchToZoomTip(this)) {
			Runnable r = new Runnable() {
				public void run() {
					showPinchToZoomDialog();
				}
			};
			
			runOnUiThread(r);
		}
	}
	
	/**
	 * Built the same way as the pause-on-break tip, with its own title, icon, layout and stored
	 * setting.
	 */
	public void showPinchToZoomDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Tip: Pinch to Zoom");
		alert.setIcon(R.drawable.zoom_tip_icon);

		View dialogView = inflateDialogView(R.layout.pinch_to_zoom_tip_layout);
		alert.setView(dialogView);

		alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				clearActiveDialog();
			} });

		alert.setNegativeButton("Don't Show Again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				GumdropBridgePersistence.writeShowPinchToZoomTip(GumdropBridgeGameActivity.this, false);
				clearActiveDialog();
			} });

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				clearActiveDialog();
			} });

		showAlert(alert, DIALOG_ID_PINCH_TO_ZOOM);
	}

	/**
	 * Skipped once the player has turned this tip off.
	 */
	public void showWeightBoosterTip() {
		if (GumdropBridgePersistence.getShowWeightBoosterTip(this)) {
			Runnable r = new Runnable() {
				public void run() {
					showWeightBoosterDialog();
				}
			};
			
			runOnUiThread(r);
		}
	}
	
	/**
	 * Built the same way as the other tips, but recorded as DIALOG_ID_WEIGHT_BOOSTERS for
	 * re-showing after resume.
	 */
	public void showWeightBoosterDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Tip: Weight Boosters");
		alert.setIcon(R.drawable.weight_pickup_tip_icon);

		View dialogView = inflateDialogView(R.layout.weight_booster_tip_layout);
		alert.setView(dialogView);

		alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				clearActiveDialog();
			} });

		alert.setNegativeButton("Don't Show Again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				GumdropBridgePersistence.writeShowWeightBoosterTip(GumdropBridgeGameActivity.this, false);
				clearActiveDialog();
			} });

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				clearActiveDialog();
			} });

		showAlert(alert, DIALOG_ID_WEIGHT_BOOSTERS);
	}
	
	/**
	 * Exit finishes the activity, and its onPause then saves the bridge unless this is a replay.
	 */
	public void showExitDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Exit");
		alert.setIcon(R.drawable.exit_button_icon);

		View dialogView = inflateDialogView(getExitDialogLayout());
		alert.setView(dialogView);

		alert.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				clearActiveDialog();
				finish();
			} });

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				clearActiveDialog();
			} });

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				clearActiveDialog();
			} });

		showAlert(alert, DIALOG_ID_NONE);
	}

	/**
	 * Does nothing outside the constructing state, the same rule onPrepareOptionsMenu uses to
	 * enable the item.
	 */
	public void showRemoveAllDialog() {
		if (GumdropBridgeGameState.STATE_CONSTRUCTING == m_gameState) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Remove All");
			alert.setMessage("Are you sure you want to remove all toothpicks from the level?");

			alert.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					clearActiveDialog();
					removeAllToothpicks();
				} });

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					clearActiveDialog();
				} });

			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					clearActiveDialog();
				} });

			showAlert(alert, DIALOG_ID_NONE);
		}
	}

	/**
	 * The removal is posted to the game thread rather than run on the UI thread that handles the
	 * dialog click. Undo buttons and resources are refreshed afterwards.
	 */
	protected void removeAllToothpicks() {
		Runnable r = new Runnable() {
			public void run() {
				GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
				if (gameWorld != null) {
					gameWorld.removeAllToothpicks();
					updateUndoButtonStates();
					updateResourceDisplay();
				}
			}
		};

		runOnGameThread(r);
	}

	public void viewScores() {
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
		if (gameWorld != null) viewScoresForLevel(gameWorld.m_levelId);
	}

	/**
	 * The game state is checked again at click time, since it may have changed while the dialog
	 * was open. Existing toothpicks are cleared before the stored best bridge is loaded.
	 */
	public void loadPersonalBest() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Load Personal Best");
		alert.setMessage("Are you sure you want to load your highest scoring bridge for this level? The current bridge will be destroyed.");

		alert.setPositiveButton("Load", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (GumdropBridgeGameState.STATE_CONSTRUCTING == m_gameState) {
					clearActiveDialog();
					
					GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;
					String jsonData = GumdropBridgePersistence.getHighestScoringSavedState(GumdropBridgeGameActivity.this, gameWorld.m_levelId);

					gameWorld.removeAllToothpicks();
					gameWorld.loadFromJSON(jsonData);

					updateResourceDisplay();
					updateUndoButtonStates();
				}
			} });

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				clearActiveDialog();
			} });

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				clearActiveDialog();
			} });

		showAlert(alert, DIALOG_ID_NONE);
	}

	/**
	 * A dialog is shown only when none is recorded as active. Otherwise the request is dropped and
	 * its id is not stored. The dismiss listener clears the reference once the dialog closes.
	 */
	protected void showAlert(AlertDialog.Builder alert, int dialogId) {
		synchronized (m_dialogLock) {
			if (m_activeDialog == null) {
				m_activeDialogId = dialogId;
				m_activeDialog = alert.show();
				m_activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {					
					@Override
					public void onDismiss(DialogInterface dialog) {
						m_activeDialog = null;
					}
				});
			}
		}
	}
	
	/**
	 * The id is cleared too, so a tip closed by the player is not rebuilt by onResume.
	 */
	protected void clearActiveDialog() {
		synchronized (m_dialogLock) {
			m_activeDialogId = DIALOG_ID_NONE;
			m_activeDialog = null;
		}
	}

	/**
	 * The leaderboard is opened using the level's leaderboard id converted to a string.
	 */
	public void viewScoresForLevel(int levelId) {
		int leaderboardId = GumdropBridgeSocialSupport.getLeaderboardId(levelId);
		Dashboard.openLeaderboard("" + leaderboardId);
	}

	/**
	 * Always slot 0 here; both loading and writing go through this method.
	 */
	protected int getSaveSlot() {
		return 0;
	}

	protected int getLayout() {
		return R.layout.game_activity_layout;
	}

	protected int getExitDialogLayout() {
		return R.layout.exit_level_dialog_layout;
	}
}
