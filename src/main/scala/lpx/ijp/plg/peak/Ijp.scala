/*
 * Exposes peak picking as an ImageJ plug-in. config reads the dialog options into a Proc, and its
 * procStk picks peaks on each slice, optionally fuses them, ranks them or caps them by blurring,
 * renders them into a new stack in the chosen style and can widen the marks with a max filter.
 */
package lpx.ijp.plg.peak
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcStk
import lpx.ijp.plg.filter2d.IjMax

import ij.ImageStack

object Ijp extends LpxPlugIn {
  private val connect8 = arg("connect8", false)
  private val pickEq = arg("pickEqual", false)
  private val postProcess = arg("postProcess", Seq('simple, 'fuseByMorphology, 'fuseByMatrix, 'max, 'adaptiveBlur))
  private val sep1 = arg("-- postProcess: fuse* --")
  private val minDist = arg("minDist", 5.0)
  private val sep2 = arg("-- postProcess: max/adaptiveBlur --")
  private val maxPts = arg("maxPts", 1)
  private val draw = arg("draw", Seq('orig, 'fused, 'int255, 'numStk, 'numSli))
  private val postDrawMax = arg("postDrawMax", -1)
  
  case class Proc(
    connect8: Boolean,
    pickEq: Boolean,
    postProcess: Symbol,
    minDist: Double,
    maxPts: Int,
    draw: Symbol,
    postDrawMax: Int) 
  extends ProcStk {
    def titlePostfix = mkTitle("peak", connect8, pickEq, postProcess, minDist, maxPts, draw, postDrawMax)
    
    def procStk(ist: ImageStack) = {
      
      // Only 'adaptiveBlur passes maxPts to Pick, which blurs each slice until few enough peaks
      // remain. The other modes pick without a cap (sd None), and 'max then keeps the maxPts
      // highest peaks of each slice.
      val (peaks, adaptiveSds) = postProcess match {
        case 'simple => Pick.procStk(ist, connect8, pickEq, -1)
        case 'fuseByMorphology => {
          val (p, sds) = Pick.procStk(ist, connect8, pickEq, -1)
          (FuseByMorphology.fuse(p, minDist, ist), sds)
        }
        case 'fuseByMatrix => {
          val (p, sds) = Pick.procStk(ist, connect8, pickEq, -1)
          (FuseByMatrix.fuseStk(p, minDist), sds)
        }
        case 'max => {
          val (p, sds) = Pick.procStk(ist, connect8, pickEq, -1)
          (Sort.sortStk(p, maxPts), sds)
        }
        case 'adaptiveBlur => {
          Pick.procStk(ist, connect8, pickEq, maxPts)
        }
      }
      
      val stack = draw match {
        case 'orig => Draw.genIstOrigVal(peaks, ist) 
        case 'fused => Draw.genIstPeaks(peaks, ist) 
        case 'int255 => Draw.genIstInt255(peaks, ist)
        case 'numStk => Draw.genIstNumber(peaks, ist, true)
        case 'numSli => Draw.genIstNumber(peaks, ist, false)
      }
      
      // Label each slice with the blur sd that was found for it
      if (postProcess == 'adaptiveBlur) {
        for (z <- 0 until stack.getSize) { 
          // Slice labels are 1-based, hence z + 1; each label shows the sd that Pick settled on
          // for that slice.
          stack.setSliceLabel(String valueOf adaptiveSds(z).get, z + 1)
        }
      } 
      
      // A negative postDrawMax, the default, skips the widening.
      if (postDrawMax >= 0) { 
        new IjMax(postDrawMax).procStkInSitu(stack)
      }  
      
      stack
    }
  }
  
  def config(argStr: String) = runWithGray{ imp =>
    // The dialog fields appear in this order; the chosen values are then read back from the same
    // arg holders into Proc.
    input(connect8, pickEq, postProcess, sep1, minDist, sep2, maxPts, sep0, draw, postDrawMax, overwrite)
    Proc(connect8(), pickEq(), postProcess.getSym, minDist(), maxPts(), draw.getSym, postDrawMax())
  }
}
