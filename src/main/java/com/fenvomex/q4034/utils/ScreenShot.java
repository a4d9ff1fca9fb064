package com.fenvomex.q4034.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

/**
 * Shares a picture of the activity's window.
 */
public class ScreenShot {

	/**
	 * Draws the window into a bitmap, stores it with the phone's pictures and offers it, with the
	 * text, to the apps that can send it.
	 */
	public static void share(Activity activity, String text) {
		View view = activity.getWindow().getDecorView();
		// The window must already be laid out, since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// insertImage returns null when the picture cannot be stored; nothing is shared then.
		String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "screenshot", text);
		if (url == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// insertImage stores the picture as a JPEG
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser is shown with no title.
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
