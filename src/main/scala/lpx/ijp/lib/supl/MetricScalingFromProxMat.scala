/*
 * Command-line entry point that reads a proximity matrix using the reader named by srcType and
 * scales it to scaleDim dimensions with the named eigen solver. It can append attributes from an
 * annotation ARFF, then writes the result in the chosen output format.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib._
import lpx.ijp.lib.Util._

object MetricScalingFromProxMat extends AppBase {

  override def main(args:Array[String]) {

    // Exactly eight arguments are required, in the order given by the usage text.
    if(args.size != 8) usage(
      "<srcProxMatFile> <srcType:%s> <scaleDim> <solver:%s> <dstType:tsv|arff|tiff> <addAnn:t|f> <annArff|-> <dstFile>".format(
        DistMatInputOutputUtil.names, Eigen.strSolvers))

    val dm = DistMatInputOutputUtil.name2inputFunc(args(1))(args(0))
    val vcts = MetricScaling(dm, args(2).toInt, Eigen.str2solver(args(3)))
    val annArffOpt = 
      if(chrToBool(args(5))) Some(Arff.loadFile(args(6))) else None

    MetricScalingUtil.name2outputFunc(args(4))(
      args(7), MetricScalingUtil.mkDstArff(vcts, annArffOpt))
  }
}
