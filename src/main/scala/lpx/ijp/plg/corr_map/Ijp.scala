package lpx.ijp.plg.corr_map

import ij.IJ
import ij.ImageStack
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.WinList
import lpx.ijp.lib.LpxGenericDialog.Choice

/**
 * Compute a correlation map between slices of a stack, or between a single slice
 * and each slice of a partner stack
 * 
 * Time sequence indicated in slices
 */
object Ijp extends LpxPlugIn {
  
  private val width           = arg  ("width"         ,16)
  private val step            = arg  ("step"          ,16)
  
  private val mode            = arg  ("corrMapMode"   ,Seq('deltaT, 'from0, 'neighbor))
  
  private val preSubtAvgT     = arg  ("preSubtAvgT"   ,true)  // subtract temporal average from raw images
  private val divideVar       = arg  ("divideVar"     ,true)
  
  private val partner         = arg  ("partner"       ,Choice.empty)  
  
  private val computePar      = arg  ("computeParallel",true)
  
  def config(argStr: String): Option[() => Any] = {
    val imp = IJ.getImage
    imp.getStackSize match {
      case 1 => {
        val wl = WinList.getSameXy(imp)
        partner resetChoice wl
        input(width, step, preSubtAvgT, divideVar, partner, computePar, overwrite)
        // The index refers to wl, because partner's choices were just reset to the windows with
        // the same xy size as imp.
        val istPartner = wl.getImp(partner().idx).getStack
        val ip = imp.getProcessor
        // the duplicated stack is not used; the current slice is compared to the partner stack
        def procSli = {
          (_: ImageStack) => corrMap.procSliToStk(ip, istPartner)
        }
        def ext = {
          val w = width.apply
          val t = if (divideVar.apply) 'T' else 'F'
          // With width 16 and divideVar on, this gives "corr16@T".
          f"corr$w%s@$t%s"
        }
        Some(() => proc(imp, Some(procSli), None, ext))
      }
      case _ => {
        // Only the stack case asks for mode; the single-slice path calls procSliToStk, which uses
        // no mode.
        input(mode, width, step, preSubtAvgT, divideVar, computePar, overwrite)
        def procStk = corrMap.procStk _
      	Some(() => proc(imp, Some(procStk), None, "corr"))
      }
    }
  }
  
  /**
   * Rebuilt on each access, so it reads the dialog values at run time. An odd width or a step of 0
   * or less throws here.
   */
  private def corrMap = CorrMap(mode.getSym, width(), step(), preSubtAvgT(), divideVar(), computePar())
}
