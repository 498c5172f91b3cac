/*
 * Produces random digit strings and draws a given string on a 100x40 bitmap, returned as a
 * Drawable. One Random drives the digits, colors, positions and noise lines, so repeated renders
 * of one code differ.
 */
package obnonia.qlmobile.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * The login screens' check code: digits, drawn on a small bitmap with noise lines.
 */
public class AuthCode {
	private static final int WIDTH = 100, HEIGHT = 40;
	private Random mRandom = new Random();

	public String genAuthCode(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append((char) ('0' + mRandom.nextInt(10)));
		return sb.toString();
	}

	public Drawable createAuthCode(String code) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(230, 230, 230));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(28);
		paint.setFakeBoldText(true);
		// Spaces the characters evenly with one spare slot: for 4 digits step is 100/5 = 20, so x
		// is 10, 30, 50 and 70.
		int step = WIDTH / (code.length() + 1);
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			// The baseline is 28 plus 0 to 7, so each digit jitters vertically.
			canvas.drawText(code.substring(i, i + 1), step * i + 10, 28 + mRandom.nextInt(8), paint);
		}
		paint.setStrokeWidth(1);
		for (int i = 0; i < 5; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT),
					mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
		}
		return new BitmapDrawable(bitmap);
	}

	private int randomColor() {
		// Each channel stays below 160, so every color is darker than the 230 gray background.
		return Color.rgb(mRandom.nextInt(160), mRandom.nextInt(160), mRandom.nextInt(160));
	}
}
