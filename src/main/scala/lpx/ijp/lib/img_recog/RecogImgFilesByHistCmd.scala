/*
 * Command-line tool that loads a feature, a codebook and a forest, classifies each listed image
 * through RecogImgFilesByHist, and writes one line per image. Every image is classified before the
 * destination file is opened, so results are held in memory and an exception while classifying
 * leaves the file unwritten.
 */
package lpx.ijp.lib.img_recog

import lpx.ijp.lib.supl.Arff

object RecogImgFilesByHistCmd extends lpx.ijp.lib.Util.AppBase {

   import lpx.ijp.lib.supl.DecForestLoader
   import lpx.ijp.lib.supl.DecForestForClassification
   import RecogImgFiles._
   import lpx.ijp.lib.UtilImg._
   
   override def main(args : Array[String]) : Unit = {
      // Exactly eight arguments are expected, in the order shown in the message.
      if( args.size != 8 ) usage(
         "<ftName> <codebook.arff> <forestFile> <nTree|0> <nWin> <imgFileList or imgDir> <outFmt:raw,probs,winner> <dst>"
      )
      
      val ft      = Feature.fromStr( args(0) )
      val codebook = Arff.loadFile( args(1) )
      val forestFile = args(2)
      val nTree   = args(3).toInt
      val nWin    = args(4).toInt
      val lines   = arg2files( args(5) )
      val outFmt  = args(6)
      val dstFile = args(7)
      
      val forest = DecForestLoader( forestFile )
      // The loader can return other forest kinds; only a classification forest gives class
      // probabilities, so other kinds are rejected before any image is read.
      if( ! forest.isInstanceOf[DecForestForClassification] )
          throw new IllegalArgumentException("classification forest required")
      process(ft, codebook, forest.asInstanceOf[DecForestForClassification],
              nTree, nWin, lines, outFmt, dstFile)
   }
   
   private def process(ft:Feature, codebook:Arff, forest:DecForestForClassification,
                       nTree:Int, nWin:Int, lines:Array[String], outFmt:String, dstFile:String) {
      val recog = new RecogImgFilesByHist(forest, ft, codebook)
      
      val votes = Array.ofDim[(String,VotesResult)](lines.size)
      for( i <- 0 until lines.size ) {
         // The carriage return overwrites the progress counter in place.
         print("\r%s/%s".format(i+1,lines.size))
         val l = lines(i)
         // A list line may carry a label after " : ", as in "a.png : 3"; only the text before the
         // first separator is used as the filename.
         val filename = if( l.contains(" : ") ) l.split(" : ",2)(0) else l
         votes(i) = (filename-> recog.vote( openAsIpOrRaise( filename ), nTree, nWin ))
      }
      lpx.ijp.lib.UtilFile.withWriter(dstFile,false){ pw =>
         for( (filename,v) <- votes ) {
            // The format name is matched case-insensitively, and an unknown name falls back to raw
            // output.
            pw.println("%s %s".format(filename,outFmt.toLowerCase match {
               case "raw" => v.strRaw
               case "probs" => v.strProbs
               case "winner" => ": labelp %s %s".format(v.winner,v.winnerRatio) 
               case _ => v.strRaw
            }))
         }
      }
   }
   
}
