/*
 * An ImageJ plugin that reads its options and builds a corner pipeline on a grey image. The
 * pipeline is one detector chosen by mode, then optional non-maximum suppression, keeping the top
 * limitNum peaks, and max-filter drawing. ProcSeqArr runs these steps in that order.
 */
package lpx.ijp.plg.corner

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.ProcSeqArr
import lpx.ijp.lib.Util
import lpx.ijp.plg.filter2d.NonMaxSuppress
import lpx.ijp.plg.susan.Corner

object Ijp extends LpxPlugIn {

  val mode = arg("cornerMode", Seq('moravec, 'harris, 'trajkovic8, 'fast, 'susan, 'none))
  val harrisK = arg("harrisK(0.04-0.15)", 0.04)
  val thr = arg("thr(fast,susan)", 25)
  val gRatio = arg("gRatio(susan)", 0.5)
  val nonMaxSuppress = arg("nonMaxSuppress", true)
  /**
   * Only values above 0 add a LimitNum step, so -1 disables it.
   */
  val limitNum = arg("limitNum", -1)
  val postDrawMax = arg("postDrawMax", 2)

  def config(argStr: String) = runWithGray { imp =>

    input(Seq(mode, harrisK, thr, gRatio, sep0, nonMaxSuppress, limitNum, postDrawMax, overwrite))
    
    val bases = Util.accArr { acc: scala.collection.mutable.ArrayBuffer[ProcBase] =>
      mode.getSym() match {
        case 'moravec    => acc += Moravec
        case 'harris     => acc += new Harris(harrisK())
        case 'trajkovic8 => acc += Trajkovic8
        case 'fast       => acc += new Fast(thr())
        case 'susan      => acc += new Corner(true, thr(), gRatio())
        case 'none       =>
      }
      if (nonMaxSuppress()) acc += NonMaxSuppress
      if (limitNum() > 0) acc += new LimitNum(limitNum())
      if (postDrawMax() > 0) acc += new PostDrawMax(postDrawMax())
    }

    // The pipeline is empty only when mode is 'none and all three later steps are turned off.
    assert(!bases.isEmpty, "empty process")
    new ProcSeqArr(bases)
  }
}
