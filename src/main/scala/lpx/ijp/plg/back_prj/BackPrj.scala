/*
 * Back-projects an image row by row: each row is smeared down a blank image, rotated by 90 -
 * step*y degrees with interpolation, and added into an accumulator. Rows are dealt round-robin to
 * one worker per processor, each with its own accumulator, and the accumulators are then summed.
 */
package lpx.ijp.plg.back_prj

import ij.process.{Blitter, ImageProcessor}
import lpx.ijp.lib._

import scala.collection.parallel.ParSeq

class BackPrj(step: Double) extends ProcConvNotParallel {

  def titlePostfix = mkTitle("backPrj", step)

  def procSli(ip: ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ip)
    // each worker back-projects every numObj-th row, starting at idx, into its own accumulator
    class Thr(idx: Int, numObj: Int) {
      def run = ImgF.mkRet(ip) { ipAcc ⇒
        val line = Array.ofDim[Float](numX)
        val ipTmp = ImgF.mk(ip)
        for (y ← idx until numY by numObj) {
          for (x ← 0 until numX) line(x) = ip.getf(x, y)
          // With step 1.0, row 0 rotates by 90 degrees and row 90 by 0.
          projectInSitu(ipAcc, ipTmp, 90 - step * y, line)
        }
      }
    }
    val ipsAcc =
      ParSeq.tabulate(Util.numProcessors)(new Thr(_, Util.numProcessors)).map(_.run).toArray
    ImgPrj.procIps(ipsAcc, ImgPrj.sum)
  }

  private def projectInSitu(
    ipAcc: ImageProcessor, ipTmp: ImageProcessor, angle: Double, line: Array[Float]
  ): Unit = {
    import ipTmp._
    // Refilling every pixel overwrites the last rotation, so the reused buffer needs no clearing.
    for (y ← 0 until getHeight; x ← 0 until getWidth) setf(x, y, line(x))
    ipTmp.setInterpolate(true)
    ipTmp.rotate(angle)
    UtilImg.blitterInSitu(ipAcc, ipTmp, Blitter.ADD)
  }
}
