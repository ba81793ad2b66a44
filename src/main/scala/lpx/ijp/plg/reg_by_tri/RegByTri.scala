package lpx.ijp.plg.reg_by_tri

import Jama.Matrix
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._

object RegByTri {
  /** Processes the given image stack by registering to the user image its triangular ROI the same as the reference. */
  def procStkByRef(ist: ImageStack, tri: Triangle, refMat: Matrix, pad: Boolean): ImageStack = {
    import UtilImg.{ist2ist, dim}

    /* Collects settings from the argument. */
    val (w, h, _) = dim(ist)
    // The padding is taken from slice 1 alone. The mapping images are built once and shared by all
    // slices, since every slice uses the same triangle.
    val diag = ip2pad(ist getProcessor 1, pad)
    val (ipX, ipY, ipMask) = mkDiffIps(w, h, tri, refMat, diag)

    /* Processes each slice of the stack. */
    ist2ist(ist, procSliByDiffIps(_, ipX, ipY, ipMask))
  }

  /* Processes the given image by the source positions held in the given images. */
  private def procSliByDiffIps
    (ip: ImageProcessor, ipX: ImageProcessor, ipY: ImageProcessor, ipMask: ImageProcessor) =
  ImgF.mkRet(ipX)(ipDst => {
    import UtilImg.dim

    /* Does the mapping. */
    val (w, h) = dim(ipX)
    for (y <- 0 until h; x <- 0 until w) if (ipMask.get(x, y) != 0) {
      val v = ip.getInterpolatedValue(ipX.getf(x, y), ipY.getf(x, y))
      ipDst.setf(x, y, v.toFloat)
    }
  })

  def procStkBySli0(ist: ImageStack, pad: Boolean) = {
    import ij.gui.Roi._
    import UtilRoiMgr.getByZ

    /* Dispatch method by ROI type. */
    val rois = getByZ(0)
    // Only the type of slice 0's ROI is checked here; each branch then requires every slice to
    // hold exactly one ROI of that same type.
    require(rois.length == 1, "invalid number of ROI")
    rois(0).getType match {
      case POLYGON => procStkTriangleBySli0(ist, pad)
      case LINE => procStkHalfLineBySli0(ist, pad)
      case _ => throw new IllegalArgumentException("unsupported ROI type")
    }
  }

  /* For each slice, does the transform with a triangle ROI. */
  private def procStkTriangleBySli0(ist: ImageStack, pad: Boolean) = {
    import ij.gui.PolygonRoi
    import ij.gui.Roi._
    import UtilImg.{ist2istZ, dim}
    import UtilRoiMgr.getByZ

    /* Collects settings as arguments. */
    val (_, _, n) = dim(ist)
    val tris =
      for (z <- 0 until n) yield {
        val rz = getByZ(z)
        require(rz.length == 1, "invalid number of ROI")
        val r = rz(0)
        require(r.getType == POLYGON, "polygon ROI required")
        val pol = r.asInstanceOf[PolygonRoi]
        require(pol.getNCoordinates == 3, "triangle ROI required")
        Triangle fromPolygon pol.getPolygon
      }
    // Slice 0's triangle is the frame every slice is mapped into.
    val m = tris(0).toMatrix

    /* Processes the stack. */
    ist2istZ(ist, (ip, z) => procSliTriangleBySli0(ip, z, tris(z), m, pad))
  }

  /* For each slice, does the transform with a half line ROI. */
  private def procStkHalfLineBySli0(ist: ImageStack, pad: Boolean) = {
    import ij.gui.Line
    import ij.gui.Roi._
    import UtilImg.{ist2istZ, dim}
    import UtilRoiMgr.getByZ

    /* Collects settings as arguments. */
    val (_, _, n) = dim(ist)
    val tris =
      for (z <- 0 until n) yield {
        val rz = getByZ(z)
        require(rz.length == 1, "invalid number of ROI")
        val r = rz(0)
        require(r.getType == LINE, "line ROI required")
        Triangle fromHalfLine r.asInstanceOf[Line]
      }
    val m = tris(0).toMatrix

    /* Processes the stack. */
    ist2istZ(ist, (ip, z) => procSliTriangleBySli0(ip, z, tris(z), m, pad))
  }

  /* Maps the given slice onto the triangle of slice 0; slice 0 itself is only copied into the padded image. */
  private def procSliTriangleBySli0
    (ip: ImageProcessor, z: Int, tri: Triangle, tri0mat: Matrix, pad: Boolean) =
  {
    import UtilImg._

    val diag = ip2pad(ip, pad)
    val (numX, numY) = dim(ip)

    /* Does the mapping. */
    ImgF.mkRet(numX + 2 * diag, numY + 2 * diag)(ipDst => {
      ipDst setInterpolate true
      z match {
        // Slice 0 already lies in the reference frame, so it is only shifted by the padding.
        case 0 => blitterXyInSitu (ipDst, ip, 0, diag, diag)
        case _ =>
          val (ipX, ipY, ipMask) = mkDiffIps(numX, numY, tri, tri0mat, diag)
          val (w, h) = dim(ipDst)
          for (y <- 0 until h; x <- 0 until w) if (ipMask.get(x, y) != 0) {
            val v = ip.getInterpolatedValue(ipX.getf(x, y), ipY.getf(x, y))
            ipDst.setf(x, y, v.toFloat)
          }
      }
    })
  }

  /* Makes images of the source X and Y positions of each output pixel and a mask of the valid ones. */
  private def mkDiffIps(numX: Int, numY: Int, tri: Triangle, tri0mat: Matrix, pad: Int) =
  {
    /* Computes the inverse-mapping affine matrix. */
    val (x0, x1, x2, y0, y1, y2) = tri.toTuple
    val (u, v) = (new Matrix(Array(x0, x1, x2), 3), new Matrix(Array(y0, y1, y2), 3))
    // Row i of tri0mat is (xi, yi, 1) of the reference vertex, so solving gives a, b and c with
    // a*xi + b*yi + c equal to the slice's xi. Output pixels in the reference frame then read from
    // the slice. A collinear reference triangle makes the matrix singular.
    val vecAbc = try { tri0mat solve u getArray() }
    catch { case _: RuntimeException => throw new IllegalArgumentException("matrix is singular") }
    val vecDef = try { tri0mat solve v getArray() }
    catch { case _: RuntimeException => throw new IllegalArgumentException("matrix is singular") }

    /* Does the back-mapping. */
    val numXPad = numX + 2 * pad
    val numYPad = numY + 2 * pad
    val ipX, ipY = ImgF mk (numXPad, numYPad)
    val ipMask = Img8 mk (numXPad, numYPad)
    val (a, b, c) = (vecAbc(0)(0), vecAbc(1)(0), vecAbc(2)(0))
    val (d, e, f) = (vecDef(0)(0), vecDef(1)(0), vecDef(2)(0))
    for (y <- 0 until numY + 2 * pad; x <- 0 until numX + 2 * pad) {
      // Output pixel (x, y) stands for reference position (x - pad, y - pad).
      val srcX = a * (x - pad) + b * (y - pad) + c
      val srcY = d * (x - pad) + e * (y - pad) + f
      // Sources outside the slice stay unmasked and are never sampled.
      if (srcX >= 0 && srcX < numX && srcY >= 0 && srcY < numY) {
        ipX.setf(x, y, srcX.toFloat)
        ipY.setf(x, y, srcY.toFloat)
        ipMask.set(x, y, 0xff)
      }
    }
    (ipX, ipY, ipMask)
  }

  /* Returns the padding width to avoid clipping the rotated result. */
  private def ip2pad(ip: ImageProcessor, pad: Boolean) = {
    import UtilImg.dim
    import math.{hypot, round}

    val (w, h) = dim(ip)
    // The diagonal is the widest extent a rotated image can reach. For example, 640x480 gives 800,
    // so the output becomes 2240x2080.
    if (pad) round(hypot(w, h)).toInt
    else 0
  }

}
