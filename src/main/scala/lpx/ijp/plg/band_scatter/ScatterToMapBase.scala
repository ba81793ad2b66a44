/*
 * Base for converting a scatter image into a map: procSli checks the input, builds its integral
 * image with IntegMaker and hands both to the subclass's scatterToMap.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.integ.IntegMaker

import ij.process.ImageProcessor

trait ScatterToMapBase extends ProcConv {
  def procSli(ipSrc: ImageProcessor): ImageProcessor = {
    require(Common.isScatterImage(ipSrc), "scatterd image required")
    val ipInteg = UtilImg.ist2ips(new IntegMaker('dir2).proc(ipSrc)).head
    scatterToMap(ipSrc, ipInteg)
  }

  def scatterToMap(ipScatter: ImageProcessor, ipInteg: ImageProcessor): ImageProcessor

  /**
   * Rectangle total from four integral-image corners by inclusion-exclusion; any coordinate
   * outside 0..255 yields 0.
   */
  def sum(ipInteg: ImageProcessor, x0: Int, y0: Int, x1: Int, y1: Int): Float = {
    if (x0 < 0 || x0 > 255 || y0 < 0 || y0 > 255 || x1 < 0 || x1 > 255 || y1 < 0 || y1 > 255)
      0f
    else {
      val topLeft = ipInteg.getf(x0,y0)
      val topRight = ipInteg.getf(x1,y0)
      val bottomRight = ipInteg.getf(x1,y1)
      val bottomLeft = ipInteg.getf(x0,y1)
      bottomRight + topLeft - topRight - bottomLeft
    }
  }
}
