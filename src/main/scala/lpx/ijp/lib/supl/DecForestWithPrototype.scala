/*
 * Wraps a decision forest with a map from tree nodes to prototype vectors of length nDim, and
 * derives results from the leaves each input reaches. Empirical prototypes average the leaf
 * prototypes for each distinct combination of reached leaves. The mean error measures how far
 * inputs lie from their averaged reached prototypes, and toArff exports one row per leaf that has
 * a prototype.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

import scala.collection.mutable.HashSet
import scala.collection.mutable.HashMap

class DecForestWithPrototype(df: DecForest, nDim: Int, hash: collection.Map[DecTree.Node, Array[Float]]) {
  def getEmpiricalPrototypes(inputVectors: Array[Array[Float]]): Array[Array[Float]] = {
    val factor = 1.0f / df.numTrees
    val hashCodeToVector = new HashMap[Int, Array[Float]]
    // Each input becomes a string of its leaves' hash codes joined by spaces, so inputs reaching
    // the same leaves collapse into one set entry.
    val bmuArrSet = Util.accSet[String] { acc =>
      inputVectors.foreach { v =>
        acc += df.getLeaves(v).map { leaf =>
          val code = leaf.hashCode
          hashCodeToVector(code) = hash(leaf)
          code
        }.mkString(" ")
      }
    }.toSet
    bmuArrSet.toArray.map { s =>
      val acc = Array.ofDim[Float](nDim)
      s.split(" ").foreach { fld =>
        val srcVector = hashCodeToVector(fld.toInt)
        0.until(nDim).foreach { j =>
          acc(j) += srcVector(j)
        }
      }
      // Sums are scaled by 1/numTrees; for example, with 4 trees and a summed component of 8, the
      // result is 2.
      0.until(nDim).foreach { j =>
        acc(j) *= factor
      }
      acc
    }
  }

  def toArff: Arff = {
    val attrs = Util.accArr[Attr] { acc =>
      0.until(nDim).foreach { i => acc += new AttrNumeric("dim" + i) }
      acc +=
        new AttrNominal("label", df.trees.indices.map { x => "tree" + x }.toArray)
    }
    val valLines = Util.accArr[Array[Float]] { acc =>
      df.trees.zipWithIndex.foreach { case (tree, i) =>
        tree.iterLeaf { leaf =>
          if (hash isDefinedAt leaf)
            // Each row is the leaf prototype followed by the tree index as a float, matching the
            // label values tree0, tree1 and so on.
            acc += (hash(leaf) ++ Array(i.toFloat))
        }
      }
    }
    new Arff("DecForestWithPrototype", attrs, valLines)
  }

  private def getNearPrototypes(v: Array[Float]) =
    df.getLeaves(v).withFilter { bmu =>
      hash isDefinedAt bmu
    }.map(hash(_))

  private def getAvgOfNearPrototypes(v: Array[Float]) = {
    val ps = getNearPrototypes(v)
    ps.length match {
      // With no reached leaf in the map there is nothing to average, so getMeanErr skips that
      // input.
      case 0 => None
      case len =>
        val acc = Array.ofDim[Float](nDim)
        ps.foreach { p =>
          0.until(nDim).foreach { i =>
            acc(i) += p(i)
          }
        }
        val factor = 1f / len
        0.until(nDim).foreach { i =>
          acc(i) *= factor
        }
        Some(acc)
    }
  }

  def getMeanErr(vectors: Array[Array[Float]]) = {
    var acc = 0.0
    var counter = 0
    vectors.foreach { v =>
      getAvgOfNearPrototypes(v).foreach { anp =>
        counter += 1
        var sq = 0.0
        0.until(nDim).foreach { i =>
          val diff = v(i) - anp(i)
          sq += diff * diff
        }
        // Euclidean distance over the first nDim components of the input.
        acc += math.sqrt(sq)
      }
    }
    // Averages only over inputs that had at least one prototype; if none did, 0.0/0 gives NaN.
    acc / counter
  }
}
