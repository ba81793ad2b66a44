/*
 * Plugin entry that asks for a noise mode and its parameters, then builds the matching processor.
 * The sep arguments only add headings in the dialog, which group the parameters by the modes that
 * use them.
 */
package lpx.ijp.plg.noise

import lpx.ijp.lib.{LpxPlugIn, UtilRoi}

/**
 * generate noise.
 */
object Ijp extends LpxPlugIn {

  private val mode = arg("noiseMode", Seq(
    'gaussian, 'poisson, 'uniform, 'salt, 'pepper, 'saltAndPepper,
    'shufflePos, 'selectFromNon0, 'measureByVar, 'measureByMad
  ))
  private val sep1 = arg("-- gaussian --")
  private val sd = arg("sd", 10.0, 2)
  private val sep2 = arg("-- poisson/salt/pepper/shufflePos/selectFromNon0 --")
  /**
   * Negative values are percentages. Most modes read them through Common.getPixelNum, but poisson
   * takes them as a percent of total intensity.
   */
  private val num = arg("num(-10=>10%)", 100.0)
  private val sep3 = arg("-- poisson --")
  private val scaleToOrg = arg("scaleToOrg", true)
  private val sep4 = arg("-- uniform/salt/pepper --")
  /**
   * hi and lo bound uniform noise, and they are also the values written as salt and pepper.
   */
  private val hi = arg("hi", 255.0)
  private val lo = arg("lo", 0.0)

  def config(argStr: String) = runWithGray{
    imp =>
    input(mode, sep1, sd, sep2, num, sep3, scaleToOrg, sep4, hi, lo, sep0, overwrite)

    val numV    = num()
    val hiV     = hi()
    val loV     = lo()

    mode.getSym match{
      case 'gaussian        => new Gaussian(sd())
      case 'poisson         => new Poisson(numV, scaleToOrg())
      case 'uniform         => new Uniform(hiV, loV)
      case 'salt            => new SaltPepperBase(numV, hiV, loV) with ToSalt
      case 'pepper          => new SaltPepperBase(numV, hiV, loV) with ToPepper
      case 'saltAndPepper   => new SaltPepperBase(numV, hiV, loV) with ToSaltPepper
      case 'shufflePos      => new ShufflePos(numV)
      // This mode takes a whole count, so num is rounded and is not read as a percent.
      case 'selectFromNon0  => new SelectFromNon0(numV.round.toInt)
      // Needs an area roi marking the background, and throws IllegalArgumentException when none is
      // present.
      case 'measureByVar    =>
        new MeasureByVar(
          UtilRoi.getAreaRoi(imp).getOrElse{
            throw new IllegalArgumentException("area roi required for BG")
          }
        )
      // MeasureByMad holds no state, so the one object serves every run.
      case 'measureByMad         => MeasureByMad
    }
  }

}
