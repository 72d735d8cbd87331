package com.dalrador.android.fcgeneral;

import java.util.ArrayList;
import java.util.List;

/**
 * A class used for keeping track of what actions have been performed and undoing/redoing them.
 */
public class FCUndoManager
{
	/**
	 * Holds the actions which may be undone/redone.
	 */
	protected List<FCUndoableAction> m_undoList;
	
	/**
	 * The index for the current position in the undo list.  When this is -1, there are no actions to undo.
	 */
	protected int m_currentIndex;

	/**
	 * Prevents new actions from being added because we are currently either undoing or redoing an action.
	 */
	protected boolean m_actionInProgress;
	
	public FCUndoManager()
	{
		m_undoList = new ArrayList<FCUndoableAction>();
		m_currentIndex = -1;

		m_actionInProgress = false;
	}
	
	/**
	 * @return True if an action can be undone at this time.
	 */
	public boolean canUndo()
	{
		// Valid indexes run from -1 (nothing done) to size - 1 (everything redone).
		return m_currentIndex != -1;
	}
	
	/**
	 * @return True if an action can be redone at this time.
	 */
	public boolean canRedo()
	{
		return m_currentIndex != m_undoList.size() - 1;
	}
	
	/**
	 * Adds a new action to the undo stack.  Invalidates any prior redone actions.
	 * @param action The action which was executed.
	 */
	public void addAction(FCUndoableAction action)
	{
		// Actions created while undo() or redo() run are ignored, so replaying an action cannot
		// record itself again.
		if (!m_actionInProgress)
		{
			// Invalidate any current redone actions.
			if (m_currentIndex != m_undoList.size() - 1)
			{
				// Drops every action after the current one, so the redo path is lost once a new
				// action is added. With index 1 in a list of 4, entries 2 and 3 are removed.
				trimList(m_currentIndex);
			}
			
			// Add the new action to the undo list.
			m_undoList.add(action);
			
			// This is now the current position in the undo list.
			m_currentIndex = m_undoList.size() - 1;
		}
	}
	
	/**
	 * Attempts to undo an action.
	 */
	public void undo()
	{
		if (canUndo())
		{
			FCUndoableAction undoAction = m_undoList.get(m_currentIndex);
			
			m_actionInProgress = true;
			undoAction.undo();
			m_actionInProgress = false;
			
			// The index changes only after undo() returns; if it throws, the index stays and
			// m_actionInProgress stays true, blocking addAction().
			m_currentIndex--;
		}
	}
	
	/**
	 * Attempts to redo an action.
	 */	
	public void redo()
	{
		if (canRedo())
		{
			FCUndoableAction redoAction = m_undoList.get(m_currentIndex + 1);
			
			m_actionInProgress = true;
			redoAction.redo();
			m_actionInProgress = false;
			
			m_currentIndex++;
		}
	}
	
	/**
	 * @return The current location in the undo list, which also refers to the last action that was performed.
	 */
	public int getIndex()
	{
		return m_currentIndex;
	}
	
	/**
	 * Sets the current position in the undo list without undoing or redoing any actions.
	 * @param index The index to set the undo position to.
	 */
	public void setIndex(int index)
	{
		// No range check is made; the caller must keep the index between -1 and size - 1.
		m_currentIndex = index;
	}

	/**
	 * @return The whole list of undoable actions.  Could be changed as needed.
	 */
	public List<FCUndoableAction> getUndoList()
	{
		return m_undoList;
	}
	
	/**
	 * Removes from the undo list all actions after a specified index.  Can be used to remove invalid actions.
	 * @param lastAction The last valid action in the undo stack.
	 */
	protected void trimList(int lastAction)
	{
		// Removes from the end toward lastAction so the indexes still to be removed do not shift.
		for (int i = m_undoList.size() - 1; i > lastAction; i--)
		{
			m_undoList.remove(i);
		}
	}
}
