/*
 * A circle of the given center and radius that keeps a reference to the gumdrop it stands for.
 */
package com.dalrador.android.gumdropcore.geometry;

import com.dalrador.android.fcgeneral.geometry.FCCircle;
import com.dalrador.android.gumdropcore.Gumdrop;

public class GumdropCircle extends FCCircle {
	public Gumdrop m_gumdrop;
	
	public GumdropCircle(Gumdrop gumdrop, float centerX, float centerY, float radius) {
		super(centerX, centerY, radius);
		m_gumdrop = gumdrop;
	}
}
