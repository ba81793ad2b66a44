/*
 * Segments foreground by steepest ascent on a distance image: peaks get labels 1..n, and each
 * unlabelled source pixel climbs to its highest strictly higher neighbour until it meets a
 * labelled pixel or a local maximum, then the whole path takes that label.
 */
package lpx.ijp.plg.dist_trfm

import scala.annotation.tailrec
import scala.collection.mutable.ArrayBuffer

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

/** An EdtAndPeaks is EdtImage + peak positions */
class EdtAndPeaks(
  ipSrc: ImageProcessor,
  ipEdt: ImageProcessor,
  val peaks: Array[(Int, Int)]) {

  def segment() =
    ImgF.mkRet(ipEdt)(ipDst => {
      for (((x, y), idx) <- peaks.zipWithIndex)
        // Labels start at 1 because a value above 0 is what marks a pixel as labelled below.
        ipDst.setf(x, y, idx + 1)
      val (w, h) = UtilImg.dim(ipEdt)
      // climbs to the highest neighbour until a labelled pixel is found, then labels the whole path
      @tailrec def climb(startX: Int, startY: Int, acc: ArrayBuffer[(Int, Int)]): Unit = {
        var curMaxNeiHeight = ipEdt.getf(startX, startY)
        var cx_ = -1
        var cy_ = -1
        var regionCode = -1f
        def getCandidates(x: Int, y: Int) {
          if (x >= 0 && x < w && y >= 0 && y < h) {
            val height = ipEdt.getf(x, y)
            // Strict comparison makes a plateau count as a maximum, and on ties the first
            // neighbour scanned wins.
            if (height > curMaxNeiHeight) {
              cx_ = x
              cy_ = y
              curMaxNeiHeight = height
            }
          }
        }
        getCandidates(startX - 1, startY - 1)
        getCandidates(startX, startY - 1)
        getCandidates(startX + 1, startY - 1)
        getCandidates(startX - 1, startY)
        getCandidates(startX + 1, startY)
        getCandidates(startX - 1, startY + 1)
        getCandidates(startX, startY + 1)
        getCandidates(startX + 1, startY + 1)
        if (cx_ == -1) {
          val (px, py) =
            if (ipDst.getf(startX, startY) > 0) (startX, startY)
            else (peaks map {
              case p =>
                val dx = startX - p._1
                val dy = startY - p._2
                (p, dx * dx + dy * dy)
            } minBy (_._2))._1
          regionCode = ipDst.getf(px, py)
        } else {
          val code = ipDst.getf(cx_, cy_)
          if (code > 0) regionCode = code
        }
        // If the higher neighbour is unlabelled it joins the path and the climb continues from it;
        // tailrec keeps long paths off the stack.
        if (regionCode > 0) {
          for ((x, y) <- acc) ipDst.setf(x, y, regionCode)
        } else {
          acc += ((cx_, cy_))
          climb(cx_, cy_, acc)
        }
      }
      for (y <- 0 until h) {
        for (x <- 0 until w) {
          if (ipSrc.get(x, y) != 0 && ipDst.getf(x, y) == 0) {
            climb(x, y, ArrayBuffer(x -> y))
          }
        }
      }
    })
}
