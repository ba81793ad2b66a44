/*
 * Estimates noise for each slice from median absolute deviations and reports one results row per
 * slice. Slices are measured in parallel, and each writes only its own slot of the Mads array.
 * postProc then lists them in slice order.
 */
package lpx.ijp.plg.noise

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._

object MeasureByMad extends ProcNotShow {

  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) =
    postProc(procStkTo(ist), imp, lpl)

  private[this] def procStkTo(ist: ImageStack) = {
    val arr = new Array[Mads](ist.getSize())
    val ips = UtilImg.ist2ips(ist)
    Util.parallelForeach(arr){(v, i, _) =>
      arr(i) = procSliTo(ips(i))
    }
    arr
  }

  def procSliTo(ip: ImageProcessor) = {
    val arr = (0 until ip.getPixelCount()).map(ip.getf(_)).toArray
    val mad = IntensityFeatures.getMad(arr)
    val amad = IntensityFeatures.getAbsMad(arr)
    // For example, an amad of 6.745 gives a noiseSd of 10.
    val noiseSd = amad / 0.6745
    // Clears the roi so that sd covers the whole slice and not a selection.
    ip.resetRoi
    val sd = Common.getSd(ip)

    new Mads(mad, amad, noiseSd, sd)
  }

  private[this] def postProc(res: Array[Mads], _imp: ImagePlus, _lpl: LpxPlugIn) = {
    UtilIj.resultWin("Noise_MeasureByMad", Seq("z", "mad", "amad", "noise-sd", "sd")
      ) { maker =>
      (0 until res.size).foreach { z =>
        val r = res(z)
        maker.write("%s\t%s\t%s\t%s\t%s".format(
          z, r.mad, r.amad, r.noiseSd, r.sd))
      }
    }
  }
}
