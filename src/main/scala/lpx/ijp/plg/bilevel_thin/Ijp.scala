/*
 * Declares the plug-in's options and maps the chosen btMode to a processor: one of three thinning
 * classes or one of two preprocessing objects. Options under each separator are read only by the
 * modes that take them; preserveGray and debug reach only the wt92 thinner, and preprocess only
 * the zssh one.
 */
package lpx.ijp.plg.bilevel_thin

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  
  private val btMode = arg("btMode", Seq('wt92, 'ij, 'zssh, 'preprocessSmooth, 'preprocessAcuteAngleEmphasis))
  private val sep1 = arg("-- wt92 --")
  private val preserveGray = arg("preserveGray", false)
  private val sep2 = arg("-- zssh --")
  private val preprocess = arg("preprocess", false)
  private val sep3 = arg("-- wt92/ij/zssh --")
  private val isRemoveDots = arg("isRemoveDots", false)
  private val isPostElong = arg("isPostElong", false)
  private val debug = arg("debug", false)

  def config(argStr: String) = 
  runWithGray(imp => {
    input(        
        btMode, sep1, preserveGray, sep2, preprocess, sep3,
        isRemoveDots, isPostElong, sep0,
        debug, overwrite
    )
    btMode.getSym match {
      case 'wt92 => 
        new BilevelThinWuTsai92(preserveGray(), isRemoveDots(), isPostElong(), debug()) 
      case 'ij => 
        new BilevelThinIj(isRemoveDots(), isPostElong())
      case 'zssh =>
        new BilevelThinZssh(preprocess(), isRemoveDots(), isPostElong())
      case 'preprocessSmooth =>
        PreprocessSmooth
      case 'preprocessAcuteAngleEmphasis =>
        PreprocessAcuteAngleEmphasis
    }
  })
}
