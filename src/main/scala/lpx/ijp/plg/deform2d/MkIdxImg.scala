/*
 * Generates one float image whose pixels hold their own linear position, counted row by row from
 * 0. For example, in a 4-wide image pixel (x=1, y=2) holds 9.
 */
package lpx.ijp.plg.deform2d

import lpx.ijp.lib.{ImgF, ProcGenSli}
import ij.process.ImageProcessor

/*
以图片左上角为原点，向右方向为x，向下方向为y。
 */
/** 生成图像：每个像素的值等于其序号，从左到右从上到下，从0开始。*/
class MkIdxImg(numX:Int, numY:Int) extends ProcGenSli{
  def titlePostfix: String = "mkIdxImg"

  def proc(): ImageProcessor =
    ImgF.mkRet(numX, numY){ipDst =>
      for (i <- 0 until ipDst.getPixelCount){
        ipDst.setf(i, i.toFloat)
      }
    }

}
