/*
 * Per-slice processor that builds a Scatter2d from each slice and returns its cluster-label or
 * peak-count image, chosen by the mode symbol.
 */
package lpx.ijp.plg.mean_shift
import ij.process._
import lpx.ijp.lib.ProcConv

final class Scatter2dProc(
  radius:Double, fuse:Double, trials:Int, sym:Symbol
) extends ProcConv {
  def titlePostfix: String = mkTitle("ms",radius,fuse)

  def procSli(ip: ImageProcessor): ImageProcessor = {
    val scatter2d = new Scatter2d(ip,radius,fuse)
    sym match {
      case 'scatter2d_cluster => scatter2d.mkClusterIp
      case 'scatter2d_peak => scatter2d.mkPeakIp(trials)
    }
  }
}
