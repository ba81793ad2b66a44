package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

/**
 * Subtract the median.
 *
 * This variant is more robust against outliers.
 *
 * @param rect Do not normalize by values outside this rectangle
 */
final class Med0(rect: Option[Rectangle] = None) extends IntNorm(rect, "med0") with Med0Base with NopDivideBase
