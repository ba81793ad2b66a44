/*
 * Turns the 13-field positional parameter string into EvolvTreeParams, passing a fallback value to
 * each parsed accessor. defaultParamsObj is built from a string that leaves most fields as "-".
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util.Parser
import lpx.ijp.lib.Util.ParserMaker
import lpx.ijp.lib.supl.Scaler

object EvolvTreeUtil {

  val arg: String = (
     "<scaler:%s> <nDiv:NUM|-> <divThr:NUM|RATIO|-> <bmuDecay:RATIO|-> ".format(Scaler.arg) +
     "<growThr:RATIO|-1|-> <maxNumBmu:NUM|RATIO|0|-> <simple:t|f|-> "    +
     "<eta0:NUM|-> <sigma0:NUM|-> <tau1:NUM|-> <tau2:NUM|-> <postKmeans:NUM|-> <rndSeed:NUM|->"
  )
  /**
   * Must be initialized before defaultParamsObj, which calls parseArg while the object is being
   * set up.
   */
  private val parser: Parser = ParserMaker(arg)
  
  private val defaultArg: String = "N - - - - - f - - - - - -"
  val defaultParamsObj: EvolvTreeParams = parseArg(defaultArg)

  def parseArg(s: String): EvolvTreeParams = {
    val parsed = parser(s)
    val scalerFunc: (lpx.ijp.lib.supl.Arff => lpx.ijp.lib.supl.Scaler) = Scaler.str2arffScaler(parsed.asString("scaler"))
    val nDiv: Int = parsed.asInt("nDiv", 2)
    val divThr: Double = parsed.asDouble("divThr", 0.1)
    val bmuDecay: Double = parsed.asDouble("bmuDecay", 0.9)
    // The default growThr of 0.05 is positive, so training stops on stalled growth and the
    // maxNumBmu limit (default 0.0) is not applied.
    val growThr: Double = parsed.asDouble("growThr", 0.05)
    val maxNumBmuGiven: Double = parsed.asDouble("maxNumBmu", 0.0)
    val simple: Boolean = parsed.asBoolean("simple", false)
    val eta0: Double = parsed.asDouble("eta0", 0.3)
    val sigma0: Double = parsed.asDouble("sigma0", 0.8)
    val tau1: Double = parsed.asDouble("tau1", 4.0)
    val tau2: Double = parsed.asDouble("tau2", 2.0)
    val postKmeans: Int = parsed.asInt("postKmeans", 2)
    // The seed string goes unchanged to RngBase inside EvolvTree.
    val rndSeed: String = parsed.asString("rndSeed")
    // Out-of-range values fail here on EvolvTreeParams's assertions.
    EvolvTreeParams(scalerFunc, nDiv, divThr, bmuDecay, growThr, maxNumBmuGiven, simple, eta0, sigma0, tau1, tau2, postKmeans, rndSeed)
  }
}
