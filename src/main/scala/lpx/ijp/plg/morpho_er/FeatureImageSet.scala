/*
 * Holds the nine binary masks that Measure.split derives from one labelled slice. toStk packs them
 * in constructor order into one stack, each slice named to match, for viewing in TestSplit.
 */
package lpx.ijp.plg.morpho_er

import ij.process._
import lpx.ijp.lib._

final case class FeatureImageSet (
  ipBg:ImageProcessor,
  ipBody:ImageProcessor,
  ipSheet:ImageProcessor,
  ipTube:ImageProcessor,
  ipIgnore:ImageProcessor,
  ipSheetBorder:ImageProcessor,
  ipErBorder:ImageProcessor,
  ipErBranch:ImageProcessor,
  ipTubeBranch:ImageProcessor
) {
  
  def toStk = UtilImg.ips2ist(
    Array(
      ipBg, ipBody, ipSheet, ipTube, ipIgnore,
      ipSheetBorder, ipErBorder, ipErBranch, ipTubeBranch
    ),
    Array(
      "bg", "body", "sheet", "tube", "ignore",
      "sheetBorder", "erBorder", "erBranch", "tubeBranch"
    )
  )
}
