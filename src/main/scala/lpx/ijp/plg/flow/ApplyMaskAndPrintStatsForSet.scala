/*
 * Reads a tab-separated list of flow-file and mask-image pairs, then median-filters each flow and
 * prints its masked statistics under one shared header.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg

object ApplyMaskAndPrintStatsForSet extends Util.AppBase {
  
  override def main(args:Array[String]):Unit={
    if (args.size!=1) usage("<flow file and mask img listed file>")	
	// The header is printed once, before any rows.
	ApplyMaskAndPrintStats.printColumnName
    val lines=UtilFile.file2lines(args(0))
    lines foreach {l=>
      if (l.trim.nonEmpty) {
        val flds=l split "\t"
        // A non-blank line without exactly two fields throws, which stops the remaining pairs.
        require(flds.size==2)
        apply(flds(0), flds(1))
      }
    }
  }
  
  private def apply(flowFilename:String, maskFilename:String):Unit={
    // The flow is filtered with 'med9 before the mask is applied.
    val useResult=(Result loadFile flowFilename) procNeighborFilter 'med9
    ApplyMaskAndPrintStats(useResult,UtilImg.openAsIpOrRaise(maskFilename))
  }
  
}
