package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

/**
 * Subtract the median and divide by the median absolute deviation.
 *
 * Both operations are more robust against outliers.
 *
 * @param rect Do not normalize by values outside this rectangle
 */
final class Med0Mad1(rect: Option[Rectangle] = None) extends IntNorm(rect, "med0mad1") with Med0Base with Mad1Base
