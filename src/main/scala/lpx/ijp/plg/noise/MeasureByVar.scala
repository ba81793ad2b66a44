/*
 * For each slice, divides the variance of the whole image by the variance inside a fixed roi, and
 * lists the ratios in a results window. Slices run in parallel, and each stores its ratio at its
 * own index.
 */
package lpx.ijp.plg.noise

import ij.ImagePlus
import ij.ImageStack
import ij.gui.Roi
import ij.process.ImageProcessor
import lpx.ijp.lib._

/**
 * <pre>
 * var(im) / var(roi)
 * </pre>
 */
class MeasureByVar(roi: Roi) extends ProcNotShow {

  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) =
    postProc(procStkTo(ist), imp, lpl)
  
  private[this] def procStkTo(ist: ImageStack) = {
    val dst = new Array[Double](ist.getSize())
    val ips = UtilImg.ist2ips(ist)
    Util.parallelForeach(dst){(v, i, _) =>
      dst(i) = byVarSli(ips(i))
    }
    dst
  }
  private[this] def byVarSli(ip: ImageProcessor) = {
    // The roi must be set before the first measurement and reset before the second. For example,
    // sd 20 overall and 10 inside the roi gives 400/100 = 4. A roi with zero variance gives
    // infinity or NaN.
    ip.setRoi(this.roi)
    val varRoi = getVar(ip)
    ip.resetRoi()
    val varAll = getVar(ip)
    varAll / varRoi
  }
  private[this] def getVar(ip: ImageProcessor) = {
    val sd = Common.getSd(ip)
    sd * sd
  }

  private[this] def postProc(arr: Array[Double], _imp: ImagePlus, _lpl: LpxPlugIn) = {
    UtilIj.resultWin("Noise_MeasureByVar", Seq("z", "varAll/varRoi")
      ){maker =>
      (0 until arr.size).foreach{i =>
        maker.write("%s\t%s".format(i, arr(i)))
      }
    }
  }
}
