/*
 * Shows a three-tab help screen (gameplay, problem reporting, about) and wires its buttons to a
 * feedback email, sending or clearing error logs, a privacy policy dialog and external web pages.
 * onCreate builds the tabs, fonts and listeners, then calls updateErrorLogViews to match the log
 * section to the saved log count. clearErrorLogs calls updateErrorLogViews again after deleting
 * the logs. Privacy policy dialogs are kept in m_alertDialogs: each is added when shown and
 * removed when Done is pressed, and any still listed are dismissed in onStop.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.android.fcgeneral.FCUncaughtExceptionHandler;
import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.gumdropbridge.core.R;

import java.io.InputStream;
import java.util.ArrayList;

public class GumdropBridgeHelpActivity extends TabActivity
{
	/**
	 * Prefix for the log-count label; updateErrorLogViews appends a space and the count, so three
	 * saved logs give a label ending in "saved error logs: 3".
	 */
	public static final String SEND_ERROR_LOGS_STRING = "When Gumdrop Bridge encounters a problem, it saves details about the incident." +
			" Current number of saved error logs:";
	
	/**
	 * Dialogs currently open from this screen, so onStop can dismiss them; the list is created in
	 * onCreate before any listener can add to it.
	 */
	protected ArrayList<AlertDialog> m_alertDialogs;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FCUncaughtExceptionHandler.registerHandler(this);
        
        m_alertDialogs = new ArrayList<AlertDialog>();
        
        // The layout has to be set before initTabs, setFonts and the findViewById calls below,
        // because they all look up views inside it.
        setContentView(R.layout.help_activity_layout);
        
        initTabs();
        
        setFonts();
        
        final Button emailButton = (Button) findViewById(R.id.helpActivitySendEmailButton);
        final Button sendLogsButton = (Button) findViewById(R.id.helpActivitySendErrorLogsButton);
        final Button clearLogsButton = (Button) findViewById(R.id.helpActivityClearErrorLogsButton);
        final Button privacyPolicyButton = (Button) findViewById(R.id.helpActivityPrivacyPolicyButton);
        
        emailButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			sendFeedback();
        		}
        	}
        );
        
        sendLogsButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			sendErrorLogs();
        		}
        	}
        );
        
        clearLogsButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			clearErrorLogs();
    			}
    		}
		);
        
        privacyPolicyButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			showPrivacyPolicy();
    			}
    		}
		);
        
        // Shows or hides the log rows to match the current log count before the screen first
        // appears.
        updateErrorLogViews();
        
        // Each of the three credit lines in the About tab opens a web page through an ACTION_VIEW
        // intent, handled by whatever app on the device accepts that URI.
        final TextView box2DTextView = (TextView)findViewById(R.id.helpActivityAboutBox2DTextView);
        
        box2DTextView.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			Uri uri = Uri.parse("http://www.box2d.org/");
        			Intent i = new Intent(Intent.ACTION_VIEW, uri);
        			startActivity(i);
    			}
    		}
		);
        
        final TextView spiralGraphicsTextView = (TextView)findViewById(R.id.helpActivityAboutSpiralGraphicsTextView);
        
        spiralGraphicsTextView.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			Uri uri = Uri.parse("http://www.spiralgraphics.biz/packs/browse.htm");
        			Intent i = new Intent(Intent.ACTION_VIEW, uri);
        			startActivity(i);
    			}
    		}
		);
        
        final TextView arvoBoldTextView = (TextView)findViewById(R.id.helpActivityAboutArvoBold);

        arvoBoldTextView.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			Uri uri = Uri.parse("http://fontdesigner.example");
        			Intent i = new Intent(Intent.ACTION_VIEW, uri);
        			startActivity(i);
    			}
    		}
		);
    }
    
    /**
     * Adds the tabs in order, so index 0 in setCurrentTab is the gameplay tab; each tab's content
     * is a view already in the layout, found by its id.
     */
    protected void initTabs()
    {
    	Resources res = getResources(); // Resource object to get Drawables
    	TabHost tabHost = getTabHost();  // The activity TabHost
    	TabHost.TabSpec spec;  // Reusable TabSpec for each tab
    	
    	// Tab 1
    	spec = tabHost.newTabSpec("gameplay").setIndicator("Gameplay", res.getDrawable(R.drawable.tab_icon_question_mark_selector)).setContent(R.id.helpActivityGameplayView);
    	tabHost.addTab(spec);
    	
    	// Tab 2
    	spec = tabHost.newTabSpec("report_a_problem").setIndicator("Report a Problem", res.getDrawable(R.drawable.tab_icon_mail_selector)).setContent(R.id.helpActivityReportAProblemView);
    	tabHost.addTab(spec);
    	
    	// Tab 3
    	spec = tabHost.newTabSpec("about").setIndicator("About", res.getDrawable(R.drawable.tab_icon_information_selector)).setContent(R.id.helpActivityAboutView);
    	tabHost.addTab(spec);
    	
    	tabHost.setCurrentTab(0);
    }

    /**
     * Loads the bundled font from the assets folder and applies it to the resource text view and
     * to the email, send-logs and clear-logs buttons; the privacy policy button keeps its default
     * typeface.
     */
    protected void setFonts()
    {
        final String fontName = "Arvo-Bold.ttf";
        Typeface gameFont = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
        
        final TextView messageDisplay = (TextView)findViewById(R.id.helpActivityResourceDisplayTextView);
        messageDisplay.setTypeface(gameFont);
        
        final Button sendEmailButton = (Button)findViewById(R.id.helpActivitySendEmailButton);
        sendEmailButton.setTypeface(gameFont);
        
        final Button sendErrorLogsButton = (Button)findViewById(R.id.helpActivitySendErrorLogsButton);
        sendErrorLogsButton.setTypeface(gameFont);
        
        final Button clearErrorLogsButton = (Button)findViewById(R.id.helpActivityClearErrorLogsButton);
        clearErrorLogsButton.setTypeface(gameFont);
    }
    
    /**
     * Reads the saved log count and toggles both log rows together. At zero both rows become GONE
     * and take no space; otherwise the label shows the count and both rows become visible. The
     * method can run again whenever the count changes, as clearErrorLogs does.
     */
    protected void updateErrorLogViews()
    {
    	final int numLogs = FCUncaughtExceptionHandler.getNumErrorLogs(this);
    	
    	ScrollView reportAProblemView = (ScrollView)findViewById(R.id.helpActivityReportAProblemView);
    	LinearLayout sendLogsLayout = (LinearLayout)findViewById(R.id.helpActivitySendErrorLogsLayout);
    	LinearLayout clearLogsLayout = (LinearLayout)findViewById(R.id.helpActivityClearErrorLogsLayout);
    	TextView sendLogsTextView = (TextView)findViewById(R.id.helpActivitySendErrorLogsTextView);
    	
    	if (numLogs == 0)
    	{
    		sendLogsLayout.setVisibility(View.GONE);
    		clearLogsLayout.setVisibility(View.GONE);
    	}
    	else
    	{
    		sendLogsTextView.setText(SEND_ERROR_LOGS_STRING + " " + numLogs);
    		sendLogsLayout.setVisibility(View.VISIBLE);
    		clearLogsLayout.setVisibility(View.VISIBLE);
    	}
    	
    	// Asks the scroll view to redraw with the changed row visibility.
    	reportAProblemView.invalidate();
    }
    
    protected void sendFeedback()
    {
    	// Opens a feedback email with an empty body; sendErrorLogs uses the same call with a
    	// different chooser title, subject and body.
    	FCUtility.launchFeedbackEmailIntent(this, "Send email...", "Gumdrop Bridge", "Feedback", "", "feedback@mail.example");
    }
    
    /**
     * Joins every saved log into one email body, putting a dashed separator line after each one,
     * so two logs give log one, separator, log two, separator. If the handler returns null, the
     * body stays empty and the email still opens.
     */
    protected void sendErrorLogs()
    {
    	String traceString = "";
    	final String[] logStrings = FCUncaughtExceptionHandler.getSavedLogStrings(this);
    	if (logStrings != null)
    	{
    		for (int i = 0; i < logStrings.length; i += 1)
    		{
    			traceString = traceString + logStrings[i] + "\n------------------------------------------------\n";
    		}
    	}
    	
    	FCUtility.launchFeedbackEmailIntent(this, "Send error logs...", "Gumdrop Bridge", "Error Report", traceString, "feedback@mail.example");
    }
    
    /**
     * The toast is shown before the delete runs, so it appears whatever the delete does.
     * updateErrorLogViews then hides the log rows, because the count is now expected to be zero.
     */
    protected void clearErrorLogs()
    {
    	Toast.makeText(this, "Error logs cleared", Toast.LENGTH_SHORT).show();
    	
    	FCUncaughtExceptionHandler.deleteAllErrorLogs(this);
    	
    	updateErrorLogViews();
    }
    
    /**
     * Reads the raw privacy policy resource into a string and shows it in a dialog with a Done
     * button. If reading throws, the method returns without showing anything.
     */
    protected void showPrivacyPolicy()
    {
    	DialogInterface.OnClickListener doneListener = new DialogInterface.OnClickListener()
        {
        	@Override
        	public void onClick(DialogInterface dialog, int which)
        	{
        		// Pressing Done removes the dialog from the list, so onStop will not dismiss it
        		// again.
        		m_alertDialogs.remove(dialog);
        	}
        };
        
        final InputStream stream = getResources().openRawResource(R.raw.privacy_policy);
        String policyText;
        try
        {
        	policyText = FCUtility.streamToString(stream);
        }
        catch (Exception e)
        {
        	return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Privacy Policy");
        builder.setMessage(policyText);
        builder.setPositiveButton("Done", doneListener);
        // builder.show() displays the dialog and returns it, and the returned dialog is tracked so
        // onStop can close it.
        m_alertDialogs.add(builder.show());
    }
    
    /**
     * Dismisses each tracked dialog, then empties the list; with an empty list the loop does
     * nothing.
     */
    protected void dismissAlertDialogs()
    {
        int limit = m_alertDialogs.size();
        
        for (int i = 0; i < limit; i += 1)
        {
        	AlertDialog dialog = m_alertDialogs.get(i);
        	dialog.dismiss();
        }
        
        m_alertDialogs.clear();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	// Closing the tracked dialogs here keeps them from staying open after the screen that
    	// showed them has stopped.
    	dismissAlertDialogs();
    }
}
