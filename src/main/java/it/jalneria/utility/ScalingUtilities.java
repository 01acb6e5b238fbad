package it.jalneria.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ScalingUtilities {

	public enum ScalingLogic {
		CROP
	}

	/**
	 * Returns a new bitmap of exactly dstWidth by dstHeight, filled from the centred part of src
	 * that has the aspect ratio of the result. src is left untouched, so the caller may recycle it.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth,
			int dstHeight, ScalingLogic logic) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		Rect srcRect;
		if ((float) srcWidth / srcHeight > (float) dstWidth / dstHeight) {
			int w = Math.round(srcHeight * (float) dstWidth / dstHeight);
			int x = (srcWidth - w) / 2;
			srcRect = new Rect(x, 0, x + w, srcHeight);
		} else {
			int h = Math.round(srcWidth * (float) dstHeight / dstWidth);
			int y = (srcHeight - h) / 2;
			srcRect = new Rect(0, y, srcWidth, y + h);
		}
		Bitmap scaled = Bitmap.createBitmap(dstWidth, dstHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaled);
		canvas.drawBitmap(src, srcRect, new Rect(0, 0, dstWidth, dstHeight),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}

	/**
	 * Draws the drawable into a w by h bitmap, as large as fits while keeping its aspect ratio,
	 * centred; the rest stays transparent.
	 */
	public static Drawable scaleImage(Context ctx, Drawable d, int w, int h) {
		int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
		int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
		float scale = Math.min((float) w / dw, (float) h / dh);
		int sw = Math.round(dw * scale);
		int sh = Math.round(dh * scale);
		int x = (w - sw) / 2;
		int y = (h - sh) / 2;
		return draw(ctx, d, w, h, new Rect(x, y, x + sw, y + sh));
	}

	/**
	 * Draws the drawable stretched to exactly w by h.
	 */
	public static Drawable resizeImage(Context ctx, Drawable d, int w, int h) {
		return draw(ctx, d, w, h, new Rect(0, 0, w, h));
	}

	private static Drawable draw(Context ctx, Drawable d, int w, int h,
			Rect bounds) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(bounds);
		d.draw(canvas);
		return new BitmapDrawable(ctx.getResources(), bitmap);
	}
}
