package lpx.ijp.plg.separability

import lpx.ijp.lib.LpxPlugIn

/**
 * Use Fisher's linear discriminant to calculate a measure of spatial separability of center and surround pixels
 * enabling edge detection.
 */
object Ijp extends LpxPlugIn {
  import scala.language.existentials

  private val mode      = arg( "separabilityMode", Seq('filter, 'drawMask))
  private val radiusIn  = arg( "radiusIn",  3)
  private val radiusOut = arg( "radiusOut", 9)

  def config(argStr: String) = runWithGray { ip =>
    input( mode, radiusIn, radiusOut, overwrite)

    // Built before the mode match, so both modes fail on the same require if radiusIn is not below
    // radiusOut. The defaults 3 and 9 pass.
    val m = new Mask( radiusIn(), radiusOut())
    mode.getSym match {
      case 'filter    => new Separability(  m)
      case 'drawMask  => new DrawMask(      m)
    }
  }
}
