/*
 * Per-slice processor that traces a path in each image, optionally closes it and fills gaps to
 * 8-connectivity, then draws it into a new image the size of the slice.
 */
package lpx.ijp.plg.line_tracer

import ij.process.ImageProcessor

import lpx.ijp.lib.ProcConv

final class TraceAndDraw(tracer: Tracer, toClose: Boolean, to8linked: Boolean, drawer: Drawer.Base) extends ProcConv {

  override def titlePostfix =
    mkTitle("trdw", tracer.toTitlePostfix, toClose, drawer.toTitlePostfix)

  override def procSli(ip: ImageProcessor) = {
    val traced =(toClose, to8linked) match {
      // Closing before 8-linking lets the closing segment get its gap pixels filled too.
      case (true , true ) => tracer.trace(ip).getClosed.get8Linked
      case (true , false) => tracer.trace(ip).getClosed
      case (false, true ) => tracer.trace(ip).get8Linked
      case (false, false) => tracer.trace(ip)
    }
    drawer.mkIpFromTemplate(traced, ip)
  }

}
