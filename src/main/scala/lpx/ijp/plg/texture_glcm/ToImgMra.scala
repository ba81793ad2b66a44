/*
 * Turns an 8-bit stack into a float feature image. At each pyramid level it resizes the slices,
 * builds GLCMs in four directions and writes the five features of each. There is one column per
 * slice, or a single column when stkGlobal pools all slices into the same matrices.
 * getNamesOfEachDim names every row, and with verbose a Result window lists the names and values.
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

/**Multi Resolution Analysis(MRA).
 * 
 * @param stkGlobal	calculate feature for each stack, or each slice 
 * @param maxLevel	maximum level on the pyramid structure. if 0, levels continue while the image stays at least 3 pixels.
 * @param shrink	shrink factor
 * @param verbose	show Result window
 */
final class ToImgMra(stkGlobal:Boolean, maxLevel:Int, shrink:Double, verbose:Boolean) extends ProcStk {
  import Glcm._
  import ToImg._
  override def titlePostfix = "glcm"
  /**
   * Name order (feature, then level, then angle) matches the row layout in setIpFromGlcms, so
   * element i names row i.
   */
  def getNamesOfEachDim(numX:Int, numY:Int):Array[String] = {
    val sizes = getSizes(numX, numY, maxLevel, shrink)
    for {
      name <- Array("Asm", "Contrast", "Correlation", "Idm", "Entropy")
      level <- 0 until sizes.length
      angle <- Array("N", "NE", "E", "SE")
    } yield "glcm_%s%s%s".format(name, level, angle)
  }

  override def procStk(ist:ImageStack):ImageStack = {
    val (numX, numY, numStk) = UtilImg.dim(ist)
    val sizes = getSizes(numX, numY, maxLevel, shrink)
    val (dstNumX, dstNumY) = (if (stkGlobal) 1 else numStk, sizes.length * numOfBasicRelations * numOfFeatures)
    val makerOpt = if (!verbose) None else Some(UtilIj.resultWin("",
      Util.accArr{(acc:ArrayBuffer[String]) => {
        getNamesOfEachDim(numX, numY).foreach{n => acc += "%s: %s".format(acc.size, n)}
      }}
    ){(maker:UtilIj.ResultWinMaker) => {}})
    UtilImg.ip2ist(ImgF.mkRet(dstNumX, dstNumY, {(ipDst:ImageProcessor) => {
      val ips = UtilImg.ist2ips(ist)
      if (stkGlobal) {
        setIpFromGlcmsEachSize(ipDst, 0, sizes, ips)
      } else {
        for ((ip, z) <- ips.zipWithIndex) setIpFromGlcmsEachSize(ipDst, z, sizes, Array(ip))
      }
      makerOpt.foreach{ToImg.writeFeatures(_, ipDst)}
    }}))
  }
  private def setIpFromGlcmsEachSize(ipDst:ImageProcessor, x:Int, sizes:Array[(Int, Int)], ipsSrc:Array[ImageProcessor]) = {
    // Each feature owns a block of levels × 4 rows; e.g. 3 levels give 60 rows, and Contrast at
    // level 1, NE lands in row 12 + 4 + 1 = 17.
    val glcmTypePad = ipDst.getHeight / numOfFeatures
    for (i <- 0 until sizes.length) {
      setIpFromGlcms(
        i, getGlcmsAtBasicRelations(resize(ipsSrc, sizes(i))),
        ipDst, x, glcmTypePad
      )
    }
  }
  private def setIpFromGlcms(
    level:Int, glcms:Array[Glcm], ipDst:ImageProcessor, x:Int, glcmTypePad:Int
  ) = {
    require(glcms.length == numOfBasicRelations, "invalid glcms.size")
    for ((glcm, j) <- glcms.zipWithIndex) {
      val idx = level * numOfBasicRelations + j
      ipDst.setf(x, idx + 0*glcmTypePad, glcm.asm.toFloat)
      ipDst.setf(x, idx + 1*glcmTypePad, glcm.contrast.toFloat)
      ipDst.setf(x, idx + 2*glcmTypePad, glcm.correlation.toFloat)
      ipDst.setf(x, idx + 3*glcmTypePad, glcm.idm.toFloat)
      ipDst.setf(x, idx + 4*glcmTypePad, glcm.entropy.toFloat)
    }
  }
  
  // Runs in the constructor, so a bad shrink fails before any image is processed.
  require(shrink < 1.0, "shrink must be < 1.0")
}
