/*
 * Builds a decision forest, turns it into a sample distance matrix with the chosen method, embeds
 * the samples in scaleDim dimensions by metric scaling with the named eigen solver, and writes the
 * result, optionally joined with annotation data, to dstFile.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib._
import lpx.ijp.lib.Util._
import lpx.ijp.lib.supl.MetricScalingUtil._

object DecForestBuildAndScale extends AppBase {
  def main(args: Array[String]) = {
    if (args.length != 9) usage(
        """<dfArg> <arff> <method:-|bincode|hop> <scaleDim> <%s> <tsv|arff|tiff> <addAnn:t|f> <annArff|-> <dstFile>
%s""".format(Eigen.strSolvers, DecForestCommon.argWithTitle))
    val (builder, bootstrap, numTrees, numSel, maxPop, arff, isSingleClass) = DecForestCommon.parseArgStrArff(args(0), args(1))
    val method = args(2).toLowerCase match {
      case "-" | "normal" => 'normal
      case "bincode" => 'bincode
      case "hop" => 'hop
    }
    val scaleDim = args(3).toInt
    val solver = Eigen.str2solver(args(4))
    // The annotation ARFF path is read only when the addAnn flag is true.
    val annArffOpt = if (chrToBool(args(6))) Some(Arff.loadFile(args(7))) else None
    val outputFunc = name2outputFunc(args(5)) 
    val proxMat = builder.calcSampleDistMat(arff, bootstrap, numTrees, numSel, maxPop, isSingleClass, method)
    outputFunc(args(8), mkDstArff(MetricScaling(proxMat, scaleDim, solver), annArffOpt))
  }  
}
