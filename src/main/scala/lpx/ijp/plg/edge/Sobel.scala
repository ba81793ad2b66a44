/*
 * Takes Sobel x and y derivatives of each slice and passes them to Common, thinned by
 * nonmaxSuppress when nonmax is set.
 */
package lpx.ijp.plg.edge

import lpx.ijp.lib._

import ij.process.ImageProcessor

class Sobel(nonmax: Boolean) extends ProcConv {
  import Common._
  import lpx.ijp.plg.filter2d.Convolver._

  override def titlePostfix = "sobel"

  def procSli(ip: ImageProcessor) = {
    val ipDx = SobelX(ip)
    val ipDy = SobelY(ip)

    if (nonmax) nonmaxSuppress(ipDx, ipDy)
    else dist(ipDx, ipDy)
  }
}
