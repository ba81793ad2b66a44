/*
 * Pixel coordinate; toStr writes it as x y for the tree text.
 */
package lpx.ijp.plg.nei_pix_merge

case class Loc(val x: Int, val y: Int) {
  def toStr = "%s %s".format(x, y)
}
