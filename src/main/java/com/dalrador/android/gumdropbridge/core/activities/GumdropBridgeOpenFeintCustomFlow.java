/*
 * Activity whose only job is to show the OpenFeint opt-in dialog whenever it starts, then finish
 * once the user responds. Enabling and declining each report the choice to OpenFeint, store it
 * through GumdropBridgeSocialSupport, stop tracking the dialog and finish the activity. Cancelling
 * the dialog only finishes the activity and records no choice.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalrador.android.fcgeneral.activities.FCActivity;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeSocialSupport;
import com.dalrador.android.gumdropbridge.core.R;
import com.openfeint.api.OpenFeint;

public class GumdropBridgeOpenFeintCustomFlow extends FCActivity
{
	@Override
	protected void onStart()
	{
		super.onStart();
		// Shown on every start, not only at creation.
		showFeintSplash();
	}
	
	public void showFeintSplash()
	{
		DialogInterface.OnClickListener enableFeintListener = new DialogInterface.OnClickListener()
        {
        	@Override
        	public void onClick(DialogInterface dialog, int which)
        	{
        		OpenFeint.userApprovedFeint();
        		GumdropBridgeSocialSupport.setFeintIntroAllowed(GumdropBridgeOpenFeintCustomFlow.this, true);
        		m_alertDialogs.remove(dialog);
        		finish();
        	}
        };
        
        DialogInterface.OnClickListener dontUseFeintListener = new DialogInterface.OnClickListener()
        {
        	@Override
        	public void onClick(DialogInterface dialog, int which)
        	{
        		OpenFeint.userDeclinedFeint();
        		GumdropBridgeSocialSupport.setFeintIntroAllowed(GumdropBridgeOpenFeintCustomFlow.this, false);
        		m_alertDialogs.remove(dialog);
        		finish();
        	}
        };
        

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
        {
        	@Override
        	public void onCancel(DialogInterface dialog)
        	{
        		// Cancelling finishes the activity without telling OpenFeint and without storing a
        		// choice.
        		finish();
        	}
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.openfeint_splash_title);
        builder.setIcon(R.drawable.openfeint_icon_small);
        builder.setMessage(R.string.openfeint_splash_body);
        builder.setPositiveButton(R.string.openfeint_splash_enable_button, enableFeintListener);
        builder.setNegativeButton(R.string.openfeint_splash_disable_button, dontUseFeintListener);
        builder.setOnCancelListener(onCancelListener);
        // The shown dialog is added to the inherited m_alertDialogs list, and both button
        // listeners remove it from there.
        m_alertDialogs.add(builder.show());
	}
}
