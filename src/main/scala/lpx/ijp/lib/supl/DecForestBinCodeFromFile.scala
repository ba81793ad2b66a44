/*
 * Command-line tool that loads a decision forest and an ARFF dataset, replaces each sample with
 * its vector of per-tree bin codes, and calls disp on the new dataset. One numeric attribute is
 * made per tree, named by its tree index. When annotated is true, the input's last attribute and
 * each sample's last value are carried over as a final column.
 */
package lpx.ijp.lib.supl

import scala.Array.canBuildFrom

import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.AppBase

object DecForestBinCodeFromFile extends AppBase
{
  def main(args: Array[String])
  {
    if (args.size != 3) {
      usage("<forestFile> <annotated?> <arff>")
    }
    
    DecForestBinCodeFromFile(
      DecForestLoader(args(0)),
      Util.chrToBool(args(1)), Arff.loadFile(args(2))
    ).disp
  }
  
  private def apply(forest: DecForest, annotated: Boolean, arff: Arff) = {
    // Create new arff
    val newFtAttrs = (0 until forest.numTrees) .
      map(i => (new AttrNumeric(i.toString)): Attr).toArray
    val newAttrs =
      if (annotated) newFtAttrs ++ Array[Attr](arff.attrs.last)
      else newFtAttrs
    
    val newValLine = arff.map { vect =>
      // Evaluate bincodes
      val bins = forest.getBinCodeVector(vect)
      
      // Output a sample
      if (annotated) {
        // The extra slot holds the carried-over last value: with 3 trees the vector has length 4,
        // bins fill indices 0 to 2, and index 3 gets vect.last.
        val newVect = Array.ofDim[Float](bins.size+1)
        bins.zipWithIndex.foreach {
          case (x,i) => newVect(i) = x.toFloat
        }
        newVect(bins.size) = vect.last
        newVect
      }
      else
        bins.map(_.toFloat)
      
    }.toArray
    
    // Create arff
    new Arff(arff.relation+"-bincode", newAttrs, newValLine)
  }
}
