/*
 * Accumulates per-label sample counts into the histogram leaves of a classification forest. main
 * loads a forest, converts it to histogram leaves if it does not already have them, routes every
 * ARFF row through each tree, and saves the updated forest. The array overload does the same for a
 * single vector. Both overloads require a histogram-leaf forest and change leaves in place.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.supl.DecTree.{LeafForHist, Leaf}

import scala.annotation.tailrec

object DecForestAccumulateHistLeaf extends AppBase {
  override def main(args: Array[String]): Unit = {
    if(args.length != 3){
      usage("<src:histLeaf-forest> <src:arff> <dst:histLeaf-forest>")
    }

    val forest1 = DecForestLoader.apply(args(0)) match {
      case ff:DecForestForClassification => ff
      case _ => throw new IllegalArgumentException("unsupported forest type")
    }
    val forest2 =
      // Conversion is needed first because apply rejects forests without histogram leaves.
      if(forest1.isHistLeaf) forest1
      else DecForestConvToHistLeaf.apply(forest1)

    val arff = Arff.loadFile(args(1))
    apply(forest2, arff)
    forest2.save(args(2))
  }

  def apply(forest:DecForestForClassification, vct:Array[Float]): Unit = {
    require(forest.isHistLeaf, "histLeafForest required")

    def f(tree:DecTree.Node): Unit ={
      val leaf = tree.climb(vct) match{
        case x:Leaf => throw new IllegalArgumentException("histLeafForest required")
        case x:LeafForHist => x
      }
      val intBuf = leaf.intBuf
      // The label is the last column, truncated to Int, so 2.0f counts as label 2.
      val label = vct.last.toInt

      // intBuf holds (label, count) pairs; bump the count or append a new pair
      @tailrec def g(i:Int): Unit = {
        if(i < intBuf.size) {
          // Example: with intBuf [3,5,7,1] and label 7, index 2 matches and the count at 3 becomes
          // 2. Label 9 finds no match and appends a pair, giving [3,5,7,1,9,1].
          if (intBuf(i) == label) intBuf(i + 1) += 1
          else g(i + 2)
        }
        else intBuf ++= Array(label, 1)
      }
      g(0)
    }

    forest.foreach(f)
  }

  def apply(forest:DecForestForClassification, arff:Arff): Unit ={
    require(forest.isHistLeaf, "histLeafForest required")

    def f(tree:DecTree.Node, vct:Array[Float]): Unit ={
      val leaf = tree.climb(vct) match{
        case x:Leaf => throw new IllegalArgumentException("histLeafForest required")
        case x:LeafForHist => x
      }
      val intBuf = leaf.intBuf
      val label = vct.last.toInt

      // intBuf holds (label, count) pairs; bump the count or append a new pair
      @tailrec def g(i:Int): Unit = {
        if(i < intBuf.size) {
          if (intBuf(i) == label) intBuf(i + 1) += 1
          else g(i + 2)
        }
        else intBuf ++= Array(label, 1)
      }
      g(0)
    }

    def g(tree:DecTree.Node): Unit ={
      arff.valLines.foreach(f(tree, _))
    }

    // Each tree sees every row, so counts grow by one per row in each tree.
    forest.foreach(g)
  }
}
