/*
 * Builds a labelled ARFF table from annotated images: files with exactly one annotation, an
 * AnnLabel, are paired with that label's index in usedLabel, and proc extracts numWinsPerFile
 * feature rows from each, in parallel, into one preallocated Arff.
 */
package lpx.ijp.lib.img_recog

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.AttrNominal
import lpx.ijp.plg.ann_files.AnnLabel
import lpx.ijp.plg.ann_files.ImgFile

class ArffMaker(usedLabel: Array[Int], ft: Feature, src: Array[ImgFile], msg: Option[String=>Unit]) {
  /**
   * A label absent from usedLabel makes the map lookup throw; with usedLabel 3,7, label 7 gets
   * class id 1.
   */
  val fileAndArffId = Util.accArr[(String,Int)]{acc =>
    val label2arffId = collection.immutable.HashMap(usedLabel.zipWithIndex :_*)
    src.foreach{img =>
      if(img.numAnn==1) img foreach{ case a: AnnLabel =>
        acc += ((img.filename, label2arffId(a.label)))
      case _ =>}
    }
  }
  val labelAttr = new AttrNominal("label", usedLabel.map(_.toString))
  val size = fileAndArffId.length
  
  def foreach(cb :(String,ij.process.ImageProcessor,Int) => Unit) = 
    fileAndArffId.foreach{case (f,arffId) => cb(f,UtilImg openAsIpOrRaise f,arffId)}

  def proc(numWinsPerFile:Int): Arff = {
    val arff = ft.mkEmptyArff(fileAndArffId.length * numWinsPerFile, labelAttr)
    Util.parallelIter(fileAndArffId.length){(i,thr) =>
      val (f,arffId) = fileAndArffId(i)
      if(thr==0) msg.foreach(_("\r%s/%s".format(i+1,fileAndArffId.length)))
      // File i fills rows from i*numWinsPerFile, so each thread writes its own block.
      ft.fromNumWinsToArff(UtilImg openAsIpOrRaise f,arffId,numWinsPerFile, arff, i*numWinsPerFile)
    }
    arff
  }  
}
