/*
 * Pairs a joint with the x and y components of a force.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

public class FCPendingBrokenJoint
{
	public FCJointObject m_joint;
	public float m_xForce;
	public float m_yForce;
	
	public FCPendingBrokenJoint(FCJointObject joint, float xForce, float yForce)
	{
		m_joint = joint;
		m_xForce = xForce;
		m_yForce = yForce;
	}
}
