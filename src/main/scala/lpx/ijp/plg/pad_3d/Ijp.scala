/*
 * Image plugin that pads the current image in 3D by mirroring, wrapping or a constant. config
 * shows the options and returns a deferred job that converts the image to an Arr3d, wraps it in
 * the chosen padder, pads it and converts it back.
 */
package lpx.ijp.plg.pad_3d

import ij.IJ
import lpx.ijp.lib.Arr3dUtil
import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  type MODE = Symbol

  val mode   = arg("mode" , Seq[MODE]('mirror, 'loop, 'constant))
  val sep1   = arg("----")
  val padX   = arg("padX", 10)
  val padY   = arg("padY", 10)
  val padZ   = arg("padZ", 10)
  val sep2   = arg("-- constant --")
  val value  = arg("value (mode=constant)", 0.0d)

  override def config(arg: String): Option[() => Any] = {
    val imp = IJ.getImage
    input(
      mode  , sep1, padX  , padY   , padZ ,
      sep2  , value,
      sep0 , overwrite 
    )
    Some(() => proc(imp, Some{ ist =>
      mode.getSym match {
        case 'mirror =>
          Arr3dUtil.toIst(
            Mirror.mk(Arr3dUtil.fromIst(ist)).pad(padX(), padY(), padZ())
          )
        case 'loop   =>
          Arr3dUtil.toIst(
            Loop.mk(Arr3dUtil.fromIst(ist)).pad(padX(), padY(), padZ())
          )
        // The double entered in the dialog is narrowed to Float as the fill value.
        case 'constant   =>
          Arr3dUtil.toIst(
            Const.mk(Arr3dUtil.fromIst(ist), value().toFloat).pad(padX(), padY(), padZ())
          )
      }
    }, None, "pad@%s@%s@%s".format(padX(), padY(), padZ())))
  }
}
