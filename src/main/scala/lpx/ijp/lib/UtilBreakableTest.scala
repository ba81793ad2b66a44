/*
 * Prints i and j pairs from two nested endless loops, each inside its own breakable block with its
 * own break function.
 */
package lpx.ijp.lib
import Util._

object UtilBreakableTest extends AppBase {
  def main(args:Array[String]) {
    var i=0
    breakable { outerBreak =>
      while(true) {
        var j=0
      breakable { innerBreak =>
        while(true) {
          println(f"$i $j")
          // Reached only once i and j are both 2, after inner rounds with j from 0 to 3.
          if(i>=2 && j>=2) outerBreak()
          if(j>=3) innerBreak()
          j+=1
        }
      }
        i+=1
      }
    }
  }
}
