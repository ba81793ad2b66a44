/*
 * Live profile window tied to one image: the constructor opens a plot image beside the target,
 * hooks listeners on its canvas, draws once and, when the interval is positive, starts a timer.
 * Mouse presses, drags, key releases and timer ticks all call updateProfile, which first checks
 * that both windows still exist and otherwise shuts everything down. xy and z modes compute a
 * [x][band] array and redraw the plot, while kymo replaces the plot image's stack. useMinY and
 * useMaxY persist across updates.
 */
package lpx.ijp.plg.dyn_prof

import scala.Array.canBuildFrom
import ij.IJ
import ij.ImagePlus
import ij.gui.Plot
import ij.gui.ProfilePlot
import ij.WindowManager
import java.awt.Color
import java.awt.event.KeyEvent
import java.awt.event.KeyListener
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener
import java.util.Timer
import java.util.TimerTask
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.IntensityFeatures
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import ij.gui.Roi
import java.awt.Toolkit

private class Prof(
    tgtImp: Option[ImagePlus],
    mode: Symbol,
    updateIntervalMs: Int,
    rescaleIntensity: Boolean,
    range: Symbol,
    rangeFixMin: Double,
    rangeFixMax: Double
) extends MouseListener with MouseMotionListener with KeyListener {
  /**
   * These start at opposite extremes so the first 'expand update adopts the profile's own range.
   * 'slice and 'stack overwrite them once below.
   */
  private var useMinY = Double.MaxValue
  private var useMaxY = Double.MinValue
  if (range == 'slice) {
    val (min, max) = IntensityFeatures.minMax(tgtImp.get.getProcessor)
    useMinY = min; useMaxY = max
  } else if (range == 'stack) {
    val (min, max) = IntensityFeatures.minMax(tgtImp.get.getStack)
    useMinY = min; useMaxY = max
  }

  /**
   * Starts from a single-point plot so the window exists and has a size before the first update.
   */
  private val plotImp: Option[ImagePlus] = Some(new ImagePlus(
    mode.toString.drop(1) + " profiles of " + tgtImp.get.getTitle,
    new Plot("profile", "pos", "intensity", Array(0.0), Array(0.0)).getProcessor
  ))
  plotImp.foreach(_.show)
  private val tgtIw = tgtImp.get.getWindow
  private val canvas = tgtIw.getCanvas
  canvas.addMouseListener(this); canvas.addMouseMotionListener(this); canvas.addKeyListener(this)
  updateProfile; positionPlotWin
  private val timerOpt = if (updateIntervalMs > 0) {
    val t = new Timer()
    // update profile periodically
    class UpdateTimer extends TimerTask { override def run { updateProfile } }
    // TimerTask runs on the timer's own thread alongside AWT event calls, which is why
    // updateProfile is synchronized.
    t.schedule(new UpdateTimer, 0, updateIntervalMs)
    Some(t)
  } else None
  // ***************************************************************************
  override def mouseClicked(e: MouseEvent) = {}
  override def mouseEntered(e: MouseEvent) = {}
  override def mouseExited(e: MouseEvent) = {}
  override def mousePressed(e: MouseEvent) = updateProfile
  override def mouseReleased(e: MouseEvent) = {}
  override def mouseDragged(e: MouseEvent) = updateProfile
  override def mouseMoved(e: MouseEvent) = {}
  override def keyReleased(e: KeyEvent) = updateProfile
  override def keyPressed(e: KeyEvent) = {}
  override def keyTyped(e: KeyEvent) = {}
  // ***************************************************************************
  private def positionPlotWin = {
    // The pause gives the new window time to get a non-zero size, and the width checks below skip
    // placement otherwise.
    IJ.wait(500)
    if (!plotImp.isEmpty && !tgtImp.isEmpty) {
      val plotIw = plotImp.get.getWindow
      if (!Option(tgtIw).isEmpty && !Option(plotIw).isEmpty) {
        val screen = Toolkit.getDefaultToolkit().getScreenSize();
        val plotSize = plotIw.getSize()
        val tgtSize = tgtIw.getSize()
        if (plotSize.width != 0 && tgtSize.width != 0) {
          val tgtLoc = tgtIw.getLocation
          // Example: with the target at x 100 and width 400, a plot width of 600 and a screen
          // width of 1000, x is 510, which would overflow, so the plot goes to 400.
          val x = tgtLoc.x + tgtSize.width + 10
          val x2 = if (x + plotSize.width > screen.width)
            screen.width - plotSize.width else x
          plotIw.setLocation(x2, tgtLoc.y)
          tgtIw.toFront
        }
      }
    }
  }
  /**
   * mode must be 'kymo, 'xy or 'z, the only modes Ijp builds Prof with. chk runs first, so a
   * closed window stops all further updates.
   */
  private def updateProfile: Unit = synchronized { if (chk) (mode match {
    case 'kymo ⇒ procKymograph; None
    case 'xy ⇒ calcXyProfile
    case 'z ⇒ calcZProfile
  }) match {
    case None ⇒
    case Some(ys) ⇒ // ys: [x][band]
      val nBand = ys(0).length
      val plot = new Plot("profile", "pos", "intensity")
      val xs = (0.0 until ys.length by 1.0).toArray
      range match {
        // 'auto fits each update on its own, 'fix uses the dialog values, 'expand only ever
        // widens, and 'slice or 'stack keep the range set at construction.
        case 'auto ⇒ plot.setLimits(0, xs.size, ys.map(_.min).min, ys.map(_.max).max)
        case 'fix ⇒ plot.setLimits(0, xs.size, rangeFixMin, rangeFixMax)
        case 'expand ⇒
          useMinY = math.min(useMinY, ys.map(_.min).min)
          useMaxY = math.max(useMaxY, ys.map(_.max).max)
          plot.setLimits(0, xs.size, useMinY, useMaxY)
        case 'slice | 'stack ⇒
          plot.setLimits(0, xs.size, useMinY, useMaxY)
      }
      if (nBand == 1) { // grayscale
        plot.addPoints(xs, getBand(0, ys), Plot.LINE)
      } else { // RGB
        // Bands 0, 1 and 2 are drawn red, green and blue, and no other band index is handled.
        for (i ← 0 until nBand) {
          i match {
            case 0 ⇒ plot.setColor(Color.RED)
            case 1 ⇒ plot.setColor(Color.GREEN)
            case 2 ⇒ plot.setColor(Color.BLUE)
          }
          plot.addPoints(xs, getBand(i, ys), Plot.LINE)
        }
      }
      plot.draw
      plotImp.foreach { imp ⇒
        imp.setProcessor(null, plot.getProcessor)
        // Ijp.config finds this property when run on the plot image and redraws the same curves.
        imp.setProperty(Constants.prop, ys) // for re-showing profile
      }
  }
  }
  private def getBand(bandIdx: Int, ys: Array[Array[Double]]) = ys.map(_(bandIdx))
  // ***************************************************************************
  private def procKymograph: Unit = tgtImp.foreach { tgtImpCont ⇒
    UtilRoi.getLine(tgtImpCont).foreach { roi ⇒
      plotImp.foreach { imp ⇒
        val prevMin = imp.getDisplayRangeMin
        val prevMax = imp.getDisplayRangeMax
        // The whole plot image stack is replaced on every update, so the earlier display range is
        // saved first in order to restore it.
        imp.setStack(null, Kymograph.procStk(tgtImpCont.getStack, roi))
        if (!rescaleIntensity) imp.setDisplayRange(prevMin, prevMax, 7) // 7: all RGB channels
      }
    }
  }
  // ***************************************************************************
  /** @return: [x][band] */
  private def calcZProfile: Option[Array[Array[Double]]] = tgtImp match {
    case None ⇒ None
    case Some(imp) ⇒
      val (w, h, nz) = UtilImg.dim(imp)
      val ipMask = UtilRoi.getMaskOptIp(imp) match {
        case None ⇒ return None
        case Some(x) ⇒ x
      }
      val ips = UtilImg.imp2ips(imp)
      val nBand = if (ImgC.is(imp)) 3 else 1
      val arr = Array.ofDim[Double](nz, nBand)
      var area = 0
      // Unlike the static z mode, this sums the masked pixels per slice and then divides by their
      // count: mask pixels 10, 20, 30 and 40 give a mean of 25.
      for (i ← 0 until w * h) if (ipMask.get(i) != 0) {
        for (z ← 0 until nz) if (nBand == 1) arr(z)(0) += ips(z).getf(i) else {
          val c = ips(z).get(i)
          arr(z)(0) += (c >> 16) & 0xff; arr(z)(1) += (c >> 8) & 0xff; arr(z)(2) += c & 0xff
        }
        area += 1
      }
      // An empty mask leaves nothing to plot and also avoids dividing by zero.
      if (area == 0) return None
      for (z ← 0 until nz; b ← 0 until nBand) arr(z)(b) /= area // mean
      Some(arr)
  }
  /** @return: Array(x)(0) */
  private def wrapGrayscale(grayscales: Array[Double]) = grayscales.map(Array(_))
  /** @return: Array(3*x)(0-2) */
  private def wrapRgb(reds: Array[Double], greens: Array[Double], blues: Array[Double]) =
    (0 until reds.size).map(i ⇒ Array(reds(i), greens(i), blues(i))).toArray
  /** @return: [x][band] */
  private def calcXyProfile: Option[Array[Array[Double]]] = hasValidRoiForXy match {
    case false ⇒ None
    case true ⇒
      if (ImgC.is(tgtImp.get)) {
        // Each colour channel is wrapped as its own image, given the target's ROI and profiled
        // separately. Only the red result is checked for null or empty.
        val impsRgb = ImgC.splitToIpArr(tgtImp.get.getProcessor).map(UtilImg.ip2imp(_))
        impsRgb.foreach(_.setRoi(tgtImp.get.getRoi))
        val profR = new ProfilePlot(impsRgb(0)).getProfile
        val profG = new ProfilePlot(impsRgb(1)).getProfile
        val profB = new ProfilePlot(impsRgb(2)).getProfile
        if (Option(profR).isEmpty || profR.size == 0) None else Some(wrapRgb(profR, profG, profB))
      } else {
        val ys = new ProfilePlot(tgtImp.get).getProfile
        if (Option(ys).isEmpty || ys.size == 0) None else Some(wrapGrayscale(ys))
      }
  }
  private def hasValidRoiForXy = tgtImp match {
    case None ⇒ false
    case Some(tgtImp) ⇒ Option(tgtImp.getRoi()) match {
      case None ⇒ false
      case Some(roi) ⇒ roi.getType match {
        // Only rectangles and straight, segmented or freehand lines are profiled, and any other
        // selection yields no plot.
        case Roi.RECTANGLE | Roi.LINE | Roi.POLYLINE | Roi.FREELINE ⇒ true
        case _ ⇒ false
      }
    }
  }
  // ***************************************************************************
  /**
   * @return: true if both still alive
   */
  private def chk: Boolean = Option(WindowManager.getImage(tgtImp.get.getID())) match {
    case None ⇒ end; false
    case _ ⇒ Option(WindowManager.getImage(plotImp.get.getID())) match {
      case None ⇒ end; false
      case _ ⇒ true
    }
  }
  /**
   * Cancelling the timer stops the periodic calls, and removing the listeners stops the event
   * calls, so no further updates happen.
   */
  private def end = {
    timerOpt.foreach { _.cancel }
    canvas.removeMouseListener(this)
    canvas.removeMouseMotionListener(this)
    canvas.removeKeyListener(this)
  }
}
