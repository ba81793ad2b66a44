/*
 * Reads label images produced by Segmented and splits each slice into per-label masks plus derived
 * border and branch masks. Pixel counts and path lengths from those masks become one row of area,
 * length, branch and ratio features. proc measures every slice and writes one tab-separated table
 * row per slice, and TestSplit calls split directly. The filter objects are built once per
 * instance and reused across slices.
 */
package lpx.ijp.plg.morpho_er

import ij._
import ij.process._
import lpx.ijp.lib._
import lpx.ijp.plg._
import lpx.ijp.plg.line_feature.ResultWithName

final class Measure (
  target:Symbol, minDistBranch:Double
) extends ProcNotShow {
  private val ijMaxer = new filter2d.IjMax(1.0)
  private val bilevelThinner = new bilevel_thin.BilevelThinZssh(true, true, true)
  private val branchPicker = new bin_pix_spec.Picker('branch, 'draw, true)
  private val sqrt2 = math.sqrt(2)

  def proc (ist:ImageStack, imp:ImagePlus, lpl:LpxPlugIn) {
    // Only the first line of each slice label is kept, so a multi-line label cannot break the
    // tab-separated row.
    val aTitle = UtilImg.ist2titles(ist).map( _ split("\n") apply(0) )
    val results = UtilImg.mapIstZ(ist, measure)
    UtilIj.resultWin(
      "MorphoEr", Array("title", "sliceTitle") ++ results(0).nameArr
    ) { maker =>
      results.zipWithIndex.foreach {bind =>
        val (res, i) = bind
        maker.writeln(
          imp.getTitle + "\t" + aTitle(i) + "\t" +
          res.getArray.map(_.toString).mkString("\t")
        )
      }
    }
  }
  
  private def measure (ip:ImageProcessor, z:Int):line_feature.ResultBase = {
    // Only slice 0 is built as ResultWithName, because proc takes the header from results(0). The
    // keys added depend only on target, so every later slice has the same columns in the same
    // order.
    val res = if (z == 0) new ResultWithName else new line_feature.Result
    res add ("z", z)
    
    val hFeatureImages = split(ip)
    val bgArea = measureArea(hFeatureImages.ipBg)
    val bodyArea = measureArea(hFeatureImages.ipBody)
    val sheetArea = measureArea(hFeatureImages.ipSheet)
    val tubeArea = measureArea(hFeatureImages.ipTube)
    val tubeLen = measureLength(hFeatureImages.ipTube)

    res add ("targetArea", bgArea + bodyArea + sheetArea + tubeArea)
    if (target == 'vivo) res add ("erBodyArea", bodyArea)
    res add (
      if (target == 'vivo) "sheetArea" else "enlargedVesicleArea",
      sheetArea
    )
    
    res add ("tubeLen", tubeLen)
    res add ("tubeArea", tubeArea)
    
    // Body and ignore pixels are left out here: with background 500, body 100, sheet 200 and tube
    // 300, targetArea is 1100 but effectiveArea is 1000.
    val effectiveArea = bgArea + sheetArea + tubeArea
    res add ("effectiveArea", effectiveArea)
    
    val effectiveAreaSqrt = math.sqrt(effectiveArea)
    
    val sheetBorder = measureLength(hFeatureImages.ipSheetBorder)
    res add ("sheetBorderLen", sheetBorder)
    
    val tubeBranch = measureArea(hFeatureImages.ipTubeBranch)
    res add ("tubeBranch", tubeBranch)
    
    val erBranch = measureArea(hFeatureImages.ipErBranch)
    res add ("erBranch", erBranch)
    
    // Branch points on the combined border-and-tube skeleton minus branch points on tubes alone.
    val tubeConnect = erBranch - tubeBranch
    res add ("tubeConnect", tubeConnect)
    
    //
    // morphological features
    //
    res add ("sheetAreaRatio", sheetArea / effectiveArea)

    res add ("tubeRatio", tubeArea / effectiveAreaSqrt)
    res add ("tubeRatioWithoutSheet", tubeArea / math.sqrt(effectiveArea - sheetArea))
    
    // Tube length is doubled before it is added to the sheet border: sheet border 40 and tube
    // length 30 give 100.
    res add ("erBorderRatio", (sheetBorder + 2 * tubeLen) / effectiveAreaSqrt)
    res add ("sheetBorderRatio", sheetBorder / effectiveAreaSqrt)
    
    res add ("tubeToSheetBorderRatio", 2 * tubeLen / sheetBorder)
    
    res add ("sheetComplexity", Geom.getComplexity(sheetArea, sheetBorder))
    res add (
      "erComplexity",
      Geom.getComplexity(sheetArea + tubeArea, sheetBorder + 2 * tubeLen)
    )
    
    res add ("tubeBranchPerLen", tubeBranch / tubeLen)
    res add ("tubeBranchPerArea", tubeBranch / effectiveArea)
    res add ("tubeBranchPerNonSheetArea", tubeBranch / (effectiveArea - sheetArea))
    
    res add ("tubeConnectPerArea", tubeConnect / effectiveArea)
    res add ("tubeConnectPerSheetArea", tubeConnect / sheetArea)
    res add ("tubeConnectPerNonSheetArea", tubeConnect / (effectiveArea - sheetArea))
    res add ("tubeConnectPerTubeLen", tubeConnect / tubeLen)
    res add ("tubeConnectPerSheetBorder", tubeConnect / sheetBorder)
    
    res add ("erBranchPerArea", erBranch / effectiveArea)
    res add ("erBranchPerNonSheetArea", erBranch / (effectiveArea - sheetArea))
    res add ("erBranchPerLen", erBranch / (sheetBorder + tubeLen))
    res add ("erBranchPerTubeLen", erBranch / tubeLen)

    res
  }
  
  private def countPts (ip:ImageProcessor):Int = {
    var acc = 0
    for (i <- 0 until ip.getPixelCount) {
      if (ip.get(i) == 255) acc += 1
    }
    acc
  }
  
  private def measureArea (ip:ImageProcessor):Double = countPts(ip)
  
  /**
   * Sums the links between neighbouring 255 pixels. Each horizontal or vertical pair adds 1, each
   * diagonal pair adds sqrt(2), and each pair is counted once. An L of pixels (0,0), (1,0), (1,1)
   * gives 1 + 1 + 1.414 = 3.41, so thick paths or corners add more than a single path would.
   */
  private def measureLength (ip:ImageProcessor):Double = {
    var acc = 0d
    val(width, height) = UtilImg.dim(ip)
    for (y <- 0 until height - 1) {
      for (x <- 0 until width) {
        if (ip.get(x, y) == 255) {
          if (ip.get(x, y + 1) == 255) {
            acc += 1
          }
        }
      }
    }
    for (y <- 0 until height) {
      for (x <- 0 until width - 1) {
        if (ip.get(x, y) == 255) {
          if (ip.get(x + 1, y) == 255) {
            acc += 1
          }
        }
      }
    }
    for (y <- 0 until height - 1) {
      for (x <- 0 until width - 1) {
        if (ip.get(x, y) == 255) {
          if (ip.get(x + 1, y + 1) == 255) {
            acc += sqrt2
          }
        }
      }
    }
    for (y <- 0 until height - 1) {
      for (x <- 1 until width) {
        if (ip.get(x, y) == 255) {
          if (ip.get(x - 1, y + 1) == 255) {
            acc += sqrt2
          }
        }
      }
    }
    acc
  }

  //
  // split feature images
  //
  def split (ip:ImageProcessor) = {
    
    // Marks branch pixels on a skeleton, picks them as points and merges the points with
    // FuseByMorphology under minDistBranch. It then draws the merged points as 255 against ipSkel,
    // so measureArea of the result is the branch count after merging.
    def getBranchs (ipSkel:ImageProcessor):ImageProcessor = {
      val ipBranch = branchPicker(ipSkel)
      val peaks = peak.FuseByMorphology.fuse(
        peak.Pick.procSli(
          ipBranch, false, false
        )._1.asInstanceOf[Array[Geom.Point2d]],
        minDistBranch, ipBranch
      )
      peak.Draw.genIpInt255(peaks, ipSkel)
    }
    
    val (width, height) = UtilImg.dim(ip)
    val (ipBg, ipBody, ipSheet, ipTube, ipIgnore) = (
      Img8.mk(ip), Img8.mk(ip), Img8.mk(ip),
      Img8.mk(ip), Img8.mk(ip)
    )
    for (y <- 0 until height) {
      for (x <- 0 until width) {
        // Every pixel must hold one of the five Constants labels; any other value raises a
        // MatchError.
        ip.get(x, y) match {
          case Constants.intBg => ipBg.set(x, y, 255)
          case Constants.intTube => ipTube.set(x, y, 255)
          case Constants.intSheet => ipSheet.set(x, y, 255)
          case Constants.intBody => ipBody.set(x, y, 255)
          case Constants.intIgnore => ipIgnore.set(x, y, 255)
        }
      }
    }
    
    val ipSheetBorder = edge.ForBilevel4(ipSheet)
    // Sheet border pixels are dropped if they lie on the image frame or under the ijMaxer output
    // of the body or ignore mask.
    val (ipBody2, ipIgnore2) = (ijMaxer(ipBody), ijMaxer(ipIgnore))
    for (y <- 0 until height) {
      for (x <- 0 until width) {
        if (ipSheetBorder.get(x, y) == 255) {
          if (
            x == 0 || y == 0 || x == width - 1 || y == height - 1 ||
            ipBody2.get(x, y) == 255 || ipIgnore2.get(x, y) == 255
          ) {
            ipSheetBorder.set(x, y, 0)
          }
        }
      }
    }
    
    // Tube pixels are added to the cleaned sheet border and the union is thinned, giving one
    // skeleton of the whole outline for branch detection.
    val ipErBorder = bilevelThinner(
      UtilImg.blitter(ipSheetBorder, ipTube, Blitter.ADD)
    )
    val ipErBranch = getBranchs(ipErBorder)
    
    val ipTubeBranch = getBranchs(ipTube)
    
    FeatureImageSet(
      ipBg, ipBody, ipSheet, ipTube, ipIgnore, ipSheetBorder, ipErBorder,
      ipErBranch, ipTubeBranch
    )
  }
}
