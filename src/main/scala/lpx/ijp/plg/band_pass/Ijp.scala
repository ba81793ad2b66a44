package lpx.ijp.plg.band_pass
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.Util
import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.ProcSeqArr
import lpx.ijp.plg.edge.ZeroCross
import scala.collection.mutable.ArrayBuffer

/** A tunable band pass filter for smoothing
 *  and background subtraction.
 *  
 *  - Difference of Gaussian (DoG)
 *  - Difference of Median (DoM)
 */
object Ijp extends LpxPlugIn {
  
  /** Band pass mode Gaussian, or Median, i.e., 
   *  Difference of Gaussian, or Difference of Median. */
  val mode = arg ("bpMode", Seq ('gaussian, 'median))
   /** Standard deviation for low pass or median 
    *  filter, in pixels (spatial domain). */
  val low = arg ("low", 1.0)  
  /** Standard deviation for high pass or median 
    * filter, in pixels (spatial domain). */ 
  val hi = arg ("hi", 1.5)
  val postProc = arg ("postProc", Seq ('none, 'min0, 'zeroCross))
  
  def config (argStr : String) = runWithGray {
    imp =>
      input (Seq (mode, low, hi, postProc, overwrite))
      new ProcSeqArr (Util.accArr {
        acc : ArrayBuffer [ProcBase] =>
          // Exactly one filter is appended first; any post-step is appended after it.
          mode.getSym match {
            case 'gaussian =>
              acc += (new DiffOfGaussian (low.apply, hi.apply))
            case 'median =>
              acc += (new DiffOfMedian (low.apply, hi.apply))
          }
          postProc.getSym match {
            // 'none appends nothing, leaving the band pass filter as the only step.
            case 'none => 
            case 'min0 => acc += Min0
            // The zero-crossing step is the shared edge object, not a band pass class.
            case 'zeroCross => acc += ZeroCross
          }
      })
  } 
}
