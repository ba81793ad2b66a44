/*
 * Gives an unbuilt dendrogram with fixed 800 by 800 drawing settings that label leaves by
 * annotation.
 */
package lpx.ijp.lib.carta

object Dendro {
  private val defaultDrawAttr = DendroDrawAttr(
    numX = 800,
    numY = 800,
    pad = 50,
    drawPatch = true,
    zoomRatio = 0.9,
    drawStr = 'ann,
    fontPt = 15
  )

  def mkWithDefaultAttr(): DendroBase = new DendroNotConstructed(defaultDrawAttr)
}
