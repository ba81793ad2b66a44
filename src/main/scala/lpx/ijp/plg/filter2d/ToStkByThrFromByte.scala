package lpx.ijp.plg.filter2d

import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib._
import ij.process.ImageProcessor

/**
  * Creates a stack from an input single byte slice, the output slices being the result of thresholding
  * with each intensity of the intensity array, labelled with that intensity.
  */
final class ToStkByThrFromByte(intensities: Array[Int]) extends ProcAllSliToStk {
  def titlePostfix = mkTitle(Seq("stkByThr", intensities.mkString("_")))

  def procSliToStk(ip: ImageProcessor, z: Int) = {
    genIst {
      acc =>
        for(intensity <- intensities) {
          // Each intensity gets its own thresholded slice of the same input.
          val proc = new ThrUniversal(intensity, "NA")
          // The slice label is the intensity as text, so 128 gives "128".
          acc += (( proc.thrSli(ip), f"$intensity" ))
        }
    }
  }
}
