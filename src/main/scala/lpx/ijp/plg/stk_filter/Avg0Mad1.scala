package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

/**
 * This variant of z-score normalization is more robust against outliers.
 * @param rect Do not normalize by values outside this rectangle
 */
final class Avg0Mad1(rect: Option[Rectangle] = None) extends IntNorm(rect, "avg0mad1") with Avg0Base with Mad1Base
