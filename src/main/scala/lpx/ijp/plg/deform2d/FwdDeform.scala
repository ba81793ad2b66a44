/*
 * Rebuilds each slice by pulling pixels through an index image, whose value at each output
 * position names the linear source position to copy. The index image is rounded to ints once at
 * construction, and every slice passed to procSli reuses that array.
 */
package lpx.ijp.plg.deform2d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, ImgBase, ProcConv}

/*
以图片左上角为原点，向右方向为x，向下方向为y。
 */

/** 变形前的图像所有像素已丢失位置信息，
  * 现在有一张图，其中每个像素的值代表该像素在原图中的序号，
  * 有了它就能找回变形前的各像素，恢复图像。*/
class FwdDeform(ipIdx:ImageProcessor) extends ProcConv{
  private val idxs = ImgF.toArr(ipIdx, false)
    .map(_.round)

  def titlePostfix: String = "fwdDeform"

  def procSli(ipSrc: ImageProcessor): ImageProcessor = {
    ImgBase(ipSrc).mkRet(ipIdx){ipDst =>
      val ipSrcNPixs = ipSrc.getPixelCount
    // 按序号取原图中的像素，超出范围的序号跳过
      for (dstPos <- 0 until ipDst.getPixelCount){
        val srcPos = idxs(dstPos)
        // Indices below 0 or past the source pixel count, such as -1, leave that output pixel
        // unwritten.
        if (srcPos >= 0 && srcPos < ipSrcNPixs)
          ipDst.set(dstPos, ipSrc.get(srcPos))
      }
    }
  }
}
