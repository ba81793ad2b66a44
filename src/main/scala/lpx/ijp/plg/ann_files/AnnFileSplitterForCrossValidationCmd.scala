/*
 * Writes shuffled cross-validation splits of an annotation file: the entries are shuffled once,
 * and each fold i tests the entries whose index mod nFold equals i and trains on the rest.
 */
package lpx.ijp.plg.ann_files

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile

object AnnFileSplitterForCrossValidationCmd
			 extends Util.AppBase {

  def main( args:Array[String] ):Unit = {
    if( args.length!=3 ) {
      usage("<src.ann> <fold> <dstDir>")
    }
    // Zero or negative nFold makes the loop empty, so no files are written.
    val nFold = args(1).toInt
    val seq   = ImgFileSeq.loadAnnFile(args(0)).map(_.getSaveStr)
    val outDir = args(2)
    UtilFile.mkDir(outDir)
    // Shuffling once, before the loop, puts each entry in exactly one test set; with 10 entries
    // and 3 folds, fold 0 tests indices 0, 3, 6 and 9.
    lpx.ijp.lib.rng.RngBase().shuffleInSitu(seq)
    for (i<-0 until nFold){
      // every nFold-th entry (offset i) goes to the test set, the rest to training
      val (train,test) = Util.accArr((trainBuf:collection.mutable.ArrayBuffer[String], testBuf:collection.mutable.ArrayBuffer[String]) => {
         seq.zipWithIndex.foreach(p => {
           if (p._2 % nFold == i) 
             testBuf+=p._1 
           else 
             trainBuf+=p._1 
         }
        )
      })
      // For example, OUT-5fold0-train.ann.
      UtilFile.lines2file(train, "%s/OUT-%sfold%s-train.ann".format(outDir,nFold,i))
      UtilFile.lines2file(test, "%s/OUT-%sfold%s-tst.ann".format(outDir,nFold,i))
    }
  }
}
