package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

/**
 * Subtract the median and divide by the standard deviation.
 *
 * This variant is more robust against outliers than subtracting the mean.
 *
 * @param rect Do not normalize by values outside this rectangle
 */
final class Med0Sd1(rect: Option[Rectangle] = None) extends IntNorm(rect, "med0sd1") with Med0Base with Sd1Base
