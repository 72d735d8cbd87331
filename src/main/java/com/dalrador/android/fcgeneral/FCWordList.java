package com.dalrador.android.fcgeneral;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * A list of words read from a stream, from which random words can be picked.
 */
public class FCWordList
{
	protected String[] m_strings;
	protected Random m_random;
	
	/**
	 * Creates an FCWordList from a given stream, and throws FCException if it fails.
	 * The first line holds the number of words; each following line holds one word.
	 * @param inputStream The stream to read the words from
	 */	
	public FCWordList(InputStream inputStream)
	{
		try
		{
			DataInputStream is = new DataInputStream(inputStream);
			
			// A first line that is missing or not numeric throws an unchecked exception that is
			// not wrapped in FCException.
			int numberOfStrings = Integer.parseInt(is.readLine());
			m_strings = new String[numberOfStrings];
	
			for (int i = 0; i < numberOfStrings; i++)
			{
				// If the stream ends early, readLine returns null and null entries are stored.
				m_strings[i] = is.readLine();
			}
			is.close();
			FCUtility.log("Read " + numberOfStrings + " entries!");
		}
		catch (IOException e)
		{
			throw new FCException("IOException during FCWordList construction: " + e);
		}
		// The stream is closed on success only; on an IOException it is left open.
		m_random = new Random();
	}

	/**
	 * Creates an FCWordList from a given asset, and throws FCException if it fails.
	 * @param context Context for opening assets
	 * @param assetName Asset filename to be opened
	 */	
	public static FCWordList createFromAsset(Context context, String assetName)
	{
		try
		{
			return new FCWordList(context.getAssets().open(assetName));
		}
		catch (IOException e)
		{
			throw new FCException("IOException while loading FCWordList from asset \""
					+ assetName + "\": " + e);
		}
	}

	/**
	 * Returns a random word
	 * @return the word.
	 */
	public String getRandomWord()
	{
		// An empty list makes nextInt(0) throw IllegalArgumentException.
		return m_strings[m_random.nextInt(m_strings.length)];
	}
}
