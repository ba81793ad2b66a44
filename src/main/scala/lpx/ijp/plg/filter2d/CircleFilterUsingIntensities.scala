package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib._

/** Sets each pixel from the intensities inside a circle of the given diameter around it */
abstract class CircleFilterUsingIntensities(diameter: Double) extends ProcTitler with ProcBase with ProcConv {

  /**
   * Maps the intensities of one circle to its output pixel.
   */
  protected def intensitiesToDst(intensities: Array[Float]): Float

  private val extractorGenerator = new PixGrpCircleExtractorGenerator(diameter)

  final override def procSli(ip: ImageProcessor): ImageProcessor = {
    ImgF.mkRet(ip, ipDst => {
      val (xBound, yBound) = UtilImg.dim(ip)
      val extractor = extractorGenerator.makeExtractor(ip)
      for (y <- 0 until yBound; x <- 0 until xBound) {
        // Reads come from ip and writes go to ipDst, so results never feed back into neighbouring
        // circles.
        ipDst.setf(x, y, intensitiesToDst(extractor.getFloatArr(x, y)))
      }
    })
  }
}
