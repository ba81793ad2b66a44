/*
 * Turns an image stack into a coarser feature map: each square that MapSqManager places on the
 * step grid becomes a feature vector, written at one shrunk position across a block of dim slices
 * chosen by the square's source slice.
 */
package lpx.ijp.plg.features

import lpx.ijp.lib._

final class MapSqToImg(ft: FeatureBase, sizeX: Int, sizeY: Int,
  stepX: Int, stepY: Int, includeXy: Boolean) extends ProcStk {
  import ij.ImageStack
  def titlePostfix =
    mkTitle(Seq("ft", "mr", ft.featureSetName, sizeX, sizeY, stepX, stepY))
  def procStk(ist: ImageStack) = {
    val (_, _, n) = UtilImg.dim(ist)
    val mrm = new MapSqManager(ist, sizeX, sizeY, stepX, stepY)
    val rectzs = mrm.mkSqWithZs()
    val resArr = new SqzsToImg(ft, rectzs, includeXy).extractFeatures(ist)
    assert(resArr.map(_.size).distinct.length == 1, "feature dim mismatch")
    val dim = resArr(0).size
    // Make a target image stack
    val istDraw = resArr(0).genEmptyIstTimes(mrm.mkShrinkIp(ImgF), n)
    // Retrieve all `ImageProcessor`s from the target image stack
    val ipsDraw = UtilImg.ist2ips(istDraw)
    // Draw features to the target image stack
    UtilIj.withProgressBar(rectzs.length, "2/2", Util.numProcessors) {
      progressBar =>
        Util.parallelForeach(rectzs) { (rectz, idx, thr) =>
          // A square at x=20, y=10 with steps of 5 lands at (4, 2); from slice z=1 with dim=3, its
          // features start at slice 3.
          resArr(idx).drawToIpsWithZPad(ipsDraw, rectz.x / stepX, rectz.y / stepY, rectz.z * dim)
          if (thr == 0) progressBar.next()
        }
    }
    istDraw
  }
}
