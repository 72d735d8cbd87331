package com.dalrador.android.fcgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.dalrador.android.fcgeneral.base64.Base64;
import com.dalrador.android.fcgeneral.base64.Base64DecoderException;
import com.dalrador.android.fcgeneral.geometry.FCCircle;
import com.dalrador.android.fcgeneral.geometry.FCLine;
import com.dalrador.android.fcgeneral.geometry.FCShape;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Class where various utility functions are implemented.
 */
public class FCUtility
{
	/** The prefix used to mark a download key */
	public static final String DOWNLOAD_KEY_METACHAR = "%";

	/**
	 * The alphabet that will be used when encoding longs to Strings.  It
	 * excludes 0, 1, A, E, I, L, O, and U.
	 */
	public static final String[] ENCODING_ALPHABET =
		{"2", "3", "4", "5", "6", "7", "8", "9", // 0 - 7
		"B", "C", "D", "F", "G", "H", "J", "K", // 8 - 15
		"M", "N", "P", "Q", "R", "S", "T", "V", // 16 - 23
		"W", "X", "Y", "Z"}; // 24 - 27

	/** The number of ms in a minute */
	private static final int MS_PER_MINUTE = 60000;
	/** The number of ms in a second */
	private static final int MS_PER_SECOND = 1000;

	/** Factory for xml doc builders */
	private static DocumentBuilderFactory s_dbFactory = null;
	/** Builder for creating XML Documents from streams and strings */
	private static DocumentBuilder s_documentBuilder = null;

	/**
	 * A simple routine to convert a value in inches to pixels.
	 * In general, (dpi * inches) = pixels.
	 * @param c A context used for looking up system information.
	 * @param inchesFloat How many inches we're specifying.
	 * @return The number of pixels equal to the given number of inches.
	 */
	public static int inchesToPixels(Context c, float inchesFloat)
	{
		return (int)(c.getResources().getDisplayMetrics().densityDpi * inchesFloat);
	}
	
	/**
	 * Converts dp units to pixels
	 * @return number of pixels corresponding to the dp value
	 */
	public static int dpToPixels(Context c, int dps)
	{
		return (int) (dps * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Converts pixels to dp units
	 * @return number of dp corresponding to a given number of pixels
	 */
	public static int pixelsToDp(Context c, int pixels)
	{
	    return (int) (pixels / c.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Gets the screen density
	 * @return Display density
	 */
	public static float getDisplayDensity(Context c)
	{
	    return c.getResources().getDisplayMetrics().density;
	}

	
	/***********************************************
	 * Android-specific convenience functions
	 ***********************************************/

	/**
	 * Gets the platform version for functionality-detecting.
	 * Currently Donut/1.6 returns 4, and the current version will be returned for phones on later versions.
	 * @return The platform version.
	 */
	public static int getPlatformVersion()
	{
		return Integer.parseInt(Build.VERSION.SDK);
	}

	/**
	 * Gets the screen orientation the activity in question appears to be in.
	 * If the configuration doesn't report one, it is derived from the display size.
	 * @param activity The activity we're examining.
	 * @return The orientation, as a Configuration.ORIENTATION_* value.
	 */
	public static int getScreenOrientation(Activity activity)
	{
		int orientation = Configuration.ORIENTATION_UNDEFINED;
        Resources res = activity.getResources();
        orientation = res.getConfiguration().orientation;
        if (Configuration.ORIENTATION_UNDEFINED == orientation)
        {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            if (height == width)
            {
            	orientation = Configuration.ORIENTATION_SQUARE;
            }
            else
            {
	            if (width < height)
	            {
	            	orientation = Configuration.ORIENTATION_PORTRAIT;
	            }
	            else
	            {
	            	orientation = Configuration.ORIENTATION_LANDSCAPE;
	            }
            }
        }
        return orientation;
	}

	/***********************************************
	 * Shape-dependent functions
	 ***********************************************/
	
	/**
	 * Checks for collisions between two lines.
	 * @param lineOne The first line being checked.
	 * @param lineTwo The second line being checked.
	 * @return True of the lines collide, false otherwise.
	 */
	public static boolean lineCollidesWithLine(FCLine lineOne, FCLine lineTwo)
	{
		return getLineIntersection(
			lineOne.m_startX, lineOne.m_startY, lineOne.m_endX, lineOne.m_endY,
			lineTwo.m_startX, lineTwo.m_startY, lineTwo.m_endX, lineTwo.m_endY, null);
	}

	/**
	 * Checks for collisions between two lines.
	 * @param lineOne The first line being checked.
	 * @param lineTwo The second line being checked.
	 * @param collisionPoint Point that we fill in with the point of collision, if there is one.
	 * @return True of the lines collide, false otherwise.
	 */
	public static boolean lineCollidesWithLine(FCLine lineOne, FCLine lineTwo, PointF collisionPoint)
	{
		return getLineIntersection(
			lineOne.m_startX, lineOne.m_startY, lineOne.m_endX, lineOne.m_endY,
			lineTwo.m_startX, lineTwo.m_startY, lineTwo.m_endX, lineTwo.m_endY, collisionPoint);
	}
	
	/**
	 * Checks for collisions between two circles.
	 * @param circleOne The first circle being checked.
	 * @param circleTwo The second circle being checked.
	 * @return True of the circle collide, false otherwise.
	 */
	public static boolean circleCollidesWithCircle(FCCircle circleOne, FCCircle circleTwo)
	{
		float d = getLineDistance(
			circleOne.m_centerX, circleOne.m_centerY, circleTwo.m_centerX, circleTwo.m_centerY);
		// Touching circles, whose centre distance equals the radius sum exactly, do not count as
		// colliding.
		return d < (circleOne.m_radius + circleTwo.m_radius);
	}

	/**
	 * A circle collides with a segment when the nearest point of the segment lies strictly inside
	 * the radius.
	 */
	public static boolean circleCollidesWithLine(FCCircle circle, FCLine line)
	{
		float d = getMinimumDistanceToLine(
			line.m_startX, line.m_startY, line.m_endX, line.m_endY,
			circle.m_centerX, circle.m_centerY, null);
		// A segment that only grazes the circle at exactly the radius distance does not count as
		// colliding.
		return d < circle.m_radius;
	}
	
	public static boolean collides(FCShape shapeOne, FCShape shapeTwo, PointF collisionPoint)
	{
		boolean toReturn;
		if (FCShape.SHAPE_TYPE_LINE == shapeOne.m_shapeType && FCShape.SHAPE_TYPE_LINE == shapeTwo.m_shapeType)
		{
			toReturn = lineCollidesWithLine((FCLine) shapeOne, (FCLine) shapeTwo, collisionPoint);
		}
		else if (FCShape.SHAPE_TYPE_CIRCLE == shapeOne.m_shapeType && FCShape.SHAPE_TYPE_CIRCLE == shapeTwo.m_shapeType)
		{
			toReturn = circleCollidesWithCircle((FCCircle) shapeOne, (FCCircle) shapeTwo);
		}
		else if (FCShape.SHAPE_TYPE_CIRCLE == shapeOne.m_shapeType && FCShape.SHAPE_TYPE_LINE == shapeTwo.m_shapeType)
		{
			toReturn = circleCollidesWithLine((FCCircle) shapeOne, (FCLine) shapeTwo);
		}
		else if (FCShape.SHAPE_TYPE_LINE == shapeOne.m_shapeType && FCShape.SHAPE_TYPE_CIRCLE == shapeTwo.m_shapeType)
		{
			// The arguments are swapped so the single circle-line routine serves both orders of
			// input.
			toReturn = circleCollidesWithLine((FCCircle) shapeTwo, (FCLine) shapeOne);
		}
		else
		{
			// Any pairing other than line and circle types is rejected here instead of reporting
			// no collision.
			throw new FCException("Failed to check shape collisions: unknown shape combination");
		}
		return toReturn;
	}
	
	/**
	 * Passes null, so no collision point is produced.
	 */
	public static boolean collides(FCShape shapeOne, FCShape shapeTwo)
	{
		return collides(shapeOne, shapeTwo, null);
	}

	/***********************************************
	 * Shared geometry functions
	 ***********************************************/
	
	/**
	 * Gets the determinant of a point relative to a line.
	 * @return +/- depending on the side of the line; 0 means the point is on the line.
	 */
	public static float getDeterminant(float startX, float startY,
		float endX, float endY, float pointX, float pointY)
	{
		float determinant;
		float deltaX = endX - startX;
		float deltaY = endY - startY;
		float pointDeltaX = pointX - startX;
		float pointDeltaY = pointY - startY;
		// This is the 2D cross product of the segment vector and the start-to-point vector; its
		// sign gives the side of the line.
		determinant = (deltaX * pointDeltaY) - (deltaY * pointDeltaX);
		return determinant;
	}

	/**
	 * Checks for intersection between two line segments.
	 * @param x1 X-coordinate of the start point for the first segment.
	 * @param y1 Y-coordinate of the start point for the first segment.
	 * @param x2 X-coordinate of the end point for the first segment.
	 * @param y2 Y-coordinate of the end point for the first segment.
	 * @param x3 X-coordinate of the start point for the second segment.
	 * @param y3 Y-coordinate of the start point for the second segment.
	 * @param x4 X-coordinate of the end point for the second segment.
	 * @param y4 Y-coordinate of the end point for the second segment.
	 * @param intersectionPoint PointF that will be filled with the intersection
	 * between the two segments.
	 * @return True if the segments intersect, false otherwise.
	 */
	public static boolean getLineIntersection(
		float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
		PointF intersectionPoint)
	{
		boolean toReturn = false;
		float deltaX1 = x2 - x1;
		float deltaY1 = y2 - y1;
		float deltaX2 = x4 - x3;
		float deltaY2 = y4 - y3;
		
		// s and t are the fractions along the second and first segments where the infinite lines
		// meet. Parallel segments give a zero denominator, so s and t become NaN or infinite and
		// the range test below fails.
		float s = (-deltaY1 * (x1 - x3) + deltaX1 * (y1 - y3)) / (-deltaX2 * deltaY1 + deltaX1 * deltaY2);
		float t = (deltaX2 * (y1 - y3) - deltaY2 * (x1 - x3)) / (-deltaX2 * deltaY1 + deltaX1 * deltaY2);

		// Both fractions must lie in [0, 1] for the crossing to be on both segments, endpoints
		// included.
		if (s >= 0 && s <= 1 && t >= 0 && t <= 1)
		{
			// Collision between (x1, y1) and (x2, y2);
			// t's our coefficient, so plug it in.
			if (null != intersectionPoint)
			{
				intersectionPoint.x = x1 + (t * deltaX1);
				intersectionPoint.y = y1 + (t * deltaY1);
			}
			toReturn = true;
		}
		return toReturn;
	}
	
	/**
	 * Returns the distance from the given point to the line segment defined by
	 * its start and end points, and also fills in (in the closestPoint
	 * argument) the coordinates of the point on the segment closest to it.
	 * @param startX X-coordinate of the start point for the line segment
	 * @param startY Y-coordinate of the start point for the line segment
	 * @param endX X-coordinate of the end point for the line segment
	 * @param endY Y-coordinate of the end point for the line segment
	 * @param pointX X-coordinate of the point that we're testing for
	 * @param pointY Y-coordinate of the point that we're testing for
	 * @param closestPoint PointF to fill in with the closest point on the
	 * line segment; it may be the start or end, or anywhere in between.
	 * @return The distance from the given point to the nearest point on the
	 * line segment, which may be its endpoint
	 */
	public static float getMinimumDistanceToLine(float startX, float startY,
		float endX, float endY, float pointX, float pointY, PointF closestPoint)
	{
		float toReturn;
		// The squared segment length is the divisor for the projection below, so a zero length is
		// handled first.
		float lengthSquared = getLineDistanceSquared(startX, startY, endX, endY);

		// Degenerate lines, where both endpoints are the same
		if (0 == lengthSquared)
		{
			if (null != closestPoint)
			{
				closestPoint.x = startX;
				closestPoint.y = startY;
			}
			toReturn = getLineDistance(startX, startY, pointX, pointY);
		}
		else
		{
			// We treat the line as a directed vector from the start point to the end point.
			// We then create another vector using its dot product to figure out where on
			// the line it falls (t)
			float term1 = (pointX - startX) * (endX - startX);
			float term2 = (pointY - startY) * (endY - startY);
			// t is the projection of the point onto the segment as a fraction of its length.
			// Example: segment (0,0)-(10,0) and point (4,3) give t = 40 / 100 = 0.4.
			float t = (term1 + term2) / lengthSquared;
			// A projection before the start clamps to the start point.
			if (t < 0)
			{
				// We're at the start
				if (null != closestPoint)
				{
					closestPoint.x = startX;
					closestPoint.y = startY;
				}
				toReturn = getLineDistance(startX, startY, pointX, pointY);
			}
			else if (t > 1)
			{
				// At the end
				if (null != closestPoint)
				{
					closestPoint.x = endX;
					closestPoint.y = endY;
				}
				toReturn = getLineDistance(endX, endY, pointX, pointY);
			}
			else
			{
				// In between
				// Use 't' as our lerp factor to find what point on the line
				// we're at
				float minimumX = startX + (t * (endX - startX));
				float minimumY = startY + (t * (endY - startY));
				if (null != closestPoint)
				{
					closestPoint.x = minimumX;
					closestPoint.y = minimumY;
				}
				toReturn = getLineDistance(minimumX, minimumY, pointX, pointY);
			}
		}
		return toReturn;
	}
	
	/**
	 * Gets the angle of a line to the horizontal
	 * @param startX The x of the start point
	 * @param startY The y of the start point
	 * @param endX The x of the end point
	 * @param endY The y of the end point
	 * @return The angle in radians
	 */
	public static float getLineAngleRadians(float startX, float startY,
		float endX, float endY)
	{
		// atan2 takes y first, and the result lies in [-pi, pi].
		return (float)Math.atan2(endY - startY, endX - startX);	
	}

	
	/**
	 * Gets the angle of a line to the horizontal
	 * @param startX The x of the start point
	 * @param startY The y of the start point
	 * @param endX The x of the end point
	 * @param endY The y of the end point
	 * @return The angle in degrees
	 */
	public static float getLineAngleDegrees(float startX, float startY,
		float endX, float endY)
	{
		return (float)Math.toDegrees(getLineAngleRadians(startX, startY, endX, endY));	
	}

	/**
	 * Simple wrapper for the Pythagorean theorem.
	 * @param x1 X-coordinate of the start point.
	 * @param y1 Y-coordinate of the start point.
	 * @param x2 X-coordinate of the end point.
	 * @param y2 Y-coordinate of the end point.
	 * @return The distance between the two points.
	 */
	public static float getLineDistance(float x1, float y1, float x2, float y2)
	{
		// Use the squared form directly when only comparing distances, since it avoids the square
		// root.
		return (float)Math.sqrt(getLineDistanceSquared(x1, y1, x2, y2));
	}

	public static float getLineDistanceSquared(float x1, float y1, float x2, float y2)
	{
		float xDistance = x2 - x1;
		float yDistance = y2 - y1;
		return (xDistance * xDistance) + (yDistance * yDistance);
	}

	/***********************************************
	 * Other geometry functions
	 ***********************************************/

	/**
	 * Fits a size with the given ratio into the given width and height.
	 * If the ratio fits at full width, the height is reduced; otherwise the
	 * width is reduced to fit the full height.
	 * @param givenWidth The width we're given.
	 * @param givenHeight The height we're given.
	 * @param maintainedRatio The ratio (height / width, tall is >1, wide
	 * is <1) we should maintain.
	 * @return A Point with x representing the width, and y representing height.
	 */
	public static Point getConstrainedSize(int givenWidth, int givenHeight,
		float maintainedRatio)
	{
		int calculatedWidth = givenWidth;
		int calculatedHeight = givenHeight;
		// Example: 100x300 with ratio 2 needs height 200, which fits, so the result is 100x200.
		// With 300x100 and ratio 1, 300 does not fit, so the width drops to 100.
		if (givenWidth * maintainedRatio <= givenHeight)
		{
			// The ratio fits within the height, so fit to the width
			calculatedHeight = (int)Math.floor(calculatedWidth * maintainedRatio);
		}
		else
		{
			// The ratio is taller than the space, so fit to the height
			calculatedWidth = (int)Math.floor(calculatedHeight / maintainedRatio);
		}
		return new Point(calculatedWidth, calculatedHeight);
	}
	
	
	/***********************************************
	 * Compression-oriented functions
	 ***********************************************/
	
	/**
	 * Reads an arbitrary byte stream into a String.
	 * Note: this relies on Java's default character set.
	 * @param is The InputStream.
	 * @return The String.
	 * @throws IOException
	 */
	public static String streamToString(InputStream is) throws IOException
	{
		// The result depends on the device's default charset, so the same bytes can decode
		// differently on different devices.
		return streamToString(is, Charset.defaultCharset());
	}

	/**
	 * Reads an arbitrary byte stream into a String, line by line; each line
	 * is followed by a newline.  The stream is closed afterwards.
	 * 
	 * @param is The InputStream.
	 * @param encoding The character encoding used on the input stream.
	 * @return The String.
	 * @throws IOException
	 */
	public static String streamToString(InputStream is, Charset encoding)
		throws IOException
	{
		BufferedReader reader
			= new BufferedReader(new InputStreamReader(is, encoding));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		// readLine strips line terminators, so "\r\n" becomes "\n", and the result always ends
		// with a newline when there is any input.
		while ((line = reader.readLine()) != null)
		{
			stringBuilder.append(line + "\n");
		}
		// The caller's stream is closed here even though this method did not open it.
		is.close();
		return stringBuilder.toString();
	}
	
	/**
	 * Takes gzipped bytes and converts them to a string.
	 * @param byteArray The gzipped string, as in bytes.
	 * @return The unzipped String, or null if unzipping failed.
	 */
	public static String gzippedBytesToString(byte[] byteArray)
	{
		GZIPInputStream gzipInStream;
		String outString = null;
		try
		{
			gzipInStream = new GZIPInputStream(new ByteArrayInputStream(byteArray));
			// Latin-1 maps each byte to one char, which matches stringToGzippedBytes. Chars above
			// U+00FF do not survive the round trip.
			Charset latin1 = Charset.forName("ISO-8859-1");
			outString = streamToString(gzipInStream, latin1);
		}
		catch (Exception e) {}
		return outString;
	}
	
	/**
	 * Returns null when the header cannot be read. The caller owns the returned stream and must
	 * close it.
	 */
	public static InputStream gzippedBytesToStream(byte[] byteArray)
	{
		GZIPInputStream gzipInStream = null;
		try
		{
			gzipInStream = new GZIPInputStream(new ByteArrayInputStream(byteArray));
		}
		catch (Exception e) {}
		return gzipInStream;
	}
	
	/**
	 * Returns null on failure, including a null string. Chars outside Latin-1 are replaced during
	 * encoding.
	 */
	public static byte[] stringToGzippedBytes(String str)
	{
		byte[] outBytes = null;
		GZIPOutputStream gzipOutStream;
		ByteArrayOutputStream byteOutStream;
		try
		{
			byteOutStream = new ByteArrayOutputStream();
			gzipOutStream = new GZIPOutputStream(byteOutStream);
			gzipOutStream.write(str.getBytes("ISO-8859-1"));
			// Important: flush and close before reading the bytes!
			gzipOutStream.flush();
			// Closing writes the gzip trailer; reading the buffer before this would give a
			// truncated stream.
			gzipOutStream.close();
			outBytes = byteOutStream.toByteArray();
		}
		catch (Exception e) {}
		return outBytes;
	}
	
	
	/**
	 * Reads a raw resource into a String
	 * @param res A handle to the application resources.
	 * @param resourceId The resource to read.
	 * @return The resource in String form, if it was able to be read, empty string
	 * otherwise.
	 */
	public static String rawResourceToString(Resources res, int resourceId)
	{
		// The stream is closed by streamToString; a read failure leaves the empty string.
		InputStream rawStream = res.openRawResource(resourceId);
		String outputStr = "";
		try
		{
			outputStr = streamToString(rawStream);
		}
		catch (Exception e) {}
		return outputStr;
	}
	
	
	/**
	 * Gets a String describing a number of ms, using the seconds-only string
	 * resource when under a minute and the minutes-and-seconds one otherwise.
	 * 
	 * @param c The context, used to fetch resources.
	 * @param ms Number of milliseconds
	 * @return String describing the given time.
	 */
	public static String millisecondsToString(Context c, long ms)
	{
		String retString = "";
		// Example: 125500 ms gives 2 minutes and 5.5 seconds.
		int minutes = (int)(ms / MS_PER_MINUTE);
		// The 0.0f forces float division so the fractional seconds are kept.
		float seconds = (ms - (MS_PER_MINUTE * minutes)) / (MS_PER_SECOND + 0.0f);
		if (0 == minutes)
		{
			retString = c.getResources().getString(
				R.string.utility_time_seconds, seconds);
		}
		else
		{
			retString = c.getResources().getString(
				R.string.utility_time_minutes_seconds, minutes, seconds);
		}
		return retString;
	}
	
	/**
	 * Gets a String describing a number of ms in the format
	 * 	x.xxxs (< 1 minute)
	 * or
	 * 	Ym x.xxxs (>= 1 minute)
	 * 
	 * Will NOT get the string from the resources; language is then English.
	 * 
	 * @param ms Number of milliseconds
	 * @return String describing the given time.
	 */
	public static String millisecondsToStringEnglish(long ms)
	{
		String retString = "";
		int minutes = (int)(ms / MS_PER_MINUTE);
		float seconds = (ms - (MS_PER_MINUTE * minutes)) / (MS_PER_SECOND + 0.0f);
		Locale nullLocale = null;
		if (0 == minutes)
		{
			// A null Locale means no localization, so the decimal separator is always '.'.
			retString = String.format(nullLocale, "%.3fs", seconds);
		}
		else
		{
			retString = String.format(nullLocale, "%dm %.3fs", minutes, seconds);
		}
		return retString;
	}

	/***********************************************
	 * DocumentBuilder functions
	 ***********************************************/

	/**
	 * Parses XML data from a stream with a shared, lazily created DocumentBuilder.
	 * @param is An InputStream of XML data.
	 * @return The Document, or null if parsing failed.
	 */
	public static Document documentFromInputStream(InputStream is)
	{
		// The builder is shared and static, and a DocumentBuilder is not thread-safe, so calls
		// that use it must not overlap.
		if (null == s_dbFactory || null == s_documentBuilder)
		{
			createDocumentBuilders();
		}
		Document toReturn = null;
		try
		{
			// Any parse failure, or a builder that could not be created, yields null.
			toReturn = s_documentBuilder.parse(is);
		}
		catch (Exception e) {}
		return toReturn;
	}
	
	/**
	 * Same, but lets us set an encoding.
	 * @param is An InputStream of XML data.
	 * @param encoding The name of the character encoding used on the input stream.
	 * @return the Document, or null if parsing failed.
	 */
	public static Document documentFromInputStream(InputStream is, String encoding)
	{
		if (null == s_dbFactory || null == s_documentBuilder)
		{
			createDocumentBuilders();
		}
		Document toReturn = null;
		try
		{
			InputSource source = new InputSource(is);
			// The explicit encoding overrides the one the parser would detect from the stream.
			source.setEncoding(encoding);
			toReturn = s_documentBuilder.parse(source);
		}
		catch (Exception e) {}
		return toReturn;
	}
	
	/**
	 * Parses XML held in a String; returns null on any failure.
	 */
	public static Document documentFromString(String xmlString)
	{
		if (null == s_dbFactory || null == s_documentBuilder)
		{
			createDocumentBuilders();
		}
		Document toReturn = null;
		try
		{
			toReturn = s_documentBuilder.parse(new InputSource(
				new StringReader(xmlString)));
		}
		catch (Exception e) {}
		return toReturn;
	}

	/**
	 * If builder creation fails, the builder stays null, so the next call tries again and parsing
	 * returns null meanwhile.
	 */
	private static void createDocumentBuilders()
	{
		s_dbFactory = DocumentBuilderFactory.newInstance();
		try
		{
			s_documentBuilder = s_dbFactory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e) {}
	}


	/***********************************************
	 * Table/JSON-oriented functions
	 ***********************************************/

	/**
	 * Gets a JSONArray of the values of a JSONObject.
	 * @param jsonObject The JSONObject
	 * @return The corresponding JSONArray, or an empty JSONArray if there are
	 * no values.
	 * @throws JSONException If the JSONArray can't be fetched.
	 */
	public static JSONArray getJSONArrayFromJSONObject(JSONObject jsonObject)
		throws JSONException
	{
		// names() is null for an empty object, and toJSONArray(null) then returns null too; that
		// case is handled below.
		JSONArray keyArray = jsonObject.names();
		JSONArray valueArray = jsonObject.toJSONArray(keyArray);
		if (null == valueArray)
		{
			// No entries
			valueArray = new JSONArray();
		}
		return valueArray;
	}


	/***********************************************
	 * Time/currency manipulation
	 ***********************************************/

	/**
	 * Formats a float as currency, using %.2f in the US locale.
	 *
	 * @param floatValue A float.
	 * @return The float formatted as a String, with the $ and two decimal places.
	 */
	public static String getCurrencyFromFloat(float floatValue)
	{
		// Locale.US keeps '.' as the decimal separator so getFloatFromCurrency can parse the
		// result.
		return String.format(Locale.US, "$%.2f", floatValue);
	}

	/**
	 * Gets the float value of a currency String.
	 *
	 * @param stringValue The value to be converted to a float, after
	 * stripping the dollar sign.
	 * @return The float.
	 */
	public static float getFloatFromCurrency(String stringValue)
	{
		// Throws NumberFormatException for text that is not numeric once "$" is removed.
		return Float.parseFloat(stringValue.replace("$", ""));
	}

	/**
	 * Rounds a float to two decimal places by formatting it as currency.
	 * @param floatValue A float.
	 * @return The value of the float as currency.
	 */
	public static float truncateCurrencyFloat(float floatValue)
	{
		// Rounds instead of truncating: 1.236 becomes "$1.24", which parses back to 1.24.
		return getFloatFromCurrency(getCurrencyFromFloat(floatValue));
	}


	/***********************************************
	 * Image manipulation
	 ***********************************************/

	public static void writeBitmapToSdCard(Bitmap bitmap, String fileName)
	{
		// Writes a PNG to the root of external storage; all failures are ignored, and the stream
		// is left open if compress throws.
		try
		{
			File sdCard = Environment.getExternalStorageDirectory();
			FileOutputStream stream =
				new FileOutputStream(sdCard.getAbsolutePath() + "/" + fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
		}
		catch (Exception e) {}
	}


	/***********************************************
	 * Encoding/decoding public codes
	 ***********************************************/

	/**
	 * Encodes a long value in the base given by the alphabet.
	 * @param inputValue The long value that you're encoding.
	 * @param encodingAlphabet The alphabet that we use to encode with; the number of chars
	 * in this array defines the base.
	 * @return The string representing the long value.
	 */
	public static String baseEncode(long inputValue, String[] encodingAlphabet)
	{
		String outputString;
		if (0 != inputValue)
		{
			String reversedString = "";
			// This holds the alphabet length, which is the base itself: 28 for ENCODING_ALPHABET.
			int baseMinusOne = encodingAlphabet.length;
			// inputValue must be non-negative, since a negative remainder would index outside the
			// alphabet. Example in base 28: 100 is 3*28 + 16, which gives "M" then "5" and encodes
			// as "5M".
			while (0 != inputValue)
			{
				// What's the value of the lowest digit?
				int lowBaseDigit = (int)(inputValue % baseMinusOne);
				// Shift our long over by a digit, so the next digit will be the lowest
				// digit.
				inputValue = inputValue / baseMinusOne;
				// Which digit of our alphabet represents the value that we're looking
				// at?
				String lowDigitChar = encodingAlphabet[lowBaseDigit];
				// Note that these digits come in backwards.
				reversedString = reversedString + lowDigitChar;
			}

			// Flip the digits around into the right order
			outputString = "";
			// This reverses by char, so every alphabet entry must be exactly one character long.
			for (int index = reversedString.length() - 1; index >= 0; --index)
			{
				outputString = outputString + reversedString.charAt(index);
			}
		}
		else
		{
			// Zero is written as the alphabet's first symbol, "2" for ENCODING_ALPHABET.
			outputString = encodingAlphabet[0];
		}
		return outputString;
	}

	/**
	 * Encodes the packId and adds the download key prefix.
	 *
	 * @param packId The pack ID.
	 * @return The string representing the encoded and prefixed long "packId"
	 */
	public static String packIdToDownloadKey(long packId)
	{
		return DOWNLOAD_KEY_METACHAR + baseEncode(packId, ENCODING_ALPHABET);
	}

	/**
	 * Encodes with the same alphabet as download keys, but without the prefix.
	 */
	public static String phoneIdFromLong(long phoneLong)
	{
		return baseEncode(phoneLong, ENCODING_ALPHABET);
	}


	/***********************************************
	 * System information
	 ***********************************************/

	/**
	 * Convenience function to check whether we have a network connection.
	 * @param c The Context.
	 * @return True if there is a connection, false otherwise.
	 */
	public static boolean isNetworkConnected(Context c)
	{
		boolean toReturn = false;
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(
			Context.CONNECTIVITY_SERVICE);
		if (null != cm)
		{
			// A null active network means there is no connection.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (null != ni)
			{
				toReturn =  ni.isConnected();
			}
		}
		return toReturn;
	}


	/**
	 * Gets the width of the display window.
	 *
	 * @param activity The Activity whose window we'll query about size.
	 * @return The width of the display window.
	 */
	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Gets the height of the display window.
	 * 
	 * @param activity The Activity whose window we'll query about size.
	 * @return The height of the display window.
	 */
	@SuppressWarnings("deprecation")
	public static int getDisplayHeight(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * Gets the aspect ratio (height / width) of the display window.
	 * 
	 * @param activity The Activity whose window we'll query about size.
	 * @return The aspect ratio of the display window.
	 */
	@SuppressWarnings("deprecation")
	public static float getDisplayAspectRatio(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		// Height over width, the same convention getConstrainedSize uses for its ratio.
		float displayAspectRatio = display.getHeight() / (float)display.getWidth();
		
		return displayAspectRatio;
	}

	/**
	 * Utility function to read an image resource, closing the stream afterwards.
	 * 
	 * @param context The Context, from which we'll get access to the resource.
	 * @param resourceId The id of the resource we wish to read.
	 * @return The image, as a Bitmap.
	 */
	public static Bitmap readBitmapFromResourceId(Context context, int resourceId)
	{
		InputStream is = context.getResources().openRawResource(resourceId);
		try
		{
			// decodeStream returns null if the data cannot be decoded; the stream is closed either
			// way.
			return BitmapFactory.decodeStream(is);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Utility function to read an image resource with the given decoding
	 * options, closing the stream afterwards.
	 * 
	 * @param context The Context, from which we'll get access to the resource.
	 * @param resourceId The id of the resource we wish to read.
	 * @param options The options used for decoding.
	 * @return The image, as a Bitmap.
	 */
	public static Bitmap readBitmapFromResourceId(Context context, int resourceId, BitmapFactory.Options options)
	{
		InputStream is = context.getResources().openRawResource(resourceId);
		try
		{
			return BitmapFactory.decodeStream(is, null, options);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Launches an intent with the user's phone's email program, with a subject
	 * built from the app name, the given type and phone/version info.
	 * @param c The Context.
	 * @param emailActionPrompt The prompt that gets displayed (action to
	 * pick which email program, not email subject).
	 * @param appName The name of the application; the package name is used if null.
	 * @param emailSubject The email subject, e.g. "Feedback," "Complaint."
	 * @param emailBody The body of the email.
	 * @param emailAddress The address being emailed.
	 */
	public static void launchFeedbackEmailIntent(Context c, String emailActionPrompt,
		String appName, String emailSubject, String emailBody, String emailAddress)
	{
		String versionName = "UnknownVersion";
		PackageManager pManager = c.getPackageManager();
		String packageName = c.getPackageName();
		try
		{
			// A lookup failure keeps "UnknownVersion" and a possibly null appName, which is
			// handled below.
			PackageInfo pInfo = pManager.getPackageInfo(packageName, 0);
			// If we're given an app name, use it; otherwise fall back on the package name.
			if (null == appName)
			{
				appName = pInfo.packageName;
			}
			versionName = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}
		
		if (null == appName)
		{
			appName = "UnknownApp";
		}
		
		// Example subject: "<app> Feedback [<model>/<release>/<version>]".
		String phoneInfo = "[" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + versionName + "]";
		String subjectString = appName + " " + emailSubject + " " + phoneInfo;
		launchEmailIntent(c, emailActionPrompt, subjectString, emailBody, emailAddress);
	}

	/**
	 * Launches an intent with the user's phone's email program, given the subject and body.
	 * @param c The Context.
	 * @param emailActionPrompt The prompt that gets displayed (action to
	 * pick which email program, not email subject).
	 * @param emailSubject The email subject, e.g. "Feedback," "Complaint."
	 * @param emailBody The body of the email.
	 * @param emailAddress The address being emailed.
	 */
	public static void launchEmailIntent(Context c, String emailActionPrompt,
		String emailSubject, String emailBody, String emailAddress)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
			new String[]{emailAddress});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		// A chooser is used so the user picks the email app each time.
		c.startActivity(Intent.createChooser(emailIntent, emailActionPrompt));
		
	}

	/**
	 * Logs a string with FCLogging
	 * @param logString The string to log.
	 */
	public static void log(String logString)
	{
		Log.i("FCLogging", "FCX | " + logString);
	}

	/**
	 * Base 64 encoding
	 */
	public static String base64Encode(byte[] inBytes)
	{
		return Base64.encode(inBytes);
	}

	/**
	 * Base 64 decoding. Throws a FC Exception on an error.
	 * 
	 * @param base64Str The base64-encoded string.
	 * @return The decoded bytes.
	 */
	public static byte[] base64Decode(String base64Str)
	{
		try
		{
			return Base64.decode(base64Str);
		}
		catch (Base64DecoderException e)
		{
			// The checked decoder exception is wrapped in the unchecked FCException.
			throw new FCException("Exception in Base64 decoding: " + e);
		}
	}

	/**
	 * Encrypt an array of bytes in place using XOR and a String key.
	 * For obfuscation only. (Remember that with XOR you only
	 * decrypt by applying XOR with the same key again.)
	 * 
	 * @param inputBytes The bytes to be encrypted
	 * @param xorKey The String key used for encryption
	 * @return The encrypted bytes
	 */
	public static byte[] xorBytes(byte[] inputBytes, String xorKey)
	{
		byte[] keyBytes = null;
		try
		{
			// Latin-1 gives one byte per key char; chars above U+00FF become '?'.
			keyBytes = xorKey.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new FCException("Unable to decrypt string: " + e);
		}
		int inLength = inputBytes.length;
		int keyLength = keyBytes.length;
		int keyIndex = 0;
		// The key repeats cyclically: with 5 input bytes and a 2-byte key, key bytes 0,1,0,1,0 are
		// used. The caller's array is modified and returned.
		for (int i = 0; i < inLength; i++)
		{
			inputBytes[i] = (byte) (inputBytes[i] ^ keyBytes[keyIndex]);
			keyIndex++;
			if (keyIndex == keyLength)
			{
				keyIndex = 0;
			}
		}
		return inputBytes;
	}

	/**
	 * Encrypt a String with a given String key using XOR.
	 * For obfuscation only. (Remember that with XOR you only
	 * decrypt by applying XOR with the same key again.)
	 * This method basically XORs the bytes of the String with the bytes
	 * of the key, then repeats the key bytes until the end of the
	 * string.
	 * @param inputString The String to be encrypted
	 * @param xorKey The key used for the encryption
	 * @return The encrypted bytes
	 */
	public static byte[] xorStrings(String inputString, String xorKey)
	{
		try
		{
			return xorBytes(inputString.getBytes("ISO-8859-1"), xorKey);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new FCException("Unable to decrypt string: " + e);
		}
	}

	/**
	 * Encrypts a String using XOR with the given String key,
	 * and encodes it with Base64.
	 * For obfuscation only. (Remember that with XOR you only
	 * decrypt by applying XOR with the same key again.)
	 * @param inputString The String to be encrypted
	 * @param key The String key used for encryption
	 * @return The encrypted String, or null if the input is null
	 */
	public static String xorEncrypt(String inputString, String key)
	{
		// Null passes through as null, so a stored null survives encrypt and decrypt.
		if (null == inputString) {
			return null;
		}
		return base64Encode(xorStrings(inputString, key));
	}
	
	/**
	 * Decrypts a String that was encoded using Base64 and XOR
	 * with the given String key.
	 * For obfuscation only. (Remember that with XOR you only
	 * decrypt by applying XOR with the same key again.)
	 * @param inputString The String to be decrypted
	 * @param key The String key used for the decryption
	 * @return The decrypted String, or null if the input is null
	 */
	public static String xorDecrypt(String inputString, String key)
	{
		try
		{
			if (null == inputString) {
				return null;
			}
			// The steps run in the reverse order of xorEncrypt: Base64 decode first, then XOR,
			// then read the bytes back as Latin-1.
			return new String(xorBytes(base64Decode(inputString), key), "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new FCException("Unable to decrypt string: " + e);
		}
	}
}
