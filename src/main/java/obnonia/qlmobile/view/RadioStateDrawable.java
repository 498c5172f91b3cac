/*
 * Draws one tab item as a Drawable in one of two modes, chosen at draw time by whether
 * setBackground_NoIcon has loaded a background image. In background mode the image is stretched to
 * the item size and the label is centred in a flat colour. In icon mode an alpha-only icon is
 * filled through a vertical gradient shader and stacked above a label painted through a second
 * gradient, with an optional highlight image behind both. The constructors load the icon, pick its
 * gradient, read the text size from a dimension resource and load the highlight image. setShade
 * needs the icon or the background image to be present, because it sizes its gradient from one of
 * them.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import obnonia.qlmobile.tablet.csco.R;

public class RadioStateDrawable extends Drawable {
	private Context context;
	/**
	 * 背景图片
	 */
	private Bitmap bitmap_bk;
	/**
	 * 字体颜色
	 */
	private int m_Color;

	public static final int SHADE_GRAY = 0;
	public static final int SHADE_BLUE = 1;
	public static final int SHADE_MAGENTA = 2;
	public static final int SHADE_YELLOW = 3;
	public static final int SHADE_WHITE = 4;
	public static final int SHADE_RED = 5;
	public static final int SHADE_ORANGE = 6;

	/**
	 * 图标
	 */
	private Bitmap bitmap;
	/**
	 * 图标background
	 */
	private Bitmap highlightBitmap;

	/**
	 * Every constructor overwrites these defaults, and setSize can change them later; draw lays
	 * out against these values, not against getBounds().
	 */
	private int width = 120;
	private int height = 50;
	private String label;
	/**
	 * Replaced in each constructor by the font_tab dimension, which getDimension returns in pixels
	 * scaled for screen density.
	 */
	private float textSize = 14;
	private Shader shader;
	/**
	 * Set only in setShade, so after the gradient-colour constructor it stays null and the label
	 * is drawn in the Paint's default black.
	 */
	private Shader textShader;
	/**
	 * Selects the highlight image behind the icon and the brighter white-to-light-gray label
	 * gradient.
	 */
	private boolean highlight;

	public RadioStateDrawable(Context context, int imageID, String label,
			boolean highlight, int shade, int width, int height) {
		this.highlight = highlight;
		this.context = context;
		this.label = label;
		// An id of 0 or less loads no icon, leaving bitmap null so draw can only work in
		// background mode.
		if (imageID > 0) {
			InputStream is = context.getResources().openRawResource(imageID);
			// extractAlpha keeps only the icon's shape, so when draw paints it, the colours come
			// from the Paint's shader instead of the image.
			bitmap = BitmapFactory.decodeStream(is).extractAlpha();
			setShade(shade);
		}
		this.width = width;
		this.height = height;
		textSize = context.getResources().getDimension(R.dimen.font_tab);
		highlightBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_tab);
	}

	public RadioStateDrawable(Context context, int imageID, String label,
			boolean highlight, int startGradientColor, int endGradientColor,
			int width, int height) {
		this.highlight = highlight;
		this.context = context;
		this.label = label;
		if (imageID > 0) {
			InputStream is = context.getResources().openRawResource(imageID);
			bitmap = BitmapFactory.decodeStream(is).extractAlpha();
			int[] shades = new int[] { startGradientColor, endGradientColor };
			// The gradient runs from the top to the bottom of the icon's own height, and MIRROR
			// reflects it beyond that span.
			shader = new LinearGradient(0, 0, 0, bitmap.getHeight(), shades,
					null, Shader.TileMode.MIRROR);
		}
		this.width = width;
		this.height = height;
		textSize = context.getResources().getDimension(R.dimen.font_tab);
		highlightBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_tab);
	}

	public RadioStateDrawable(Context context, Bitmap bitmap, String label,
			boolean highlight, int shade, int width, int height) {
		this.highlight = highlight;
		this.context = context;
		this.label = label;
		// As with an image id of 0, no bitmap means no icon gradient; a background image is then
		// set with setBackground_NoIcon.
		if (bitmap != null) {
			this.bitmap = bitmap;
			setShade(shade);
		}
		this.width = width;
		this.height = height;
		textSize = context.getResources().getDimension(R.dimen.font_tab);
		highlightBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_tab);
	}

	/**
	 * 设置 每个选项的宽度 高度
	 * 
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 设置背景图片
	 * 
	 * @param imageID
	 *            图片ID
	 */
	public void setBackground_NoIcon(int imageID) {
		// Decoded with its colours intact, unlike the icon, and its presence alone switches draw
		// to background mode.
		InputStream is = context.getResources().openRawResource(imageID);
		bitmap_bk = BitmapFactory.decodeStream(is);
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 *            颜色
	 */
	public void setTextColor_NoIcon(int color) {
		m_Color = color;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param size
	 *            尺寸
	 */
	public void setTextSize_NoIcon(int size) {
		// Takes raw pixels and replaces the density-scaled size read in the constructor.
		textSize = size;
	}

	/**
	 * 设置状态时的阴影效果
	 * 
	 * @param shade
	 */
	public void setShade(int shade) {
		// A shade value that matches no case leaves both entries 0 (fully transparent), so the
		// icon would draw invisible.
		int[] shades = new int[2];
		switch (shade) {
		case SHADE_GRAY:
			shades = new int[] { Color.LTGRAY, Color.DKGRAY };
			break;
		case SHADE_MAGENTA:
			shades = new int[] { Color.MAGENTA, Color.rgb(292, 52, 100) };
			break;
		case SHADE_ORANGE:
			shades = new int[] { Color.rgb(255, 126, 0), Color.rgb(255, 90, 0) };
			break;
		case SHADE_YELLOW:
			shades = new int[] { Color.YELLOW, Color.rgb(255, 126, 0) };
			break;
		case SHADE_RED:
			shades = new int[] { Color.MAGENTA, Color.RED };
			break;
		case SHADE_WHITE:
			shades = new int[] { Color.WHITE, Color.LTGRAY };
			break;
		case SHADE_BLUE:
			shades = new int[] { Color.CYAN, Color.BLUE };
			break;
		}
		// The icon's height is preferred for the gradient span; without an icon, the background
		// image must already be set.
		if (bitmap != null) {
			shader = new LinearGradient(0, 0, 0, bitmap.getHeight(), shades,
					null, Shader.TileMode.MIRROR);
		} else {
			shader = new LinearGradient(0, 0, 0, bitmap_bk.getHeight(), shades,
					null, Shader.TileMode.MIRROR);
		}
		if (highlight) {
			// The text gradient uses a fixed 10 px span and mirrors, so its colours alternate
			// every 10 px down the glyphs, whatever the text size.
			textShader = new LinearGradient(0, 0, 0, 10, new int[] {
					Color.WHITE, Color.LTGRAY }, null, Shader.TileMode.MIRROR);
		} else {

			textShader = new LinearGradient(0, 0, 0, 10, new int[] {
					Color.LTGRAY, Color.DKGRAY }, null, Shader.TileMode.MIRROR);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap_bk != null) {
			int bwidth = bitmap_bk.getWidth();
			int x = (width - bwidth)/2;
			canvas.drawColor(0);
			Paint p = new Paint();
			// Although named src, this Rect is the destination, so the image is scaled to fill
			// width by height from the origin.
			Rect src = new Rect(0, 0, width, height);
			canvas.drawBitmap(bitmap_bk, null, src, p);
			p.setColor(m_Color);
			p.setTextSize(textSize);
			p.setTextAlign(Paint.Align.CENTER);
			p.setAntiAlias(true);
			Paint.FontMetrics fm = p.getFontMetrics();
			// Ascent is negative, so this centres the baseline; for example, height 50 and ascent
			// -14 give y = (50 + 14) / 2 = 32.
			int y = (int) (height - fm.ascent) / 2;
			int px = width / 2;
			canvas.drawText(label, px, y, p);

		} else {

			int bwidth = bitmap.getWidth();
			int bheight = bitmap.getHeight();
			int x = (width - bwidth) / 2;
			// Centres the icon and a text line of textSize together; for example, height 50,
			// textSize 14 and icon height 24 give top = (50 - 14 - 24) / 2 = 6.
			int top = (height - (int) textSize - bheight) / 2;

			Paint p = new Paint();

			// The highlight image is centred horizontally and pinned to the top edge, not scaled.
			if (highlight) {
				canvas.drawBitmap(highlightBitmap,
						(width - highlightBitmap.getWidth()) / 2, 0, p);
			} else {
				canvas.drawColor(Color.TRANSPARENT);
			}

			p.setTextSize(textSize);
			p.setTextAlign(Paint.Align.CENTER);

			p.setShader(textShader);
			p.setAntiAlias(true);
			Paint.FontMetrics fm = p.getFontMetrics();

			// Centres the baseline in the space under the icon; continuing the example with ascent
			// -14: 6 + 24 + (50 - 6 - 24 + 14) / 2 = 47.
			int y = top + bheight + (int) (height - top - bheight - fm.ascent) / 2;
			int px = width / 2;
			canvas.drawText(label, px, y, p);

			// The same Paint is reused, so the shader has to be swapped after the text is drawn
			// and before the icon is.
			p.setShader(shader);
			canvas.drawBitmap(bitmap, x, top, p);

		}
	}

	/**
	 * Alpha and colour filters are ignored, so callers cannot fade or tint this drawable through
	 * these methods.
	 */
	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// 0 is the value of PixelFormat.UNKNOWN.
		return 0;
	}

}
