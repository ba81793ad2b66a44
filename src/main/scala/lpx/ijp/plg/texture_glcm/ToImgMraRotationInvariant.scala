/*
 * Works like the directional pyramid extraction, but reduces each level's four directional GLCMs
 * to the total, max, min and range of every feature. Permuting the four directions therefore
 * leaves the values unchanged. Rows hold feature, level and statistic, and columns are slices, or
 * one column when stkGlobal pools the stack.
 */
package lpx.ijp.plg.texture_glcm

import ij._
import ij.process.ImageProcessor
import scala.collection.mutable.ArrayBuffer
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util

/**Multi Resolution Analysis(MRA) & Rotation Invariant Features.
 * 
 * @param stkGlobal	calculate feature for each stack, or each slice 
 * @param maxLevel	maximum level on the pyramid structure
 * @param shrink	shrink factor
 * @param verbose	show Result window
 */
class ToImgMraRotationInvariant(
  stkGlobal:Boolean, maxLevel:Int, shrink:Double, verbose:Boolean
) extends ProcStk {
  override def titlePostfix = "glcmRotInv"
  
  import Glcm._
  import ToImg._

  /**
   * Statistic is the innermost loop, matching idx = level * 4 + j plus the feature's block offset.
   */
  def getNamesOfEachDim(numX:Int, numY:Int):Array[String] = {
    val sizes = getSizes(numX, numY, maxLevel, shrink)
    for {
      name <- Array("Asm", "Contrast", "Correlation", "Idm", "Entropy")
      level <- 0 until sizes.length
      stat <- Array("total", "max", "min", "range")
    } yield "glcm_%s%s%s".format(name, level, stat)
  }
  
  override def procStk(ist:ImageStack):ImageStack = {
    val (numX, numY, numStk) = UtilImg.dim(ist)
    val sizes = getSizes(numX, numY, maxLevel, shrink)
    val (dstNumX, dstNumY) = (if (stkGlobal) 1 else numStk, sizes.length * nStatRotationInvariant * numOfFeatures)
    val makerOpt = if (!verbose) None else Some(UtilIj.resultWin(
      "Glcm_ToImgRotationInvariant",
      Util.accArr{(acc:ArrayBuffer[String]) => 
        getNamesOfEachDim(numX, numY).foreach{acc += "%s: %s".format(acc.size, _)}
      }
    ){(maker:UtilIj.ResultWinMaker) => {}})
    UtilImg.ip2ist(ImgF.mkRet(dstNumX, dstNumY, {(ipDst:ImageProcessor) => {
      val ips = UtilImg.ist2ips(ist)
      if (stkGlobal) {
        setIpFromGlcmsEachSize(ipDst, 0, sizes, ips)
      } else {
        for (z <- 0 until ips.length) setIpFromGlcmsEachSize(ipDst, z, sizes, Array(ips(z)))
      }
      makerOpt.foreach{ToImg.writeFeatures(_, ipDst)}
    }}))
  }
  private def setIpFromGlcmsEachSize(ipDst:ImageProcessor, x:Int, sizes:Array[(Int, Int)], ipsSrc:Array[ImageProcessor]) = {
    // Each feature's block is levels × 4 rows high; e.g. with 2 levels, Entropy at level 1, max
    // sits in row 4*8 + 4 + 1 = 37.
    val glcmTypePad = ipDst.getHeight / numOfFeatures
    for (i <- 0 until sizes.length) {
      setIpFromGlcms(
        i, getGlcmsAtBasicRelations(resize(ipsSrc, sizes(i))),
        ipDst, x, glcmTypePad
      )
    }
  }
  private def setIpFromGlcms(
    level:Int, glcmsAngle:Array[Glcm], ipDst:ImageProcessor, x:Int, glcmTypePad:Int
  ) = {
    require(glcmsAngle.length == numOfBasicRelations, "invalid glcmsAngle.size")
    // Returns total, max, min and range in that order, the same order as the row names.
    val stats = Glcm.statForRotationInvariant(glcmsAngle)
    for (j <- 0 until stats.length) {
      val stat = stats(j)
      val idx = level * nStatRotationInvariant + j
      ipDst.setf(x, idx + 0*glcmTypePad, stat.asm)
      ipDst.setf(x, idx + 1*glcmTypePad, stat.contrast)
      ipDst.setf(x, idx + 2*glcmTypePad, stat.correlation)
      ipDst.setf(x, idx + 3*glcmTypePad, stat.idm)
      ipDst.setf(x, idx + 4*glcmTypePad, stat.entropy)
    }
  }
  
  // Evaluated during construction, so a shrink of 1 or more is rejected before any processing.
  require(shrink < 1.0, "shrink must be < 1.0")
}
