/*
 * Builds a scale-space response stack from one slice using box filters, reading the HorizVert
 * image as a summed-area table. For each octave whose largest window fits the shorter image side,
 * it adds four slices, labelled octave-index-size, that hold a scaled determinant of box-filter
 * second derivatives. It then appends the HorizVert image as integ, the order Detect relies on.
 */
package lpx.ijp.plg.surf_like

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcSliToStk
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.ImgF

import collection.mutable.ArrayBuffer

/**
 * Response. Raw.
 */
object RespRaw extends ProcSliToStk {

  override def titlePostfix = mkTitle("surfRespRaw")

  override def procSliToStk(ip: ImageProcessor) = UtilImg.genIst { (arrBuf: ArrayBuffer[(ImageProcessor, String)]) =>

    import lpx.ijp.plg.integ.HorizVert
    import Common.{ octave2step, octave2winSizes }

    val ipInteg = HorizVert(ip)

    val (numX, numY) = UtilImg.dim(ip)

    val minXy = math.min(numX, numY)

    Util.breakable { brk =>
      while (true) {
        // brk() leaves the breakable block from inside this endless stream; if even 27 exceeds the
        // shorter side, only the integ slice is produced.
        for (octave <- Stream.from(0)) {
          val winSizes = octave2winSizes(octave)
          // stop once the largest window no longer fits into the image
          if (winSizes.last > minXy) brk()
          for (i <- 0 until 4) {
            val w = winSizes(i)
            val wSqRev = 1.0 / (w * w)

            val u = w / 3
            val l = 2 * u - 1
            // For w 9: u 3, l 5, p 2, s0 1, s1 4, s2 5, s3 8; s1 is the half window, so get
            // offsets count from the window's top-left corner.
            val p = (w - l) / 2

            val s0 = (w - 2 * u - 1) / 2
            val s1 = s0 + u
            val s2 = s1 + 1
            val s3 = s2 + u

            val ipRes = ImgF.mk(ip)

            val step = 1

            for (
              y <- s1 until (numY - s1 - 1) by step;
              x <- s1 until (numX - s1 - 1) by step
            ) {
              def get(dx: Int, dy: Int) =
                ipInteg.getf(x + dx - s1, y + dy - s1)

              val dxx = {
                val a = get(p, 0)
                val b = get(p + l, 0)

                val c = get(p + l, u)
                val d = get(p + l, 2 * u)
                val e = get(p + l, 3 * u)

                val f = get(p, 3 * u)
                val g = get(p, 2 * u)
                val h = get(p, u)

                // Three boxes, each l long along the first offset and u along the second, stacked
                // and weighted 1, -2, 1 from their corner sums.
                a - b + 3 * c - 3 * d + e - f + 3 * g - 3 * h
              }
              val dyy = {
                val a = get(0, p)
                val b = get(0, p + l)

                val c = get(u, p + l)
                val d = get(2 * u, p + l)
                val e = get(3 * u, p + l)

                val f = get(3 * u, p)
                val g = get(2 * u, p)
                val h = get(u, p)

                a - b + 3 * c - 3 * d + e - f + 3 * g - 3 * h
              }
              val dxy = {
                val a = get(s1, s1) - get(s1, s0) - get(s0, s1) + get(s0, s0)
                val b = get(s3, s1) - get(s3, s0) - get(s2, s1) + get(s2, s0)
                val c = get(s3, s3) - get(s3, s2) - get(s2, s3) + get(s2, s2)
                val d = get(s1, s3) - get(s1, s2) - get(s0, s3) + get(s0, s2)
                // Four u by u boxes around the centre: the two diagonal boxes minus the two
                // off-diagonal ones, scaled by 0.9.
                0.9 * (a - b + c - d)
              }

              val res = (dxx * dyy - dxy * dxy) * wSqRev

              ipRes.setf(x, y, res.toFloat)
            }
            // Octaves from 2 upward are blurred with the octave's step, which is 4 for octave 2.
            if (octave > 1) Gaussian.blurInSitu(ipRes, octave2step(octave))

            arrBuf += Tuple2(ipRes, "%s-%s-%s".format(octave, i, w))
          }
        }
      }
    }

    arrBuf += Tuple2(ipInteg, "integ")
  }

}
