/*
 * Shows the crash logs saved by FCUncaughtExceptionHandler in a text view. Options-menu items
 * redisplay them, send them as one text body through the feedback email helper, or delete them.
 * showLogs and sendLogs build the same text, with each log followed by a dashed separator line. A
 * null log array means no logs are saved.
 */
package com.dalrador.android.fcgeneral.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.android.fcgeneral.FCUncaughtExceptionHandler;
import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcgeneral.R;

public class FCDebugActivity extends FCActivity{
	/**
	 * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected, so each must
	 * stay distinct.
	 */
	public static final int MENU_SHOW_LOGS = 0;
	public static final int MENU_SEND_LOGS = 1;
	public static final int MENU_CLEAR_LOGS = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fc_debug_activity_layout);
		showLogs();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(Menu.NONE, MENU_SHOW_LOGS, Menu.NONE, "Show Logs");
		menu.add(Menu.NONE, MENU_SEND_LOGS, Menu.NONE, "Send Logs");
		menu.add(Menu.NONE, MENU_CLEAR_LOGS, Menu.NONE, "Clear Logs");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean itemWasSelected = true;
		
		// Unknown ids return false, leaving the item for the platform to handle.
		switch(item.getItemId()){
		case MENU_SHOW_LOGS:
			showLogs();
			break;
		case MENU_SEND_LOGS:
			sendLogs();
			break;
		case MENU_CLEAR_LOGS:
			clearLogs();
			break;
		default:
			itemWasSelected = false;
			break;
		}
		
		return itemWasSelected;
	}
	
	private void showLogs(){
		String[] logStrings = FCUncaughtExceptionHandler.getSavedLogStrings(this);
		TextView textView = (TextView)findViewById(R.id.fc_debug_textview);
		if(logStrings != null){
			// For logs "A" and "B" the text is "A", a separator, "B", a separator. An empty array
			// gives empty text rather than "No logs found".
			String errorString = "";
			for(int i = 0; i < logStrings.length; ++i){
				errorString += logStrings[i] + "\n------------------------------------------------\n";
			}

			textView.setText(errorString);
		}
		else{
			textView.setText("No logs found");
		}
	}
	
	private void sendLogs(){
		String[] logStrings = FCUncaughtExceptionHandler.getSavedLogStrings(this);
		if(logStrings != null){
			String errorString = "";
			for(int i = 0; i < logStrings.length; ++i){
				errorString += logStrings[i] + "\n------------------------------------------------\n";
			}

			FCUtility.launchFeedbackEmailIntent(this, "Send logs...", null, "Debug Info", errorString, "debug.logs@mail.example");
		}
		else{
			Toast.makeText(this, "No logs found", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * After deleting, the view is set to "No logs found" directly instead of rereading the logs.
	 */
	private void clearLogs(){
		FCUncaughtExceptionHandler.deleteAllErrorLogs(this);
		TextView textView = (TextView)findViewById(R.id.fc_debug_textview);
		textView.setText("No logs found");
		Toast.makeText(this, "Error logs deleted", Toast.LENGTH_SHORT).show();
	}
}
