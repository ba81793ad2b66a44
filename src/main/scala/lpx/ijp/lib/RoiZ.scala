package lpx.ijp.lib

import ij.gui._
import ij.process._
import ij._

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.plg.roi_util.Painter

object RoiZ {
  val syms: Array[Symbol] = Array('curSli, 'curStk, 'mgrAll, 'mgrSel, 'mgrNotSel)

  def fromRoi(roi: Roi): RoiZ =
    fromRoi(roi, Option(roi.getName).map(UtilRoiMgr.label2z(_, 0)).getOrElse(0))

  def fromRoi(roi: Roi, z: Int): RoiZ = new RoiZ(roi, z)

  def mgrAll: Array[RoiZ] = fromSym('mgrAll, null: ImagePlus)
  /**
   *  @param sym Available values:
   *             - 'curSli - current slice
   *             - 'curStk - current stack
   *             - 'mgrAll - all ROIs in ROI Manager
   *             - 'mgrSel - selected ROIs in ROI Manager
   *             - 'mgrNotSel - not selected ROIs in ROI Manager
   */
  def fromSym(sym: Symbol, impGetter: => ImagePlus): Array[RoiZ] = {
    // resources might be shared within this function
    lazy val imp = impGetter
    lazy val (numX, numY, numZ) = UtilImg.dim(imp)
    // ImagePlus slices are 1-based; z values here are 0-based.
    lazy val curZ = imp.getSlice - 1

    def impRoi(z: Int) = {
      // The clone keeps renaming from touching the ROI attached to the image.
      val newRoi = Option(imp.getRoi).getOrElse {
        throw new IllegalArgumentException("ROI not found in current image")
      }.clone().asInstanceOf[Roi]

      val name = Option(newRoi.getName).getOrElse("")
      // Only a name from which label2z reads a z is rewritten to the target z; other names are
      // kept as they are.
      if (UtilRoiMgr.label2z(name, -1) != -1)
        UtilRoiMgr.setName(newRoi, z, UtilRoiMgr.label2ann(name))
      newRoi
    }

    def toRoiZ(roi: Roi) = {
      // An unnamed manager ROI takes the current slice, which forces the image getter to run.
      val name = Option(roi.getName).getOrElse(UtilRoiMgr.mkName(roi, curZ))
      new RoiZ(roi, UtilRoiMgr.label2z(name, 0))
    }

    // Any symbol not listed throws a MatchError.
    val zs: Array[RoiZ] = sym match {
      case Symbol("curSli") => Array(new RoiZ(impRoi(curZ), curZ))
      case Symbol("curStk") => (0 until numZ).map(z => new RoiZ(impRoi(z), z)).toArray
      case Symbol("mgrAll") => UtilRoiMgr.All.rois.map(toRoiZ)
      case Symbol("mgrSel") => UtilRoiMgr.Sel.rois.map(toRoiZ)
      case Symbol("mgrNotSel") => UtilRoiMgr.NotSel.rois.map(toRoiZ)
    }

    // An empty manager or a zero-slice stack fails here with IllegalArgumentException.
    require(zs.nonEmpty, "ROI not found")

    zs
  }
}

/** Joint of orthogonal ROI and Z */
case class RoiZ(roi: Roi, z: Int) {
  require(z >= 0, "z must be >= 0")

  /* constructors */ {
    // This names the passed Roi in place, so the caller's object is changed.
    if (Option(roi.getName).isEmpty) UtilRoiMgr.setName(roi, z, "")
  }

  def name = roi.getName

  lazy val bounds = roi.getBounds
  lazy val x0 = bounds.x
  lazy val y0 = bounds.y
  /** For polygon ROIs, it's the width and height of the bounding rectangle, not the ROI. */
  lazy val numX = bounds.width
  lazy val numY = bounds.height
  /** X just past the right edge of the bounding rectangle */
  lazy val x1 = x0 + numX
  lazy val y1 = y0 + numY
  /** Center X of bounding rect */
  lazy val cx = x0 + numX / 2
  lazy val cy = y0 + numY / 2

  def locStr: String = locStrWithSep(" ")

  def locStrWithSep(sep: String) = "%s%s%s%s%s%s%s%s%s".format(
    x0, sep, y0, sep, numX, sep, numY, sep, z
  )

  def mapRoi(f: Roi => Roi): RoiZ = copy(roi = f(roi))
  def mapZ(f: Int => Int): RoiZ = copy(z = f(z))

  def toCoor(newX: Option[Int], newY: Option[Int], newZ: Option[Int], addAnn: String): RoiZ = {
    val newZUse = newZ getOrElse z
    val newAnn = UtilRoiMgr.roi2ann(roi) + addAnn
    val roi1 = roi match {
    // A Line is moved by its first endpoint and keeps its direction vector, not its bounds corner.
    case line: Line =>
      val newXUse = newX getOrElse line.x1
      val newYUse = newY getOrElse line.y1
      val dx = line.x2 - line.x1
      val dy = line.y2 - line.y1
      new Line(newXUse, newYUse, newXUse + dx, newYUse + dy)
    case _ =>
      val newRoi = roi.clone().asInstanceOf[Roi]
      val newXUse = newX getOrElse x0
      val newYUse = newY getOrElse y0
      newRoi.setLocation(newXUse, newYUse)
      newRoi
    }

    UtilRoiMgr.setName(roi1, newZUse, newAnn)
    RoiZ(roi1, newZUse)
  }

  def addCoor(dx: Int, dy: Int, dz: Int, addAnn: String): RoiZ = {
    val (newX, newY) = roi match {
    case line: Line => (line.x1 + dx, line.y1 + dy)
    case _          => (x0      + dx, y0      + dy)
    }
    val newZ = z + dz
    this.toCoor(Some(newX), Some(newY), Some(newZ), addAnn)
  }

  /** Crops the region */
  def cropSq(ist: ImageStack): ImageProcessor =
    // Stack processors are 1-based, hence z + 1.
    ImgBase(ist).crop(ist.getProcessor(z + 1), x0, y0, numX, numY, false)

  /** Pastes to the same position and size */
  def pasteTo(ist: ImageStack, ip: ImageProcessor): Unit =
    ist.getProcessor(z + 1).copyBits(ip, x0, y0, Blitter.COPY)

  def toSqZ: SqZ = new SqZ(x0, y0, numX, numY, z)

  /** @return false if that is null; true if equal or with the same ROI and Z */
  def isSame(that: RoiZ): Boolean = Option(that).nonEmpty && ((this == that) || {
    this.z == that.z &&
    this.roi == that.roi
  })

  private def makeEmptyIp(implicit imgBase: ImgBase): ImageProcessor = {
    // pre-allocate temporary buffer enough to contain ROI
    if (roi.isLine) {
      // A wide line reaches past its bounds by about half its width; width 5 gives a pad of 3.
      val pad = (UtilRoi.getLineWidth / 2 + 1)
      imgBase.mk(x1 + pad, y1 + pad)
    } else {
      // The buffer starts at the origin, so pixel coordinates in toPixGrp are image coordinates.
      imgBase.mk(x1, y1)
    }
  }

  private def makeBileveledIp: ImageProcessor = {
    val ipRet = makeEmptyIp(Img8)
    Painter.fillByRoiInSitu(ipRet, 255, roi)
    ipRet
  }

  def toPixGrp: PixGrp = {
    val ipBi = makeBileveledIp
    val (numX, numY) = UtilImg.dim(ipBi)
    val (xs, ys) = Util.accArr { (xsBuf: ArrayBuffer[Int], ysBuf: ArrayBuffer[Int]) =>
      for (y <- 0 until numY; x <- 0 until numX) {
        if (ipBi.get(x, y) != 0) {
          xsBuf += x
          ysBuf += y
        }
      }
    }
    new PixGrp(xs, ys)
  }
}
