package lpx.ijp.lib.registration.cmp_ref_img

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConvUseZ
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.pso.Particle
import lpx.ijp.lib.pso.PsoUtil
import lpx.ijp.lib.registration.similarities.Similarity

class Pso(ipRef: ImageProcessor, similarity: Similarity, psoArg: String, debug: Boolean) extends ProcConvUseZ {
  private[this] val (refNumX, refNumY) = UtilImg.dim(ipRef)

  override def titlePostfix: String = mkTitle("crip", similarity.name)

  override def procSliWithZ(ip: ImageProcessor, z: Int): ImageProcessor = ImgF.mkRet(ip, { ipRet =>
    val (numX, numY) = UtilImg.dim(ip)

    // NaN marks positions whose score has not been computed yet
    ipRet.add(Double.NaN)
    val width = numX min refNumX
    val height = numY min refNumY
    val comparator = similarity.mkComparator(ip, ipRef)

    import scala.collection.mutable.ArrayBuffer
    var _counterCalc = 0

    val ipsOpt = if (debug) {
      Some(new ArrayBuffer[ImageProcessor])
    } else {
      None
    }
    def eval(p: Particle, loc: Array[Float]): Float = {
      // Clamping keeps the compared window inside ip. For example, with numX 100 and width 80 the
      // search bound is 20, and a position that rounds above 20 is clamped to 20.
      val x = math.min(loc(0) round, numX - width)
      val y = math.min(loc(1) round, numY - height)
      // Scores are cached in ipRet, so a position is compared again only by particles evaluated at
      // once in parallel mode; _counterCalc counts distinct positions.
      var score = ipRet.getf(x, y)
      if (score isNaN) {
        score = comparator.get(x, y, 0, 0, width, height)
        synchronized {
          if (ipRet.getf(x, y).isNaN) _counterCalc += 1
          ipRet.setf(x, y, score)
        }
      }
      ipsOpt.foreach { ips =>
        // There is one debug image per PSO iteration, added the first time that iteration
        // evaluates a particle.
        val idx = p.pso.iter - 1
        synchronized {
          if (idx >= ips.size) {
            ips += ImgF.mk(ip);
          }
        }
        ips(idx).setf(x, y, p.idx + 1)
      }
      score
    }

    PsoUtil.mkPsoRunner(psoArg,
      Array(0.0f, 0.0f), Array((numX - width).toFloat, (numY - height).toFloat), eval) run { (_, _, _, _) => false }
    println("counterCalc: " + _counterCalc)

    ipsOpt.foreach { ips =>
      UtilImg.show(ips.toArray, "PSO-" + z);
    }
  })
}
