/*
 * Fixes ScaleXyBase interpolation to 'bicubic; positive scales multiply slice size, others set
 * pixels.
 */
package lpx.ijp.plg.filter2d

final class ScaleXyBicubic
(scaleX: Double, scaleY: Double)
  extends ScaleXyBase(scaleX, scaleY, 'bicubic)
