/*
 * Pseudo-inverts a deformation. Each index-image pixel at loc with value idx means loc came from
 * source position idx. Locations are grouped by idx, and each output position becomes the average
 * of the deformed pixels that came from it.
 */
package lpx.ijp.plg.deform2d

import lpx.ijp.lib.{Util, ImgF, ImgBase, ProcConv}
import ij.process.ImageProcessor
import scala.collection.mutable.{HashMap, ArrayBuffer}

/*
以图片左上角为原点，向右方向为x，向下方向为y。
 */

/** 图像已变形，用此方法伪恢复，
* 新图像的每个像素是变形图像中对应所有像素的平均值。*/
class RevDeform(ipIdx:ImageProcessor, dstNumX:Int, dstNumY:Int) extends ProcConv {
  private val idxs = ImgF.toArr(ipIdx, false)
    .map(_.round)
  /**
   * Groups locations by index value. For example, idxs [2,0,2] gives {2 -> [0,2], 0 -> [1]}.
   */
  private val idx2locs:Map[Int, Array[Int]] =
    Util.accMap{(acc:HashMap[Int, ArrayBuffer[Int]]) =>
      for ((idx, loc) <- idxs.zipWithIndex){
        acc.getOrElseUpdate(idx, new ArrayBuffer[Int]) += loc
      }
    }.map(pair => pair._1 -> pair._2.toArray).toMap
  private val idxKeySet = idx2locs.keySet

  def titlePostfix: String = "revDeform"

  def procSli(ipSrc: ImageProcessor): ImageProcessor = {
    ImgBase(ipSrc).mkRet(dstNumX, dstNumY){ipDst =>
      for (dstPos <- 0 until ipDst.getPixelCount){
        // Output positions that no location maps to stay unwritten. Every key has at least one
        // location, so the division below never uses a zero length.
        if (idxKeySet.contains(dstPos)){
          // Locations are positions in the index image, so ipSrc is read with the index image's
          // pixel layout.
          val intensities = idx2locs(dstPos).map(ipSrc.getf)
          val average = intensities.sum / intensities.length
          ipDst.setf(dstPos, average)
        }
      }
    }
  }
}
