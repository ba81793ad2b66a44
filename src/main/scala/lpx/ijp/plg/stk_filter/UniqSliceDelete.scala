package lpx.ijp.plg.stk_filter

import ij.ImageStack

import lpx.ijp.lib.{ProcStk, Util, UtilImg}

/** Delete slices that are basically identical to another slice, keeping the first of each group. */
object UniqSliceDelete extends ProcStk {
  override def titlePostfix: String = mkTitle("UniqSli")
  override def procStk(ist: ImageStack): ImageStack = {
    // A set merges indices repeated across groups and speeds the lookups below.
    val delZs = Set() ++ Util.accArr[Int](acc => {
      UniqSliceToRoiMgr.getUniqZs(ist).foreach(zs => {
        acc ++= zs.drop(1)
      })
    })
    UtilImg.genIst(acc => {
      val ips = UtilImg.ist2ips(ist)
      val titles = UtilImg.ist2titles(ist)
      for (z <- 0 until ips.size) {
        if (!delZs.contains(z)) {
          // Copy each kept processor so the new stack shares no pixel data with the input.
          acc += ((ips(z).duplicate, titles(z)))
        }
      }
    })
  }
}
