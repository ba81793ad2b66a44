/*
 * Base for convergence-index filters over a direction image. procSli first builds one map per
 * evenly spaced ray angle, holding how well each pixel's direction agrees with that ray. It then
 * calls getVal at every pixel to combine the maps, using the offset tables in dxdys. Subclasses
 * supply getValAtSingleRadiation or replace getVal.
 */
package lpx.ijp.plg.convergence

import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgF
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

abstract class ConvergenceIndexFilter(
  minRadius: Int, maxRadius: Int, numRadiation: Int) extends ProcConv {
  private val thetas = (for (i <- 0 until numRadiation) yield { 2 * i * math.Pi / numRadiation }).toArray
  val dxdys = for (theta <- thetas) yield {
    val dx = math.cos(theta)
    val dy = math.sin(theta)
    (for (j <- 0 to maxRadius) yield { ((dx * j).round.toInt, (dy * j).round.toInt) }).toArray
  }

  final override
  def procSli(ip: ImageProcessor) = ImgF.mkRet(ip) { ipDst =>
    val (numX, numY) = UtilImg.dim(ip)
    //　convergence index at a certain radiation, for each x,y 
    val ipsRadIdx2Cvg = (for (theta <- thetas) yield {
      ImgF.mkRet(ip) { ipCvg =>
        // x,yの点(向き持ち)に対して, あるθ(θ)についての向き一致度(cos(π-θ-radian))の値をメモ
        //  thetaから見て中心に居ることの一致度
        for (i <- 0 until numX * numY) yield {
          val radian = ip.getf(i)
          // Pixels whose direction is NaN contribute 0 to every map.
          ipCvg.setf(i, if (radian.isNaN()) 0f else math.cos(math.Pi - theta - radian).toFloat)
        }
      }
    })
    for (y <- 0 until numY; x <- 0 until numX) {
      ipDst.setf(x, y, getVal(ipsRadIdx2Cvg, x, y))
    }
  }

  // あるradiation方向の持つ値を計算する
  def getValAtSingleRadiation(ipCvg: ImageProcessor, x0: Int, y0: Int, dxdy: Array[(Int, Int)]): Float

  // 全てのradiationの値の平均を取る
  def getVal(ipsRadIdx2Cvg: Array[ImageProcessor], x: Int, y: Int) = {
    (0f /: (0 until numRadiation)) { (acc, i) =>
      acc + getValAtSingleRadiation(ipsRadIdx2Cvg(i), x, y, dxdys(i))
    } / numRadiation
  }
}
