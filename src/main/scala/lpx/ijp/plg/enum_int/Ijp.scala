/*
 * Plug-in entry that asks for the combineStack flag and overwrite option, then runs EnumInt on
 * grayscale images.
 */
package lpx.ijp.plg.enum_int

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val combineStack = arg("combineStack", false)

  override def config(argStr: String) =
    runWithGray { imp =>
      input(combineStack, overwrite)
      new EnumInt(combineStack())
    }
}
