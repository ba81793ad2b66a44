package lpx.ijp.plg.crop

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.UtilRoi

object Crop {

  def init(ist: ImageStack): Crop = {
    val (numX, numY, numZ) = UtilImg.dim(ist)
    new Crop(ist, 0, 0, 0, numX - 1, numY - 1, numZ - 1, 1, 1, 1)
  }
  
  /**
   * Create initial ROI from current ROI of the image. If ther is no ROI in the current image, create ROI from its size.
   */
  def initWithRoiAndCurrentSlice(imp: ImagePlus): Crop = {
    // Starts from the full stack, so z1 stays the last slice and the ROI only sets x and y.
    val c=init(imp.getStack())
    UtilRoi.get(imp) match {
      case Some(roi) => {
        val rect = roi.getBounds()
        // ROI bounds are exclusive at the far edge and Crop ends are inclusive. For example, x=10
        // with width 5 gives x1=14. Slices count from 1, hence the minus one.
        c.update0(rect.x, rect.y, imp.getCurrentSlice() - 1).update1(rect.x + rect.width - 1, rect.y + rect.height - 1, c.z1)
      }
      case None => {
        c.update0(c.x0, c.y0, imp.getCurrentSlice() - 1)
      }
    }    
  }
}

/**
 * Arguments for crop. The parameter for the actual crop process is (x0,y0,z0) (x1,y1,z1) and (dx,dy,dz)
 * In addition to them, this class holds the image stack which is the subject of the cropping and "result hints"
 * such as sizex, sizey, ... etc. These are calculated from the main parameter and the stack.
 *
 * About the main parameters:
 *
 * Basically, (x0,y0,z0) tells the starting voxel in the 3D image, then (dx,dy,dz) is the increment to next voxel.
 * Process will stop before or when it goes over (x1,y1,z1). So how many voxels are included in the result is 1+(x1-x0)/dx
 *
 * In addition to simple case, this class is designed to behave sensibly in more general cases.
 * It shows no dialog. It simply does the best effort.
 * If the starting point (x0,y0,z0) is out of the image, then the value "modulo the size of the image" is used.
 *  So if the x0 is -1 and the width (size of x) is 512, actual start x is 511.
 * If the x1 is smaller than x0, then dx is made negative. Otherwise dx is made positive.
 * If dx is 0, it is considered 1.
 *
 */
class Crop(
  ist: ImageStack, val x0: Int, val y0: Int, val z0: Int, val x1: Int, val y1: Int, val z1: Int, val dx: Int = 1, val dy: Int = 1, val dz: Int = 1) {
  
  import Util._
  import UtilImg._

  /**
   * Dimensions come from the constructor stack, including when procStk is given another source
   * stack.
   */
  private lazy val (numX, numY, numZ) = UtilImg.dim(ist)
  private lazy val x0R = inRegion(x0, numX)
  private lazy val y0R = inRegion(y0, numY)
  private lazy val z0R = inRegion(z0, numZ)
  private lazy val x1R = inRegion(x1, numX)
  private lazy val y1R = inRegion(y1, numY)
  private lazy val z1R = inRegion(z1, numZ)
  private lazy val dxR = normalizeDelta(dx, x0R, x1R)
  private lazy val dyR = normalizeDelta(dy, y0R, y1R)
  private lazy val dzR = normalizeDelta(dz, z0R, z1R)
  private lazy val sizeX = calcSize(x0R, x1R, dxR)
  private lazy val sizeY = calcSize(y0R, y1R, dyR)

  private def inRegion(i: Int, num: Int): Int = {
    // Scala % keeps the dividend's sign, so -1 % 512 is -1 and is lifted to 511. A zero size
    // throws ArithmeticException.
    val j = i % num
    if (j < 0)
      j + num
    else
      j
  }

  private def normalizeDelta(delta: Int, start: Int, stop: Int): Int =
    // The sign comes from the order of start and stop, and the magnitude is at least 1. For
    // example, dx=0 from 10 to 2 gives -1.
    if (start <= stop)
      math.max(math.abs(delta), 1)
    else
      math.max(math.abs(delta), 1) * -1

  private def genCoorArr(start: Int, stop: Int, delta: Int): Array[Int] = {
    (start to stop by delta).toArray
  }

  private def calcSize(start: Int, stop: Int, delta: Int): Int = {
    var acc = 0
    var i = start
    do {
      acc += 1
      i += delta
    } while (delta > 0 && i <= stop || delta < 0 && i >= stop)
    acc
  }

  /**
   * The other corner and the steps are passed already wrapped and normalised, so they are not
   * wrapped again.
   */
  def update0(newX0: Int, newY0: Int, newZ0: Int = z0) = new Crop(ist, newX0, newY0, newZ0, x1R, y1R, z1R, dxR, dyR, dzR)

  def update1(newX1: Int, newY1: Int, newZ1: Int = z1) = new Crop(ist, x0R, y0R, z0R, newX1, newY1, newZ1, dxR, dyR, dzR)

  def updateDelta(newDx: Int, newDy: Int, newDz: Int) = new Crop(ist, x0R, y0R, z0R, x1R, y1R, z1R, newDx, newDy, newDz)

  def updateZ(newZ0: Int, newZ1: Int, newDz: Int) = new Crop(ist, x0R, y0R, newZ0, x1R, y1R, newZ1, dxR, dyR, newDz)

  def procStk: ImageStack = procStk(ist, None)

  /** Returns a new instance of processed image stack */
  def procStk(imgBase: Option[ImgBase]): ImageStack = procStk(ist, imgBase)

  def procStk(imgBase: ImgBase): ImageStack = procStk(ist, Some(imgBase))

  /** Returns a new instance of processed iamge stack. Process needs only slice so parallel version is provided. */
  def procStk(istSrc: ImageStack, imgBase: Option[ImgBase]): ImageStack = {
    val ipsSrc = ist2ips(istSrc)
    val titlesSrc = ist2titles(istSrc)
    // The step's sign always points from z0R toward z1R, so this range is never empty.
    val zArr = genCoorArr(z0R, z1R, dzR)
    val ipsDst = Array.ofDim[ImageProcessor](zArr.size)
    val titlesDst = Array.ofDim[String](zArr.size)
    // Each task writes only its own idx slot, so slice order survives parallel execution.
    parallelForeach(zArr, proc = (z: Int, idx: Int, thr: Int) => {
      ipsDst(idx) = procSli(ipsSrc(z), imgBase)
      titlesDst(idx) = titlesSrc(z)
    })
    ips2ist(ipsDst, titlesDst)
  }

  private def procSli(ipSrc: ImageProcessor, imgBase: Option[ImgBase]): ImageProcessor = {
    val processor = imgBase match {
      // The processor is sized by calcSize, and the loops below must stop on the same condition or
      // set() goes out of bounds.
      case Some(base) => base.mk(sizeX, sizeY)
      case None => ipSrc.createProcessor(sizeX, sizeY)
    }

    // same image type: copy raw values, otherwise convert through float values
    if (imgBase.isDefined && ImgBase(ipSrc) == imgBase.get) {
      var y = y0R
      var yi = 0
      do {
        var x = x0R
        var xi = 0
        do {
          // Raw values are copied only when both sides have the same image type.
          processor.set(xi, yi, ipSrc.get(x, y))
          xi += 1
          x += dxR
        } while (dxR > 0 && x <= x1R || dxR < 0 && x >= x1R)
        yi += 1
        y += dyR
      } while (dyR > 0 && y <= y1R || dyR < 0 && y >= y1R)
    } else {
      var y = y0R
      var yi = 0
      do {
        var x = x0R
        var xi = 0
        do {
          processor.setf(xi, yi, ipSrc.getf(x, y))
          xi += 1
          x += dxR
        } while (dxR > 0 && x <= x1R || dxR < 0 && x >= x1R)
        yi += 1
        y += dyR
      } while (dyR > 0 && y <= y1R || dyR < 0 && y >= y1R)
    }
    processor
  }
}
