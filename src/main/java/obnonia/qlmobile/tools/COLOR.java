/*
 * Opaque ARGB colour constants (0xAARRGGBB) for rising, falling and unchanged prices, candle bars,
 * amount and volume lines, BOLL lines and missing data; several share one value.
 */
package obnonia.qlmobile.tools;

public final class COLOR {


	public static final int PRICE_UP 	= 0xFFF44949;

	public static final int PRICE_DOWN	= 0xFF339900;
													
	public static final int PRICE_EQUAL	= 0xFFFFFFFF;

	public static final int KLINE_UP	= 0xFFF44949;

	public static final int KLINE_DOWN	= 0xFF00FFFF;
	
	public static final int COLOR_YELLOW = 0xFFEEEC81;

	public static final int COLOR_AMT   = 0xFFEEEC81;

	public static final int COLOR_VOL   = 0xFFEEEC81;
	
	public static final int COLOR_BLUE	=	0xFF38BBFF;
	
	public static final int COLOR_BOLL	= 0xFF00FFFF;

	public static final int DATA_NULL	= 0xFFFFFFFF;

}
