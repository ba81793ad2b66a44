/*
 * Reads the arguments, then builds a radius analyzer whose centers are either every nonzero pixel
 * or numRandom random pixels.
 */
package lpx.ijp.plg.dots_feature

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {

  private val center = arg("center", Seq('dots, 'random))
  private val binWidth = arg("binWidthRadius", 5.0)
  private val sep1 = arg("-- random --")
  private val numRandom = arg("numRandom", 1000)

  override def config(argStr: String): Option[() => Any] = {
    runWithGray { imp =>
      input(Seq(center, binWidth, sep1, numRandom))

      // Only 'dots and 'random are matched; any other choice throws MatchError.
      center.getSym match {
        case 'dots   => new DotsCenter(binWidth()) 
        case 'random => new RandomCenter(binWidth(), numRandom())
      }
    }
  }
}
