package com.ralvaria.gc.util;

import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Draws icons into thumbnails of the launcher's icon size times a multiplier. Larger icons are
 * shrunk to fit, keeping their aspect ratio; smaller ones are enlarged only with setUpscale(true).
 */
public class IconResizer {

	private final Context context;
	private final int iconSize;
	private float multiplier = 1.0f;
	private boolean upscale;

	public IconResizer(Context context) {
		this.context = context;
		this.iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
	}

	public void setMultiplier(float m) {
		this.multiplier = m;
	}

	public void setUpscale(boolean up) {
		this.upscale = up;
	}

	/**
	 * @return a drawable whose intrinsic size is the thumbnail size, or the icon itself when it
	 *         already has that size, or null for a null icon
	 */
	public Drawable createIconThumbnail(Drawable icon) {
		if (icon == null) {
			return null;
		}
		// For example, a launcher icon size of 48 px times 1.5 gives a 72 px thumbnail.
		int size = Math.round(iconSize * multiplier);
		int iconWidth = icon.getIntrinsicWidth();
		int iconHeight = icon.getIntrinsicHeight();
		// The same object is returned, not a copy, so changes to it reach the caller's icon.
		if (iconWidth == size && iconHeight == size) {
			return icon;
		}
		if (iconWidth <= 0 || iconHeight <= 0) {
			// Colours and shapes without a size of their own fill the thumbnail.
			iconWidth = size;
			iconHeight = size;
		}
		int width = iconWidth;
		int height = iconHeight;
		// Scaled to fit the longer side. For example, 96x48 into 72 gives scale 0.75 and 72x36.
		// With upscale, 36x24 gives scale 2 and 72x48.
		if (width > size || height > size || upscale) {
			float scale = (float) size / Math.max(iconWidth, iconHeight);
			width = Math.round(iconWidth * scale);
			height = Math.round(iconHeight * scale);
		}

		// RGB_565 has no alpha, so it is used only for opaque icons.
		Bitmap thumb = Bitmap.createBitmap(size, size,
				icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		// At the screen's density the drawable's intrinsic size is the thumbnail's pixel size.
		thumb.setDensity(context.getResources().getDisplayMetrics().densityDpi);
		Canvas canvas = new Canvas(thumb);
		// Copied because getBounds returns the drawable's own rect, which setBounds would change.
		// The icon's old bounds are restored after drawing.
		Rect oldBounds = new Rect(icon.getBounds());
		// Centred in the square. For example, a 72x36 icon is drawn at y offset 18.
		int x = (size - width) / 2;
		int y = (size - height) / 2;
		icon.setBounds(x, y, x + width, y + height);
		icon.draw(canvas);
		icon.setBounds(oldBounds);

		return new BitmapDrawable(context.getResources(), thumb);
	}

	/**
	 * For example 10 dp are 20 px at density 2.
	 */
	public static int convertDp2Px(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Decodes the image at uri, sampled down by the largest power of two that keeps it at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the image size. The stream is opened again because this one is
		// used up.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		int sampleSize = 1;
		// For example, 4000x3000 with a request of 1000x700 stops at 4, giving 1000x750, because
		// halving once more would fall below the request.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
