/*
 * Plug-in entry that lets the user pick an effect, a start argument and a step rule, then builds a
 * result stack. A single image yields numDsts slices from RangeEffect.procSli, optionally
 * converted to float first and optionally applying each result to the previous one. A stack yields
 * one output slice per input slice from procStk, with the argument stepped from slice to slice.
 * config reads the dialog, and the returned closure runs init on the effect before any processing.
 */
package lpx.ijp.plg.range_effect

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.LpxGenericDialog.{ArgBoolean, ArgDouble, ArgInt}
import ij.IJ
import lpx.ijp.lib.ImgF

object Ijp extends LpxPlugIn {
  private val effectType = arg("effectType", Effects.all)
  private val numDsts: ArgInt = arg("numDsts", 5)
  private val startArg: ArgDouble = arg("startArg",1.0, 2)
  private val diffArg: ArgDouble = arg("diffArg",1.0, 2)
  private val opForNext = arg("opForNext", Ops.all)
  private val recursive: ArgBoolean = arg("recursive", false)
  private val wantFloat: ArgBoolean = arg("wantFloat", true)

  def config(argStr: String) = {
    val imp = IJ.getImage()
    // numDsts, recursive and wantFloat are asked only for a single image, since for a stack the
    // input slice count fixes the output count.
    imp.getStackSize() match {
      case 1 => input(effectType, numDsts, startArg, diffArg, opForNext, recursive, wantFloat, overwrite)
      case _ => input(effectType, startArg, diffArg, opForNext, overwrite)
    }
    Some(() => {
      val effect = effectType.getChoiced.asInstanceOf[Effects.Effect]
      // Must run before proc; for DiffOf it builds the stepper that proc reads.
      effect.init()
      val op = opForNext.getChoiced.asInstanceOf[Ops.Op]
      imp.getStackSize() match {
        case 1 => {
          val ipSrc = {
            // The float conversion happens once, before RangeEffect loops over the arguments.
            if (!wantFloat()) imp.getProcessor()
            else ImgF.asType(imp.getProcessor(), false)
          }
          proc(imp,
            Some((ist) => RangeEffect.procSli(
              ipSrc, effect, numDsts(), op.mkStepper(diffArg()), startArg(), recursive())),
            None, effect.name)
        }
        case _ => {
          proc(imp,
            Some((ist) =>
              RangeEffect.procStk(ist, effect, op.mkStepper(diffArg()), startArg())),
            None, effect.name)
        }
      }
    })
  }
}
