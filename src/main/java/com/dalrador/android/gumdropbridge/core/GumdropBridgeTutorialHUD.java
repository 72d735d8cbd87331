/*
 * Tutorial version of the game HUD that lets the tutorial activity guide the player one button at
 * a time. Each overridden press handler first runs the inherited behaviour. It then reads the
 * activity's current step and advances the tutorial only if that step is in the button's list. The
 * enable and highlight setters let the activity switch individual buttons on and mark the one to
 * press, while the undo and redo setters are overridden to do nothing. m_gameActivity is cast to
 * the tutorial activity, so this HUD must be built with one.
 */
package com.dalrador.android.gumdropbridge.core;

import android.view.View;
import android.widget.TextView;

import com.dalrador.android.fcgeneral.FCOverlayLayout;
import com.dalrador.android.fcgeneral.activities.FCGameActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeTutorialActivity;

public class GumdropBridgeTutorialHUD extends GumdropBridgeGameHUD {
    // Tutorial steps at which pressing the matching button advances the tutorial
    static final int [] CURRENT_TOOL_BUTTON_STEPS = new int [] {
            1, 8, 11, 20, 30, 33, 39
    };
    /**
     * No step appears in more than one of the step lists, so at any advancing step only one button
     * moves the tutorial on.
     */
    static final int [] SURFACE_TOOL_BUTTON_STEPS = new int [] {
            12, 34
    };
    static final int [] SUPPORT_TOOL_BUTTON_STEPS = new int [] {
            2, 21, 40
    };
    static final int [] REMOVAL_TOOL_BUTTON_STEPS = new int [] {
            9, 31
    };
    static final int [] CURRENT_TOOL_BUTTON_LONG_PRESS_STEPS = new int [] {
    };
    static final int [] PLAY_BUTTON_STEPS = new int [] {
            5, 7, 17, 19, 27, 46, 48, 55
    };
    /**
     * An empty list never matches in shouldAdvance, so this button and those with the other empty
     * lists never advance the tutorial.
     */
    static final int [] PAUSE_BUTTON_STEPS = new int [] {
    };
    static final int [] PAUSE_ON_BREAK_BUTTON_STEPS = new int [] {
    };
    static final int [] REPLAY_BUTTON_STEPS = new int [] {
            29
    };
    static final int [] NEXT_BUTTON_STEPS = new int [] {
    };
    static final int [] EXIT_BUTTON_STEPS = new int [] {
    };

    protected TextView m_instructionText;

    public GumdropBridgeTutorialHUD(FCGameActivity gameActivity, FCOverlayLayout gameOverlay){
        super(gameActivity, gameOverlay);

        // The activity's layout must already contain tutorialTextView when this HUD is built.
        m_instructionText = (TextView)gameActivity.findViewById(R.id.tutorialTextView);
    }

    public void hideInstructionText(){
        // GONE also removes the view's space from the layout. setInstructionText does not restore
        // visibility.
        m_instructionText.setVisibility(View.GONE);
        m_instructionText.invalidate();
    }

    public void setInstructionText(String text){
        m_instructionText.setText(text);
        m_instructionText.invalidate();
    }

    /**
     * Disables ten buttons; the exit-replay button is not among them.
     */
    public void disableButtons(){
        m_playButton.setEnabled(false);
        m_pauseButton.setEnabled(false);
        m_pauseOnBreakButton.setEnabled(false);
        m_replayLevelButton.setEnabled(false);
        m_undoButton.setEnabled(false);
        m_redoButton.setEnabled(false);
        m_currentToolButton.setEnabled(false);
        m_surfaceToothpickButton.setEnabled(false);
        m_supportToothpickButton.setEnabled(false);
        m_removalToolButton.setEnabled(false);
    }

    /**
     * Left empty, so no call through this method changes the undo button in the tutorial;
     * setRedoButtonEnabled below is the same for redo.
     */
    @Override
    public void setUndoButtonEnabled(boolean isEnabled){
    }

    @Override
    public void setRedoButtonEnabled(boolean isEnabled){
    }

    public void setPlayButtonEnabled(boolean enabled){
        m_playButton.setEnabled(enabled);
    }

    public void setCurrentToolButtonEnabled(boolean enabled){
        m_currentToolButton.setEnabled(enabled);
    }

    public void setSurfaceToolButtonEnabled(boolean enabled){
        m_surfaceToothpickButton.setEnabled(enabled);
    }

    public void setSupportToolButtonEnabled(boolean enabled){
        m_supportToothpickButton.setEnabled(enabled);
    }

    public void setRemovalToolButtonEnabled(boolean enabled) { m_removalToolButton.setEnabled(enabled); }

    public void setReplayButtonEnabled(boolean enabled){
        m_replayLevelButton.setEnabled(enabled);
    }

    public void setPlayButtonHighlighted(boolean isHighlighted){
        if(isHighlighted){
            m_playButton.setImageResource(R.drawable.play_button_highlighted_selector);
        }
        else {
            m_playButton.setImageResource(R.drawable.play_button_selector);
        }

        m_playButton.invalidate();
    }

    /**
     * Uses the play button, swapping its image to the stop selectors, so the play and stop
     * highlights share one button.
     */
    public void setStopButtonHighlighted(boolean isHighlighted){
        if(isHighlighted){
            m_playButton.setImageResource(R.drawable.stop_button_highlighted_selector);
        }
        else {
            m_playButton.setImageResource(R.drawable.stop_button_selector);
        }

        m_playButton.invalidate();
    }

    public void setCurrentToolButtonHighlighted(boolean isHighlighted){
        // Picks the selector set from the tool menu's selection. Any other index leaves the image
        // unchanged but still invalidates the button.
        int tool = m_toolMenu.getSelectedIndex();
        if(GumdropBridgeGameHUD.TOOL_INDEX_SURFACE == tool) {
            if(isHighlighted){
                m_currentToolButton.setImageResource(R.drawable.surface_tool_button_highlighted_selector);
            }
            else {
                m_currentToolButton.setImageResource(R.drawable.surface_tool_button_selector);
            }
        }
        else if(GumdropBridgeGameHUD.TOOL_INDEX_SUPPORT == tool) {
            if(isHighlighted){
                m_currentToolButton.setImageResource(R.drawable.support_tool_button_highlighted_selector);
            }
            else {
                m_currentToolButton.setImageResource(R.drawable.support_tool_button_selector);
            }
        }
        else if(GumdropBridgeGameHUD.TOOL_INDEX_REMOVAL == tool) {
            if(isHighlighted){
                m_currentToolButton.setImageResource(R.drawable.removal_tool_button_highlighted_selector);
            }
            else {
                m_currentToolButton.setImageResource(R.drawable.removal_tool_button_selector);
            }
        }

        m_currentToolButton.invalidate();
    }

    public void setSurfaceToolButtonHighlighted(boolean isHighlighted){
        if(isHighlighted){
            m_surfaceToothpickButton.setImageResource(R.drawable.surface_tool_button_highlighted_selector);
        }
        else {
            m_surfaceToothpickButton.setImageResource(R.drawable.surface_tool_button_selector);
        }
        m_surfaceToothpickButton.invalidate();
    }

    public void setSupportToolButtonHighlighted(boolean isHighlighted){
        if(isHighlighted){
            m_supportToothpickButton.setImageResource(R.drawable.support_tool_button_highlighted_selector);
        }
        else {
            m_supportToothpickButton.setImageResource(R.drawable.support_tool_button_selector);
        }
        m_supportToothpickButton.invalidate();
    }

    public void setRemovalToolButtonHighlighted(boolean isHighlighted){
        if(isHighlighted){
            m_removalToolButton.setImageResource(R.drawable.removal_tool_button_highlighted_selector);
        }
        else {
            m_removalToolButton.setImageResource(R.drawable.removal_tool_button_selector);
        }
        m_removalToolButton.invalidate();
    }

    public void setReplayButtonHighlighted(boolean isHighlighted){
        if(isHighlighted){
            m_replayLevelButton.setImageResource(R.drawable.replay_button_highlighted_selector);
        }
        else {
            m_replayLevelButton.setImageResource(R.drawable.replay_button_selector);
        }
        m_replayLevelButton.invalidate();
    }

    public void setExitButtonHighlighted(boolean isHighlighted){
        if(isHighlighted){
            m_exitReplayButton.setImageResource(R.drawable.exit_button_highlighted_selector);
        }
        else {
            m_exitReplayButton.setImageResource(R.drawable.exit_button_selector);
        }
        m_exitReplayButton.invalidate();
    }

    /**
     * Calls the activity's handler directly instead of this class's
     * onSurfaceToothpickButtonPressed, so this class runs no step check. The support and removal
     * versions below follow the same pattern.
     */
    public void makeSurfaceToolActive(){
        m_toolMenu.setSelectedIndex(GumdropBridgeGameHUD.TOOL_INDEX_SURFACE);
        updateCurrentToolButton(m_surfaceToothpickButton);
        ((GumdropBridgeGameActivity)m_gameActivity).surfaceToothpickButtonPressed();
    }

    public void makeSupportToolActive(){
        m_toolMenu.setSelectedIndex(GumdropBridgeGameHUD.TOOL_INDEX_SUPPORT);
        updateCurrentToolButton(m_supportToothpickButton);
        ((GumdropBridgeGameActivity)m_gameActivity).supportToothpickButtonPressed();
    }

    public void makeRemovalToolActive() {
        m_toolMenu.setSelectedIndex(GumdropBridgeGameHUD.TOOL_INDEX_REMOVAL);
        updateCurrentToolButton(m_removalToolButton);
        ((GumdropBridgeGameActivity)m_gameActivity).removalToolButtonPressed();
    }

    /**
     * Casts to the tutorial activity; any other activity type here throws ClassCastException.
     */
    protected int getStep(){
        return ((GumdropBridgeTutorialActivity)m_gameActivity).getStep();
    }

    protected void advanceTutorial(){
        ((GumdropBridgeTutorialActivity)m_gameActivity).advanceTutorial();
    }

    /**
     * Linear scan for the current step. At step 21, SUPPORT_TOOL_BUTTON_STEPS {2, 21, 40} gives
     * true, and an empty list gives false.
     */
    protected boolean shouldAdvance(int [] advanceSteps){
        boolean result = false;
        final int currStep = getStep();

        for(int i = 0, limit = advanceSteps.length; i < limit; i++){
            if(advanceSteps[i] == currStep){
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    protected void onPlayButtonPressed(){
        // The inherited handling runs first and the step check after it, so the tutorial advances
        // only once the press itself has been handled. Every handler below follows this order.
        super.onPlayButtonPressed();

        if(shouldAdvance(PLAY_BUTTON_STEPS)){
            advanceTutorial();
        }
    }

    @Override
    protected void onCurrentToolButtonPressed(){
        super.onCurrentToolButtonPressed();

        if(shouldAdvance(CURRENT_TOOL_BUTTON_STEPS)){
            advanceTutorial();
        }
    }

    @Override
    protected void onNextLevelButtonPressed(){
        super.onNextLevelButtonPressed();

        if(shouldAdvance(NEXT_BUTTON_STEPS)){
            advanceTutorial();
        }
    }

    @Override
    protected void onPauseButtonPressed(){
        super.onPauseButtonPressed();

        if(shouldAdvance(PAUSE_BUTTON_STEPS)){
            advanceTutorial();
        }
    }

    @Override
    protected void onPauseOnBreakButtonPressed(){
        super.onPauseOnBreakButtonPressed();

        if(shouldAdvance(PAUSE_ON_BREAK_BUTTON_STEPS)){
            advanceTutorial();
        }
    }

    @Override
    protected void onRemovalToolButtonPressed(){
        super.onRemovalToolButtonPressed();

        if(shouldAdvance(REMOVAL_TOOL_BUTTON_STEPS)){
            advanceTutorial();
        }
    }

    /**
     * Returns false at every step, and this override takes no other action.
     */
    @Override
    protected boolean onRemovalToolButtonLongPressed() {
        return false;
    }

    /**
     * Acts only at step 32, where it calls the activity's removeAllNoDialog and returns true. At
     * any other step it returns false. Step 32 is in none of the advance lists.
     */
    @Override
    protected boolean onCurrentToolButtonLongPressed(){
        boolean result = false;

        if(32 == getStep()){
            result = true;

            ((GumdropBridgeTutorialActivity)m_gameActivity).removeAllNoDialog();
        }

        return result;
    }

    @Override
    protected void onReplayLevelButtonPressed(){
        super.onReplayLevelButtonPressed();

        if(shouldAdvance(REPLAY_BUTTON_STEPS)){
            advanceTutorial();
        }
    }

    @Override
    protected void onSupportToothpickButtonPressed(){
        super.onSupportToothpickButtonPressed();

        if(shouldAdvance(SUPPORT_TOOL_BUTTON_STEPS)){
            advanceTutorial();
        }
    }

    /**
     * Advances at steps 12 and 34, the surface tool's entries.
     */
    @Override
    protected void onSurfaceToothpickButtonPressed(){
        super.onSurfaceToothpickButtonPressed();

        if(shouldAdvance(SURFACE_TOOL_BUTTON_STEPS)){
            advanceTutorial();
        }
    }
}
