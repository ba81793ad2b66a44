/*
 * Command-line entry that opens the target and template images, parses the similarity name and the
 * step, builds the score map with All and saves it to the fifth argument's path.
 */
package lpx.ijp.lib.registration.cmp_ref_img

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib
import lpx.ijp.lib.registration.similarities.Common

object AllCmd extends lib.Util.AppBase {
  def main(args: Array[String]) =
  {
    if (args.size != 5) {
      usage("<target img> <template img> <similarity> <step:1> <dst map>\n"+
            "similarity: "+ Common.str)
    }
    
    val ipTarget = UtilImg openAsIpOrRaise(args(0))
    val ipTemplate = UtilImg openAsIpOrRaise(args(1))
       
    val similarity = Common fromStr args(2)
    val step = lib.Util.toIntWithDefault(args(3), 1)

    val ipMap = (new All(ipTemplate, similarity, step)) procSli(ipTarget)
    UtilImg saveAs(ipMap, args(4))
  }
}
