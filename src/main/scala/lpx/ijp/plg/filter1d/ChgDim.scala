/*
 * Reshapes an image stack to new x, y and z sizes by copying pixel values in scan order (x
 * fastest, then y, then slice) into a newly filled stack. Two closures built by mkPixStream walk
 * the source and destination stacks, and each loop step reads one source pixel into the shared
 * variable i and then writes it to the next destination pixel. Copying stops when either stream
 * steps past its last slice and calls the abort handler supplied by breakable.
 */
package lpx.ijp.plg.filter1d

import lpx.ijp.lib._
import ij.ImageStack
import ij.process.ImageProcessor

/**
 * change dimension
 * @param dim (x,y,z); value <= 0: calculated automatically (at most one)
 */
class ChgDim(dim: Array[Int])
extends ProcStk {
  import ImgBase._
  import Util._

  require(dim.size == 3, "dim.size must be 3")
  // At most one size may be left for automatic calculation.
  require((dim filter (_ <= 0) size) <= 1, "ambiguous dim")
  private val (wantX, wantY, wantZ) = (dim(0), dim(1), dim(2))

  override def titlePostfix: String = mkTitle("chgDim")

  private def mkPixStream(ist: ImageStack,
    callback: (ImageProcessor, Int, Int) => Unit, abort: () => Unit
  ): () => Unit = {
    val (numX, numY, numZ) = UtilImg.dim(ist)
    val ips = UtilImg.ist2ips(ist)
    // x starts at -1 so that the first call lands on pixel (0, 0) of slice 0.
    var (x, y, z) = (-1, 0, 0)
    var curIp: ImageProcessor = ips(z)

    () => {
      x += 1
      if (x >= numX) {
        x = 0; y += 1
        if (y >= numY) {
          x = 0
          y = 0
          z += 1
          if (z >= numZ) {
            // abort must leave the closure here, because ips(z) past the last slice is out of
            // range.
            abort()
          }
          curIp = ips(z)
        }
      }
      callback(curIp, x, y)
    }
  }

  private def mkPixSrc(ist: ImageStack, cb: Int => Unit, abort: () => Unit)
  = mkPixStream(ist, (ip, x, y) => cb(ip.get(x, y)), abort)

  private def mkPixDst(ist: ImageStack, cb: => Int, abort: () => Unit)
  = mkPixStream(ist, (ip, x, y) => ip.set(x, y, cb), abort)

  def procStk(istSrc: ImageStack): ImageStack = {
    val (numX, numY, numZ) = UtilImg.dim(istSrc)
    val orgXyz = numX * numY * numZ

    def calcNew(want: Int, wantOthers: Double) =
      // Example: a 10x10x4 source has 400 pixels, so dim (20, 0, 2) gives a y size of ceil(400 /
      // 40) = 10.
      if (want > 0) want else (orgXyz / wantOthers).ceil.toInt

    val newX = calcNew(wantX, wantY * wantZ)
    val newY = calcNew(wantY, wantZ * wantX)
    val newZ = calcNew(wantZ, wantX * wantY)

    ImgBase(istSrc).mkFilledIstRet(newX, newY, newZ) { istDst =>
      breakable { abort =>
        var i = 0
        val pSrc = mkPixSrc(istSrc, intensity => i = intensity, abort)
        // i is passed by name, so each write reads the value that pSrc has just stored.
        val pDst = mkPixDst(istDst, i, abort)

        while (true) {
          pSrc()
          pDst()
        }
      }
    }
  }
}
