/*
 * Trains a self-organizing map of x by y nodes on numeric vectors read from a text file and saves
 * the map as a TIFF stack. Training runs two passes over the same vectors: iter1 iterations with
 * the parameter (x+y)/2, then iter2 iterations with (x+y)/4, floored at 3. The map is also written
 * through saveMapAsFile under the name "DEBUG".
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.cluster.BlSom
import scala.collection.mutable.ArrayBuffer
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilFile

object SomCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if(args.length != 6)
      usage("<som-x> <som-y> <iter1> <iter2> <src.tsv> <dst-stk.tif(som)>")

    val x      = args(0).toInt
    val y      = args(1).toInt
    val iter1  = args(2).toInt
    val iter2  = args(3).toInt
    val vcts   = readTsvFileAsVcts(args(4))

    val blSom  = proc(x, y, iter1, iter2, vcts)
    blSom.saveMapAsFile("DEBUG")
    UtilImg.saveAsTiff(blSom.map2ist, args(5))
  }

  // Reads whitespace-separated vectors, skipping empty lines and '#' comments
  private def readTsvFileAsVcts(tsvFilename:String):Array[Array[Float]] =
    Util.accArr[Array[Float]]((vcts: ArrayBuffer[Array[Float]]) => {
      UtilFile.file2linesIter(tsvFilename) { (line, _) =>
        val l = line.trim
        if(l.nonEmpty && !l.startsWith("#"))
          // A token that is not a number makes toFloat throw, which aborts the whole read.
          vcts += l.split("[ \t]+").map(_.toFloat)
      }
      require(vcts.nonEmpty, "data not contained")
      // The first vector's length sets the map's input dimension in proc.
      val nDim = vcts(0).length
      require(vcts.forall(_.length == nDim), "dimension mismatch")
    })

  private def proc(
    x:Int, y:Int, iter1:Int, iter2:Int, vcts:Array[Array[Float]]
  ):BlSom = {
    val blSom = new BlSom(vcts(0).length, x, y)
    blSom.init(vcts)
    blSom.train(vcts, (x+y)/2f , iter1)
    // For a 10 by 20 map the passes use 15 and 7.5; for 4 by 4 they use 4 and then the floor of 3.
    blSom.train(vcts, 3f max (x+y)/4f, iter2)
    blSom
  }
}
