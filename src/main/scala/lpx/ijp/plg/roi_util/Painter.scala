/*
 * Paints ImageJ ROIs into pixel data. The companion object holds in-place routines that fill,
 * outline or dot one ROI on one processor, and one that blends a source image with a mask image. A
 * Painter instance keeps an array of RoiZ targets and runs one of those routines on the image
 * handed back by ImgA's dup helpers. For a stack each target is painted only on the slice at its z
 * index, while for a single processor every target lands on the same image regardless of z. The
 * mask methods paint the targets onto a fresh 8-bit image, and applyMask then keeps source pixels
 * only where that mask is nonzero.
 */
package lpx.ijp.plg.roi_util

import java.awt.Color

import ij.gui.Roi
import ij.process.{ImageProcessor => Ip, Blitter}
import ij.ImageStack
import lpx.ijp.lib.{RoiZ, Img8, ImgA, UtilRoi, UtilImg}

object Painter {
  def fillByRoiInSitu(ip: Ip, intensity: Double, r: Roi){
    ip setValue intensity;
    r.getType match {
      // The ROI's own mask covers only its bounding box, so it is copied into a full-size 8-bit
      // mask at the box's x,y offset to line up with ip before filling.
      case Roi.OVAL | Roi.COMPOSITE => {
        val ipMask = Img8.mkRet(ip){ ipDst =>
          val rect = r.getBounds
          UtilImg.blitterXyInSitu(ipDst, r.getMask, Blitter.COPY, rect.x, rect.y)
        }
        ip fill ipMask
      }
      case _ => {
        if( r.isLine ){
          r setStrokeWidth( UtilRoi.getLineWidth ); //将线宽设定为绘图工具的线宽
          // A straight line wider than one pixel is filled as its polygon; thinner or non-straight
          // lines are drawn pixel by pixel.
          if(UtilRoi.isStraightLine(r) && UtilRoi.getLineWidth>1)
            ip fillPolygon r.getPolygon
          else
            r drawPixels ip
        } else {
          ip setRoi r
          // When the ROI has no mask, the whole rectangle set by setRoi is filled; the ROI is
          // cleared afterwards so later calls on ip see the full image.
          r.getMask match {
            case mask if mask ne null => {
              ip fill mask
              ip reset ip.getMask
            }
            case _ => ip.fill
          }
          ip.resetRoi()
        }
      }//case _
    }//match
  }

  def drawByRoiInSitu(ip: Ip, value: Double, roi: Roi) {
    ip setValue value
    roi drawPixels ip
  }

  def drawByRoiInSitu(ip: Ip, color: Color, roi: Roi) {
    ip setColor color
    roi drawPixels ip
  }
  def drawPointByRoiInSitu(ip: Ip, value: Float, roi: Roi) {
    val (numX, numY) = UtilImg dim ip
    for( awtPoint <- UtilRoi.roi2points(roi) ){
      val (x, y) = (awtPoint.x, awtPoint.y)
      // Points outside the image are skipped instead of being written out of bounds.
      if( (x>= 0 && x<numX) && (y>=0 && y<numY) )
        ip setf(x, y, value)
    }
  } 
  
  /*
   *>>> 将图像ip上的mask覆盖pixel设为transparent, 其他设为原始图像对应点的值
   * 0 transparent (显示下层的图像B)
   * x 显示图像A
   */
  def applyMaskByImg(ipSrc: Ip, ipMask: Ip, intensity: Float): Ip = ImgA.mkRet(ipSrc){ ipDst =>
    // Example: mask [0, 255], source [10, 20], intensity 5 gives [5, 20]; with intensity 0 the
    // masked-out pixel is left as ImgA.mkRet produced it.
    for(i <- 0 until ipDst.getPixelCount ){
      ipMask get i match {
        case 0 =>   if(intensity != 0f) ipDst setf(i, intensity)
        case _ =>   ipDst set(i, ipSrc get i)
      }//match
    }//for i
  }
}

/**Just a stupid tool*/
class Painter( private val tgtRzs: Array[RoiZ] ){
  import Painter._

  def this(rz: RoiZ) { this(Array(rz)) }
  def this(r: Roi) { this(RoiZ fromRoi r) }

  private def ist2istRz( istSrc: ImageStack )( procInSitu: (Ip, RoiZ)=>Unit ) = ImgA.dupIstRet(istSrc, false){ istDst =>
    val ips = UtilImg ist2ips istDst
    val (_, _, numZ) = UtilImg dim istDst
    // A target whose z is negative or not below the slice count is skipped without error.
    for(rz <- tgtRzs){ val z=rz.z
      if( z>=0 && z<numZ )
        procInSitu(ips(z), rz)
    }//for rz
  }

  private def ip2ipRz( ipSrc: Ip )( procInSitu:(Ip, RoiZ)=>Unit ) = ImgA.dupRet(ipSrc, false){ ipDst =>
    // z is ignored here, and targets are painted in array order, so a later one overwrites an
    // earlier one where they overlap.
    for(rz <- tgtRzs){
      procInSitu(ipDst, rz)
    }//for rz
  }

  ///*target*/addressing in ImageStack and processing whole stack
  def fill(istSrc: ImageStack, intensity: Double): ImageStack = ist2istRz(istSrc){ (ip, rz)=> fillByRoiInSitu(ip, intensity, rz.roi) }
  def draw(istSrc: ImageStack, intensity: Double): ImageStack = ist2istRz(istSrc){ (ip, rz)=> drawByRoiInSitu(ip, intensity, rz.roi) }
  def drawPoint(istSrc: ImageStack, intensity: Float): ImageStack = ist2istRz(istSrc){ (ip, rz)=> drawPointByRoiInSitu(ip, intensity, rz.roi) }
  ///*target*/addressing in ImageProcessor
  def fill(ipSrc: Ip, intensity: Double ): Ip = ip2ipRz(ipSrc){ (ip, rz)=> fillByRoiInSitu(ip, intensity, rz.roi) }
  def draw(ipSrc: Ip, intensity: Double ): Ip = ip2ipRz(ipSrc){ (ip, rz)=> drawByRoiInSitu(ip, intensity, rz.roi) }
  def drawPoint(ipSrc: Ip, intensity: Float ): Ip = ip2ipRz(ipSrc){ (ip, rz)=> drawPointByRoiInSitu(ip, intensity, rz.roi) }

  def mask(istSrc: ImageStack, intensity: Int=255): ImageStack = {
    val (w, h, d) = UtilImg dim istSrc
    // The new 8-bit stack has the source's width, height and depth, and the targets are filled
    // with intensity, 255 by default.
    fill(Img8 mkFilledIst(w, h, d), intensity)
  }
  def mask(ipSrc: Ip, intensity:Int ): Ip = fill(Img8 mk ipSrc, intensity)
  def mask(ipSrc: Ip): Ip = mask(ipSrc, 255)

  def applyMask(istSrc: ImageStack, intensity: Double): ImageStack = {
    val ipsMask = UtilImg ist2ips mask(istSrc)
    UtilImg.ist2istZ(istSrc){ (ipSrc, z)=>
      Painter.applyMaskByImg(ipSrc, ipsMask(z), intensity.toFloat)
    }
  }
  def applyMask(ipSrc: Ip): Ip = applyMask(ipSrc, 0)
  def applyMask(ipSrc: Ip, intensity: Double = 0 ): Ip = Painter.applyMaskByImg(ipSrc, mask(ipSrc), intensity.toFloat)

  def stepFill(istSrc: ImageStack): ImageStack = {
    // i counts only painted targets: targets at z 0, 0 and 5 on a 3-slice stack get values 1 and
    // 2, and the third is skipped without using a number; where targets overlap, the higher number
    // wins.
    var i = 1
    ist2istRz(istSrc) { (ip, rz) =>
      fillByRoiInSitu(ip, i, rz.roi)
      i+=1
    }
  }

}
