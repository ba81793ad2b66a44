/*
 * Builds a normalized, symmetric 256×256 co-occurrence matrix from 8-bit pixel pairs at one
 * offset, and derives five texture measures from it once, at construction. procStk pools pair
 * counts over all slices and procSli wraps one slice as a stack. statForRotationInvariant
 * summarizes several matrices as total, max, min and range.
 */
package lpx.ijp.plg.texture_glcm

import ij._
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilImg

/**Gray Level Co-occurrence Matrix.
 */
final class Glcm(glcm:Array[Array[Double]]) {
  import Glcm._
  /**
   * One pass sums asm, contrast, idm, entropy and the means px and py; for matrices from procStk
   * the symmetry makes px equal py. Example: glcm(10)(20) = glcm(20)(10) = 0.5 gives asm 0.5,
   * contrast 100, idm about 0.0099 and entropy ln 2.
   */
  private final def calcFeatures():Tuple5[Double, Double, Double, Double, Double] = {
    var (asm, contrast, idm, entropy, px, py) = (0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
    for (a <- 0 until depth; b <- 0 until depth) {
      val elem = glcm(a)(b)
      asm += Math.pow(elem, 2)
      contrast += Math.pow(a - b, 2) * elem
      px += a * elem
      py += b * elem
      idm += elem / (1 + Math.pow(a - b, 2))
      if (elem != 0) {
        entropy -= elem * Math.log(elem)
      }
    }
    val stdevX = {var s = 0.0; for (a <- 0 until depth; b <- 0 until depth) s += Math.pow(a - px, 2) * glcm(a)(b); Math.sqrt(s)}
    val stdevY = {var s = 0.0; for (a <- 0 until depth; b <- 0 until depth) s += Math.pow(b - py, 2) * glcm(a)(b); Math.sqrt(s)}
    // The deviations need the means from the first pass. An input with a single gray level gives
    // zero deviations, so correlation becomes NaN.
    var correlation = {var s = 0.0; for (a <- 0 until depth; b <- 0 until depth) s += (a - px) * (b - py) * glcm(a)(b) / (stdevX * stdevY); s}
    (asm, contrast, correlation, idm, entropy)
  }
  
  val (asm, contrast, correlation, idm, entropy) = calcFeatures()
}

object Glcm {
  val depth = 256
  val numOfFeatures = 5
  val numOfBasicRelations = 4
  val nStatRotationInvariant = 4
  
  def procSli(ip:ImageProcessor, dx:Int, dy:Int):Glcm = {
    procStk(UtilImg.ip2ist(ip), dx, dy)
  }
  def procStk(ist:ImageStack, dx:Int, dy:Int):Glcm = {
    require(Img8.is(ist), "Img8 required")
    val (width, height, _) = UtilImg.dim(ist)
    // Bounds keep both a pixel and its partner inside the image; e.g. width 100 with dx -2 scans x
    // 2..99. An offset as large as the image yields no pairs, so every cell becomes 0/0.
    val (startX, stopX) = (Math.max(0, -dx), Math.min(width, width - dx))
    val (startY, stopY) = (Math.max(0, -dy), Math.min(height, height - dy))
    val acc:Array[Array[Int]] = Array.ofDim(depth, depth)
    var numPix = 0
    for {
      ip <- UtilImg.ist2ips(ist)
      y <- startY until stopY
      x <- startX until stopX
    } {
      val (a, b) = (0xff & ip.get(x,    y), 0xff & ip.get(x+dx, y+dy))
      acc(a)(b) += 1
      // Counting each pair both ways makes opposite directions give the same matrix.
      acc(b)(a) += 1
      numPix += 2
    }
    val glcm:Array[Array[Double]] = Array.ofDim(depth, depth)
    for (a <- 0 until depth; b <- 0 until depth) glcm(a)(b) = acc(a)(b).asInstanceOf[Double] / numPix
    
    new Glcm(glcm)
  }
  def statForRotationInvariant(glcms:Array[Glcm]):Array[GlcmStatForRotationInvariant] = {
    val asms = calcStat(glcms.map{_.asm.asInstanceOf[Float]})
    val contrasts = calcStat(glcms.map{_.contrast.asInstanceOf[Float]})
    val correlations = calcStat(glcms.map{_.correlation.asInstanceOf[Float]})
    val idms = calcStat(glcms.map{_.idm.asInstanceOf[Float]})
    val entropies = calcStat(glcms.map{_.entropy.asInstanceOf[Float]})
    Array(
      GlcmStatForRotationInvariant(
        "total", asms._1, contrasts._1, correlations._1, idms._1, entropies._1
      ),
      GlcmStatForRotationInvariant(
        "max", asms._2, contrasts._2, correlations._2, idms._2, entropies._2
      ),
      GlcmStatForRotationInvariant(
        "min", asms._3, contrasts._3, correlations._3, idms._3, entropies._3
      ),
      GlcmStatForRotationInvariant(
        "range", asms._4, contrasts._4, correlations._4, idms._4, entropies._4
      )
    )
  }
  private def calcStat(vals:Array[Float]):Tuple4[Float, Float, Float, Float] = {
    val total = vals.sum
    val max = vals.max
    val min = vals.min
    val range = max - min
    (total, max, min, range)
  }
}
