/*
 * Square subregions of a 16x16 gradient field, with per-pixel weights.
 */
package lpx.ijp.lib.img_recog

trait SiftGrid {
  def x0s: Array[Int]
  def y0s: Array[Int]
  def n0s: Array[Int]
  def getWeight(x: Int, y: Int): Float
}
