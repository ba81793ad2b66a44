/*
 * Fixes ScaleXyBase interpolation to 'bilinear; scale 1 on both axes only duplicates slices.
 */
package lpx.ijp.plg.filter2d

final class ScaleXyBilinear
(scaleX: Double, scaleY: Double)
  extends ScaleXyBase(scaleX, scaleY, 'bilinear)
