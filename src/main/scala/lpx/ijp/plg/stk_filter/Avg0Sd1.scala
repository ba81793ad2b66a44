package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

/**
 * This is a z-score normalization that does not change the distribution shape but normalizes mean and sd across images.
 * @param rect Do not normalize by values outside this rectangle
 */
final class Avg0Sd1(rect: Option[Rectangle] = None) extends IntNorm(rect, "avg0sd1") with Avg0Base with Sd1Base
