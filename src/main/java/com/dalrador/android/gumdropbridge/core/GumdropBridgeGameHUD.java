/*
 * Runs the in-game heads-up display: initializeButtons looks up every control in m_gameOverlay,
 * wires click and long-click listeners, selects the surface tool and then applies the game font.
 * Button handlers forward to GumdropBridgeGameActivity methods. Play and pause handlers then call
 * updateButtonStatesFromUIThread, which reads the activity's m_gameState and shows or hides the
 * controls to match. updateResourceDisplay and updateButtonStates post their work with
 * runOnUiThread, while the other methods touch views directly and so must run on the UI thread.
 * The tool menu's selected index and the pause-on-break flag are the HUD state that other code
 * reads through getSelectedToolIndex and shouldPauseOnBreak.
 */
package com.dalrador.android.gumdropbridge.core;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.android.fcgeneral.FCGameHUD;
import com.dalrador.android.fcgeneral.FCOverlayLayout;
import com.dalrador.android.fcgeneral.activities.FCGameActivity;
import com.dalrador.android.fcgeneral.widgets.FCDropdownLayout;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;

import java.util.Locale;

public class GumdropBridgeGameHUD extends FCGameHUD {
	/**
	 * Positions in m_toolMenu, passed to setSelectedIndex and returned by getSelectedToolIndex; no
	 * constant is defined here for index 0.
	 */
	public static final int TOOL_INDEX_SURFACE			= 1;
	public static final int TOOL_INDEX_SUPPORT			= 2;
	public static final int TOOL_INDEX_REMOVAL			= 3;
	
	/**
	 * The first color is applied to the sub-text by showLevelComplete, the second by
	 * showLevelAlmostComplete.
	 */
	public static final int NEW_HIGH_SCORE_TEXT_COLOR		= Color.parseColor("#0760FA");
	public static final int COLLECT_ALL_COINS_TEXT_COLOR	= Color.parseColor("#0760FA");
	
	protected FrameLayout 		m_hudLayout;
	
	protected ImageButton 		m_playButton;
	protected ImageButton 		m_pauseButton;
	protected ImageButton 		m_undoButton;
	protected ImageButton 		m_redoButton;
	protected ImageButton 		m_replayLevelButton;
	protected ImageButton 		m_nextLevelButton;
	protected ImageButton 		m_exitReplayButton;
	protected ImageButton 		m_currentToolButton;
	protected ImageButton 		m_surfaceToothpickButton;
	protected ImageButton 		m_supportToothpickButton;
	protected ImageButton 		m_removalToolButton;
	protected ImageButton		m_pauseOnBreakButton;
	
	protected TextView			m_resourceTextView;
	protected TextView			m_levelCompleteTextView;
	protected TextView			m_levelCompleteSubTextView;
	protected TextView			m_replayTextView;
	
	protected FCDropdownLayout	m_toolMenu;
	protected LinearLayout		m_levelCompleteLayout;
	/**
	 * Flipped only by onPauseOnBreakButtonPressed and read through shouldPauseOnBreak.
	 */
	protected boolean			m_pauseOnBreakEnabled;
	
	public GumdropBridgeGameHUD(FCGameActivity parent, FCOverlayLayout overlayLayout) {
		super(parent, overlayLayout);
	}

	@Override
	protected void initializeButtons() {
		//Grab the most important pieces
		m_hudLayout = (FrameLayout) m_gameOverlay.findViewById(R.id.gameHUDFrameLayout);
		
		m_playButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDPlayButton);
		m_pauseButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDPauseButton);
		m_undoButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDUndoButton);
		m_redoButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDRedoButton);
		m_replayLevelButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDReplayLevelButton);
		m_nextLevelButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDNextLevelButton);
		m_exitReplayButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDExitReplayButton);
		m_currentToolButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDCurrentToolButton);
		m_surfaceToothpickButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDSurfaceToothpickButton);
		m_supportToothpickButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDSupportToothpickButton);
		m_removalToolButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDRemovalToolButton);
		m_pauseOnBreakButton = (ImageButton) m_gameOverlay.findViewById(R.id.gameHUDPauseOnBreakButton);
		
		m_resourceTextView = (TextView) m_gameOverlay.findViewById(R.id.gameHUDResourceTextView);
		
		m_toolMenu = (FCDropdownLayout) m_gameOverlay.findViewById(R.id.gameHUDToolMenu);
		m_levelCompleteLayout = (LinearLayout) m_gameOverlay.findViewById(R.id.gameHUDLevelCompleteLayout);
		m_levelCompleteTextView = (TextView) m_gameOverlay.findViewById(R.id.gameHUDLevelCompleteTextView);
		m_levelCompleteSubTextView = (TextView) m_gameOverlay.findViewById(R.id.gameHUDLevelCompleteSubTextView);
		m_replayTextView = (TextView) m_gameOverlay.findViewById(R.id.gameHUDReplayText);
		
		// Pause-on-break starts off each time the buttons are initialized.
		m_pauseOnBreakEnabled = false;
		
		m_playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayButtonPressed();
			}
		});
		
		m_pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPauseButtonPressed();
			}
		});
		
		m_pauseOnBreakButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPauseOnBreakButtonPressed();
			}
		});
		
		m_undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUndoButtonPressed();
			}
		});
		
		m_redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRedoButtonPressed();
			}
		});
		
		m_replayLevelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReplayLevelButtonPressed();
			}
		});
		
		m_nextLevelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextLevelButtonPressed();
			}
		});
		
		m_exitReplayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit-replay ends the activity itself instead of forwarding to a game-activity
				// handler.
				m_gameActivity.finish();
			}
		});
		
		m_currentToolButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCurrentToolButtonPressed();
			}
		});
		
		// When onCurrentToolButtonLongPressed returns false, Android still delivers the ordinary
		// click on release, which toggles the menu.
		m_currentToolButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return onCurrentToolButtonLongPressed();
			}
		});
		
		m_surfaceToothpickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSurfaceToothpickButtonPressed();
			}
		});
		
		m_supportToothpickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSupportToothpickButtonPressed();
			}
		});
		
		m_removalToolButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRemovalToolButtonPressed();
			}
		});
		
		m_removalToolButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return onRemovalToolButtonLongPressed();
			}
		});
		
		// Default tool is surface: the menu index and the current-tool image are set together, and
		// the menu starts collapsed.
		m_toolMenu.setSelectedIndex(TOOL_INDEX_SURFACE);
		updateCurrentToolButton(m_surfaceToothpickButton);
		m_toolMenu.collapse();
		
		// Runs last because setFonts uses m_resourceTextView, which must already be looked up.
		setFonts();
	}
	
	protected void setFonts() {
		String fontName = "Arvo-Bold.ttf";
		// Loads assets/fonts/Arvo-Bold.ttf; createFromAsset throws a runtime exception if the file
		// is absent.
		Typeface gameFont = Typeface.createFromAsset(m_gameActivity.getAssets(), "fonts/" + fontName);
	
		m_resourceTextView.setTypeface(gameFont);
		m_levelCompleteTextView.setTypeface(gameFont);
		m_levelCompleteSubTextView.setTypeface(gameFont);
		
		//Fix the field to the width of a sample resource string
		int textViewWidth = Math.round(m_resourceTextView.getPaint().measureText("$0000.00"));
		m_resourceTextView.setWidth(textViewWidth);
	}

	/**
	 * Callable from any thread; the final parameter is captured by the Runnable. Math.abs drops
	 * the sign, so -3.5f shows as "$3.50", and Locale.US keeps a period as the decimal separator
	 * on every device.
	 */
	public void updateResourceDisplay(final float resourcesRemaining) {
		Runnable r = new Runnable() {
			public void run() {
				m_resourceTextView.setText(String.format(Locale.US, "$%.2f", Math.abs(resourcesRemaining)));
			}
		};
		
		m_gameActivity.runOnUiThread(r);
	}
	
	/**
	 * Thread-safe entry point for the state refresh; the UI-thread variant is called directly from
	 * handlers that already run there.
	 */
	public void updateButtonStates() {
		Runnable r = new Runnable() {
			public void run() {
				updateButtonStatesFromUIThread();
			}
		};
		
		m_gameActivity.runOnUiThread(r);
	}
	
	/**
	 * Unknown state values fall through the switch and change nothing. STATE_NO_WORLD_LOADED hides
	 * only the enclosing layout and leaves each child's visibility as it was.
	 */
	protected void updateButtonStatesFromUIThread() {
		GumdropBridgeGameActivity gameActivity = (GumdropBridgeGameActivity) m_gameActivity;
		
		switch(gameActivity.m_gameState) {
		case(GumdropBridgeGameState.STATE_NO_WORLD_LOADED):
			m_hudLayout.setVisibility(View.GONE);
			break;
		case(GumdropBridgeGameState.STATE_CONSTRUCTING):
			// During construction the play button shows the play image; in the simulation states
			// the same view shows stop.
			m_playButton.setImageResource(R.drawable.play_button_selector);
			m_playButton.setVisibility(View.VISIBLE);
			
			m_pauseButton.setVisibility(View.GONE);
			m_pauseOnBreakButton.setVisibility(View.GONE);
			
			m_undoButton.setVisibility(View.VISIBLE);
			m_redoButton.setVisibility(View.VISIBLE);
			
			m_toolMenu.setVisibility(View.VISIBLE);
			
			m_hudLayout.setVisibility(View.VISIBLE);
			break;
		// Here only the play button's image changes; its visibility is left as an earlier state
		// set it.
		case(GumdropBridgeGameState.STATE_SIMULATION_RUNNING):
			m_playButton.setImageResource(R.drawable.stop_button_selector);
			
			m_pauseButton.setImageResource(R.drawable.pause_button_selector);
			m_pauseButton.setVisibility(View.VISIBLE);
			
			m_pauseOnBreakButton.setVisibility(View.VISIBLE);
				
			m_undoButton.setVisibility(View.GONE);
			m_redoButton.setVisibility(View.GONE);
			
			m_toolMenu.setVisibility(View.GONE);
			
			m_hudLayout.setVisibility(View.VISIBLE);
			break;
		case(GumdropBridgeGameState.STATE_SIMULATION_PAUSED):
			// Paused differs from running only in the pause button's image, which becomes unpause.
			m_playButton.setImageResource(R.drawable.stop_button_selector);
			
			m_pauseButton.setImageResource(R.drawable.unpause_button_selector);
			m_pauseButton.setVisibility(View.VISIBLE);
			
			m_pauseOnBreakButton.setVisibility(View.VISIBLE);
			
			m_undoButton.setVisibility(View.GONE);
			m_redoButton.setVisibility(View.GONE);
			
			m_toolMenu.setVisibility(View.GONE);
			
			m_hudLayout.setVisibility(View.VISIBLE);
			break;
		case(GumdropBridgeGameState.STATE_LEVEL_COMPLETE):
			// All controls are hidden, but the HUD layout stays visible.
			m_playButton.setVisibility(View.GONE);
			m_pauseButton.setVisibility(View.GONE);
			
			m_pauseOnBreakButton.setVisibility(View.GONE);
			
			m_undoButton.setVisibility(View.GONE);
			m_redoButton.setVisibility(View.GONE);
			
			m_toolMenu.setVisibility(View.GONE);
			
			m_hudLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public void collapseToolMenu() {
		m_toolMenu.collapse();
	}
	
	public int getSelectedToolIndex() {
		return m_toolMenu.getSelectedIndex();
	}
	
	public boolean shouldPauseOnBreak() {
		return m_pauseOnBreakEnabled;
	}
	
	/**
	 * The play button doubles as stop: only STATE_CONSTRUCTING starts the simulation, and running
	 * or paused stops it. The refresh comes after the activity call so that it sees any state the
	 * activity set.
	 */
	protected void onPlayButtonPressed() {
		GumdropBridgeGameActivity gameActivity = (GumdropBridgeGameActivity) m_gameActivity;
		
		if(GumdropBridgeGameState.STATE_CONSTRUCTING == gameActivity.m_gameState)
			gameActivity.playButtonPressed();
		else
			gameActivity.stopButtonPressed();
		
		updateButtonStatesFromUIThread();
	}
	
	/**
	 * Running pauses; any other state, in practice paused since the button is shown only then,
	 * unpauses.
	 */
	protected void onPauseButtonPressed() {
		GumdropBridgeGameActivity gameActivity = (GumdropBridgeGameActivity) m_gameActivity;
		
		if(GumdropBridgeGameState.STATE_SIMULATION_RUNNING == gameActivity.m_gameState)
			gameActivity.pauseButtonPressed();
		else
			gameActivity.unpauseButtonPressed();
		
		updateButtonStatesFromUIThread();
	}
	
	/**
	 * Only the flag and the image change; the activity isn't told, and code must poll
	 * shouldPauseOnBreak.
	 */
	protected void onPauseOnBreakButtonPressed() {
		if(m_pauseOnBreakEnabled) {
			m_pauseOnBreakEnabled = false;
			m_pauseOnBreakButton.setImageResource(R.drawable.pause_on_break_unselected_button_selector);
		}
		else {
			m_pauseOnBreakEnabled = true;
			m_pauseOnBreakButton.setImageResource(R.drawable.pause_on_break_selected_button_selector);
		}
	}
	
	protected void onUndoButtonPressed() {
		((GumdropBridgeGameActivity)m_gameActivity).undoButtonPressed();
	}
	
	protected void onRedoButtonPressed() {
		((GumdropBridgeGameActivity)m_gameActivity).redoButtonPressed();
	}
	
	protected void onReplayLevelButtonPressed() {
		((GumdropBridgeGameActivity)m_gameActivity).replayLevelButtonPressed();
	}
	
	protected void onNextLevelButtonPressed() {
		((GumdropBridgeGameActivity)m_gameActivity).nextLevelButtonPressed();
	}
	
	/**
	 * A tap on the current-tool button just opens or closes the tool menu.
	 */
	protected void onCurrentToolButtonPressed() {
		m_toolMenu.toggleExpansion();
	}
	
	/**
	 * A long press acts only while the removal tool is selected: it closes an open menu, opens the
	 * remove-all dialog and returns true to consume the event. For other tools it returns false.
	 */
	protected boolean onCurrentToolButtonLongPressed() {
		if(GumdropBridgeGameHUD.TOOL_INDEX_REMOVAL == m_toolMenu.getSelectedIndex()) {
			if(m_toolMenu.isExpanded())
				m_toolMenu.toggleExpansion();
			
			((GumdropBridgeGameActivity)m_gameActivity).showRemoveAllDialog();
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Each tool choice toggles the menu, records the index, swaps the current-tool image and then
	 * notifies the activity, so the HUD's state is set before the activity reacts.
	 */
	protected void onSurfaceToothpickButtonPressed() {
		m_toolMenu.toggleExpansion();
		m_toolMenu.setSelectedIndex(GumdropBridgeGameHUD.TOOL_INDEX_SURFACE);
		updateCurrentToolButton(m_surfaceToothpickButton);
		((GumdropBridgeGameActivity)m_gameActivity).surfaceToothpickButtonPressed();
	}
	
	protected void onSupportToothpickButtonPressed() {
		m_toolMenu.toggleExpansion();
		m_toolMenu.setSelectedIndex(GumdropBridgeGameHUD.TOOL_INDEX_SUPPORT);
		updateCurrentToolButton(m_supportToothpickButton);
		((GumdropBridgeGameActivity)m_gameActivity).supportToothpickButtonPressed();
	}
	
	protected void onRemovalToolButtonPressed() {
		m_toolMenu.toggleExpansion();
		m_toolMenu.setSelectedIndex(GumdropBridgeGameHUD.TOOL_INDEX_REMOVAL);
		updateCurrentToolButton(m_removalToolButton);
		((GumdropBridgeGameActivity)m_gameActivity).removalToolButtonPressed();
	}
	
	/**
	 * Unlike the current-tool long press, this always toggles the menu and always consumes the
	 * event.
	 */
	protected boolean onRemovalToolButtonLongPressed() {
		m_toolMenu.toggleExpansion();
		((GumdropBridgeGameActivity)m_gameActivity).showRemoveAllDialog();
		
		return true;
	}
	
	/**
	 * Matches by identity; any other button, null included, leaves the current image unchanged.
	 */
	protected void updateCurrentToolButton(ImageButton targetButton) {
		if(m_surfaceToothpickButton == targetButton)
			m_currentToolButton.setImageResource(R.drawable.surface_tool_button_selector);
		else if(m_supportToothpickButton == targetButton)
			m_currentToolButton.setImageResource(R.drawable.support_tool_button_selector);
		else if(m_removalToolButton == targetButton)
			m_currentToolButton.setImageResource(R.drawable.removal_tool_button_selector);
	}
	
	/**
	 * This only enables or disables the button; its visibility is managed by
	 * updateButtonStatesFromUIThread.
	 */
	public void setUndoButtonEnabled(boolean isEnabled) {
		m_undoButton.setEnabled(isEnabled);
	}
	
	public void setRedoButtonEnabled(boolean isEnabled) {
		m_redoButton.setEnabled(isEnabled);
	}
	
	/**
	 * The sub-text and its color are always set to the high-score message but shown only when
	 * newHighScore is true. Ends by refreshing the controls from the current game state.
	 */
	public void showLevelComplete(boolean newHighScore, boolean showReplay, boolean showNext, boolean showExit) {
		m_levelCompleteTextView.setText(R.string.game_activity_level_complete);
		m_levelCompleteSubTextView.setText(R.string.game_activity_new_high_score);
		
		m_levelCompleteSubTextView.setTextColor(NEW_HIGH_SCORE_TEXT_COLOR);
		
		if(newHighScore)
			m_levelCompleteSubTextView.setVisibility(View.VISIBLE);
		else
			m_levelCompleteSubTextView.setVisibility(View.GONE);
		
		if(showReplay)
			m_replayLevelButton.setVisibility(View.VISIBLE);
		else
			m_replayLevelButton.setVisibility(View.GONE);
		
		if(showNext)
			m_nextLevelButton.setVisibility(View.VISIBLE);
		else
			m_nextLevelButton.setVisibility(View.GONE);
		
		if(showExit)
			m_exitReplayButton.setVisibility(View.VISIBLE);
		else
			m_exitReplayButton.setVisibility(View.GONE);
		
		m_levelCompleteLayout.invalidate();
		m_levelCompleteLayout.setVisibility(View.VISIBLE);
		
		updateButtonStatesFromUIThread();
	}
	
	/**
	 * Variant for a finished run that still lacks coins: the sub-text is always shown and the
	 * next-level button always hidden.
	 */
	public void showLevelAlmostComplete(boolean showReplay, boolean showExit) {
		m_levelCompleteTextView.setText(R.string.game_activity_almost_there);
		m_levelCompleteSubTextView.setText(R.string.game_activity_collect_all_coins);
		
		m_levelCompleteSubTextView.setTextColor(COLLECT_ALL_COINS_TEXT_COLOR);
		
		m_levelCompleteSubTextView.setVisibility(View.VISIBLE);
		
		m_nextLevelButton.setVisibility(View.GONE);
		
		if(showReplay)
			m_replayLevelButton.setVisibility(View.VISIBLE);
		else
			m_replayLevelButton.setVisibility(View.GONE);
		
		if(showExit)
			m_exitReplayButton.setVisibility(View.VISIBLE);
		else
			m_exitReplayButton.setVisibility(View.GONE);
		
		m_levelCompleteLayout.invalidate();
		m_levelCompleteLayout.setVisibility(View.VISIBLE);
		
		updateButtonStatesFromUIThread();
	}
	
	public void hideLevelComplete() {
		// INVISIBLE, unlike GONE, keeps the panel's layout space reserved.
		m_levelCompleteLayout.setVisibility(View.INVISIBLE);
		updateButtonStatesFromUIThread();
	}
}
