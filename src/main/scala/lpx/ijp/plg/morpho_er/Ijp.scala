/*
 * Declares the plug-in's dialog arguments and turns the chosen morphoErMode into a processing
 * object: Segment, Measure, both chained in SegmentAndMeasure, or TestSplit. Every choice gets the
 * target symbol. Segment also gets the noise, size, distance and debug settings, while Measure and
 * TestSplit get minDistBranch.
 */
package lpx.ijp.plg.morpho_er

import lpx.ijp.lib._

object Ijp extends LpxPlugIn {

  def config(argStr:String) = runWithGray { imp =>

    input(mode, target, sep1, noiseReduction, erBodyMin, dtGau, tubeMaxRadius, tubeMinLen, debug, sep2, minDistBranch, sep0, overwrite)
    
    mode.getSym match {
      case 'segmentAndMeasure
        => new SegmentAndMeasure(
          new Segment(target.getSym, noiseReduction(), erBodyMin(), dtGau(), tubeMaxRadius(), tubeMinLen(), debug()),
          new Measure(target.getSym, minDistBranch())
        )
      case 'segment
        => new Segment(target.getSym, noiseReduction(), erBodyMin(), dtGau(), tubeMaxRadius(), tubeMinLen(), debug())
      case 'measure
        => new Measure(target.getSym, minDistBranch())
      case 'testSplit
        => new TestSplit(target.getSym, minDistBranch())
    }
  }

  //
  // args
  //
  val mode = arg("morphoErMode", 'segmentAndMeasure, 'segment, 'measure, 'testSplit)
  val target = arg("target", 'vitro, 'vivo)

  val sep1 = arg("-- segment* --")
  /**
   * A positive value makes Segment use Gaussian smoothing; zero or a negative value selects the
   * gradient-inverse-weighted filter instead.
   */
  val noiseReduction = arg("noiseReduction", 0.5)
  val erBodyMin = arg("erBodyMinSize (for vivo)", 1000)
  val dtGau = arg("dtGau", 1.0)
  val tubeMaxRadius = arg("tubeMaxRadius", 4.0)
  val tubeMinLen = arg("tubeMinLen", 25.0)
  val debug = arg("debug", 0)
  
  val sep2 = arg("-- *measure*/testSplit --")
  val minDistBranch = arg("minDistBranch", 2.0)
}
