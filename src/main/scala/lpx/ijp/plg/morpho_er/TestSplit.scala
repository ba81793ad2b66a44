/*
 * Replaces each slice with the nine named feature masks that Measure.split derives from it, for
 * checking the split.
 */
package lpx.ijp.plg.morpho_er

import ij.process._
import lpx.ijp.lib._

final class TestSplit (
  target:Symbol, minDistBranch:Double
) extends ProcAllSliToStk {
  def titlePostfix = mkTitle("testSplit", target, minDistBranch)
  def procSliToStk (ip:ImageProcessor, z:Int) =
    (new Measure(target, minDistBranch)).split(ip).toStk
}
