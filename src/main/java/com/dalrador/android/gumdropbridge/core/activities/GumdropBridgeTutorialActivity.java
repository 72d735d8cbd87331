/*
 * Drives a scripted 57-step tutorial on top of the regular bridge-building game activity. A single
 * counter, m_tutorialStep, is raised by advanceTutorial, which then runs the matching
 * tutorialStepN method. Each step sets the instruction text, enables or highlights HUD buttons,
 * picks the active tool, and limits the next toothpick to one pair of screen points through the
 * tutorial touch handler. Game callbacks (truck leaving the world, level almost complete, level
 * complete, toothpick removed) move specific steps forward by posting the advance to the UI
 * thread. On pause the step is rolled back to the nearest checkpoint and stored. Once the world
 * loads, resetTutorial replays the steps before that checkpoint with m_isResetting set, then
 * offers a restart from step 1.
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
import com.dalrador.android.fcgeneral.touchscreen.FCTouchHandler;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameHUD;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameState;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameWorld;
import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeSoundManager;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeTouchHandler;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeTutorialHUD;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeTutorialTouchHandler;
import com.dalrador.android.gumdropbridge.core.R;

/**
 * Nearly all helper methods cast m_gameHUD and m_touchHandler to the tutorial HUD and tutorial
 * touch handler types, which are the types supplyGameHUD and supplyTouchHandler return.
 */
public class GumdropBridgeTutorialActivity extends GumdropBridgeGameActivity
{
    /**
     * True only while resetTutorial is replaying the steps before the resume point. It is false at
     * every other time, including while the final, live step of a reset runs.
     */
    protected boolean m_isResetting;

    /**
     * Number of the step whose method last ran: 0 before the first advance, then 1 to 57.
     * advanceTutorial raises it before dispatching, and values above 57 run no step.
     */
    protected int m_tutorialStep;

    /**
     * Clears the resetting flag and turns off the HUD buttons so that none are usable before the
     * world has loaded and the startup sequence enables the buttons of the current step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_isResetting = false;
        disableButtons();
    }

    /**
     * Starts the tutorial only after the world has loaded. runOnUiThread keeps the HUD changes and
     * the dialog on the UI thread, whichever thread delivers this callback.
     */
    @Override
    protected void onWorldLoaded(FCPhysicsWorld2D world)
    {
        super.onWorldLoaded(world);
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                doStartupSequence();
            }
        };
        runOnUiThread(r);
    }

    /**
     * Restores the saved step and asks about restarting whenever it is not step 1. Example: a
     * saved 13 replays steps 1 to 12 under the resetting flag, runs step 13 live and shows the
     * dialog, while a saved 1 just runs step 1 with no dialog. A saved 0 also ends on step 1,
     * because resetTutorial always advances at least once, but the dialog still appears since 0 is
     * not 1.
     */
    protected void doStartupSequence()
    {
        int previousStep = GumdropBridgePersistence.getTutorialStep(this);
        resetTutorial(previousStep);
        if (1 != previousStep)
        {
            showResetTutorialDialog();
        }
    }

    /**
     * super is not called, so the menu holds only the Remove All entry; onPrepareOptionsMenu
     * decides each time whether it can be used.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, MENU_REMOVE_ALL, 0, "Remove All");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // "Remove All" is offered only while constructing and only on step 32, the step that asks the
        // player to clear every toothpick. In any other state or step it stays disabled.
        int step = getStep();

        // The item is always found because onCreateOptionsMenu adds it under this same id.
        MenuItem removeAllItem = menu.findItem(MENU_REMOVE_ALL);
        if (GumdropBridgeGameState.STATE_CONSTRUCTING != m_gameState)
        {
            removeAllItem.setEnabled(false);
        }
        else if (32 == step)
        {
            removeAllItem.setEnabled(true);
        }
        else
        {
            removeAllItem.setEnabled(false);
        }

        return true;
    }

    /**
     * Remove All clears the bridge without a confirmation dialog. Any other item returns false, so
     * Android goes on to look for another handler.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
        case MENU_REMOVE_ALL:
            removeAllNoDialog();
            break;
        default:
            handled = false;
        }

        return handled;
    }

    /**
     * Reports whether resetTutorial is replaying earlier steps rather than running the current one
     * live.
     */
    public boolean isResetting()
    {
        return m_isResetting;
    }

    /**
     * This helper and the ones below it forward to the tutorial touch handler or HUD through a
     * cast. Each placement step calls a clear method before setting the next pair of allowed
     * points.
     */
    protected void clearSurfaceTool()
    {
        ((GumdropBridgeTutorialTouchHandler)m_touchHandler).clearSurfaceTool();
    }

    protected void clearSupportTool()
    {
        ((GumdropBridgeTutorialTouchHandler)m_touchHandler).clearSupportTool();
    }

    protected void makeSurfaceToolActive()
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).makeSurfaceToolActive();
    }

    protected void makeSupportToolActive()
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).makeSupportToolActive();
    }

    protected void makeRemovalToolActive()
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).makeRemovalToolActive();
    }

    /**
     * Clears every toothpick and, only on step 32, moves on to step 33. It is reached from the
     * options menu on the UI thread, so it calls advanceTutorial directly rather than posting it.
     * Nothing happens while the world is null.
     */
    public void removeAllNoDialog()
    {
        GumdropBridgeGameWorld world = (GumdropBridgeGameWorld)m_gameWorld;
        if (null != world)
        {
            removeAllToothpicks();
            int step = getStep();
            if (32 == step)
            {
                advanceTutorial();
            }
        }
    }

    /**
     * Returns the level to construction and starts over from step 1. It stops the simulation,
     * empties the bridge, resets the tools, the play highlight and the resource display, and then
     * resetTutorial(1) runs step 1 with no replayed steps. The viewport position is saved first.
     * Does nothing while the world is null.
     */
    protected void restartTutorial()
    {
        GumdropBridgeGameWorld world = (GumdropBridgeGameWorld)m_gameWorld;
        if (null != world)
        {
            m_gameViewport.savePosition();

            // The HUD buttons are refreshed right after stopping so they match the stopped state;
            // resetTutorial then disables them all again before step 1 turns its own button on.
            stopSimulation();
            ((GumdropBridgeGameHUD)m_gameHUD).updateButtonStates();

            removeAllToothpicks();

            setPlayButtonHighlighted(false);
            clearSurfaceTool();
            clearSupportTool();
            // Leaves the surface tool active here, but resetTutorial then deactivates the
            // construction tools, and later steps choose the tool they need.
            makeSurfaceToolActive();

            updateResourceDisplay();

            resetTutorial(1);
        }
    }

    /**
     * Rebuilds the tutorial up to stepNum by starting from 0 and replaying each step in order.
     * Each step sets only what it changes and leaves the rest as earlier steps left it, so
     * skipping straight to stepNum would leave wrong buttons and tools. Example: stepNum 5 replays
     * steps 1 to 4 with the flag set, then runs step 5 with it cleared. A stepNum of 1 or less
     * runs step 1 only.
     */
    protected void resetTutorial(int stepNum)
    {
        m_tutorialStep = 0;
        // Tools and buttons are cleared first, so the replay starts from the same blank state that
        // onCreate leaves.
        deactivateTools();
        disableButtons();

        m_isResetting = true;
        // The bound stepNum - 1 leaves the final step for the advance below, which runs after the
        // flag has been cleared.
        for (int i = 0; i < stepNum - 1; i++)
        {
            advanceTutorial();
        }
        m_isResetting = false;

        advanceTutorial();
    }

    public int getStep()
    {
        return m_tutorialStep;
    }

    /**
     * Casts to the general game touch handler type rather than the tutorial one, since
     * deactivateConstructionTools is called on that type.
     */
    protected void deactivateTools()
    {
        ((GumdropBridgeTouchHandler)m_touchHandler).deactivateConstructionTools();
    }

    /**
     * Called from onCreate and resetTutorial, so every fresh start or replay begins with all
     * tutorial buttons off.
     */
    protected void disableButtons()
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).disableButtons();
    }

    protected void hideInstructionText()
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).hideInstructionText();
    }

    protected void setInstructionText(String str)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setInstructionText(str);
    }

    protected void setPlayButtonEnabled(boolean enabled)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setPlayButtonEnabled(enabled);
    }

    protected void setCurrentToolButtonEnabled(boolean enabled)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setCurrentToolButtonEnabled(enabled);
    }

    protected void setSurfaceToolButtonEnabled(boolean enabled)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setSurfaceToolButtonEnabled(enabled);
    }

    protected void setSupportToolButtonEnabled(boolean enabled)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setSupportToolButtonEnabled(enabled);
    }

    protected void setRemovalToolButtonEnabled(boolean enabled)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setRemovalToolButtonEnabled(enabled);
    }

    protected void setReplayButtonEnabled(boolean enabled)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setReplayButtonEnabled(enabled);
    }

    protected void setPlayButtonHighlighted(boolean highlighted)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setPlayButtonHighlighted(highlighted);
    }

    protected void setStopButtonHighlighted(boolean highlighted)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setStopButtonHighlighted(highlighted);
    }

    protected void setCurrentToolButtonHighlighted(boolean highlighted)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setCurrentToolButtonHighlighted(highlighted);
    }

    protected void setSurfaceToolButtonHighlighted(boolean highlighted)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setSurfaceToolButtonHighlighted(highlighted);
    }

    protected void setSupportToolButtonHighlighted(boolean highlighted)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setSupportToolButtonHighlighted(highlighted);
    }

    protected void setRemovalToolButtonHighlighted(boolean highlighted)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setRemovalToolButtonHighlighted(highlighted);
    }

    protected void setReplayButtonHighlighted(boolean highlighted)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setReplayButtonHighlighted(highlighted);
    }

    protected void setExitButtonHighlighted(boolean highlighted)
    {
        ((GumdropBridgeTutorialHUD)m_gameHUD).setExitButtonHighlighted(highlighted);
    }

    /**
     * Passes the start and end screen points of the next allowed surface toothpick unchanged to
     * the tutorial touch handler; allowSupportToothpick below does the same for supports.
     */
    protected void allowSurfaceToothpick(int startX, int startY, int endX, int endY)
    {
        ((GumdropBridgeTutorialTouchHandler)m_touchHandler).setSurfaceToothpickAllowed(startX, startY, endX, endY);
    }

    protected void allowSupportToothpick(int startX, int startY, int endX, int endY)
    {
        ((GumdropBridgeTutorialTouchHandler)m_touchHandler).setSupportToothpickAllowed(startX, startY, endX, endY);
    }

    /**
     * On step 10 (remove the two supports) or step 32 (remove everything), advances once the world
     * holds no toothpicks. Removals that leave any toothpick behind change nothing. Example: on
     * step 10 with two supports, the first removal leaves 1 and is ignored, and the second leaves
     * 0 and moves on to step 11.
     */
    public void onToothpickRemoved()
    {
        int step = getStep();
        if (10 == step || 32 == step)
        {
            GumdropBridgeGameWorld world = (GumdropBridgeGameWorld)m_gameWorld;
            if (null != world)
            {
                if (0 == world.getNumToothpicks())
                {
                    advanceTutorialFromGameThread();
                }
            }
        }
    }

    /**
     * Steps 6, 18 and 47 are the runs whose next step's text describes a failed crossing. The
     * truck leaving the world moves each of them on to 7, 19 or 48, which ask the player to press
     * stop. Every other step ignores this event.
     */
    @Override
    public void onTruckExitedWorld()
    {
        super.onTruckExitedWorld();

        int step = getStep();
        if (6 == step || 18 == step || 47 == step)
        {
            advanceTutorialFromGameThread();
        }
    }

    /**
     * Only step 28 reacts; it moves on to step 29, whose text explains that every coin must be
     * collected. The base handling runs afterwards in every case.
     */
    @Override
    protected void levelAlmostComplete()
    {
        int step = getStep();
        if (28 == step)
        {
            advanceTutorialFromGameThread();
        }

        super.levelAlmostComplete();
    }

    /**
     * Overrides completion without calling super. Step 56 moves on to 57. Then, if the world
     * exists, it unlocks the next level, plays the completion sound, sets the level-complete state
     * and shows the completion panel. Example: a world with m_levelId 1 unlocks level 2.
     */
    @Override
    protected void levelComplete()
    {
        int step = getStep();
        if (56 == step)
        {
            advanceTutorialFromGameThread();
        }

        GumdropBridgeGameWorld world = (GumdropBridgeGameWorld)m_gameWorld;
        if (null != world)
        {
            int levelId = world.m_levelId;
            GumdropBridgePersistence.unlockLevel(this, levelId + 1);

            if (m_soundManager.m_soundEnabled)
            {
                // Played once at full volume, without looping, and only when sound is enabled.
                m_soundManager.play(GumdropBridgeSoundManager.SOUND_ID_LEVEL_COMPLETE, 1.0f, false);
            }

            boolean isLocalHighScore = false;
            // The state is set before the HUD refresh so the buttons reflect it.
            m_gameState = GumdropBridgeGameState.STATE_LEVEL_COMPLETE;
            ((GumdropBridgeGameHUD)m_gameHUD).updateButtonStates();

            // The tutorial never reports a new high score.
            showLevelComplete(isLocalHighScore);
        }
    }

    /**
     * A high score is shown only when one was reported and this is not a replay. levelComplete
     * passes false, so from there highScore is always false. The HUD call is posted to the UI
     * thread.
     */
    @Override
    protected void showLevelComplete(boolean newHighScore)
    {
        final boolean highScore = newHighScore && !m_isReplay;

        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                GumdropBridgeGameHUD gameHUD = (GumdropBridgeGameHUD)m_gameHUD;
                gameHUD.showLevelComplete(highScore, false, false, true);
            }
        };
        runOnUiThread(r);
    }

    /**
     * Used by the game callbacks so the step change and its HUD updates go through runOnUiThread.
     * Android runs the task at once when the caller is already on the UI thread and queues it
     * otherwise.
     */
    public void advanceTutorialFromGameThread()
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                advanceTutorial();
            }
        };

        runOnUiThread(r);
    }

    /**
     * Raises the counter before dispatching, so step N runs as the counter goes from N-1 to N.
     * There is no default case: past 57 the counter keeps rising but no step runs. Steps only ever
     * move forward; going back takes resetTutorial, which replays from 0.
     */
    public void advanceTutorial()
    {
        m_tutorialStep++;

        switch (m_tutorialStep)
        {
        case 1:
            tutorialStep1();
            break;
        case 2:
            tutorialStep2();
            break;
        case 3:
            tutorialStep3();
            break;
        case 4:
            tutorialStep4();
            break;
        case 5:
            tutorialStep5();
            break;
        case 6:
            tutorialStep6();
            break;
        case 7:
            tutorialStep7();
            break;
        case 8:
            tutorialStep8();
            break;
        case 9:
            tutorialStep9();
            break;
        case 10:
            tutorialStep10();
            break;
        case 11:
            tutorialStep11();
            break;
        case 12:
            tutorialStep12();
            break;
        case 13:
            tutorialStep13();
            break;
        case 14:
            tutorialStep14();
            break;
        case 15:
            tutorialStep15();
            break;
        case 16:
            tutorialStep16();
            break;
        case 17:
            tutorialStep17();
            break;
        case 18:
            tutorialStep18();
            break;
        case 19:
            tutorialStep19();
            break;
        case 20:
            tutorialStep20();
            break;
        case 21:
            tutorialStep21();
            break;
        case 22:
            tutorialStep22();
            break;
        case 23:
            tutorialStep23();
            break;
        case 24:
            tutorialStep24();
            break;
        case 25:
            tutorialStep25();
            break;
        case 26:
            tutorialStep26();
            break;
        case 27:
            tutorialStep27();
            break;
        case 28:
             tutorialStep28();
             break;
        case 29:
            tutorialStep29();
            break;
        case 30:
            tutorialStep30();
            break;
        case 31:
            tutorialStep31();
            break;
        case 32:
            tutorialStep32();
            break;
        case 33:
            tutorialStep33();
            break;
        case 34:
            tutorialStep34();
            break;
        case 35:
            tutorialStep35();
            break;
        case 36:
            tutorialStep36();
            break;
        case 37:
            tutorialStep37();
            break;
        case 38:
            tutorialStep38();
            break;
        case 39:
            tutorialStep39();
            break;
        case 40:
            tutorialStep40();
            break;
        case 41:
            tutorialStep41();
            break;
        case 42:
            tutorialStep42();
            break;
        case 43:
            tutorialStep43();
            break;
        case 44:
            tutorialStep44();
            break;
        case 45:
            tutorialStep45();
            break;
        case 46:
            tutorialStep46();
            break;
        case 47:
            tutorialStep47();
            break;
        case 48:
            tutorialStep48();
            break;
        case 49:
            tutorialStep49();
            break;
        case 50:
            tutorialStep50();
            break;
        case 51:
            tutorialStep51();
            break;
        case 52:
            tutorialStep52();
            break;
        case 53:
            tutorialStep53();
            break;
        case 54:
            tutorialStep54();
            break;
        case 55:
            tutorialStep55();
            break;
        case 56:
            tutorialStep56();
            break;
        case 57:
            tutorialStep57();
            break;
        }
    }

    /**
     * Turns on only the tool menu button. Later steps hand the enable and highlight flags from
     * button to button in pairs.
     */
    protected void tutorialStep1()
    {
        setInstructionText("Welcome! To start building your first bridge, press the tool menu button at the top of the screen (it's highlighted).");
        setCurrentToolButtonEnabled(true);
        setCurrentToolButtonHighlighted(true);
    }

    /**
     * Moves both the enable and the highlight from the tool menu button to the support tool
     * button.
     */
    protected void tutorialStep2()
    {
        setInstructionText("Now select the Support Toothpick Tool from the dropdown menu.");
        setCurrentToolButtonEnabled(false);
        setCurrentToolButtonHighlighted(false);
        setSupportToolButtonEnabled(true);
        setSupportToolButtonHighlighted(true);
    }

    /**
     * Makes the support tool active and allows one support from (404, 509) to (600, 509). Step 4
     * allows (600, 509) to (790, 509), so the two pieces meet at x 600 and together span 404 to
     * 790.
     */
    protected void tutorialStep3()
    {
        setInstructionText("Create a support toothpick by dragging your finger from the yellow-circled gumdrop to the green circle.");
        makeSupportToolActive();
        setSupportToolButtonEnabled(false);
        setSupportToolButtonHighlighted(false);
        allowSupportToothpick(404, 509, 600, 509);
    }

    /**
     * Clears the tool before setting the next pair of points; every later placement step follows
     * this same order.
     */
    protected void tutorialStep4()
    {
        setInstructionText("Great! Now drag from the yellow circle to the green circle again to make a second support toothpick.");
        clearSupportTool();
        allowSupportToothpick(600, 509, 790, 509);
    }

    /**
     * clearSupportTool with no new limit ends support placement. Step 5 is a checkpoint, so a
     * pause in step 6 or 7, during or after the run, saves 5 and resumes here.
     */
    protected void tutorialStep5()
    {
        setInstructionText("Press the play button to stop building and set the delivery truck in motion.");
        clearSupportTool();
        setPlayButtonHighlighted(true);
        setPlayButtonEnabled(true);
    }

    /**
     * Run in progress: play is turned off and stop is not highlighted yet. onTruckExitedWorld
     * moves this step on to 7.
     */
    protected void tutorialStep6()
    {
        setInstructionText("Here comes the truck! Let's see what happens...");
        setPlayButtonEnabled(false);
        setStopButtonHighlighted(false);
    }

    protected void tutorialStep7()
    {
        setInstructionText("Uh oh! The truck can't ride on support toothpicks, so it falls right through them. Press the stop button to go back to building mode.");
        setStopButtonHighlighted(true);
        setPlayButtonEnabled(true);
    }

    /**
     * Turns play off and unhighlights it, undoing the highlight from step 5 and the enable from
     * step 7, before pointing back to the tool menu.
     */
    protected void tutorialStep8()
    {
        setInstructionText("Let's get rid of those support toothpicks and add some surface toothpicks instead. Press the tool menu button again.");
        setPlayButtonEnabled(false);
        setPlayButtonHighlighted(false);
        setCurrentToolButtonEnabled(true);
        setCurrentToolButtonHighlighted(true);
    }

    protected void tutorialStep9()
    {
        setInstructionText("First we need to remove the existing support toothpicks. Select the Removal Tool from the dropdown menu.");
        setCurrentToolButtonEnabled(false);
        setCurrentToolButtonHighlighted(false);
        setRemovalToolButtonEnabled(true);
        setRemovalToolButtonHighlighted(true);
    }

    /**
     * Makes the removal tool active. onToothpickRemoved ends this step once the world has no
     * toothpicks left.
     */
    protected void tutorialStep10()
    {
        setInstructionText("Tap on the two support toothpicks to remove them with the removal tool.");
        makeRemovalToolActive();
        setRemovalToolButtonEnabled(false);
        setRemovalToolButtonHighlighted(false);
    }

    protected void tutorialStep11()
    {
        setInstructionText("Now let's build some surface toothpicks. Press the tool menu button again.");
        setCurrentToolButtonEnabled(true);
        setCurrentToolButtonHighlighted(true);
    }

    protected void tutorialStep12()
    {
        setInstructionText("Select the Surface Toothpick Tool.");
        setCurrentToolButtonEnabled(false);
        setCurrentToolButtonHighlighted(false);
        setSurfaceToolButtonEnabled(true);
        setSurfaceToolButtonHighlighted(true);
    }

    /**
     * Steps 13 to 16 allow four surface pieces at y 509: 404 to 500, 500 to 597, 597 to 693 and
     * 693 to 790, each starting where the last one ended.
     */
    protected void tutorialStep13()
    {
        setInstructionText("Create a surface toothpick by dragging your finger from the yellow-circled gumdrop to the green circle.");
        makeSurfaceToolActive();
        setSurfaceToolButtonEnabled(false);
        setSurfaceToolButtonHighlighted(false);
        allowSurfaceToothpick(404, 509, 500, 509);
    }

    protected void tutorialStep14()
    {
        setInstructionText("Surface toothpicks are short and heavy, but the truck needs them to ride on. Create another...");
        clearSurfaceTool();
        allowSurfaceToothpick(500, 509, 597, 509);
    }

    protected void tutorialStep15()
    {
        setInstructionText("You have a limited amount of resources to build with, shown in the top-right corner of the screen. Create another surface toothpick...");
        clearSurfaceTool();
        allowSurfaceToothpick(597, 509, 693, 509);
    }

    protected void tutorialStep16()
    {
        setInstructionText("Surface toothpicks are much more expensive than support toothpicks, so only use them when you have to! Create one more...");
        clearSurfaceTool();
        allowSurfaceToothpick(693, 509, 790, 509);
    }

    protected void tutorialStep17()
    {
        setInstructionText("Okay, let's see what happens! Press the play button to set the truck in motion.");
        clearSurfaceTool();
        setPlayButtonHighlighted(true);
        setPlayButtonEnabled(true);
    }

    /**
     * onTruckExitedWorld moves this step on to 19.
     */
    protected void tutorialStep18()
    {
        setInstructionText("Surface toothpicks are heavy! It looks like we'll need to support them somehow...");
        setPlayButtonEnabled(false);
        setStopButtonHighlighted(false);
    }

    protected void tutorialStep19()
    {
        setInstructionText("Press the stop button to go back to building mode.");
        setStopButtonHighlighted(true);
        setPlayButtonEnabled(true);
    }

    /**
     * Steps 20 and 21 share one text while the highlight moves from the tool menu button to the
     * support tool button.
     */
    protected void tutorialStep20()
    {
        setInstructionText("Let's add some support to our bridge with...support toothpicks! Select the Support Toothpick Tool again.");
        setPlayButtonEnabled(false);
        setPlayButtonHighlighted(false);
        setCurrentToolButtonEnabled(true);
        setCurrentToolButtonHighlighted(true);
    }

    protected void tutorialStep21()
    {
        setInstructionText("Let's add some support to our bridge with...support toothpicks! Select the Support Toothpick Tool again.");
        setCurrentToolButtonEnabled(false);
        setCurrentToolButtonHighlighted(false);
        setSupportToolButtonEnabled(true);
        setSupportToolButtonHighlighted(true);
    }

    /**
     * Steps 22 to 26 allow five supports: (404, 598) to (500, 509), (500, 509) to (597, 375),
     * (597, 375) to (597, 509), (597, 375) to (693, 509) and (693, 509) to (790, 598), so three of
     * them share the top point (597, 375).
     */
    protected void tutorialStep22()
    {
        setInstructionText("You can usually choose where you want toothpicks to go, but for this tutorial, keep placing them between the yellow and green circles.");
        makeSupportToolActive();
        setSupportToolButtonEnabled(false);
        setSupportToolButtonHighlighted(false);
        allowSupportToothpick(404, 598, 500, 509);
    }

    protected void tutorialStep23()
    {
        setInstructionText("You can usually choose where you want toothpicks to go, but for this tutorial, keep placing them between the yellow and green circles.");
        clearSupportTool();
        allowSupportToothpick(500, 509, 597, 375);
    }

    protected void tutorialStep24()
    {
        setInstructionText("You can usually choose where you want toothpicks to go, but for this tutorial, keep placing them between the yellow and green circles.");
        clearSupportTool();
        allowSupportToothpick(597, 375, 597, 509);
    }

    protected void tutorialStep25()
    {
        setInstructionText("You can usually choose where you want toothpicks to go, but for this tutorial, keep placing them between the yellow and green circles.");
        clearSupportTool();
        allowSupportToothpick(597, 375, 693, 509);
    }

    protected void tutorialStep26()
    {
        setInstructionText("You can usually choose where you want toothpicks to go, but for this tutorial, keep placing them between the yellow and green circles.");
        clearSupportTool();
        allowSupportToothpick(693, 509, 790, 598);
    }

    protected void tutorialStep27()
    {
        setInstructionText("Have we added enough support? Let's find out! Press the play button.");
        clearSupportTool();
        setPlayButtonHighlighted(true);
        setPlayButtonEnabled(true);
    }

    /**
     * This run leaves through levelAlmostComplete, not onTruckExitedWorld, and moves on to step
     * 29.
     */
    protected void tutorialStep28()
    {
        setInstructionText("Here comes the truck...");
        setPlayButtonEnabled(false);
        setStopButtonHighlighted(false);
    }

    /**
     * Uses the replay button instead of stop; step 30 turns it off again.
     */
    protected void tutorialStep29()
    {
        setInstructionText("The truck must collect every gold coin in a level in order to complete it. Press " +
                           "the replay button to go back to building mode.");
        setReplayButtonEnabled(true);
        setReplayButtonHighlighted(true);
    }

    /**
     * Also clears the play highlight that step 27 set and step 28 left in place.
     */
    protected void tutorialStep30()
    {
        setInstructionText("We'll need a more elevated bridge to collect that coin. Select the Removal Tool.");
        setPlayButtonHighlighted(false);
        setReplayButtonEnabled(false);
        setReplayButtonHighlighted(false);
        setCurrentToolButtonEnabled(true);
        setCurrentToolButtonHighlighted(true);
    }

    protected void tutorialStep31()
    {
        setInstructionText("We'll need a more elevated bridge to collect that coin. Select the Removal Tool.");
        setCurrentToolButtonEnabled(false);
        setCurrentToolButtonHighlighted(false);
        setRemovalToolButtonEnabled(true);
        setRemovalToolButtonHighlighted(true);
    }

    /**
     * Makes removal active while keeping the tool menu button enabled and highlighted. The step
     * ends when Remove All clears the bridge or when removals leave no toothpicks; both paths go
     * to step 33.
     */
    protected void tutorialStep32()
    {
        setInstructionText("Let's start over. Press and hold the Removal Tool button to remove all of the toothpicks at the same time.");
        makeRemovalToolActive();
        setCurrentToolButtonEnabled(true);
        setCurrentToolButtonHighlighted(true);
        setRemovalToolButtonEnabled(false);
        setRemovalToolButtonHighlighted(false);
    }

    /**
     * Only the text changes. The tool menu button stays enabled and highlighted from step 32 until
     * step 34 moves the highlight to the surface tool.
     */
    protected void tutorialStep33()
    {
        setInstructionText("Select the Surface Toothpick Tool.");
    }

    protected void tutorialStep34()
    {
        setInstructionText("Select the Surface Toothpick Tool.");
        setCurrentToolButtonEnabled(false);
        setCurrentToolButtonHighlighted(false);
        setSurfaceToolButtonEnabled(true);
        setSurfaceToolButtonHighlighted(true);
    }

    /**
     * Steps 35 to 38 raise the deck: (404, 509) to (500, 490), then 500 to 597 and 597 to 693 at y
     * 490, then (693, 490) to (790, 509).
     */
    protected void tutorialStep35()
    {
        setInstructionText("Add surface toothpicks to the bridge. This time, we'll place them a little higher off the ground.");
        makeSurfaceToolActive();
        setSurfaceToolButtonEnabled(false);
        setSurfaceToolButtonHighlighted(false);
        allowSurfaceToothpick(404, 509, 500, 490);
    }

    protected void tutorialStep36()
    {
        setInstructionText("Add surface toothpicks to the bridge. This time, we'll place them a little higher off the ground.");
        clearSurfaceTool();
        allowSurfaceToothpick(500, 490, 597, 490);
    }

    protected void tutorialStep37()
    {
        setInstructionText("Add surface toothpicks to the bridge. This time, we'll place them a little higher off the ground.");
        clearSurfaceTool();
        allowSurfaceToothpick(597, 490, 693, 490);
    }

    protected void tutorialStep38()
    {
        setInstructionText("Add surface toothpicks to the bridge. This time, we'll place them a little higher off the ground.");
        clearSurfaceTool();
        allowSurfaceToothpick(693, 490, 790, 509);
    }

    /**
     * Clears the last surface limit and sends the player back to the tool menu button.
     */
    protected void tutorialStep39()
    {
        setInstructionText("We'll need some support for the bridge again. Select the Support Toothpick Tool.");
        clearSurfaceTool();
        setCurrentToolButtonEnabled(true);
        setCurrentToolButtonHighlighted(true);
    }

    protected void tutorialStep40()
    {
        setInstructionText("We'll need some support for the bridge again. Select the Support Toothpick Tool.");
        setCurrentToolButtonEnabled(false);
        setCurrentToolButtonHighlighted(false);
        setSupportToolButtonEnabled(true);
        setSupportToolButtonHighlighted(true);
    }

    /**
     * Steps 41 to 45 repeat the support layout of steps 22 to 26, with the deck points moved from
     * y 509 to 490.
     */
    protected void tutorialStep41()
    {
        setInstructionText("Add support toothpicks to the bridge.");
        makeSupportToolActive();
        setSupportToolButtonEnabled(false);
        setSupportToolButtonHighlighted(false);
        allowSupportToothpick(404, 598, 500, 490);
    }

    protected void tutorialStep42()
    {
        setInstructionText("Add support toothpicks to the bridge.");
        clearSupportTool();
        allowSupportToothpick(500, 490, 597, 375);
    }

    protected void tutorialStep43()
    {
        setInstructionText("Add support toothpicks to the bridge.");
        clearSupportTool();
        allowSupportToothpick(597, 375, 597, 490);
    }

    protected void tutorialStep44()
    {
        setInstructionText("Add support toothpicks to the bridge.");
        clearSupportTool();
        allowSupportToothpick(597, 375, 693, 490);
    }

    protected void tutorialStep45()
    {
        setInstructionText("Add support toothpicks to the bridge.");
        clearSupportTool();
        allowSupportToothpick(693, 490, 790, 598);
    }

    protected void tutorialStep46()
    {
        setInstructionText("Okay, now press the play button to see if the truck will collect the coin!");
        clearSupportTool();
        setPlayButtonHighlighted(true);
        setPlayButtonEnabled(true);
    }

    /**
     * onTruckExitedWorld moves this step on to 48.
     */
    protected void tutorialStep47()
    {
        setInstructionText("Here comes the truck...");
        setPlayButtonEnabled(false);
        setStopButtonHighlighted(false);
    }

    protected void tutorialStep48()
    {
        setInstructionText("It looks like we'll need more support. Press the stop button to go back to building mode.");
        setStopButtonHighlighted(true);
        setPlayButtonEnabled(true);
    }

    /**
     * Does not call makeSupportToolActive, because the support tool is still active from step 41:
     * none of steps 42 to 48 calls a make...Active method. Steps 49 to 54 add supports through the
     * new points (452, 430) and (741, 430).
     */
    protected void tutorialStep49()
    {
        setInstructionText("The Support Toothpick Tool is already selected, so let's draw a few more support toothpicks.");
        setPlayButtonEnabled(false);
        setPlayButtonHighlighted(false);
        allowSupportToothpick(404, 509, 452, 430);
    }

    protected void tutorialStep50()
    {
        setInstructionText("The Support Toothpick Tool is already selected, so let's draw a few more support toothpicks.");
        clearSupportTool();
        allowSupportToothpick(452, 430, 500, 490);
    }

    protected void tutorialStep51()
    {
        setInstructionText("The Support Toothpick Tool is already selected, so let's draw a few more support toothpicks.");
        clearSupportTool();
        allowSupportToothpick(452, 430, 597, 375);
    }

    protected void tutorialStep52()
    {
        setInstructionText("The Support Toothpick Tool is already selected, so let's draw a few more support toothpicks.");
        clearSupportTool();
        allowSupportToothpick(597, 375, 741, 430);
    }

    protected void tutorialStep53()
    {
        setInstructionText("The Support Toothpick Tool is already selected, so let's draw a few more support toothpicks.");
        clearSupportTool();
        allowSupportToothpick(741, 430, 693, 490);
    }


    /**
     * Last placement step; step 55 clears the tool without setting a new limit.
     */
    protected void tutorialStep54()
    {
        setInstructionText("This toothpick uses up the last of our resources. To build another, we'd have to remove a toothpick first.");
        clearSupportTool();
        allowSupportToothpick(741, 430, 790, 509);
    }

    protected void tutorialStep55()
    {
        setInstructionText("Press the play button. Did we add enough support to the bridge?");
        clearSupportTool();
        setPlayButtonHighlighted(true);
        setPlayButtonEnabled(true);
    }

    /**
     * Leaves through levelComplete, which moves this step on to 57.
     */
    protected void tutorialStep56()
    {
        setInstructionText("Here comes the truck...");
        setPlayButtonEnabled(false);
        setStopButtonHighlighted(false);
    }

    /**
     * Final step: highlights exit and records level 1 as the most recently played level. Indexes
     * 56 and 57 are both false in CHECKPOINT_STEPS, so a pause from here saves 55.
     */
    protected void tutorialStep57()
    {
        setInstructionText("Congratulations, you've completed the level! Press the exit button to leave the tutorial.");
        setExitButtonHighlighted(true);
        GumdropBridgePersistence.writeMostRecentlyPlayedLevel(this, 1);
    }

    // Steps the tutorial may be resumed from; saving falls back to the nearest earlier checkpoint.
    protected static final boolean CHECKPOINT_STEPS[] = {  true, true,  false, true,  true,
                                                           true, false, false, true,  false,
                                                           true, true,  false, true,  true,
                                                           true, true,  true,  false, false,
                                                           true, false, true,  true,  true,
                                                           true, true,  true,  false, false,
                                                           true, false, false, true,  false,
                                                           true, true,  true,  true,  true,
                                                           false, true, true,  true,  true,
                                                           true, true,  false, false, true,
                                                           true, true,  true,  true,  true,
                                                           true, false, false, false };

    /**
     * Yes restarts from step 1 through restartTutorial; No keeps the step that doStartupSequence
     * restored. A new dialog is built on each call and shown at once.
     */
    public void showResetTutorialDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Start over?");
        alert.setMessage("Would you like to restart the tutorial from the beginning?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                restartTutorial();
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                //Canceled.
            }
        });

        alert.show();
    }

    /**
     * Returns the tutorial HUD; the HUD helpers cast m_gameHUD to this type.
     */
    @Override
    protected FCGameHUD supplyGameHUD(FCGameActivity gameActivity, FCOverlayLayout gameOverlay)
    {
        return new GumdropBridgeTutorialHUD(gameActivity, gameOverlay);
    }

    /**
     * Returns the tutorial touch handler that the tool helpers and the allow methods cast
     * m_touchHandler to.
     */
    @Override
    protected FCTouchHandler supplyTouchHandler()
    {
        return new GumdropBridgeTutorialTouchHandler(this);
    }

    /**
     * Picks the tutorial screen layout resource.
     */
    @Override
    protected int getLayout()
    {
        return R.layout.tutorial_activity_layout;
    }

    /**
     * Walks down from the current step to the nearest index whose CHECKPOINT_STEPS entry is true
     * and stores that step. The array is indexed by step number directly, and index 0 is true, so
     * the walk stops at 0 at the latest. Examples: step 7 checks 7 and 6, both false, and saves 5;
     * step 28 saves 27; step 57 saves 55.
     */
    protected void saveTutorialStep()
    {
        int step = getStep();
        while (!CHECKPOINT_STEPS[step])
        {
            step--;
        }

        GumdropBridgePersistence.writeTutorialStep(this, step);
    }

    /**
     * Saves on every pause, after the base class has paused, so the next doStartupSequence resumes
     * from the last checkpoint.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        saveTutorialStep();
    }
}
