package com.dalrador.android.fcgeneral.base64;

/**
 * Base64 encoding and decoding (standard alphabet, padded, no line breaks), handed to the
 * platform's android.util.Base64.
 */
public class Base64
{
	public static String encode(byte[] source)
	{
		// NO_WRAP keeps the result on one line, with no line breaks, so it can be stored or sent
		// as one token.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws Base64DecoderException
	{
		try
		{
			return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
		}
		catch (IllegalArgumentException e)
		{
			// The platform throws an unchecked IllegalArgumentException on malformed input, so
			// callers get a checked exception instead.
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
