package com.fenvomex.q4034;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvomex.q4034.theme.premier.PremierMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import standin.StandInBand;
import standin.StandInMemberServer;

/**
 * Starts the app as its host would, with Robolectric as the host: the stand-in member server runs,
 * the stand-in band is in range with some steps and a day of records, PremierMainActivity is
 * launched, its main looper runs and the services it starts get their intents. Saves a picture of
 * the window to target/app-start.png. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInMemberServer server = StandInMemberServer.start();
		try {
			StandInBand band = new StandInBand("Band Q4034", "C0:FF:EE:00:40:34");
			band.steps = 3456;
			band.calorie = 121;
			Calendar time = Calendar.getInstance();
			time.add(Calendar.DATE, -1);
			time.set(Calendar.HOUR_OF_DAY, 0);
			time.set(Calendar.MINUTE, 0);
			// 144 ten-minute slots cover the 24 hours from midnight yesterday; the first 42, to
			// 07:00, are night records.
			for (int slot = 0; slot < 144; slot++) {
				boolean night = slot < 42;
				// Night values stay in 0 to 49, day values in 60 to 99.
				band.records.add(new StandInBand.Record(time, night ? 3 : 1, night ? (slot * 7) % 50 : 60 + slot % 40, 40, 2));
				time.add(Calendar.MINUTE, 10);
			}

			PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
			// Three seconds of app time for connecting and reading the band before the picture.
			AppHost.advance(3000);

			View window = activity.getWindow().getDecorView();
			// Needs the laid-out window; the NATIVE graphics mode is what draws real pixels into
			// the bitmap.
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			File file = new File("target/app-start.png");
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("The app's window: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
