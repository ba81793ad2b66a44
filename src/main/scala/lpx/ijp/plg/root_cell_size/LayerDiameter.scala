/*
 * Layer widths at one distance from the QC: outer and inner edge offsets on each side of the
 * medial axis, printed space-separated.
 */
package lpx.ijp.plg.root_cell_size

final case class LayerDiameter(
    /** distance from QC */
    fromQc: Float,
    outerUpper: Float, outerLower: Float,
    innerUpper: Float, innerLower: Float) {
  def toStr = "%s %s %s %s %s".format(fromQc, outerUpper, outerLower, innerUpper, innerLower)
}
