package lpx.ijp.plg.filter2d

import scala.collection.JavaConversions._
import lpx.ijp.lib._
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.DecForestCommon
import ij.ImageStack
import ij.process.ImageProcessor

class InpaintingDecForest(istMaskOpt: Option[ImageStack], wrapWidth: Int, angles: Int, dfArg: String)
    extends InpaintingBase(istMaskOpt) {

  // two directions, 0 and 90 degrees, are the fewest whose projections recover both x and y.
  require(angles >= 2, "angles must be >= 2")

  private val dfParam = DecForestCommon parseArgToParamClass dfArg

  /**
   * unit direction vectors (cos, sin) spaced evenly over half a turn
   */
  private val factors = {
    // half a turn suffices, since the opposite direction only negates the projection. e.g. angles
    // = 4 gives 0, 45, 90 and 135 degrees.
    val deltaAngle = 180.0.toRadians / angles
    val indexRange = 0 until angles
    val arr = for (a <- indexRange) yield {
      (math.cos(a * deltaAngle).toFloat, math.sin(a * deltaAngle).toFloat)
    }
    arr.toArray
  }

  override def titlePostfix = mkTitle(Seq("inpdf", wrapWidth, angles, dfArg.replace(" ", "~")))

  /**
   * for each nan pixGrp, take the valid pixels around it as training data:
   * the coords projected onto each direction are the features,
   * the pixel value is the label.
   * a regression forest trained on them fills the nan pixGrp values.
   */
  override def procSliWithMask(ipTgt: ImageProcessor, ipMask: ImageProcessor) = {
    ImgF.dupRet(ipTgt, false) {
      ipDst =>
        trainAndInterpolate(ipMask, ipDst)
    }
  }

  private def trainAndInterpolate(ipMask: ImageProcessor, ipDst: ImageProcessor) = {
    import ipDst.{ setf, getf }

    val nanBlobs = getNanBlobs(ipDst, ipMask)
    for (nanBlob <- nanBlobs) {
      val teacherPoints = aroundValidPixs(ipDst, nanBlob, wrapWidth)
      val (teacherVectors, ys) = Util.accArr[Array[Float], Float] { (vecs, yVals) =>
        for ((x, y) <- teacherPoints) {
          vecs += (factors map { case (fx, fy) => x * fx + y * fy })
          yVals += getf(x, y)
        }
      }

      // one forest per blob, trained only on the valid pixels around that blob.
      val df = dfParam build (Arff vectorAndY2regressionArff (teacherVectors, ys))

      for ((x, y) <- nanBlob.toXys) {
        // features must be built exactly as in training, in the same factors order.
        setf(x, y, df estimate (factors map { case (fx, fy) => x * fx + y * fy }))
      }
    }
    nanBlobs
  }

}
