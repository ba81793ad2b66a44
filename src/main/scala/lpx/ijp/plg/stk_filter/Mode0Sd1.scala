package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

/**
 * Subtract the mode and divide by the standard deviation.
 *
 * Subtracting the mode is even more robust against outliers than subtracting the median: Even when the relative width of
 * the main peak increases (e.g. with more relative foreground), the mode stays the same. It changes abruptly when the
 * two most common gray values change.
 *
 * @param rect Do not normalize by values outside this rectangle
 */
final class Mode0Sd1(rect: Option[Rectangle] = None) extends IntNorm(rect, "mode0sd1") with Mode0Base with Sd1Base
