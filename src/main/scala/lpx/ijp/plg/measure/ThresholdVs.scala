/*
 * Plots a feature of a binarised image against every manual threshold from 0 to 255. proc converts
 * the current slice to byte type, applies each of the 256 thresholders, and passes each result to
 * the extractor. The values are shown either in a JFreeChart scatter frame or in an ImageJ plot.
 */
package lpx.ijp.plg.measure

import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent

import ij.ImagePlus
import ij.ImageStack
import ij.WindowManager
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.ThrUniversal
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilJFChart
import lpx.ijp.plg.filter2d.ToByteType

class ThresholdVs(extractor: ThresholdVsFeatureExtractor, useJFreeChart: Boolean) extends ProcNotShow {

  override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    // Only the image's current processor is measured, and the ist argument is not used.
    plotFromSli(ToByteType.StkScaleIfNotByte(imp.getProcessor))
  }

  private val thresholders = {
    // The thresholders are built once for each instance and reused for every call.
    for (n <- 0 until 256) yield new ThrUniversal(n, "manual")
  }

  private def plotFromSli(ip8: ImageProcessor): Unit = {
    val features = {
      thresholders.map { thr =>
        extractor.getFeature(thr.thrSli(ip8))
      }
    }

    val name = extractor.name

    if (useJFreeChart) {
      // The x value of each point is read back from its thresholder, and features keep the same
      // order as the thresholders.
      val xys = features.zip(thresholders).map { case (v, thr) => (thr.get().toDouble, v) }
      val chartFrame = UtilJFChart.singleScatterPlot(xys.toArray, "Threshold vs %s".format(name), "", "threshold", name)
      // The chart frame is added to the WindowManager, and Closer removes it again once the frame
      // has closed.
      WindowManager.addWindow(chartFrame)
      chartFrame.addWindowListener(new Closer(chartFrame))
    } else {
      UtilIj.plot1d("Threshold vs %s".format(name), "threshold", name, features.toArray, 1)
        .show
    }
  }

  private final class Closer(window: java.awt.Window) extends WindowAdapter {
    override def windowClosed(e: WindowEvent) = WindowManager.removeWindow(window)
  }

}
