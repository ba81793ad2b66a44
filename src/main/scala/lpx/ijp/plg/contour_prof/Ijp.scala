/*
 * Reads the current image and its area ROI, passes the writeToResultWin option to input, then
 * returns a deferred action that builds the profile table and writes it when that option is set.
 */
package lpx.ijp.plg.contour_prof

import ij._
import lpx.ijp.lib._

object Ijp extends LpxPlugIn {

  def config(argStr: String): Option[()=>Any] = {
    val imp = IJ.getImage
    val roi = UtilRoi.getAreaRoi(imp)
    assert(roi!=None, "area ROI required")
    input(writeToResultWin)
    Some(() => {
      //Table of fields
      val table = ContourProf.plotAndMakeTable(imp, roi.get)
      if(writeToResultWin()) table.writeResult
    })
  }
  
  private val writeToResultWin = arg("writeToResultWin", false)
  
}
