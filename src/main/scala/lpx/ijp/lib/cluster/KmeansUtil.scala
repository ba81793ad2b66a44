package lpx.ijp.lib.cluster

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util.ParserMaker

object KmeansUtil {
  
  /** argument specification for [[parseArg]] */
  val arg = "<type:k|x|bisect|random|-> <k:NUM|RATIO|-NUM|-> <iter:NUM|->"
  private val parser = ParserMaker(arg)
  
  /** 
   *  Parse argument and create [[VectorQuantizerBase]] instance.
   *  
   *  <p><h3>Argument Description</h3>
   *  {{{
   *  `k`: KmeansBased
   *  `x`: XmeansBased
   *  `bisect`: BisectMeansBased
   *  `random`: RandomBased
   *  `iter`: dafault(1)
   *  }}}
   */
  def parseArg(s:String):Array[VectorQuantizerBase] = {
    val parsed = parser(s)
    val k = parsed.asDouble("k", 0.1)
    val rndMother = RngBase()
    
    // Builds iter quantizers, each with its own child generator of one mother. The defaults are
    // bisect, k of 0.1 (one tenth of the vectors), and iter 1. An unlisted type throws a
    // MatchError.
    Array.range(0, parsed.asInt("iter", 1)).map{i:Int =>
      val rndChild = rndMother.create()
      parsed.asString("type", "bisect") match {
        case "k"      => new VectorQuantizer.KmeansBased(k, rndChild)
        case "x"      => new VectorQuantizer.XmeansBased(k, rndChild)
        case "bisect" => new VectorQuantizer.BisectMeansBased(k, rndChild)
        case "random" => new VectorQuantizer.RandomBased(k, rndChild)
      }
    }
  }
}
