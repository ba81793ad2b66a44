/*
 * Extracts one feature set from every slice of a stack and lists the slices in a result window,
 * one tab-separated row per slice.
 */
package lpx.ijp.plg.features

import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilImg
import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor

class EachSliceToTable(ft: FeatureBase) extends ProcNotShow {
  def proc(ist:ImageStack, imp:ImagePlus, lpl:LpxPlugIn) {
    val results: Array[Result] = UtilImg.mapIpsZ(UtilImg.ist2ips(ist)) {(ip: ImageProcessor, z: Int) =>
      // Only slice 0 gets a Result, and the column headers below come from its names alone.
      val res = if (z == 0) new Result else new NonamedResult
      res.add("z", z)
      ft.extract(ip, res = res)
    }
    // Column 0 becomes "4:z"; any other column i becomes "(i+8):name", so i=2 gives "10:name".
    val flds: Array[String] = (results(0).names.zipWithIndex map {case (n: String, colIdx:Int) =>
      if      (colIdx == 0) "4:z"
      else                  "%s:%s".format(colIdx + 8, n)
    }).toArray
    UtilIj.resultWin("LpxFeatures_EachSliceToTable", flds: _*)(maker => {
      for (res <- results) maker.writeln(res.values.mkString("\t"))
    })
  }
}
