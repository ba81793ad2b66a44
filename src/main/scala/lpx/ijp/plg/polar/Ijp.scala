/*
 * Builds the polar plugin's dialog and picks a processor for a gray image. If the image carries
 * the polar property, its parsed parameters fill the dialog and the mode list leads with
 * fromPolar; otherwise it leads with toPolar. The entered values are then turned into concrete
 * radius and angle steps. A Polar lookup table is built from them, and a ToPolar or FromPolar
 * processor is returned.
 */
package lpx.ijp.plg.polar

import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
import Constants._

  // The same two options in opposite order; which list is offered depends on whether the image
  // already holds polar data.
  private val polarModeA = arg("polarMode", Seq('toPolar, 'fromPolar))
  private val polarModeB = arg("polarMode", Seq('fromPolar, 'toPolar))
  private val startRadius = arg("startRadius", 0d)
  private val stopRadius = arg("stopRadius (-1:circleMax, -2:imgMax)", -2d)
  private val deltaRadius = arg("deltaRadius", 1d)
  private val startTheta = arg("startTheta", 0d)
  private val stopTheta = arg("stopTheta", 360d)
  private val deltaTheta = arg("deltaTheta (-1:default)", -1d)

  private val sep1 = arg("-- fromPolar --")
  private val fromPolarNumX = arg("fromPolarNumX", -1)
  private val fromPolarNumY = arg("fromPolarNumY", -1)

  def config(argStr: String) = runWithGray{ imp =>
    // an image already carrying polar parameters defaults to the reverse conversion
    val polarMode = Option(imp.getProperty(ImpProp)).map(_.asInstanceOf[String]) match {
        case Some(s) =>{
          val polarArgs = Polar.parsePropStr(s)
          startRadius.update(polarArgs.startR)
          stopRadius.update(polarArgs.stopR)
          deltaRadius.update(polarArgs.deltaR)
          startTheta.update(polarArgs.startT)
          stopTheta.update(polarArgs.stopT)
          deltaTheta.update(polarArgs.deltaT)
          fromPolarNumX.update(polarArgs.defaultSrcNumX)
          fromPolarNumY.update(polarArgs.defaultSrcNumY)
          polarModeB
        }
        case None => polarModeA
      }
    input(polarMode, startRadius, stopRadius, deltaRadius, startTheta, stopTheta, deltaTheta
        , sep1, fromPolarNumX, fromPolarNumY
        , sep0, overwrite)
    val polarModeSym = polarMode.getSym

    // In fromPolar mode the radius limits are measured against the requested Cartesian output
    // size, not the polar input.
    val (numX, numY) = polarModeSym match {
      case 'toPolar => UtilImg.dim(imp.getProcessor)
      case 'fromPolar => (fromPolarNumX(), fromPolarNumY())
    }
    // For a 100x80 image, circleMaxRadius is (80-1)/2 = 39.5 and imgMaxRadius is hypot(100,80)/2 ≈
    // 64.03, half the diagonal.
    val circleMaxRadius = ((numX min numY) - 1) / 2.0
    val imgMaxRadius = scala.math.hypot(numX, numY) / 2.0

    val usedStopRadius = {
      stopRadius() match {
        case -2 => imgMaxRadius
        case -1 => circleMaxRadius
        case x => x
      }
    }

    // Start and step are clamped so the radius range never runs backwards and one step never
    // exceeds the whole span.
    val usedStartRadius = startRadius().min(usedStopRadius)

    val usedDeltaRadius = {
      val limit = usedStopRadius - usedStartRadius
      deltaRadius().min(limit)
    }

    val usedDeltaTheta = {
      deltaTheta() match {
        // The default angular step is one pixel of arc at the outer radius: for radius 64, 1/64
        // rad ≈ 0.895 degrees.
        case -1 => (1 / usedStopRadius).toDegrees
        case x => x
      }
    }

    // In toPolar mode these are the original image size, which ToPolar stores in the property for
    // a later reverse run.
    val polar = new Polar(
      startR = usedStartRadius, stopR = usedStopRadius, deltaR = usedDeltaRadius
      , startT = startTheta(), stopT = stopTheta(), deltaT = usedDeltaTheta
      , defaultSrcNumX = imp.getWidth, defaultSrcNumY = imp.getHeight
    )

    polarModeSym match {
      case 'toPolar =>  new ToPolar( polar )
      case 'fromPolar =>  new FromPolar( polar, fromPolarNumX(), fromPolarNumY() )
    }
  }

}
