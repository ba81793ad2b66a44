/*
 * Holds shared helpers. Rotate runs a processing step on a rotated image and rotates the result
 * back by the negated angle. ForMorphoProcessor sorts a MorphoProcessor by the type code of its
 * first structure element, so the Fast* classes can pick a routine.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ImgA
import ij.process.ImageProcessor
import mmorpho.MorphoProcessor

object Common {

  object Rotate {

    def withRotate(
      ip: ImageProcessor, degree: Double,
      interpolate: Boolean = true)(proc: ImageProcessor ⇒ ImageProcessor) =
      rotate(proc(rotate(ip, degree, interpolate)), -degree, interpolate)

    def withRotateByInSitu(
      ip: ImageProcessor, degree: Double,
      interpolate: Boolean = true)(procInSitu: ImageProcessor ⇒ Unit) = {
      val ipRot = rotate(ip, degree, interpolate)
      procInSitu(ipRot)
      // The reverse rotation acts on the same rotated processor, and that processor is what gets
      // returned.
      rotateInSitu(ipRot, -degree, interpolate)
      ipRot
    }

    private[this] def rotateInSitu(
      ip: ImageProcessor, degree: Double, interpolate: Boolean) = {
      if (interpolate) ip.setInterpolate(true)
      ip.rotate(degree)
    }

    def rotate(ip: ImageProcessor, degree: Double, interpolate: Boolean = true) =
      // The rotation works on the processor that ImgA.dupRet hands to the block, so the caller
      // passes ip itself.
      ImgA.dupRet(ip, false) { ip ⇒
        rotateInSitu(ip, degree, interpolate)
      }

  }

  object ForMorphoProcessor {

    // 4: horizontal line, 3: vertical line
    def isLineType(mp: MorphoProcessor) = {
      val se = mp.getSE(0)
      if (se.getType != 4 &&
        se.getType != 3)
        false else true
    }

    def isFreeType(mp: MorphoProcessor) = {
      // A type code of -1 sends FastDilate, FastErode, FastOpen and FastClose to the plain dilate
      // and erode routines.
      if (mp.getSE(0).getType == -1) true else false
    }

  }

}
