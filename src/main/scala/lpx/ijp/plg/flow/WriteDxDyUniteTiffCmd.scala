package lpx.ijp.plg.flow

import scalaz._
import Scalaz._

import lpx.ijp.lib.Util

/**
  * Single file flow result to unite dx dy ist file
  */
object WriteDxDyUniteTiffCmd extends Util.AppBase {

  /**
    * Command line:
    * <flow-result>+
    */
  override def main(args: Array[String]): Unit = {
    if (args.isEmpty)
      usage("<flow-result>")

    // Files are converted one by one, in argument order.
    args.foreach(procFile)
  }

  private def procFile(filename: String): Unit = {
    // Printed before loading, so a file that fails to load is still named.
    println(filename)
    val res = Result.loadFile(filename)

    // tiff
    import lpx.ijp.lib.UtilImg.saveAsTiff
    saveAsTiff(res.genIstDxDyUnite, filename + ".dxdy.tif")
  }
}
