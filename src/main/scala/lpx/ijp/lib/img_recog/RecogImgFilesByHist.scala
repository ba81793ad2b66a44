/*
 * Classifies one image with a classification forest: it builds a normalized histogram of the
 * image's features against the codebook, then wraps the forest's raw class estimates in a
 * VotesResult.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.DecForestForClassification

final class RecogImgFilesByHist (
      forest:DecForestForClassification,
      ft:Feature, codebook:Arff) {
   
   import RecogImgFiles._
   
   def vote(ip:ImageProcessor, nTree:Int, nWin:Int):VotesResult = {
      val hist = Array.ofDim[Float](codebook.dataSize)
      ft.getNormHist(ip, nWin, codebook, hist, None)
      
      // An nTree below 1 falls back to the estimate that has no tree limit.
      val probs = if( nTree >= 1 )
	               forest.estimateClassProbRawFromLimitedTrees(hist,nTree)
	           else
	              forest.estimateClassProbRaw(hist)
	  VotesResult(probs)
   }
   
}
