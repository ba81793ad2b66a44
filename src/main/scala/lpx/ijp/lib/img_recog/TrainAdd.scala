/*
 * Adds training data to a saved classification decision forest and writes the result to a new
 * file. For each training image, a chosen number of random windows are passed through the forest,
 * and their features are added to the leaf histograms. main reads the five arguments, makes sure
 * the forest has histogram leaves, runs proc, then saves.
 */
package lpx.ijp.lib.img_recog

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.supl._
import lpx.ijp.lib.rng.RngBase
import ij.process.ImageProcessor
import lpx.ijp.plg.ann_files.ImgFileSeq
import lpx.ijp.plg.ann_files
import lpx.ijp.lib.UtilFile
import java.io.PrintWriter

object TrainAdd extends AppBase {
  private def proc(ft: Feature, forest: DecForestForClassification, winAcc: Int, trainAnn: Array[ann_files.ImgFile]) {
    val labels = ImgFileSeq.getLabelSet(trainAnn).toArray.sorted
    val arffMaker = new ArffMaker(labels, ft, trainAnn, None)
    
    require(forest.isHistLeaf, "not hist leaf")
    val rnd = RngBase.apply
    var i = 1
    arffMaker.foreach { (filename, ip: ImageProcessor, arffId) =>
      // The leading carriage return overwrites the same console line, so progress shows as a
      // running count such as 3/120.
      Predef.print("\r%s/%s".format(i, arffMaker.size)); i += 1
      val extractor = ft.mkExtractor(ip, Some(arffId))
      // A winAcc of zero or less adds nothing from any image, so the saved forest is unchanged.
      for (j <- 0 until winAcc)
      DecForestAccumulateHistLeaf(forest, extractor.getRndWinFt(rnd))
    } //proc img
  }
  
  def main(args: Array[String]) {   
    if (args.length != 5) usage("""<feature> <win/img> <train.ann> <src.forest> <dst.forest>
feature: %s
""".format(Feature.strs.mkString(" ")))
    
    val ft = Feature.fromStr(args(0))
    val winAcc = args(1).toInt
    val trainAnn = ImgFileSeq.loadAnnFile(args(2))    
    val forest = DecForestLoader(args(3))
    if (!forest.isInstanceOf[DecForestForClassification])
      throw new IllegalArgumentException("DecForestForClassification required.")

    val classForest = forest.asInstanceOf[DecForestForClassification]
    // A forest without histogram leaves is converted first, so the require in proc passes.
    val _forest = if (classForest.isHistLeaf) classForest
    else DecForestConvToHistLeaf(classForest)
    proc(ft, _forest, winAcc, trainAnn)
    
    // This saves _forest, which proc has updated; it may be a converted copy rather than the
    // forest that was loaded.
    UtilFile.withWriter(args(4), false) { x: PrintWriter => _forest.saveTo(x) }
  }
}
