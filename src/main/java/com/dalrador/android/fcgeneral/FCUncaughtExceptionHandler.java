package com.dalrador.android.fcgeneral;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Arrays;
import java.util.Date;

/**
 * A handler which saves the stack traces of any uncaught exceptions in the application to file.
 */
public class FCUncaughtExceptionHandler implements UncaughtExceptionHandler
{
	/**
	 * The number of saved error logs at which the oldest one is discarded before writing a new one.
	 */
	public static final int MAX_ERROR_LOGS = 5;
	
	/**
	 * The prefix for saved error logs.
	 */
	public static final String ERROR_LOG_PREFIX = "fcErrorLog-";
	
	/**
	 * A static FilenameFilter for filtering out all non-error-log files.
	 */
	private static FilenameFilter s_errorLogsFilter = new FilenameFilter()
	{
		public boolean accept(File dir,
				String filename)
		{
			// Matches any file in the files directory whose name begins with the prefix, whatever
			// follows it.
			return (filename.startsWith(ERROR_LOG_PREFIX));
		}
	};
	
	/**
	 * The context of the application.
	 */
	private Context m_activityContext;
	/**
	 * The uncaught exception handler which was previously set, if you'd like to chain this onto it.  It is automatically called at the end of this method's uncaughtException().
	 */
	private UncaughtExceptionHandler m_originalHandler;

	/**
	 * @param context The activity context.
	 * @param originalHandler The uncaught exception handler currently set at the time we call this constructor.
	 */
	public FCUncaughtExceptionHandler(
		Context context, 
		UncaughtExceptionHandler originalHandler)
	{
		m_activityContext = context;
		m_originalHandler = originalHandler;
	}
	
	/**
	 * Call this to register this uncaught exception handler as the default uncaught exception handler for the application.
	 * @param context The context of the current application.
	 */
	public static void registerHandler(Context context)
	{
		UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Keeps a second registration from chaining this handler onto itself, which would write
		// each crash twice.
		if (!(currentHandler instanceof FCUncaughtExceptionHandler))
		{
			Thread.setDefaultUncaughtExceptionHandler(
					new FCUncaughtExceptionHandler(
							context, 
							currentHandler));
		}
	}
	
	/**
	 * @return The instance of a class filtering out all files in a directory which are not saved error logs.
	 */
	public static FilenameFilter getErrorLogsFilter()
	{
		return s_errorLogsFilter;
	}
	
	/**
	 * @param context
	 * @return The number of saved error logs.
	 */
	public static int getNumErrorLogs(Context context)
	{
		
		final String[] fileList = getErrorLogNames(context);
		
		// File.list() returns null when the directory cannot be listed; that counts as no logs.
		return fileList == null ? (0) : (fileList.length);
	}
	
	/**
	 * @param context An activity context.
	 * @return A string array containing the names of the saved error logs.
	 */
	private static String[] getErrorLogNames(Context context)
	{
		return context.getFilesDir().list(getErrorLogsFilter());
	}

	
	/**
	 * @param logName A saved log name, probably as returned from getErrorLogNames().
	 * @return The date associated with the given log name, if one can be reasonably obtained.  Otherwise a fixed message saying it could not be parsed.
	 */
	private static String getLogDate(String logName)
	{
		String returnValue = "Could not parse log date";
		try
		{
			// Log names are the prefix followed by System.currentTimeMillis(), e.g.
			// "fcErrorLog-1000" gives 1000 ms after the epoch. A name whose suffix is not a number
			// keeps the fallback text.
			long ms = Long.parseLong(logName.substring(ERROR_LOG_PREFIX.length()));
			returnValue = new Date(ms).toString();
		}
		catch (Exception e) {}
		return returnValue;
	}
	
	/**
	 * @param context An activity context.
	 * @param logName The name of a saved log file.
	 * @return A String representing the contents of the saved log.
	 */
	private static String getLogContent(Context context, 
		String logName)
	{
		String returnValue = "Could not retrieve log content";
		
		FileInputStream fileInputStream = null;
		try
		{
			fileInputStream = context.openFileInput(logName);
			returnValue = FCUtility.streamToString(fileInputStream);
		}
		catch (Exception e) {}

		return returnValue;
	}
	
	/**
	 * @param context An activity context.
	 * @return An array of String objects of length 2 * the number of saved error logs, containing alternating date/content string information for the saved error logs.  Or null if no error logs.
	 */
	public static String[] getSavedLogStrings(Context context)
	{
		String[] returnValue = null;
		
		int nLogs = getNumErrorLogs(context);
		if (nLogs != 0)
		{
			returnValue = new String[nLogs * 2];
			
			// The directory is listed a second time; if the listing changed since counting,
			// logNames may differ in length from nLogs.
			String[] logNames = getErrorLogNames(context);
			
			int sIndex = 0;
			for (int i = 0; i < nLogs; i++)
			{
				// The result alternates date and content: entry 2*i is the date of log i and 2*i+1
				// its content.
				returnValue[sIndex++] = getLogDate(logNames[i]);
				returnValue[sIndex++] = getLogContent(context, logNames[i]);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Deletes the error log with the given name.
	 * @param context An activity context.
	 * @param logName A log file name, probably as returned from getErrorLogNames().
	 */
	public static void deleteErrorLog(Context context, 
		String logName)
	{
		context.deleteFile(logName);
	}
	
	/**
	 * Deletes all error logs saved from this activity context.
	 * @param context An activity context.
	 */
	public static void deleteAllErrorLogs(Context context)
	{
		String[] fileArray = context.getFilesDir().list(getErrorLogsFilter());
		if (null != fileArray)
		{
			for (int i = 0; i < fileArray.length; i++)
			{
				deleteErrorLog(context, fileArray[i]);
			}
		}
	}
	
	/**
	 * @param context An activity context.
	 * @return The name of the oldest error log, if one exists, otherwise null.
	 */
	private static String getOldestErrorLogName(Context context)
	{
		String[] fileArray = context.getFilesDir().list(getErrorLogsFilter());
		
		if (null != fileArray && 1 <= fileArray.length)
		{
			// Sorts in ascending order by date...
			// Which means the first element will be the oldest.
			Arrays.sort(fileArray);
			// The sort is by string, which equals time order only while every timestamp has the
			// same digit count, which holds for current millisecond values.
			return fileArray[0];
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Creates a new error log with the given stack trace in string form.
	 * @param context An activity context.
	 * @param stackTrace The stack trace, in String form.
	 */
	private static void writeErrorLog(Context context, 
			String stackTrace)
	{
		// If we already have the max number of error logs, get rid of the oldest.
		if (MAX_ERROR_LOGS == getNumErrorLogs(context))
		{
			String oldestLogName = getOldestErrorLogName(context);
			if (null != oldestLogName)
			{
				deleteErrorLog(context, oldestLogName);
			}
		}
		
		FileOutputStream fileOutputStream = null;
		
		try
		{
			// Create an error log to write to.
			String errorLogFileName = ERROR_LOG_PREFIX + System.currentTimeMillis();
			// Two crashes in the same millisecond get the same name; MODE_APPEND adds the second
			// trace to that file instead of replacing it.
			fileOutputStream = context.openFileOutput(errorLogFileName, Context.MODE_APPEND);
		}
		catch (FileNotFoundException e) {}
		
		if (null != fileOutputStream)
		{
			OutputStreamWriter outWriter = new OutputStreamWriter(fileOutputStream);
			
			try
			{
				// Write the stack trace.
				outWriter.write(stackTrace + "\n\n");
				outWriter.flush();
				
				// All done.
				outWriter.close();
			}
			catch (IOException e)
			{
				// The write failed, so the file is closed here instead.
				try
				{
					fileOutputStream.close();
				}
				catch (IOException closeException) {}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, 
		Throwable ex)
	{
		// Get the stack trace in String form.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
		PrintStream printStream = new PrintStream(outStream);
		// Printing into memory first means the trace is written to the file in a single call.
		ex.printStackTrace(printStream);
		printStream.close();
		String stackTrace = outStream.toString();
		
		// Write the stack trace.
		writeErrorLog(m_activityContext, stackTrace);
		
		// Propogate the exception to the old handler.
		m_originalHandler.uncaughtException(thread, ex);
	}
}
