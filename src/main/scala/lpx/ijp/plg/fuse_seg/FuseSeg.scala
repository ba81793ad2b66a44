/*
 * Turns a label image into a graph of adjacent regions, then merges the lowest-scoring neighboring
 * pair again and again, saving snapshots of the label image at chosen region counts. mkGraph
 * flood-fills each 4-connected blob into a Region, finds which regions touch, and scores each
 * touching pair with the distance measure. getStk then calls fuseTwoRegions until fewer than the
 * stop count remain and adds a slice whenever the current count appears in the series built by
 * decreasingSeries.
 */
package lpx.ijp.plg.fuse_seg

import lpx.ijp.lib.Img8
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import scala.collection.mutable
import ij.ImageStack
import ij.process.ImageProcessor

class FuseSeg(
  ipStartSeg: ImageProcessor,
  distMeasure: DistanceMeasure
) {
  private val (numX, numY) = UtilImg.dim(ipStartSeg)
  private val isInXy = UtilImg.mkIsIn(ipStartSeg)
  private def isInPix(xy: (Int, Int)): Boolean = isInXy(xy._1, xy._2)

  private def mkGraph: Graph = {
    val label2reg = mutable.HashMap[Float, Region]()
    val regions = Util.accArr[Region] { regs =>
      // Pixels already claimed by a region are marked here, so each blob is flood-filled only
      // once.
      val ipChkReg = Img8.mk(ipStartSeg)
      for { y <- 0 until numY; x <- 0 until numX } {
        if (ipChkReg.get(x, y) == 0) {
          val label = ipStartSeg.getf(x, y)
          // Two separate blobs with one label would overwrite each other in label2reg, so such
          // input is rejected.
          require(!label2reg.contains(label), "same label is shared by multiple blobs (%s, %s)".format(x, y))
          val reg = {
            val ps = Util.accArr[(Int, Int)] { acc =>
              UtilImg.connectedForeach4(ipStartSeg, x, y) { (xc, yc) =>
                acc += ((xc, yc))
                ipChkReg.set(xc, yc, 1)
              }
            }
            new Region(label, ps.toSet)
          }
          label2reg.+=(label -> reg)
          regs += reg
        }
      }
    }

    // Collects unordered region pairs that touch 4-wise; because the pairs are kept as sets, the
    // many border pixels of one pair collapse into a single entry.
    val neiDic = Util.accSet[Set[Region]] { acc =>
      for { y <- 0 until numY; x <- 0 until numX } {
        val curLabel = ipStartSeg.getf(x, y)
        val curReg = label2reg(curLabel)
        UtilImg.neighbors4(x, y).filter(isInPix).foreach {
          case (nx, ny) =>
            val neiLabel = ipStartSeg.getf(nx, ny)
            if (curLabel != neiLabel) {
              acc += Set(curReg, label2reg(neiLabel))
            }
        }
      }
    }.toSet

    val links = Util.accMap[Set[Region], Float] { acc =>
      for { i <- regions.indices } {
        val regI = regions(i)
        // j starts at i + 1 so each pair is scored once, not twice.
        for { j <- i + 1 until regions.size } {
          val regJ = regions(j)
          val pair = Set(regI, regJ)
          if (neiDic.contains(pair)) {
            acc += (pair -> distMeasure.get(regI, regJ))
          }
        }
      }
    }.toMap

    new Graph(regions, links)
  }

  /**
   * Region counts at which to save a snapshot: an additive stream of -step when step >= 1,
   * otherwise a ratio stream of step. It takes at most limit terms, stops at the first one below
   * stop, and rounds each to Int; the Set drops duplicates created by rounding.
   */
  private def decreasingSeries(start: Int, stop: Int, step: Double, limit: Int): Set[Int] = Set.empty[Int] ++ Util.accArr[Int] { acc =>
    val stream =
      if (step >= 1.0) Util.addStream(start, -step).take(limit)
      else Util.ratioStream(start, step).take(limit)
    Util.breakable { break =>
      stream.foreach { n =>
        if (n < stop) break()
        acc += math.round(n).toInt
      }
    }
  }

  def getStk(start: Int, stopToAcc: Int, step: Double, stkLimit: Int): ImageStack = UtilImg.genIst { res =>
    var graph = mkGraph
    val initSize = graph.size

    // A non-positive start means snapshots begin at the graph's initial region count.
    val startToAcc =
      if (start <= 0) initSize
      else start
    val accNums = decreasingSeries(startToAcc, stopToAcc, step, stkLimit)

    // Each pass removes exactly one region. The snapshot is taken before merging, so the count it
    // is labeled with matches the image.
    while (graph.size >= stopToAcc) {
      val nBlob = graph.size
      if (accNums contains nBlob) {
        res += graph.mkIp(numX, numY) -> "%s".format(nBlob)
      }
      UtilIj.showStatus("%s/%s".format(initSize - nBlob, initSize))
      graph = graph.fuseTwoRegions(distMeasure)
    }
  }
}
