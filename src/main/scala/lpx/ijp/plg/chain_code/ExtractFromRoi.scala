/*
 * Builds chain codes from the ROIs that roiSym selects on imp, traced with 4- or 8-connectivity.
 */
package lpx.ijp.plg.chain_code

import ij.ImagePlus
import lpx.ijp.lib._
import lpx.ijp.plg.roi_util.ChainCodeFromRoi

private final class ExtractFromRoi(roiSym: Symbol, imp: ImagePlus, connect8: Boolean
) extends ProcGenSli {
  def titlePostfix = mkTitle("cc", if (connect8) '8' else '4')
  def proc() = extractor.get(RoiZ.fromSym(roiSym, imp), imp.getProcessor)
  private val extractor = new ChainCodeFromRoi(connect8)
}
