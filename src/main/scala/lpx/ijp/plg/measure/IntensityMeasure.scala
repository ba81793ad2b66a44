/*
 * Measures intensity statistics of a stack, slice by slice, counting only the pixels where a
 * matching mask stack is not zero. process checks that the source and mask stacks have the same
 * number of slices and the same slice size. It then writes one results row per slice.
 */
package lpx.ijp.plg.measure

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.IntensityFeatures

class IntensityMeasure(ipsMask: Array[ImageProcessor]) extends ProcNotShow {

  /**
   * The mask processors are given to the constructor, and the source stack is supplied here when
   * the plugin runs.
   */
  override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = process(UtilImg.ist2ips(ist))

  private def getIntensityFeatures(ipSrc: ImageProcessor, ipMask: ImageProcessor) = {
    val intensities = {
      // Pixels are addressed by flat index, so the mask pixel i lines up with the source pixel i
      // only when both have the same width.
      for (
        i <- 0 until ipSrc.getPixelCount;
        if ipMask.getf(i) != 0
      ) yield ipSrc.getf(i)
    }.toArray
    IntensityFeatures(intensities)
  }
  private def process(ipsSrc: Array[ImageProcessor]) = {
    require(ipsMask.size == ipsSrc.size, "stack size mismatch");
    {
      // Only the first slices are compared, so the sizes of the remaining slices are not checked.
      val ((w, h), (wMask, hMask)) = (UtilImg.dim(ipsSrc.head), UtilImg.dim(ipsMask.head))
      require(w == wMask && h == hMask, "width or height mismatch")
    }
    UtilIj.resultWin(
      "IntensityMeasure",
      Array("z", "num", "min", "max", "mean", "stddev", "skewness", "kurtosis", "median", "mode")
    ) { maker =>
        for (z <- 0 until ipsSrc.size) {
          val f = getIntensityFeatures(ipsSrc(z), ipsMask(z))
          maker.writeln("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s".format(
            z, f.size, f.minVal, f.maxVal, f.mean, f.stddev, f.skewness, f.kurtosis, f.median, f.mode
          ))
        }
      }
  }
}
