/*
 * Plugin entry that declares center and rotation choices, asks for them inside runWithRgb, and
 * maps the chosen names to a ProcTextureLbp.
 */
package lpx.ijp.plg.texture_lbp

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val center   = arg("center", Seq('original, 'average, 'median))
  private val rotation = arg("rotation", Seq('variant, 'invariant))

  override def config(argStr: String): Option[() => Any] = runWithRgb { imp =>
    input(center, rotation, overwrite)

    // Matches symbol names exactly, so these cases must stay in step with the symbols declared in
    // center and rotation above.
    val centerer: Centerer = center.getSym.name match {
      case "original" => CentererOrg
      case "average"  => CentererAvg
      case "median"   => CentererMed
    }
    val rotationer: Rotationer = rotation.getSym.name match {
      case "variant"   => RotationerVariant
      case "invariant" => RotationerInvariant
    }

    new ProcTextureLbp(centerer, rotationer)
  }
}
