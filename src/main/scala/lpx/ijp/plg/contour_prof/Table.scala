/*
 * Collects named numeric columns in insertion order, keeping names and data aligned by index, and
 * writes them as tab-separated rows to a result window.
 */
package lpx.ijp.plg.contour_prof

import scala.collection.mutable.ArrayBuffer
import lpx.ijp.lib._

final class Table(
    private val fldNames : ArrayBuffer[String] = new ArrayBuffer(), 
    private val flds : ArrayBuffer[Array[Double]] = new ArrayBuffer()) {
  
  def addFld(name:String, data:Array[Double]) {
    fldNames += name
    flds += data
  }
  
  def writeResult = {
    UtilIj.resultWin("ContourProf", fldNames)(maker => {
      // The row count comes from the first field, so writeResult needs at least one field, and
      // every field must be at least that long.
      for(i <- 0 until flds(0).size) {
        maker.writeln(flds.map(_(i).toString).mkString("\t"))
      }
    })
  }
}
