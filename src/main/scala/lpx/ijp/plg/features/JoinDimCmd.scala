/*
 * Joins feature CSV files side by side. Blank lines and lines starting with '#' are dropped from
 * each file, so all files must keep the same count of remaining lines. Each output row is the
 * first file's row plus the trailing field of the matching row in every other file, under the
 * first file's raw first line.
 */
package lpx.ijp.plg.features

import java.io.PrintStream

import lpx.ijp.lib.UtilFile.file2lines
import lpx.ijp.lib.Util

object JoinDimCmd extends Util.AppBase {
  override def main(args: Array[String]){
    if(args.size<=1) usage("<ftcsv files...>")
    
    procFiles(args, System.out)
  }
  def procFiles(files:Array[String], ps:PrintStream) = {
    def readWithOutComment(filename:String) = file2lines(filename).filter(l=>l.nonEmpty && l(0)!='#') 
    procLinesArr(files.map(readWithOutComment), file2lines(files(0))(0), ps)
  }
  
  private def procLinesArr(linesArr:Array[Array[String]], header:String, ps:PrintStream) ={
    require(Util.isSame(linesArr.map(_.length)), "length mismatch")
    
    val firstFile = linesArr(0)
    val numPts = firstFile.length
    val numFile = linesArr.length
    ps.println(header)
    
    for( i <- 0 until numPts ){
      ps.print(firstFile(i))
      // append the last column of the same line from each other file
      for(j <- 1 until numFile)
        // A split limit of 11 gives at most 11 pieces, so last is whatever follows the tenth
        // comma; "a,b,c" gives "c".
        ps.print("," + linesArr(j)(i).split(",", 11).last)
      ps.println
    }
  }
}
