package com.dalrador.android.gumdropbridge.core;

import android.view.View;

import com.dalrador.android.fcgeneral.FCOverlayLayout;
import com.dalrador.android.fcgeneral.activities.FCGameActivity;

/**
 * HUD for watching a replay: shows whose replay it is and keeps the construction controls (tool
 * menu, undo, redo) hidden in every state. Set up in initializeButtons, since FCGameHUD's
 * constructor calls it before this class's fields would be initialised.
 */
public class GumdropBridgeReplayHUD extends GumdropBridgeGameHUD {
	
	public GumdropBridgeReplayHUD(FCGameActivity gameActivity, FCOverlayLayout gameOverlay) {
		super(gameActivity, gameOverlay);
	}
	
	@Override
	protected void initializeButtons() {
		super.initializeButtons();
		// The controls are hidden after the base class has built them.
		hideConstructionControls();
	}
	
	/**
	 * Must run on the UI thread.
	 */
	public void setReplayText(String text) {
		// m_replayTextView is created by the base HUD.
		m_replayTextView.setText(text);
		m_replayTextView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void updateButtonStatesFromUIThread() {
		super.updateButtonStatesFromUIThread();
		// This runs after every base update, so its visibility changes never leave these controls
		// shown.
		hideConstructionControls();
	}
	
	protected void hideConstructionControls() {
		m_undoButton.setVisibility(View.GONE);
		m_redoButton.setVisibility(View.GONE);
		m_toolMenu.setVisibility(View.GONE);
	}
}
