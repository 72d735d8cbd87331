package com.dalrador.android.fcgeneral;

/**
 * An interface used for an action which supports undo/redo functionality.
 */
public interface FCUndoableAction
{	
	/**
	 * Undoes the action.
	 */
	public abstract void undo();
	
	/**
	 * Redoes the action.
	 */
	public abstract void redo();
}
