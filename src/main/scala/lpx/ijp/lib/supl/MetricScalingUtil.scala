/*
 * Helpers that package scaled vectors as an ARFF with numeric attributes dim0, dim1 and so on, and
 * pick a writer by format name.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib._

object MetricScalingUtil {

  def name2outputFunc(name:String):(String,Arff)=>Unit = {
    // Any name other than arff, tsv or tiff raises a MatchError.
    name match {
      case "arff" | "tsv" => 
        (dst:String, arff:Arff) => arff.writeFile(dst)
      case "tiff" =>
        (dst:String, arff:Arff) => 
          UtilImg.saveAsTiff(arff.toIp(true), dst)
    }
  }

  def mkDstArff(vcts:Array[Array[Float]], annArffOpt:Option[Arff]) = {
    val dst = new Arff(
      "DecForestBuildAndScale",
      (0 until vcts(0).size).map{ i => new AttrNumeric("dim" + i) }.toArray,
      vcts)
    annArffOpt match {
      case Some(annArff) => 
        dst.appendAttrFromOtherArff(annArff.takeAsArff(dst.dataSize), -1)
      case None => dst
    }
  }
}
