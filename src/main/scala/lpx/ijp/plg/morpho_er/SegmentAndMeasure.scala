/*
 * Segments the stack, measures the label stack under the source title, then shows the labels with
 * the segment title postfix.
 */
package lpx.ijp.plg.morpho_er

import ij._
import lpx.ijp.lib._

final class SegmentAndMeasure (
  segmenter:Segment, measurer:Measure
) extends ProcNotShow {
  def proc (istSrc:ImageStack, impSrc:ImagePlus, lpl:LpxPlugIn) {
    val istDst = segmenter(istSrc)
    measurer(istDst, impSrc, lpl)
    show(istDst, impSrc, lpl, segmenter.titlePostfix)
  }
}
