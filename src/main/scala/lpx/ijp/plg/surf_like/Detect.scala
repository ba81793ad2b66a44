/*
 * Detects blob-like feature points on each slice from the RespRaw response stack. In every octave,
 * the two inner of its four response slices are scanned for strict 3x3x3 maxima. Each maximum
 * writes its response to loc, an interpolated window size to winSize, and an AssignAngle angle or
 * NaN to angle, giving one Tetra per slice.
 */
package lpx.ijp.plg.surf_like

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcAllSliToStk
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Interpolate

class Detect(assignAngle: Boolean) extends ProcAllSliToStk {

  override def titlePostfix = mkTitle("surfDtc")

  override def procSliToStk(ip: ImageProcessor, z: Int) = Tetra.toIst(Array(ip2tetra(ip)))

  import Common.{ octave2step, octave2winSizes, winSize2sigma }

  private def ip2tetra(ip: ImageProcessor) = {
    // RespRaw yields four slices per octave and then the integ slice, hence the octave count
    // (length - 1) / 4 and the last slice serving as the Tetra's integ.
    val ipsResp = UtilImg.ist2ips(RespRaw.procSliToStk(ip))
    val tetra = new Tetra(ImgF.mk(ip), ImgF.mk(ip),
      ImgF.mk(ip), ipsResp.last.duplicate())

    val (numX, numY) = UtilImg.dim(ip)

    val ipLoc = tetra.ipLoc
    val ipWinSize = tetra.ipWinSize
    val ipAngle = tetra.ipAngle

    for (octave <- 0 until (ipsResp.length - 1) / 4) {
      val winSizes = octave2winSizes(octave)
      val ips = Array(
        ipsResp(octave * 4),
        ipsResp(octave * 4 + 1),
        ipsResp(octave * 4 + 2),
        ipsResp(octave * 4 + 3))
      // The border keeps every read in range for the largest window: octave 0 gives (27 - 1) / 2 +
      // 1 = 14.
      val pad = (winSizes.last - 1) / 2 + octave2step(octave)
      val d = 1
      for (
        s <- 1 to 2;
        y <- pad until numY - pad by d;
        x <- pad until numX - pad by d
      ) {
        def get(x: Int, y: Int, s: Int) = ips(s).getf(x, y)
        val c = get(x, y, s)

        // strict local maximum over the 3x3x3 neighbourhood in space and scale
        if (c > 0 &&
          c > get(x - d, y - d, s - 1) &&
          c > get(  x, y - d, s - 1) &&
          c > get(x + d, y - d, s - 1) &&
          c > get(x - d,   y, s - 1) &&
          c > get(  x,   y, s - 1) &&
          c > get(x + d,   y, s - 1) &&
          c > get(x - d, y + d, s - 1) &&
          c > get(  x, y + d, s - 1) &&
          c > get(x + d, y + d, s - 1) &&
          c > get(x - d, y - d, s) &&
          c > get(  x, y - d, s) &&
          c > get(x + d, y - d, s) &&
          c > get(x - d,   y, s) &&
          c > get(x + d,   y, s) &&
          c > get(x - d, y + d, s) &&
          c > get(  x, y + d, s) &&
          c > get(x + d, y + d, s) &&
          c > get(x - d, y - d, s + 1) &&
          c > get(  x, y - d, s + 1) &&
          c > get(x + d, y - d, s + 1) &&
          c > get(x - d,   y, s + 1) &&
          c > get(  x,   y, s + 1) &&
          c > get(x + d,   y, s + 1) &&
          c > get(x - d, y + d, s + 1) &&
          c > get(  x, y + d, s + 1) &&
          c > get(x + d, y + d, s + 1) &&
          c > ipLoc.getf(x, y)) {
          // Only a response above what the pixel already holds is stored, so where maxima from
          // several scales or octaves meet, the strongest wins.
          ipLoc.setf(x, y, c)
          val peak = Interpolate.peakFromThreeQuadra(get(x, y, s - 1), c, get(x, y, s + 1))
          // With s 1 in octave 0 (sizes 15 and 21), peak 0 gives 15 and peak -0.5 gives 15 + 3 =
          // 18.
          val scalePix = (winSizes(s) - winSizes(s + 1)) * peak + winSizes(s)
          ipWinSize.setf(x, y, scalePix.toFloat)

          ipAngle.setf(x, y, if (assignAngle)
            AssignAngle.calcAngleFromScale(
              tetra.ipInteg,
              x, y, math.max(winSize2sigma(scalePix).round.toInt, 1)).toFloat
          else Float.NaN)
        }

      }
    }

    tetra
  } //ip2tetra

}
