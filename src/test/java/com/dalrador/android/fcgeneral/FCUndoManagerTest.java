/*
 * Drives FCUndoManager with actions that add to a counter. It checks undo, redo, extra calls past
 * either end of the history, and that adding an action after an undo throws away the redo history.
 */
package com.dalrador.android.fcgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FCUndoManagerTest {
	private int m_value;

	/** Adds an amount to m_value, as a tool would when the user acts. */
	private FCUndoableAction add(final int amount) {
		m_value += amount;
		return new FCUndoableAction() {
			public void undo() { m_value -= amount; }
			public void redo() { m_value += amount; }
		};
	}

	@Test
	public void undoRedoAndNewActionDropsRedo() {
		FCUndoManager manager = new FCUndoManager();
		manager.addAction(add(1));
		manager.addAction(add(10));
		manager.undo();
		manager.undo();
		// Nothing is left to undo, so this third call must change nothing, and the value stays 0.
		manager.undo();
		assertEquals(0, m_value);
		assertFalse(manager.canUndo());
		manager.redo();
		assertEquals(1, m_value);
		manager.addAction(add(100));
		assertFalse(manager.canRedo());
		manager.undo();
		manager.undo();
		// Trace: adding 100 gives 101. Two undos take the value back to 0, and two redos return it
		// to 101. The third redo finds nothing, because the 10 was dropped when 100 was added.
		manager.redo();
		manager.redo();
		manager.redo();
		assertEquals(101, m_value);
	}
}
