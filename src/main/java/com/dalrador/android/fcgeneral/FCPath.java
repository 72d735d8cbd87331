package com.dalrador.android.fcgeneral;

import android.graphics.Path;

/* A Path that also tracks whether it has been marked "closed":
 */
public class FCPath extends Path {
	protected boolean m_isClosed;
	
	public FCPath() {
		super();
		m_isClosed = false;
	}
	
	public FCPath( android.graphics.Path src ) {
		super(src);
		m_isClosed = false;
	}
	
	public FCPath( FCPath src ) {
		super(src);
		// Only the copy from another FCPath keeps the closed flag; a copy from a plain Path starts
		// unclosed.
		m_isClosed = src.isClosed();
	}
	
	public boolean isClosed() {
		return m_isClosed;
	}
	
	/**
	 * This flag is set only by callers; close() on the path does not change it.
	 */
	public void setClosed( boolean bIsClosed ) {
		m_isClosed = bIsClosed;
	}
}
