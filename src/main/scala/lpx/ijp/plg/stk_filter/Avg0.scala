package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

/**
 * Make average gray value in the image 0.
 * @param rect Do not normalize by values outside this rectangle
 */
final class Avg0(rect: Option[Rectangle] = None) extends IntNorm(rect, "avg0") with Avg0Base with NopDivideBase
