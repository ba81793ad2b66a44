/*
 * Computes one feature Result per square-with-slice, in parallel, from that slice's processor
 * clipped to the square, and can paint the results back into a full-size stack where slice z's
 * features fill slices z*dim to z*dim+dim-1.
 */
package lpx.ijp.plg.features

import lpx.ijp.lib._

final class SqzsToImg(ft: FeatureBase, rectzs: Array[SqZ], includeXy: Boolean) extends ProcStk {
  import ij.process.ImageProcessor
  import ij.ImageStack
  def titlePostfix = mkTitle(Seq("ft"))
  def extractFeatures(ist: ImageStack): Array[Result] = {
    val ips: Array[ImageProcessor] = UtilImg.ist2ips(ist)
    // Extract features
    val resArr = Array.ofDim[Result](rectzs.length)
    UtilIj.withProgressBar(rectzs.length, "1/2", Util.numProcessors) {
      progressBar =>
        Util.parallelForeach(rectzs) { (rectz, idx, thr) =>
          // Only the first result keeps feature names
          val resTarget = if(idx == 0) new Result else new NonamedResult
          val res = ft.extract(ips(rectz.z), Some(rectz.rectangle), resTarget)
          // Without includeXy, the first two entries are dropped, so every result's size, and thus
          // dim, shrinks by two.
          resArr(idx) = if(includeXy) res else res.drop(2)
          if (thr == 0) progressBar.next()
        }
    }
    resArr
  }
  def procStk(ist: ImageStack) = {
    val resArr = extractFeatures(ist)
    assert(resArr.map(_.size).distinct.length == 1, "feature dim mismatch")
    val dim = resArr(0).size
    // Make a target image stack
    val istDraw = resArr(0).genEmptyIstTimes(ImgF.mk(ist), rectzs.map(_.z).max + 1)
    // Draw features to the target image stack
    Util.parallelForeach(rectzs) { (rectz, idx, thr) =>
      resArr(idx).drawToIstWithZPad(istDraw, rectz.rectangle, dim * rectz.z)
    }
    // Return the target output
    istDraw
  }
}
