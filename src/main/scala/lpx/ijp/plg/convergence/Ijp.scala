/*
 * ImageJ plug-in entry: declares the dialog arguments, reads them through input, and maps the
 * chosen cvrgMode symbol to the processor handed back to runWithGray.
 */
package lpx.ijp.plg.convergence

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val mode = arg("cvrgMode", Seq('gradSq5, 'coin, 'iris, 'adaptiveRing))
  private val sep1 = arg("-- coin, iris, adaptiveRing --")
  private val minRadius = arg("minRadius", 1)
  private val maxRadius = arg("maxRadius", 20)
  private val numRadiation = arg("numRadiation", 32)

  private val sep2 = arg("-- adaptiveRing --")
  private val width = arg("width", 4)

  override
  def config(argStr: String) = runWithGray { imp =>
    input(mode, sep1, minRadius, maxRadius, numRadiation, sep2, width, sep0, overwrite)

    // Radius and ray arguments feed Coin, Iris and AdaptiveRing, width feeds only AdaptiveRing,
    // and GradSq5 uses none of them.
    mode.getSym match {
      case 'gradSq5 => GradSq5
      case 'coin => new Coin(minRadius(), maxRadius(), numRadiation())
      case 'iris => new Iris(minRadius(), maxRadius(), numRadiation())
      case 'adaptiveRing => new AdaptiveRing(minRadius(), maxRadius(), numRadiation(), width())
    }

  }
}
