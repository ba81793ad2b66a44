/*
 * Entry point for the profile plugin: config either redraws profile data stored on the current
 * image, or shows a dialog and returns a deferred action for the chosen mode. The static modes
 * compute once (z sums, kymograph, histogram strip, cross histogram), while xy, z and kymo hand
 * off to Prof, which keeps a live window updated. Prof stores its last profile on its plot image
 * under Constants.prop, so running the plugin on that plot image reaches the redraw branch.
 */
package lpx.ijp.plg.dyn_prof

import scala.Array.canBuildFrom

import ij.IJ
import ij.ImagePlus
import ij.ImageStack
import ij.gui.Plot
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.WinList

object Ijp extends LpxPlugIn {
  private val mode = arg("mode", Seq('xy, 'z, 'zStatic, 'kymo, 'kymoStatic, 'histStatic, 'crossHistStatic, 'contourProfStatic__))
  private val updateIntervalMs = arg("updateIntervalMs", 500)
  private val sep1 = arg("-- kymo --")
  private val rescaleIntensity = arg("rescaleIntensity", false)
  private val sep2 = arg("-- xy/z --")
  /** to specify range of Y on displaying profile */
  private val range = arg("range", Seq('auto, 'fix, 'expand, 'slice, 'stack))
  private val rangeFixMin = arg("rangeFixMin", 0.0)
  private val rangeFixMax = arg("rangeFixMax", 255.0)
  private val sep3 = arg("-- *hist* --")
  private val tgt = arg("tgt", Choice.empty)
  private val dispStrip = arg("dispStrip", false)
  private val dispPlot = arg("dispPlot", true)
  override def config(argStr: String) = {
    val imp = IJ.getImage
    // Only images carrying the stored [x][band] array take this branch, and no dialog is shown.
    Option(imp.getProperty(Constants.prop)) match {
      case Some(obj) ⇒
        // re-display previous plot
        Some(() ⇒ {
          val ys = obj.asInstanceOf[Array[Array[Double]]]
          // Positions run from 0.0 to ys.length - 1, and the loop below draws one curve per band,
          // ys(0).length of them.
          val xs = (0.0 until ys.length by 1.0).toArray
          val plot = new Plot("profile", "pot", "intensity", null: Array[Double], null: Array[Double], 12339) // plot flags
          plot.setLimits(xs.min, xs.max, ys.map(_.min).min, ys.map(_.max).max)
          for (i ← 0 until ys(0).length) {
            plot.addPoints(xs, ys.map(_(i)), Plot.LINE)
          }
          plot.show
        })
      case None ⇒
        // show dialog
        val wl = WinList.getSameXyz(imp).addTitleToHead("* 1 *")
        tgt.resetChoice(wl)
        input(mode, updateIntervalMs, sep1, rescaleIntensity, sep2, range, rangeFixMin, rangeFixMax, sep3, tgt, dispStrip, dispPlot)
        // This is checked in every mode, not only for 'fix.
        assert(rangeFixMin() < rangeFixMax(), "invalid rangeFix*")
        mode.getSym match {
          case 'zStatic ⇒ procZStatic(imp)
          case 'kymoStatic ⇒ procKymoStatic(imp)
          case 'histStatic ⇒ procHistStatic(imp, wl, tgt().idx)
          case 'crossHistStatic ⇒ procCrossHistStatic(imp, wl, tgt().idx)
          case 'contourProfStatic__ ⇒ lpx.ijp.plg.contour_prof.Ijp.config(argStr)
          // The remaining modes, 'xy, 'z and 'kymo, start a live Prof on the current image.
          case _ ⇒ Some(() ⇒
            new Prof(Some(imp), mode.getSym, updateIntervalMs(), rescaleIntensity(), range.getSym, rangeFixMin(), rangeFixMax())
          )
        }
    }
  }
  // ***************************************************************************
  private def procZStatic(imp: ImagePlus): Option[() ⇒ Unit] = Some(() ⇒ {
    val (w, h, nz) = UtilImg.dim(imp)
    val ipMask = UtilRoi.getMaskOptIp(imp) match {
      case Some(x) ⇒ x
      case None ⇒ throw new IllegalArgumentException("selection required")
    }
    val ips = UtilImg.imp2ips(imp)
    val plotXs = (0.0 until nz by 1.0).toArray
    // RGB pixels are unpacked from the packed int into three bands: bits 16-23 red, 8-15 green,
    // 0-7 blue.
    val nBand = if (ImgC.is(imp)) 3 else 1
    val arr = Array.ofDim[Double](nBand, nz)
    // The mask shares the linear pixel index with each slice; this sums the masked pixels and does
    // not average them. An RGB image is summed per channel.
    for (i ← 0 until w * h) {
      if (ipMask.get(i) != 0) {
        for (z ← 0 until nz) {
          if (nBand == 1) arr(0)(z) += ips(z).getf(i) else {
            val c = ips(z).get(i)
            arr(0)(z) += (c >> 16) & 0xff; arr(1)(z) += (c >> 8) & 0xff; arr(2)(z) += c & 0xff
          }
        }
      }
    }
    // The y limits span every band so that all curves fit.
    val plot = UtilIj.plot2d("total intensities along z", "z", "total intensities", plotXs, arr(0), Plot.LINE,
      minY = arr.map(_.min).min, maxY = arr.map(_.max).max)
    for (b ← 1 until nBand) plot.addPoints(plotXs, arr(b), Plot.LINE)
    plot.show
  })
  // ***************************************************************************
  private def procKymoStatic(imp: ImagePlus): Option[() ⇒ Unit] = Some(() ⇒ {
    val roi = UtilRoi.getLine(imp)
    assert(roi.isDefined, "Line selection required")
    // Each row of the kymograph is one slice, and kym is passed as the title tag.
    proc(imp, Some((ist: ImageStack) ⇒ Kymograph.procStk(ist, roi.get)), None, "kym")
  })
  // ***************************************************************************
  private def procCrossHistStatic(impSrc: ImagePlus, wl: WinList, tgtIdx: Int): Option[() ⇒ Unit] = Some(() ⇒ {
    assert(!wl.isAdded(tgtIdx), "cross target required")
    val impTgt = wl.getImp(tgtIdx)
    // Both images must be 8-bit, because any intensity beyond 0..255 would be clamped into the
    // edge bins.
    assert(Img8.is(impSrc) && Img8.is(impTgt), "GRAY8 required")
    val istDst = CrossHistogram.procStk(impSrc.getStack, impTgt.getStack)
    UtilImg.show(istDst, impSrc, "xHist")
  })
  // ***************************************************************************
  private val arr256 = (0.0 until 256.0 by 1.0).toArray
  private def procHistStatic(impSrc: ImagePlus, wl: WinList, tgtIdx: Int): Option[() ⇒ Unit] = Some(() ⇒ {
    // With no target, the histogram counts pixels. Otherwise, each pixel is weighted by the target
    // pixel at the same index.
    val istTgtOpt = if (wl.isAdded(tgtIdx)) None else Some(UtilImg.imp2ist(wl.getImp(tgtIdx)))
    assert(Img8.is(impSrc), "GRAY8 required")
    val ipDst = Histogram.procStk(impSrc.getStack, istTgtOpt)
    if (dispPlot()) {
      val (w, nz) = UtilImg.dim(ipDst)
      assert(w == 256, "plugin internal error: size mismatch")
      val accs = Array.ofDim[Double](256)
      // Only the row of the last slice, nz - 1, is plotted, and the whole strip is shown only when
      // dispStrip is set.
      for (x ← 0 until 256) accs(x) = ipDst.getf(x, nz - 1)
      UtilIj.plot2d(UtilImg.mkTitle(Some(impSrc), "hist"), "intensity", "acc", arr256, accs).show
    }
    if (dispStrip()) UtilImg.show(ipDst, impSrc, "histStrip")
  })
}
