/*
 * Reads every option, then picks one slice processor from the chosen mode and builds it from the
 * options that mode uses; the other options are read but ignored.
 */
package lpx.ijp.plg.edge

import lpx.ijp.lib.LpxPlugIn

import scala.math.{max, min}

object Ijp extends LpxPlugIn {
  override def config(argStr: String) = runWithGray { imp =>
    input(mode, sep1,
      smooth, winSize, isefBi,
      thrRatio, isefHyst,
      sep2, gauSd,
      sep3,
      nonmax,
      sep4, lowThr, hiThr,
      sep5, conn8,
      sep0, overwrite)
    // Every symbol listed in mode has a case here, conn8 is consulted only for forBilevel, and
    // gauSd only for canny.
    mode.getSym match {
      case 'isef => new Isef(smooth().toFloat, winSize(), isefBi(), thrRatio(), isefHyst())
      case 'canny => new Canny(gauSd(), nonmax())
      case 'sobel => new Sobel(nonmax())
      case 'zeroCross => ZeroCross
      case 'forBilevel => if (conn8()) ForBilevel8
      else ForBilevel4
      case 'hysteresisThr => new ThrHysteresis(lowThr(), hiThr())
    }
  }

  private val mode = arg("edgeMode2", Seq(
    'isef
    , 'canny
    , 'sobel
    , 'hysteresisThr
    , 'zeroCross
    , 'forBilevel))

  private val sep1 = arg("-- isef --")
  private val smooth = arg("smooth (0-1)", 0.91d) addCvt {
    to01
  }
  private val winSize = arg("winSize", 10)
  private val isefBi = arg("isefBi", false)
  private val thrRatio = arg("thrRatio (0-1)", 0.035d) addCvt {
    to01
  }
  private val isefHyst = arg("isefHyst", true)

  private val sep2 = arg("-- canny --")
  private val gauSd = arg("gauSd", 1d)

  private val sep3 = arg("-- canny/sobel --")
  private val nonmax = arg("nonmax", true)

  private val sep4 = arg("-- hysteresisThr --")

  private val lowThr = arg("lowThr", 10d)
  private val hiThr = arg("hiThr", 50d)

  private val sep5 = arg("-- zeroCross/forBilevel --")
  private val conn8 = arg("connect8", true)

  /**
   * Clamps to [0, 1], so for example 1.4 becomes 1 and -0.2 becomes 0.
   */
  private def to01(x: Double) = min(max(x, 0), 1)
}
