/*
 * Groups four same-sized slices as one unit: loc holds the response at feature points, winSize
 * their window size, angle their orientation, and integ the HorizVert image that angle computation
 * reads. Stacks are split into and rebuilt from these units four slices at a time in this order,
 * so every processor's input and output must keep it.
 */
package lpx.ijp.plg.surf_like

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgF

import collection.mutable.ArrayBuffer

object Tetra {

  def empty(ip: ImageProcessor) = new Tetra(
    ImgF.mk(ip), ImgF.mk(ip),
    ImgF.mk(ip), ImgF.mk(ip))

  def ist2tetras(ist: ImageStack) = {
    val ips = UtilImg.ist2ips(ist)
    require(ips.length % 4 == 0, "nSlice % 4 must be 0")
    (0 until ips.length / 4).map { i =>
      new Tetra(ips(4 * i), ips(4 * i + 1), ips(4 * i + 2), ips(4 * i + 3))
    }.toArray
  }

  def toIst(tetras: Array[Tetra]) = UtilImg.genIst { (acc: ArrayBuffer[(ImageProcessor, String)]) =>
    require(!tetras.isEmpty, "tetras empty")
    tetras.foreach { tetra =>
      acc += Tuple2(tetra.ipLoc, "loc")
      acc += Tuple2(tetra.ipWinSize, "winSize")
      acc += Tuple2(tetra.ipAngle, "angle")
      acc += Tuple2(tetra.ipInteg, "integ")
    }
  }

}//Tetra

class Tetra(val ipLoc: ImageProcessor, val ipWinSize: ImageProcessor,
    val ipAngle: ImageProcessor, val ipInteg: ImageProcessor) {
  def toIst() = UtilImg.genIst { (acc: ArrayBuffer[(ImageProcessor, String)]) =>
    acc += Tuple2(ipLoc, "loc")
    acc += Tuple2(ipWinSize, "winSize")
    acc += Tuple2(ipAngle, "angle")
    acc += Tuple2(ipInteg, "integ")
  }
  /**
   * The three feature slices are new images made by ImgF.mk from the originals, while integ is
   * duplicated.
   */
  def cloneInteg() = new Tetra(ImgF.mk(ipLoc),
    ImgF.mk(ipWinSize), ImgF.mk(ipAngle), ipInteg.duplicate())
  /**
   * Only pixels above zero count as points.
   */
  def locPts() = Common.ip2pts(ipLoc)
  def winSizePts() = Common.ip2pts(ipWinSize)
}
