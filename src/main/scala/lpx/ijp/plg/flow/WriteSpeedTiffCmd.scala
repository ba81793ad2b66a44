/*
 * Loads a single flow result, smooths it with the 'med9 neighbor filter, and saves its generated
 * speed image as a TIFF beside the input file.
 */
package lpx.ijp.plg.flow

import scalaz._
import Scalaz._

import lpx.ijp.lib.Util
object WriteSpeedTiffCmd extends Util.AppBase {

  /**
    * Command line:
    * <flow-result>
    */
  override def main(args: Array[String]): Unit = {
    // Exactly one result file is accepted.
    if (args.size != 1)
      usage("<flow-result>")

    procFile(args(0))
  }

  private def procFile(filename: String): Unit = {
    val updatedRes = Result.loadFile(filename).procNeighborFilter('med9)

    // tiff
    import lpx.ijp.lib.UtilImg.saveAsTiff
    // The output path is the input name with ".speed" appended.
    saveAsTiff(updatedRes.genIstSpeed, filename + ".speed")
  }
}
