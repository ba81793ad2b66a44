/*
 * Draws random rectangles with a random slice index inside an image stack; getSqZs repeats getSqZ
 * num times.
 */
package lpx.ijp.plg.roi_util
import ij.ImageStack
import lpx.ijp.lib._
import rng._
object RndSmpl {
  def getSqZs(ist:ImageStack,width:Int,height:Int,num:Int)(implicit rnd:RngBase):Array[SqZ] =
    Array.fill(num){getSqZ(ist,width,height)}
  // a negative width or height is replaced by a random size that fits the image
  def getSqZ(ist:ImageStack,width:Int,height:Int)(implicit rnd:RngBase):SqZ = {
    val (imgWidth,imgHeight,imgDepth) = UtilImg.dim(ist)
    if(width < 0){
      // Only the width is filled in here; the recursive call then resolves height.
      getSqZ(ist,if(imgWidth<=1) 1 else rnd.nextInt(imgWidth - 1) + 1,height)
    }else if(height < 0){
      getSqZ(ist,width,if(imgHeight<=1) 1 else rnd.nextInt(imgHeight - 1) + 1)
    }else{
      require(imgWidth >= width && imgHeight >= height,"too large")
      // The corner bound is imgWidth - width + 1; for width 10 and size 4, the bound is 7.
      new SqZ(rnd.nextInt(imgWidth - width + 1),
              rnd.nextInt(imgHeight - height + 1),
              width,
              height,
              rnd.nextInt(imgDepth))
    }
  }
}
