/*
 * Replaces NaN pixels with values drawn at random from around each NaN region. NaN pixels are
 * segmented and grouped into 8-connected blobs. For each blob, the distinct non-NaN intensities in
 * the 3x3 neighbourhoods of its perimeter pixels form a pool. Every blob pixel that is nonzero in
 * the mask then gets a random pick from that pool.
 */
package lpx.ijp.plg.filter2d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{Img8, ImgF, PixGrp}
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.rng.RngBase

final class InpaintingRandom(istMaskOpt: Option[ImageStack])
    extends InpaintingBase(istMaskOpt) {
  def titlePostfix = mkTitle("inpr")

  def procSliWithMask(ipTgt: ImageProcessor, ipMask: ImageProcessor) = {
    import ImgF.{toArr, dup}
    import UtilImg._
    val (w, h) = dim(ipTgt)

    val ipDst = dup(ipTgt, doCopy = false)
    val rnd = RngBase()

    // Distinct non-NaN intensities around the perimeter of the blob
    def blob2wrappingIntensities(blob: PixGrp) = Util.accArr[Float](acc => {
      // A one-pixel blob uses its own pixel as the perimeter, while larger blobs take the
      // deduplicated pixels along their 8-direction chain codes.
      val perimeterPixs = blob.size match {
        case 1 => blob.toXys.distinct
        case _ => blob.toChainCodes8.map(_.toXys).flatten.distinct
      }
      for((px, py) <- perimeterPixs) {
        val neighbors = Array(
          (px - 1, py - 1), (px, py - 1), (px + 1, py - 1),
          (px - 1, py    ), (px, py    ), (px + 1, py    ),
          (px - 1, py + 1), (px, py + 1), (px + 1, py + 1))

        for((cx, cy) <- neighbors) {
          if(cx >= 0 && cx < w && cy >= 0 && cy < h) {
            val v = ipTgt.getf(cx ,cy)
            if(!v.isNaN()) acc += v
          }
        }
      }
    }) distinct

    if(!toArr(ipTgt, scale = false).exists(vi => vi.isNaN())) {
      ipDst // No NaN
    } else {
      val ipSeg = Img8.PixelWise.nanSeg(ipTgt)

      val blobs = PixGrp.getBlobs(ipSeg, connect8 = true)
      blobs.foreach(blob => {
        val intensities = blob2wrappingIntensities(blob)
        // A blob with no non-NaN value around it, such as in an all-NaN image, fails here with
        // IllegalArgumentException.
        require(!intensities.isEmpty, "not NaN intensities")
        for((bx, by) <- blob.toXys) {
          // Blob pixels that are zero in the mask are not written and keep whatever ipDst holds.
          if(ipMask.get(bx, by) != 0) {
            ipDst.setf(bx, by, rnd.pickOne(intensities))
          }
        }
      })

      ipDst
    }
  }
}
