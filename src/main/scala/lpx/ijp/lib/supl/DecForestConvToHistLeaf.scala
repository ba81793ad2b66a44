/*
 * Loads a classification forest from the first path, turns each plain leaf into a histogram leaf,
 * and saves the result to the second path. apply rebuilds each tree with mapTrees and mapLeaf. A
 * leaf's label is rounded and paired with a count of one, and leaves that are already histograms
 * are kept as they are.
 */
package lpx.ijp.lib.supl

import scala.collection.mutable.ArrayBuffer

/**
 * Convert a forest to a hist-leaf forest.
 */
object DecForestConvToHistLeaf extends lpx.ijp.lib.Util.AppBase {
  def main(args : Array[String]) : Unit = {
    if (args.size != 2) {
      usage("<src:leaf-forest> <dst:histLeaf-forest>")
    }
    
    val src = args(0)
    
    val forest = DecForestLoader(src)
    
    val convedForest = forest match {
      case forest : DecForestForClassification => {
        DecForestConvToHistLeaf(forest)
      }
      case _ => {
        throw new IllegalArgumentException("unsupported forest type")
      }
    }
    
    convedForest.save(args(1))
  }
  
  def apply(forest : DecForestForClassification) : DecForestForClassification = {
    import lpx.ijp.lib.supl.{DecTree => dt}
    
    forest.mapTrees{node =>
      node.mapLeaf{leaf =>
        leaf match {
          case leaf : dt.Leaf => {
            val intBuf = new ArrayBuffer[Int]
            // The label is rounded, then a count of 1 is added, so a label of 2.6 gives the buffer
            // [3, 1].
            intBuf += leaf.label.round
            intBuf += 1
            new dt.LeafForHist(intBuf)
          }
          case histLeaf : dt.LeafForHist => {  // Do nothing if it is already hist-leaf.
            histLeaf
          }
        }
      }
    }
  }
}
