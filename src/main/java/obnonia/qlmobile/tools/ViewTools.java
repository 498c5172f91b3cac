/*
 * Converts raw quote integers into display strings, colors and canvas text. The formatters return
 * "--" when data counts as missing and otherwise format the scaled values. The Draw methods scale
 * by times, pick a color from a sign, format through those formatters and place the text with
 * DrawText. The rest covers density, display metrics, bitmaps, two-style text, and date and time
 * strings.
 */
package obnonia.qlmobile.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import obnonia.qlmobile.tablet.csco.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 行情显示用的格式化、颜色与绘制。价格为 1/10000 元；百分比（涨幅、换手、振幅、委比）为百分数乘 10000，
 * 如 12300 显示为 1.23%。无效数据显示为 "--"。
 */
public class ViewTools {

	private static final String NULL_STRING = "--";

	/** 价格 price 按 dot 位小数显示；price 与 now 都为 0（无成交、无报价）时为 "--" */
	public static String getStringByPrice(int price, int now, int dot){
		// Only both zero counts as missing; price 0 with a non-zero now prints as 0.00 for dot 2.
		if (price == 0 && now == 0)
			return NULL_STRING;
		return STD.DataToString(price, dot);
	}

	/** 同上，sign 为 true 时正数前加 "+" */
	public static String getStringByPrice(int price, int now, int dot, boolean sign){
		String s = getStringByPrice(price, now, dot);
		// Zero and negatives get no '+', so "--" is never signed and negatives keep only their
		// '-'.
		return (sign && price > 0) ? "+" + s : s;
	}

	/**
	 * 量（股）或额（分）除以 unit 后显示，超过 maxLen 个字符时改用 万/亿 为单位。
	 * signed 为 false 时只有正数有效，0 和负数显示 "--"。
	 */
	public static String getStringByVolume(long v, int market, int unit, int maxLen, boolean signed){
		if (!signed && v <= 0)
			return NULL_STRING;
		// A non-positive unit is treated as 1, so the division never uses zero or a negative unit.
		if (unit <= 0) unit = 1;
		double n = (double) v / unit;
		String s = String.valueOf(Math.round(n));
		if (s.length() <= maxLen)
			return s;
		double abs = Math.abs(n), div;
		String suffix;
		if (abs < 1e8){ div = 1e4; suffix = "万"; }
		else if (abs < 1e12){ div = 1e8; suffix = "亿"; }
		else { div = 1e12; suffix = "万亿"; }
		// Tries two decimals, then one: 1234567 with unit 1 and maxLen 6 has 7 digits, and 123.46万
		// is 7 characters, so 123.5万 (6) is returned.
		for (int dot = 2; dot > 0; dot--){
			s = format(n / div, dot);
			if (s.length() + suffix.length() <= maxLen)
				return s + suffix;
		}
		// With no decimals the text is returned even when it is still longer than maxLen.
		return format(n / div, 0) + suffix;
	}

	/** v/div 按 dot 位小数显示；signed 为 false 时 0 和负数（如亏损的市盈率）显示 "--" */
	public static String getStringByInt(int v, int dot, int div, boolean signed){
		if (!signed && v <= 0)
			return NULL_STRING;
		// With signed true, zero and negatives pass: -1234 with div 100 and dot 2 gives -12.34.
		return format((double) v / div, dot);
	}

	private static String format(double v, int dot){
		// Locale.US keeps the '.' decimal point whatever the device locale.
		return String.format(Locale.US, "%." + dot + "f", v);
	}

	/** 百分数乘 10000 的 v 显示为两位小数，percent 为 true 时加 "%" */
	public static String getRate(int v, boolean percent){
		// DataToString divides by 10000, so 12300 gives 1.23 and -500 gives -0.05.
		return STD.DataToString(v, 2) + (percent ? "%" : "");
	}

	/** now 为 0（未成交）时为 "--" */
	public static String getRate(int v, int now, boolean percent){
		return now == 0 ? NULL_STRING : getRate(v, percent);
	}

	/** now 为 0 时为 "--"；正号由调用者自己加 (IndexMarqueeView) */
	public static String getRate(int v, int now, boolean percent, boolean sign){
		if (now == 0)
			return NULL_STRING;
		return getRate(v, percent);
	}

	public static String getZDF(int zdf, int now, boolean percent, boolean sign){
		return getRate(zdf, now, percent, sign);
	}

	/** 涨跌 zd 相对 base 的涨跌幅；base 或 now 为 0 时为 "--" */
	public static String getZDF(int zd, int base, int now, boolean percent, boolean sign){
		// Checked before the division below, which would otherwise divide by zero.
		if (base == 0)
			return NULL_STRING;
		// Doubles avoid int overflow in zd times 1000000; zd 50000 on base 1000000 (5.00 on
		// 100.00) gives 50000, shown as 5.00%.
		return getRate((int) Math.round(zd * 1000000.0 / base), now, percent, sign);
	}

	public static String getHSL(int hsl, boolean percent){
		return getRate(hsl, percent);
	}

	/** 换手率 = 成交量 / 流通股本；流通股本未知时为 "--" */
	public static String getHSL(long volume, long ltgb, boolean percent){
		if (ltgb <= 0)
			return NULL_STRING;
		// Same scaling: volume 2000000 on ltgb 100000000 gives 20000, shown as 2.00.
		return getRate((int) Math.round(volume * 1000000.0 / ltgb), percent);
	}

	public static String getZHENFU(int zhenfu, boolean percent){
		return getRate(zhenfu, percent);
	}

	/** 按正负取涨跌颜色 */
	public static int getColor(int v){
		if (v > 0) return COLOR.PRICE_UP;
		if (v < 0) return COLOR.PRICE_DOWN;
		return COLOR.PRICE_EQUAL;
	}

	/** 价格 v 相对 base（如昨收）的颜色；v 为 0 表示无数据 */
	public static int getColor(int v, int base){
		// Checked first, so a missing price gets the no-data color, not the down color that 0
		// minus a positive base gives.
		if (v == 0)
			return COLOR.DATA_NULL;
		return getColor(v - base);
	}

	/** 交易界面（白底）的颜色：高于昨收红、低于绿，相等、为 0 或不是数字时为黑 */
	public static int getTradeColor(String price, String yesterday){
		try {
			// Both texts must parse as numbers; otherwise the catch returns black.
			double p = Double.parseDouble(price), y = Double.parseDouble(yesterday);
			if (p == 0 || p == y)
				return Color.BLACK;
			return p > y ? COLOR.PRICE_UP : COLOR.PRICE_DOWN;
		} catch (NumberFormatException e) {
			return Color.BLACK;
		}
	}

	public static int getTradeColor(int price, int yesterday){
		if (price == 0 || price == yesterday)
			return Color.BLACK;
		return price > yesterday ? COLOR.PRICE_UP : COLOR.PRICE_DOWN;
	}

	public static int getBackground(int zd){
		if (zd > 0) return R.drawable.bg_red_up;
		if (zd < 0) return R.drawable.bg_green_down;
		return R.drawable.bg_gray;
	}

	public static int getMMQColor(double v){
		if (v > 0) return COLOR.KLINE_UP;
		if (v < 0) return COLOR.KLINE_DOWN;
		return COLOR.PRICE_EQUAL;
	}

	/**
	 * 按画笔的对齐方式在 [left,right] 中取 x（right 为 0 时只用 left）；bottom 大于 top 时文字在
	 * [top,bottom] 中垂直居中，否则 top 为文字顶端。
	 */
	public static void DrawText(Canvas canvas, String text, int left, int right, int top, int bottom, Paint paint){
		float x = left;
		if (right != 0){
			// Without a right edge, x stays at left for any alignment, and Paint aligns the text
			// around that x.
			if (paint.getTextAlign() == Paint.Align.RIGHT) x = right;
			else if (paint.getTextAlign() == Paint.Align.CENTER) x = (left + right) / 2f;
		}
		FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so top - ascent puts the glyph top at top; the centred form puts the
		// ascent-to-descent box midway between top and bottom.
		float y = bottom > top ? (top + bottom - fm.ascent - fm.descent) / 2f : top - fm.ascent;
		canvas.drawText(text, x, y, paint);
	}

	/** 在 x（按画笔对齐）、顶端 y 处画价格 price*times，keepColor 为 false 时按 base 着色 */
	public static void DrawPrice(Canvas canvas, int x, int y, int price, int times, int base, int dot,
			Paint paint, boolean keepColor){
		DrawPrice(canvas, x, y, 0, price, times, base, dot, paint, keepColor);
	}

	/** 同上，bottom 大于 top 时在 [top,bottom] 中垂直居中 */
	public static void DrawPrice(Canvas canvas, int x, int top, int bottom, int price, int times, int base,
			int dot, Paint paint, boolean keepColor){
		// Scaled first, so the color and the text both use the scaled price, and base must already
		// be in those units.
		price *= times;
		if (!keepColor)
			paint.setColor(getColor(price, base));
		// base also serves as now, so price 0 with base 0 prints "--".
		DrawText(canvas, getStringByPrice(price, base, dot), x, x, top, bottom, paint);
	}

	/** 画涨跌 zd*times 相对 base 的涨跌幅 */
	public static void DrawZDF(Canvas canvas, int x, int y, int zd, int times, int base, boolean percent,
			boolean sign, Paint paint, boolean keepColor){
		zd *= times;
		if (!keepColor)
			paint.setColor(getColor(zd));
		// base is also passed as now, so a zero base prints "--"; bottom 0 top-anchors the text at
		// y.
		DrawText(canvas, getZDF(zd, base, base, percent, sign), x, x, y, 0, paint);
	}

	public static void DrawVolume(Canvas canvas, int x, int y, long volume, int market, int unit, Paint paint){
		// Signed with a 6-character limit, so 0 prints as "0" and longer values switch to 万 or 亿.
		DrawText(canvas, getStringByVolume(volume, market, unit, 6, true), x, x, y, 0, paint);
	}

	public static void DrawAmount(Canvas canvas, int x, int y, long amount, int market, Paint paint){
		// Unit 100 turns cents into yuan before the 6-character limit applies.
		DrawText(canvas, getStringByVolume(amount, market, 100, 6, true), x, x, y, 0, paint);
	}

	/** 字号 size 的文字高度 */
	public static int getFontHeight(float size){
		Paint paint = new Paint();
		paint.setTextSize(size);
		FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public static int dip2px(Context context, int dp){
		// Adding 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5, which becomes 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 按当前屏幕（横竖屏）刷新资源的显示参数 */
	@SuppressWarnings("deprecation")
	public static void changeMetrics(Context context){
		Resources res = context.getResources();
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		res.updateConfiguration(res.getConfiguration(), dm);
	}

	/** 读 assets 中的图片，没有时读文件；都没有时为 null */
	public static Bitmap getBitmapFromFile(Context context, String path){
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Any IOException, a missing asset included, retries path as a file; decodeFile
			// returns null if that fails too.
			return BitmapFactory.decodeFile(path);
		}
	}

	/** split 之前的文字用 color1/size1，之后的用 color2/size2（字号为 dip，不大于 0 时不设） */
	public static CharSequence highlightColorSize(String split, String text, int color1, int color2,
			int size1, int size2){
		SpannableString ss = new SpannableString(text);
		int p = text.indexOf(split);
		// Without split the whole text takes style 1; the split text itself gets neither style.
		int end1 = p < 0 ? text.length() : p;
		setSpan(ss, 0, end1, color1, size1);
		if (p >= 0)
			setSpan(ss, p + split.length(), text.length(), color2, size2);
		return ss;
	}

	private static void setSpan(SpannableString ss, int start, int end, int color, int size){
		ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (size > 0)
			ss.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** "20130105" → "2013-01-05" */
	public static String formatDate(String yyyymmdd){
		if (yyyymmdd.length() < 8)
			return yyyymmdd;
		return yyyymmdd.substring(0, 4) + "-" + yyyymmdd.substring(4, 6) + "-" + yyyymmdd.substring(6, 8);
	}

	/** "93000" 或 "093000" → "09:30" */
	public static String formatTime(String hhmmss){
		// Left-pads to six with zeros; longer input is not padded, and seconds are never shown.
		String s = String.format(Locale.US, "%6s", hhmmss).replace(' ', '0');
		return s.substring(0, 2) + ":" + s.substring(2, 4);
	}

	/** 去掉世纪的日期 "130105" → "13-01-05" */
	public static String formatDate2(String yymmdd){
		if (yymmdd.length() < 6)
			return yymmdd;
		return yymmdd.substring(0, 2) + "-" + yymmdd.substring(2, 4) + "-" + yymmdd.substring(4, 6);
	}
}
