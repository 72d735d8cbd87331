/*
 * Not an assertion test but a JUnit entry point that drives the app from the command line. It
 * finds the launcher activity through the package manager and performs each requested click by
 * resource id name. After each click it runs pending main-thread work and switches to any activity
 * that click started. It then walks the visible view tree and renders the decor view into a PNG.
 */
package com.dalrador.android.gumdropbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the launcher activity under Robolectric, taps the views named in
 * -Dclicks (comma-separated id names, following each activity that a tap starts), then prints what is on
 * screen and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land") // the manifest keeps every screen in landscape
public class GumdropBridgeStart
{
	@Test
	public void start() throws Exception
	{
		// The launch intent comes from the manifest's launcher entry, so the first activity is not
		// hard-coded here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = show(launch);
		// When the property is unset, splitting "" gives one empty string, which the check below
		// skips, so then no clicks happen.
		for (String click : System.getProperty("clicks", "").split(","))
		{
			if (click.isEmpty())
			{
				continue;
			}
			// Each name is looked up at runtime as an id in the app package, and it must belong to
			// a view in the current activity.
			activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
			// Idling the main looper runs work posted by the click before the test looks for a
			// started activity.
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			// Only the next started activity is taken. If the click started none, the same
			// activity stays current.
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null)
			{
				activity = show(next);
			}
		}
		System.out.println("On screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		print(root, "  ");
		// A decor view that was never laid out can report a size of 0, which createBitmap rejects,
		// so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	/**
	 * Loads the activity class named in the intent's component by reflection, so the intent must
	 * be explicit. The intent is passed on so its extras reach the activity. setup and visible run
	 * it through its lifecycle and attach its views so they can be drawn.
	 */
	private static Activity show(Intent intent)
	{
		ActivityController<? extends Activity> controller;
		try
		{
			controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		return controller.setup().visible().get();
	}

	private static void print(View view, String indent)
	{
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID)
		{
			try
			{
				// Ids with no resource entry throw NotFoundException, and the line is then printed
				// without a name.
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			}
			catch (Resources.NotFoundException e) {}
		}
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
		{
			line += " \"" + ((TextView)view).getText() + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				print(((ViewGroup)view).getChildAt(i), indent + "  ");
			}
		}
	}
}
