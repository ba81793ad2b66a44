package lpx.ijp.plg.integ

import ij.process.ImageProcessor

import lpx.ijp.lib.UtilImg.ist2ips

/* Integrals */
object HorizVert {

  private val maker = new IntegMaker('dir2)

  /* Integral image(left to right, up to down) */
  def apply(ip: ImageProcessor): ImageProcessor =
    // 'dir2 yields a single slice, so index 0 is the summed-area image.
    ist2ips(maker.proc(ip))(0)
}
