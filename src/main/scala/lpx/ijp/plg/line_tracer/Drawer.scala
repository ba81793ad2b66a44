/*
 * Renders a traced point sequence into a new image, in one of six styles chosen by symbol. The
 * styles are white segments or points in 8-bit, or float images whose values encode order along
 * the path or distance travelled along it. fromSym maps each symbol in syms to a Base, and
 * mkIpFromTemplate sizes the output from the source image.
 */
package lpx.ijp.plg.line_tracer

import ij.process.ImageProcessor

import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

object Drawer {

  val syms = Seq('segments, 'segmentsInc, 'points, 'pointsInc, 'pointsDist, 'pointsDistItv)

  def fromSym(sym: Symbol, itv: Int = 0): Base = sym match {
    case 'segments      => Segments
    case 'segmentsInc   => SegmentsInc
    case 'points        => Points
    case 'pointsInc     => PointsInc
    case 'pointsDist    => PointsDist
    // itv is used only by this mode; every other symbol ignores it.
    case 'pointsDistItv => new PointsDistItv(itv)
  }

  trait Base {
    def toTitlePostfix: String

    def mkIpFromTemplate(traced: Traced, ipTemplate: ImageProcessor): ImageProcessor =
      mkIp(traced, UtilImg.dim(ipTemplate))

    def mkIp(traced: Traced, numXy: (Int, Int)): ImageProcessor
  }

  object Segments extends Base {
    val toTitlePostfix = "seg"

    def mkIp(traced: Traced, numXy: (Int, Int)) =
      Img8.mkRet(numXy){ ipDst =>
        ipDst.setValue(255.0)
        // Drawing starts from the first point, so the sequence must not be empty.
        ipDst.moveTo(traced.xys(0)._1, traced.xys(0)._2)
        for ((x, y) <- traced.xys.drop(1)) ipDst.lineTo(x, y)
      }
  }

  object SegmentsInc extends Base {
    val toTitlePostfix = "segi"

    def mkIp(traced: Traced, numXy: (Int, Int)) =
      ImgF.mkRet(numXy){ ipDst: ImageProcessor =>
        ipDst.moveTo(traced.xys(0)._1, traced.xys(0)._2)
        for (((x, y), intensity) <- traced.xys.drop(1).zipWithIndex) {
          // The first segment gets value 1, the next 2, and so on, so zero stays background.
          ipDst.setValue(intensity.toDouble + 1.0)
          ipDst.lineTo(x, y)
        }
      }
  }

  object Points extends Base {
    val toTitlePostfix = "pt"

    def mkIp(traced: Traced, numXy: (Int, Int)) =
      Img8.mkRet(numXy){ ipDst =>
        for ((x, y) <- traced.xys) ipDst.set(x, y, 255)
      }
  }

  object PointsInc extends Base {
    val toTitlePostfix = "pti"

    def mkIp(traced: Traced, numXy: (Int, Int)) =
      ImgF.mkRet(numXy){ ipDst =>
        // Points are numbered from 1 in path order; a pixel visited twice keeps the later number.
        for (((x, y), intensity) <- traced.xys.zipWithIndex) ipDst.setf(x, y, intensity.toFloat + 1.0f)
      }
  }

  object PointsDist extends Base {
    val toTitlePostfix = "ptd"

    def mkIp(traced: Traced, numXy: (Int, Int)) =
      ImgF.mkRet(numXy){ ipDst =>
        val lengths = {
          val lengthsSeg = traced.xys.zip(traced.xys.drop(1))
                               .map{ case ((ax, ay), (bx, by)) =>
                                 math.hypot(ax - bx, ay - by).toFloat
                               }
          // Starting the scan at 1 gives one value per point, e.g. points (0,0), (3,4), (3,5) get
          // 1, 6, 7.
          lengthsSeg.scanLeft(1.0f)(_ + _)
        }

        for (((x, y), lengthAcc) <- traced.xys.zip(lengths)) ipDst.setf(x, y, lengthAcc)
      }
  }

  /** Each point gets the shortest accumulated distance through one of the previous itv points. */
  class PointsDistItv(itv: Int) extends Base {
    val toTitlePostfix = "ptd@" + itv

    def mkIp(traced: Traced, numXy: (Int, Int)) =
      ImgF.mkRet(numXy){ ipDst =>
        val xys = traced.xys
        for (((x, y), i) <- xys.zipWithIndex) {
          val iFrom = math.max(i - itv, 0)
          // With a positive itv only the first point lands here and gets 1; with itv 0 every point
          // gets 1.
          if (i == iFrom) {
            ipDst.setf(x, y, 1.0f)
          } else {
            var minDist = Float.MaxValue
            for (j <- iFrom until i) {
              val (jx, jy) = xys(j)
              // This reads the value already written at point j, so points must be handled in
              // order. With itv 2, points (0,0), (3,4), (3,5) get 1, 6 and min(5.83+1, 1+6) =
              // 6.83.
              val dist = math.hypot(jx - x, jy - y).toFloat + ipDst.getf(jx, jy)
              if (dist < minDist) minDist = dist
            }
            ipDst.setf(x, y, minDist)
          }
        }
      }
  }

}
