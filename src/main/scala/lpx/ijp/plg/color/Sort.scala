/*
 * Builds a numX by numY palette image from every pixel of every slice in a stack. Pixels become
 * Lab vectors, BlSom is initialised and trained on them in two passes, and each prototype is
 * converted back to RGB. It is written to one output pixel in index order.
 */
package lpx.ijp.plg.color

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.LabColorSpace
import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.UtilColorSpace
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.cluster.BlSom

private final class Sort(numX: Int, numY: Int, iter1: Int, iter2: Int) extends ProcStkToSli {
  override def titlePostfix: String = mkTitle(Seq("sort", numX, numY, iter1, iter2))

  override def procStkToSli(ist: ImageStack): ImageProcessor = {
    val vectors= ist2vectors(ist)
    val blSom = new BlSom(vectors.head.length, numX, numY)
    blSom.init(vectors)
    blSom.train(vectors, (numX + numY) / 2f, iter1)
    // The second pass uses a smaller float argument with a floor of 3. For example, numX = numY =
    // 10 gives 10 and then 5, and numX = numY = 4 gives 4 and then 3.
    blSom.train(vectors, 3f max (numX + numY) / 4f, iter2)
    val prototypes = blSom.getPrototypes
    ImgC.mkRet(numX, numY, ipDst => {
      for (i <- 0 until numX * numY) {
        val prototype = prototypes(i)
        val color = vector2color(prototype)
        ipDst.set(i, color)
      }
    })
  }

  private def ist2vectors(ist: ImageStack): Array[Array[Float]] = {
    Util.accArr[Array[Float]](acc => {
      for {
        ip <- UtilImg.ist2ips(ist)
        i <- 0 until ip.getPixelCount
      } acc += color2vector(ip.get(i))
    })
  }

  private val csLab = new LabColorSpace

  private def color2vector(color: Int): Array[Float] = {
    import UtilColorSpace.RgbObj.{int2r, int2g, int2b}
    // Channels are scaled to 0..1 before the Lab conversion. vector2color reverses this by
    // multiplying by 255 and truncating toward zero.
    val rFloat = int2r(color) / 255f
    val gFloat = int2g(color) / 255f
    val bFloat = int2b(color) / 255f
    csLab.fromRGB(Array[Float](rFloat, gFloat, bFloat))
  }

  private def vector2color(vector: Array[Float]): Int = {
    val rgbFloats = csLab.toRGB(vector)
    val r = (rgbFloats(0) * 255).toInt
    val g = (rgbFloats(1) * 255).toInt
    val b = (rgbFloats(2) * 255).toInt
    UtilColorSpace.RgbObj.bytes2int(r, g, b)
  }
}
