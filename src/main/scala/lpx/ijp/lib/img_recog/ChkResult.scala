package lpx.ijp.lib.img_recog

import lpx.ijp.plg.ann_files.{AnnLabel, AnnLabelProb, ImgFileSeq}
import lpx.ijp.lib.Util.accMap
import lpx.ijp.lib.supl.{ConfusionMatrixResultElem, ConfusionMatrix}
import scala.collection.mutable

object ChkResult {

  /** .ann file has label or labelp
    * @return (filename to label) map
    */
  private def annFile2labelHash(filename:String):Map[String, Int] = {
    accMap{(dic:mutable.HashMap[String, Int]) =>
      for(imgF <- ImgFileSeq.loadAnnFile(filename)){
        // Files with zero or several annotations are left out of the map.
        if(imgF.numAnn == 1)
          imgF.foreach {
            case aLabel: AnnLabel =>
              dic(imgF.filename) = aLabel.label
            case aLabelProb: AnnLabelProb =>
              dic(imgF.filename) = aLabelProb.label
            case _ =>
              throw new IllegalArgumentException("Not supported Ann.")
          }
      }
    }.toMap
  }

  def apply(trainFile:String, testedFile:String, answerFile:String):ConfusionMatrix = {
    // labelHash training_file_name -> labelNum
    val trainHash  = annFile2labelHash(trainFile)
    val testedHash = annFile2labelHash(testedFile)
    // answerHash is ideal testedHash
    // It may have unknown data which is not applicable in the question.
    // Such data should be removed in the later stages.
    val answerHash   = annFile2labelHash(answerFile)
    // nLabels   the final # of labels : total count of label (including untested)
    val labels = trainHash.values.toSeq.distinct.sorted
    val nLabels = labels.size
    val mat = Array.ofDim[Int](nLabels, nLabels) // init by 0
    // Files absent from the answer add nothing: no matrix count, no result element.
    val resultElems = (for(((filename,labelPredict), i) <- testedHash.zipWithIndex if answerHash.contains(filename)) yield {
      // Files also used for training add nothing to the matrix.
      if(!trainHash.contains(filename))
        // Row is predicted label, column is answer label, each at its place among the training
        // labels.
        mat(labels.indexOf(labelPredict))(labels.indexOf(answerHash(filename))) += 1
      // not make confusion matrix but make result element
      ConfusionMatrixResultElem(i, answerHash(filename), labelPredict)
    }).toArray
    ConfusionMatrix(mat, labels.map(_.toString).toArray, 0,
      resultElems)
  }
}
