/*
 * Thins a binary 3D stack by repeatedly peeling deletable border voxels. procPaddedStk thresholds
 * the input, then runs rounds. Each round collects border foreground voxels that are not end or
 * isolated points and sweeps that set again and again. In a sweep, a voxel is set to background
 * and dropped from the set if its 27-neighborhood matches one of the NeiStat templates and it
 * passes a two-part connectivity test. A round ends when a sweep deletes nothing, and the thinned
 * stack is returned after a round that deletes no voxel.
 */
package lpx.ijp.plg.filter3d

import lpx.ijp.lib.ProcPaddedStk
import ij.ImageStack
import scala.collection.mutable.HashSet
import lpx.ijp.lib.UtilImg

object ThinShe09 extends ProcPaddedStk(1) {
  // B=background, F=foreground, S=skip
  private val B = 0
  private val F = 255
  /**
   * S appears only in the template arrays; voxels are compared against B and F, while S marks
   * template positions whose value does not matter.
   */
  private val S = 1
  /**
   * One 27-voxel pattern reduced to two ints, so matching a whole neighborhood costs one XOR, one
   * AND and one compare.
   */
  final class NeiStat(stats: Array[Int]) {
    require(stats.size == 27, s"stats.size must be 27")
    // Any entry other than B, F or S, or a length other than 27, throws IllegalArgumentException
    // while the templates array is being built.
    require(!stats.exists( s => (s != B && s != F && s != S)), s"invalid stat: ${stats.mkString(" ")}")
    // stats[] is from left top of low slice, to right bottom of high slice
    // fastly choose candidate voxels, before more detail removable test on candidates
    
    // t=template, m=mask
    // neiBits hit this neighbor status, iff ((neiBits & m) == t).
    private val tmplBits = Common.bools2int(stats.map( _ == F ))
    /**
     * S positions get 0 here and are therefore ignored by hit; B and F positions get 1 and must
     * match exactly.
     */
    private val maskBits = Common.bools2int(stats.map( _ != S ))
    
    // if the 27-neighborhood fits to this, it hits
    def hit(neiBits: Int): Boolean = {
      // XOR leaves a 1 wherever the neighborhood differs from the template, and the mask clears S
      // positions. Take three positions with entries (F, B, S): tmplBits is 1 only at F, and
      // maskBits is 1 at F and B. A neighborhood that is foreground at F and S and background at B
      // differs only at S, which the mask clears, so it hits.
      return ((  neiBits ^  tmplBits) & maskBits) == 0
    }
  }

  /**
   * Each pattern is written as nine rows of three, each group of three rows being one z-slice. A
   * voxel is a candidate as soon as any one pattern hits.
   */
  private val templates = Array (
    new NeiStat(Array(
      B, S, S,
      B, S, S,
      B, S, S,
      B, S, S,
      B, F, F,
      B, S, S,
      B, S, S,
      B, S, S,
      B, S, S
    )),
    new NeiStat(Array(
      S, S, B,
      S, S, B,
      S, S, B,
      S, S, B,
      F, F, B,
      S, S, B,
      S, S, B,
      S, S, B,
      S, S, B
    )),
    new NeiStat(Array(
      S, S, S,
      S, S, S,
      B, B, B,
      S, F, S,
      S, F, S,
      B, B, B,
      S, S, S,
      S, S, S,
      B, B, B
    )),
    new NeiStat(Array(
      B, B, B,
      B, B, B,
      B, B, B,
      S, S, S,
      S, F, S,
      S, S, S,
      S, S, S,
      S, F, S,
      S, S, S
    )),
    new NeiStat(Array(
      B, B, B,
      S, S, S,
      S, S, S,
      B, B, B,
      S, F, S,
      S, F, S,
      B, B, B,
      S, S, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, F, S,
      S, S, S,
      S, S, S,
      S, F, S,
      S, S, S,
      B, B, B,
      B, B, B,
      B, B, B
    )),
    new NeiStat(Array(
      B, B, S,
      B, S, S,
      S, S, S,
      B, B, S,
      B, F, F,
      S, F, S,
      B, B, S,
      B, S, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, B, B,
      S, S, B,
      S, S, S,
      S, B, B,
      F, F, B,
      S, F, S,
      S, B, B,
      S, S, B,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, S, B,
      S, B, B,
      S, F, S,
      F, F, B,
      S, B, B,
      S, S, S,
      S, S, B,
      S, B, B
    )),
    new NeiStat(Array(
      S, S, S,
      B, S, S,
      B, B, S,
      S, F, S,
      B, F, F,
      B, B, S,
      S, S, S,
      B, S, S,
      B, B, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, F, S,
      S, S, S,
      B, B, B,
      S, F, S,
      S, F, S,
      B, B, B,
      B, B, B,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, F, S,
      S, S, S,
      S, F, S,
      S, F, S,
      B, B, B,
      S, S, S,
      B, B, B,
      B, B, B
    )),
    new NeiStat(Array(
      B, B, B,
      B, B, B,
      S, S, S,
      B, B, B,
      S, F, S,
      S, F, S,
      S, S, S,
      S, F, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      B, B, B,
      B, B, B,
      S, F, S,
      S, F, S,
      B, B, B,
      S, S, S,
      S, F, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, F, S,
      S, S, S,
      S, S, B,
      F, F, B,
      S, S, B,
      S, B, B,
      S, B, B,
      S, B, B
    )),
    new NeiStat(Array(
      S, S, S,
      S, F, S,
      S, S, S,
      B, S, S,
      B, F, F,
      B, S, S,
      B, B, S,
      B, B, S,
      B, B, S
    )),
    new NeiStat(Array(
      S, B, B,
      S, B, B,
      S, B, B,
      S, S, B,
      F, F, B,
      S, S, B,
      S, S, S,
      S, F, S,
      S, S, S
    )),
    new NeiStat(Array(
      B, B, S,
      B, B, S,
      B, B, S,
      B, S, S,
      B, F, F,
      B, S, S,
      S, S, S,
      S, F, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, F, S,
      S, S, S,
      S, F, S,
      F, F, B,
      S, B, B,
      S, S, S,
      S, B, B,
      S, B, B
    )),
    new NeiStat(Array(
      S, S, S,
      S, F, S,
      S, S, S,
      S, F, S,
      B, F, F,
      B, B, S,
      S, S, S,
      B, B, S,
      B, B, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, F, S,
      S, S, S,
      B, B, S,
      B, F, F,
      S, F, S,
      B, B, S,
      B, B, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, F, S,
      S, S, S,
      S, B, B,
      F, F, B,
      S, F, S,
      S, B, B,
      S, B, B,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, B, B,
      S, B, B,
      S, F, S,
      F, F, B,
      S, B, B,
      S, S, S,
      S, F, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      B, B, S,
      B, B, S,
      S, F, S,
      B, F, F,
      B, B, S,
      S, S, S,
      S, F, S,
      S, S, S
    )),
    new NeiStat(Array(
      B, B, S,
      B, B, S,
      S, S, S,
      B, B, S,
      B, F, F,
      S, F, S,
      S, S, S,
      S, F, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, B, B,
      S, B, B,
      S, S, S,
      S, B, B,
      F, F, B,
      S, F, S,
      S, S, S,
      S, F, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      B, B, B,
      S, S, S,
      S, S, S,
      B, F, B,
      S, S, S,
      S, S, S,
      F, B, B,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      B, B, B,
      S, S, S,
      S, S, S,
      B, F, B,
      S, S, S,
      S, S, S,
      B, B, F,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      B, B, F,
      S, S, S,
      S, S, S,
      B, F, B,
      S, S, S,
      S, S, S,
      B, B, B,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      F, B, B,
      S, S, S,
      S, S, S,
      B, F, B,
      S, S, S,
      S, S, S,
      B, B, B,
      S, S, S
    )),
    new NeiStat(Array(
      S, B, S,
      S, B, S,
      S, B, S,
      S, B, S,
      S, F, S,
      S, B, S,
      S, B, S,
      S, B, S,
      S, F, S
    )),
    new NeiStat(Array(
      S, B, S,
      S, B, S,
      S, B, S,
      S, B, S,
      S, F, S,
      S, B, S,
      S, F, S,
      S, B, S,
      S, B, S
    )),
    new NeiStat(Array(
      S, F, S,
      S, B, S,
      S, B, S,
      S, B, S,
      S, F, S,
      S, B, S,
      S, B, S,
      S, B, S,
      S, B, S
    )),
    new NeiStat(Array(
      S, B, S,
      S, B, S,
      S, F, S,
      S, B, S,
      S, F, S,
      S, B, S,
      S, B, S,
      S, B, S,
      S, B, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, S, S,
      S, S, S,
      B, B, B,
      B, F, B,
      F, B, B,
      S, S, S,
      S, S, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, S, S,
      S, S, S,
      B, B, B,
      B, F, B,
      B, B, F,
      S, S, S,
      S, S, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, S, S,
      S, S, S,
      B, B, F,
      B, F, B,
      B, B, B,
      S, S, S,
      S, S, S,
      S, S, S
    )),
    new NeiStat(Array(
      S, S, S,
      S, S, S,
      S, S, S,
      F, B, B,
      B, F, B,
      B, B, B,
      S, S, S,
      S, S, S,
      S, S, S
    ))
  )
  
  override def titlePostfix: String = "thinShe09"
  override def procPaddedStk(ist: ImageStack): ImageStack = {
    // Deletions are written into istDst through voxelMgr, and istDst is the stack this method
    // returns.
    val istDst = Common.thrBy0(ist)
    val (numX, numY, numZ) = UtilImg dim istDst
    val voxelMgr = new VoxelMgr(istDst)
    
    // Counts foreground entries among all 27 and stops at the third. It is true only when at most
    // two entries are foreground.
    def isEndPointOrIsolatedPoint(p: XyzTriSli): Boolean = {
      val boolsFg = p.neiBools
      var acc = 0
      for(i <- 0 until 27 ) {
        if (boolsFg(i)) {
          acc += 1
          if (acc >= 3)
            return false
        }
      }
      return true
    }
    
    // The first matching template returns, so template order affects only how many tests are run,
    // not the result.
    def hitToTemplates(p: XyzTriSli): Boolean = {
      val neiBits = p.neiBits
      for (tmpl <- templates) {
        if (tmpl.hit(neiBits))
          return true
      }
      return false
    }
    
    // the 1th and 2th condition (P{26,2,0} and P{6,2,1}) of simple point
    // num{p, 26, 2, 0} == 1
    def chkToDelete(p: XyzTriSli): Boolean = {
      val fgs = p.neiBools
      // First test: the foreground neighbors, center excluded, must form exactly one 26-connected
      // component. A count of 0 (no foreground neighbor) or 2 rejects the voxel.
      Common.countConnWoCenter(fgs,
      Common.idxsNei26FromCenter, Common.idxsNei26FromCenter,
      Common.idxsTblNei26,
      maxLabel=2) match {
        case 1 => // continue test
        case _ => return false
      }

      // Second test runs on the inverted neighborhood, using the 6- and 18-neighbor index sets.
      // Exactly one background component allows deletion, and any other count keeps the voxel.
      val bgs = for( b <- fgs) yield (! b)
      Common.countConnWoCenter(bgs,
          Common.idxsNei6FromCenter, Common.idxsNei18FromCenter,
          Common.idxsTblNei6,
          maxLabel=2
          ) match {
        case 1 => return true
        case _ => return false
      }
    }
    
    do {
      // 1. P is a border foreground voxel
      // 2. P isn't end point or isolated point.
      // 3. P hits a template
      val borders = new HashSet[XyzTriSli]
      // Scanning from 1 to size-2 on each axis keeps every scanned voxel's 27-neighborhood inside
      // the stack.
      for (z <- 1 until numZ - 1) {
        val triSli = voxelMgr selZ z
        for (y <- 1 until numY - 1; x <- 1 until numX -1) {
          if (triSli.isBorderFg(x, y)) {
            val p = new XyzTriSli(x, y, triSli)
            // Voxels that are end or isolated points when the round starts stay out of the
            // candidates for the whole round.
            if (! isEndPointOrIsolatedPoint(p))
              borders += p
          }
        }
      }
      // Every deletion removes exactly one entry from borders. So an unchanged size at the end of
      // the round means nothing was deleted.
      val bordersSizeAtStart = borders.size

      var candidateDeleted = false
      do {
        // Reset per sweep so that the sweep loop stops after the first sweep that deletes nothing.
        candidateDeleted = false
        // filter makes a copy, so borders may be changed while iterating
        for (p <- borders.filter(hitToTemplates(_))) {
          if (chkToDelete(p)) {
            candidateDeleted = true
            // Deleted voxels leave borders and are not revisited. Voxels that failed stay in the
            // set and are retried in the next sweep, since deletions of their neighbors can change
            // their result.
            p set B
            borders -= p
          }
        }
      } while(candidateDeleted)  

      // if not changed, finish
      if (bordersSizeAtStart == borders.size)
        // Nothing was deleted in this round, so thinning is finished. Otherwise a new round
        // rescans, because deletions can turn interior voxels into border voxels.
        return(istDst)
    } while(true)
    istDst
  }
}
