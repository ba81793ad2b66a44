/*
 * Fixes ScaleXyBase interpolation to 'nearestNeighbor; each resized dimension is clamped to at
 * least 1.
 */
package lpx.ijp.plg.filter2d

final class ScaleXyNearestNeighbor
(scaleX: Double, scaleY: Double)
  extends ScaleXyBase(scaleX, scaleY, 'nearestNeighbor)
