package lpx.ijp.plg.stk_filter

import ij.ImageStack
import lpx.ijp.lib.{UtilImg, ProcStk}
import lpx.ijp.lib.rng.RngBase

/**
 * Shuffle the order of the slices in a stack.
 */
object Shuffle extends ProcStk {
  def titlePostfix = mkTitle("shuffle")

  def procStk(ist: ImageStack) = {
    // Copied slices leave the input stack untouched, and zipping keeps each title with its slice.
    val (ips, titles) = RngBase().shuffle(
      UtilImg.ist2ips(ist).map(_.duplicate()).zip(UtilImg.ist2titles(ist)).toArray
    ).unzip
    UtilImg.ips2ist(ips, titles)
  }
}
