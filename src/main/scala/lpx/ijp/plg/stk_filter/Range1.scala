package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

/**
 * Subtract the minimum and divide by the range so that the resulting possible range is [0, 1].
 *
 * @param rect Do not normalize by values outside this rectangle
 */
final class Range1(rect: Option[Rectangle] = None) extends IntNorm(rect, "range1") with Range1Base
