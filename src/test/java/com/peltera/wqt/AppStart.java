/*
 * Walks once through a cold start for inspection, checking nothing: the service is started before
 * LoginActivity, then the window's view tree is searched for texts and drawn into a bitmap the
 * size of the decor view. Native graphics mode is what lets the drawing produce real pixels.
 */
package com.peltera.wqt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltera.wqt.activity.LoginActivity;
import com.peltera.wqt.standin.ServiceStandIn;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the service stand-in, then the launcher under Robolectric. Prints the seeded
 * accounts and the texts the screen shows, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ServiceStandIn.start();
		System.out.println("Seeded accounts:\n" + ServiceStandIn.accounts());
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		View decor = login.getWindow().getDecorView();
		System.out.println("Screen " + login.getClass().getSimpleName() + ":");
		printTexts(decor);
		// createBitmap rejects a zero width or height, so this needs the decor to have been laid
		// out by the time the activity is returned.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must already exist there.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	private static void printTexts(View view) {
		// A hidden view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// EditText is tested first because it is also a TextView; its content is bracketed, even
		// when empty, so input fields stand out in the output.
		if (view instanceof EditText)
			System.out.println("  [" + ((EditText) view).getText() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
