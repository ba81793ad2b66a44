/*
 * One cell border: its upper and lower distances from the QC, printed with a one-based count.
 */
package lpx.ijp.plg.root_cell_size

final case class Border(
    idx: Int,
    upper: Float, downer: Float) {
  def toStr = "%s %s %s".format(idx + 1, upper, downer)
}
