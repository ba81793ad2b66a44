/*
 * Holds an ensemble of decision trees in an array and runs per-vector queries that gather one
 * result per tree, saves the forest as text, and builds per-node average vectors. Subclasses
 * supply the save header and how two forests combine. Parallel queries keep the output in tree
 * order. assignPrototypeToNodes feeds every vector down every tree, then averages what each node
 * received.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.supl.DecTree.{Node, LeafBase, Branch}
import java.io.PrintWriter

import scala.collection.mutable

abstract class DecForest(val trees: Array[DecTree.Node]) extends Estimator with Iterable[Node] {

    final val numTrees = trees.size
    final def iterator = Iterator(trees: _*)

    def headerForSave: String

    def combine(other: DecForest): DecForest

    final def numLeavesArr = trees map (_ numLeaves)
    
    /**
     * Writes the header, then frames each tree with "tree i n" and "endTree" lines that carry the
     * branch and leaf counts returned by the tree's own saveTo.
     */
    final def saveTo(pw: PrintWriter) {
        pw println headerForSave
        for (i <- 0 until trees.size) {
            pw println ("tree %s %s" format (i, trees.size))
            val (nBranch, nLeaf) = trees(i) saveTo pw
            pw println ("endTree %s %s nBranch: %s nLeaf: %s" format (i, trees.size, nBranch, nLeaf))
        }
    }

    final def save(filename: String) {
        UtilFile.withWriter(filename, false){saveTo(_)}
    }

    final def getBinCodeVector(vector: Array[Float]): Array[Double] = {
        val arr = Array.ofDim[Double](numTrees)
        for (i <- 0 until numTrees) arr(i) = trees(i).getBinCode(vector)
        arr
    }

    final def getBinCodeTables(arff: Arff): Array[Array[Double]] = {
        val numData = arff.dataSize
        val vectors = arff.valLines
        // One row per data line and one column per tree, so cell (i, j) is tree j's bin code for
        // vector i.
        val tbl = Array.ofDim[Double](numData, numTrees)
        for (i <- 0 until numData) {
            val vector = vectors(i)
            val tbl_i = tbl(i)
            for (j <- 0 until numTrees) tbl_i(j) = trees(j) getBinCode vector
        }
        tbl
    }
    final def getLeaves(vector: Array[Float]): Array[LeafBase] = {
        // The parallel map still keeps tree order, so index k is always tree k's leaf.
        trees.par.map(_.climb(vector)).toArray
    }

    final def getLRCodes(vector: Array[Float]): Array[Array[Boolean]] = {
        trees.par.map(_.getLRCode(vector)).toArray
    }

    final def getMatchedNodesArr(v: Array[Float]): Array[Array[Node]] = {
        trees.par.map(_ getNodes v).toArray
    }

    final def assignPrototypeToNodes(
        vectors: Array[Array[Float]], nDim: Int, leafOnly: Boolean): DecForestWithPrototype = {

        val hashVector = new mutable.HashMap[Node, Array[Float]]
        val hashCounter = new mutable.HashMap[Node, Int]

        // accumulates v into the node's vector sum and counts the visit
        def register(node: Node, v: Array[Float]) {
            hashCounter(node) = hashCounter.getOrElse(node, 0) + 1
            // The first visit stores a fresh zero array, and later visits add in place; v needs at
            // least nDim elements.
            val accVector = hashVector.getOrElse(node, Array.ofDim[Float](nDim))
            for (i <- 0 until nDim) accVector(i) += v(i)
            hashVector(node) = accVector
        }

        for {
            v <- vectors
            tree <- trees
        } tree.climbWithCallback(v) { (node, direction) =>
            node match {
                case leaf: LeafBase => register(node, v)
                // With leafOnly set, branches are skipped, so only leaves get prototypes.
                case branch: Branch => if (! leafOnly) register(node, v)
            }
        }
        
        // turn the sums into averages
        for ((node, vector) <- hashVector) hashCounter(node) match {
            case 1 => ()
            case count => for (i <- 0 until nDim) vector(i) /= count.toFloat
        }
        new DecForestWithPrototype(this, nDim, hashVector)
    }
}
