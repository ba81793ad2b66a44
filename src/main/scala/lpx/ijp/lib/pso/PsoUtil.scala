/*
 * Builds a PsoRunner from a compact argument string of up to eleven fields, in the order given by
 * the usage text in arg. Fields are split on runs of underscores, spaces, tildes or tabs, and a
 * missing field or "-" takes that parameter's default.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase

object PsoUtil {
  def mkPsoRunner(argStr:String,
                  limMin:Array[Float], limMax:Array[Float],
                  eval:(Particle, Array[Float])=>Float):PsoRunner = {
    assert(limMin.length == limMax.length)

    val flds = parseArgStr(argStr, 11, "-")

    val rndVct = genRndBase(flds(0))
    // -1 leaves the run without an iteration cap, since PsoRunner checks iterNum > 0.
    val iterNum = Util.toIntWithDefault(flds(1), -1)
    // The default rounds 50 down to a multiple of the processor count, e.g. 48 for 8 processors.
    val pNum = Util.toIntWithDefault(flds(2), 50/Util.numProcessors*Util.numProcessors)
    val vWt = str2vWt(flds(3))
    val pWt = str2pWt(flds(4))
    val gWt = str2gWt(flds(5))
    val vMaxFactor = Util.toFloatWithDefault(flds(6), 0.5f)
    // Each dimension's speed limit is its span times vMaxFactor, so limits -5..5 with 0.5 give 5.
    val vMax = (limMin zip limMax).map(t=> (t._2-t._1) * vMaxFactor)
    val pForget = str2pForget(flds(7))
    val parallel = Util.toBooleanWithDefault(flds(8), true)
    // -1 makes iterate report every step.
    val reportItv = Util.toIntWithDefault(flds(9), -1)
    val plotters = str2plotters(flds(10))

    val pso = new Pso(pNum, eval, limMin, limMax, vWt,pWt,gWt, vMax, pForget, parallel, RngBase(), rndVct)
    new PsoRunner(pso, plotters, reportItv, iterNum)
  }

  /**
   * For example, "c 200 - 0.6" yields cube vectors, 200 iterations, the default pNum and vWt 0.6.
   */
  private def parseArgStr(s:String, numArgs:Int, defaultArg:String):Array[String] = {
    val ret = Array.fill[String](numArgs)(defaultArg)
    s.trim.split("[_ ~\t]+").zipWithIndex.foreach {
      case (fld,i)=>
        assert(i<numArgs, "too many arg (%s required): %s".format(numArgs,s))
        ret(i) = if (fld == "") defaultArg else fld
    }
    ret
  }
  /**
   * Any string other than s, c, l or - throws a MatchError.
   */
  def genRndBase(s:String):PsoRndVctBase = s match {
    case "s" => PsoRndVctSphere
    case "c"|"-" => PsoRndVctCube
    case "l" => PsoRndVctLine
  }

  def str2vWt(s:String):Float = Util.toFloatWithDefault(s, 0.7298f)
  def str2pWt(s:String):Float = Util.toFloatWithDefault(s, 1.49618f)
  def str2gWt(s:String):Float = Util.toFloatWithDefault(s, 1.49618f)
  def str2pForget(s:String):Float = Util.toFloatWithDefault(s, -1.0f)
  def str2plotters(s:String):Option[Array[Plotter]] = {
    if (Util.toBooleanWithDefault(s, false)) {
      Some {
        Array(new Plotter("PSO vel", "iter", "vel", 1),
              new Plotter("PSO score", "iter", "score", 1))
      }
    }
    else None
  }

  val arg = "<rnd:s|c|l|-> <iterNum|-> <pNum|-> <vWt|-> <pWt|-> <gWt|-> <vMaxFactor|-> <pForget|-> <parallel?|-> <reportItv|-> <plot:t|f|->"
}
