/*
 * Finds sets of stack slices with identical pixels and adds a full-frame ROI for each such slice
 * to the ROI manager. Each slice first gets a cheap position-weighted hash. Slices that share a
 * hash are then compared pixel by pixel, so hash collisions never merge different slices. Groups
 * of two or more slices are collected, and proc labels each slice with its group's index.
 */
package lpx.ijp.plg.stk_filter

import ij._
import ij.process._
import lpx.ijp.lib._

/**
 * finds groups of identical slices (more than 1 per group) and adds every slice of each group to the roi manager
 */
object UniqSliceToRoiMgr extends ProcNotShow {
 
  case class Hash(n: Int)

  private def getHash(ip: ImageProcessor) = {
    var sum = 0
    for (i <- 0 until ip.getPixelCount) {
      // Weighting each pixel by its position (i + 1) makes reordered pixels hash differently. The
      // Int sum may wrap, which does no harm because equal hashes are always checked pixel by
      // pixel afterwards.
      sum += ip.get(i) * (i + 1)
    }
    new Hash(sum)
  }

  private def isSame(ipA: ImageProcessor, ipB: ImageProcessor): Boolean =
    if (ipA == ipB) true
    else {
      for (i <- 0 until ipA.getPixelCount) {
        if (ipA.get(i) != ipB.get(i)) return false
      }
      true
    }

  private def getSameIps(ips: Array[ImageProcessor], z0: Int, zs: Array[Int]): Array[Int] = {
    val ipRef = ips(z0)
    zs.filter(z => isSame(ipRef, ips(z)))
  }
  
  def getUniqZs(ist:ImageStack) = Util.accArr[Array[Int]](accGrpZs => {
    val (_, _, numZ) = UtilImg.dim(ist)
    
    // calc all hashs
    val hashs: Array[Hash] = Array.ofDim(numZ)
    UtilImg.iterIstZ(ist, (ip, z) => hashs(z) = getHash(ip))
    val hash2zs: Map[Hash, Array[Int]] = Util.accMap[Hash, Array[Int]](zsByHash => {
      for (z <- 0 until numZ) {
        val h = hashs(z)
        val zs: Array[Int] = zsByHash.get(h) match {
          case Some(buf) => buf ++ Array(z)
          case None => Array(z)
        }
        zsByHash(h) = zs
      }
    }).toMap
    
    // find same images
    val ips = UtilImg.ist2ips(ist)
    val checked = Array.ofDim[Boolean](numZ)
    for (z <- 0 until numZ) {
      val h = hashs(z)
      val zs = hash2zs(h)
      if (zs.size > 1) {
        if (!checked(z)) {
          // zs includes z itself, so a result of size 2 means z has exactly one identical partner.
          val sameZs = getSameIps(ips, z, zs)
          if (sameZs.size >= 2) {
            accGrpZs += sameZs
          }

          for (z1 <- sameZs) {
            // Marking every member keeps later members from rebuilding the same group.
            checked(z1) = true
          }
        }
      }
    }
  })

  def proc(ist: ImageStack, _imp: ImagePlus, _lpl: LpxPlugIn): Unit = {
    val (numX, numY, numZ) = UtilImg.dim(ist)
    
    // find same images
    val sameZs = getUniqZs(ist)

    // add same slices to roi list
    var totalUniqGrp = 0
    var totalUniqSli = 0
    // Each group has at least two slices, so there are at most numZ / 2 groups. For example, numZ
    // = 25 gives width 2 and labels such as Uniq03.
    val width = "%s".format(numZ / 2).size
    val fmtStr = "Uniq%%0%sd".format(width)
    for (group <- sameZs) {
      for (z <- group) {
        val ann = fmtStr.format(totalUniqGrp)
        val roi = UtilRoiMgr.makeRoi(0, 0, numX, numY, z, ann)
        UtilRoiMgr.addRoi(roi)
      }

      totalUniqGrp += 1
      totalUniqSli += group.size
    }

    // show info
    UtilIj.writeln("%s unique groups".format(totalUniqGrp))
    UtilIj.writeln("%s unique slices".format(totalUniqSli))
  }

}
