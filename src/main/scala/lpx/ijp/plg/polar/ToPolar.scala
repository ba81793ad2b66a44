/*
 * Converts a stack to polar form and shows it with its parameters stored under the polar property.
 */
package lpx.ijp.plg.polar

import lpx.ijp.lib._
import ij.ImageStack
import ij.ImagePlus

final class ToPolar( polar: Polar ) extends ProcNotShow {
  import Constants._
  def proc( ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn ){   show( polar.procStk(ist), imp, lpl, "polar", ImpProp, polar.toPropStr) }
}
