package lpx.ijp.plg.filter2d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{ Img8, ProcStk, UtilImg }

/**
  * With given vector (ipVectX, ipVectY) image, draw a straight line
  * from every pixel of (ipSignal) at or above thr to
  * (pixel - elongRatio * vector) on the destination image.
  */
final class ProtrusionPost(thr : Double, elongRatio : Double) extends ProcStk {
  def titlePostfix : String = mkTitle(Seq("ptrp", thr, elongRatio))

  def procStk(istSrc : ImageStack) : ImageStack = {
    val ipsSrc = UtilImg.ist2ips(istSrc)
    // slices come in triples: signal, vector x, vector y
    val ipsDst = (0 until ipsSrc.size / 3).map(i ⇒ {
      // Any slices past the last full triple are dropped because size / 3 truncates; for example,
      // 7 slices give 2 output slices.
      val ipSignal = ipsSrc(i * 3)
      val ipVectX = ipsSrc(i * 3 + 1)
      val ipVectY = ipsSrc(i * 3 + 2)
      proc(ipSignal, ipVectX, ipVectY)
    }).toArray
    UtilImg.ips2ist(ipsDst)
  }

  private def proc(ipSignal : ImageProcessor, ipVectX : ImageProcessor, ipVectY : ImageProcessor) = Img8.mkRet(ipSignal)(ipDst ⇒ {
    // Lines are drawn in 255 over the result image.
    ipDst.setValue(255.0)
    val (w, h) = UtilImg.dim(ipSignal)
    (0 until h) foreach { y ⇒
      (0 until w) foreach { x ⇒
        if (ipSignal.getf(x, y) >= thr) {
          val vectX = ipVectX.getf(x, y)
          val vectY = ipVectY.getf(x, y)
          // The line runs against the vector. For example, x = 10, vectX = 2 and elongRatio = 1.5
          // give lineToX = 7.0.
          val lineToX = x + -vectX * elongRatio
          val lineToY = y + -vectY * elongRatio
          ipDst.drawLine(x, y, lineToX.round.toInt, lineToY.round.toInt)
        }
      }
    }
  })

}
