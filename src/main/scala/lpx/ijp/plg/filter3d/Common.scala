/*
 * Binarises stacks and counts connected foreground components in a 3x3x3 voxel neighbourhood with
 * its centre removed. Voxels of the cube are numbered x + 3y + 9z, so 13 is the centre. Three
 * tables list each voxel's 6-, 18- and 26-neighbours inside the cube. countConnWoCenter labels
 * components by repeated sweeps over these tables. Its two wrappers fix which voxels may start a
 * component, which may join one, and which adjacency links them.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilImg

object Common {


  /**
   * 値が0より大きい画素を前景(255)とした8bitスタックを返す。
   */
  def thrBy0(istSrc: ImageStack): ImageStack = {
    val (x, y, z) = UtilImg.dim(istSrc)
    // Output has the source dimensions. Only pixels strictly above 0 are written, so zero,
    // negative and NaN inputs keep the value the new stack was filled with.
    Img8.mkFilledIstRet(x, y, z) { istDst =>
      val ipsSrc = UtilImg.ist2ips(istSrc)
      val ipsDst = UtilImg.ist2ips(istDst)
      val (dx, dy, dz) = UtilImg.dim(istDst)
      val numXy = dx * dy
      0 until dz foreach { zi =>
        val ipSrc = ipsSrc(zi)
        val ipDst = ipsDst(zi)
        0 until numXy foreach { i =>
          if (ipSrc.getf(i) > 0f) ipDst.set(i, 0xff)
        }
      }
    }
  }

  /** 3x3x3内の各インデックスに対する6近傍のインデックス。 */
  val idxsTblNei6 = Array(
      Array(1, 3, 9), // (0, 0, 0)
      Array(0, 2, 4, 10), Array(1, 5, 11), Array(0, 4, 6, 12), Array(1, 3, 5, 7, 13), Array(2, 4, 8, 14), // (x, y, 0)
      Array(3, 7, 15), Array(4, 6, 8, 16), Array(5, 7, 17), // (x, y, 0)
      Array(0, 10, 12, 18), Array(1, 9, 11, 13, 19), Array(2, 10, 14, 20), // (x, 0, 1)
      Array(3, 9, 13, 15, 21), Array(4, 10, 12, 14, 16, 22), Array(5, 11, 13, 17, 23), // (x, y, 1)
      Array(6, 12, 16, 24), Array(7, 13, 15, 17, 25), Array(8, 14, 16, 26), // (x, y, 1)
      Array(9, 19, 21), Array(10, 18, 20, 22), Array(11, 19, 23), // (x, 0, 2)
      Array(12, 18, 22, 24), Array(13, 19, 21, 23, 25), Array(14, 20, 22, 26), // (x, y, 2)
      Array(15, 21, 25), Array(16, 22, 24, 26), Array(17, 23, 25)) // (x, y, 2)
  /**
   * 3x3x3内の各インデックスに対する18近傍のインデックス。
   * 並びは x=0, x=1, x=2 の順に、y、zの順で9個ずつ並べたものである。
   */
  val idxsTblNei18 = Array(
      Array(1, 3, 4, 9, 10, 12), // (0, 0, 0)
      Array(0, 2, 3, 4, 5, 9, 10, 11, 13), // (1, 0, 0)
      Array(1, 4, 5, 10, 11, 14), // (2, 0, 0)
      Array(0, 1, 4, 6, 7, 9, 12, 13, 15), // (0, 1, 0)
      Array(0, 1, 2, 3, 5, 6, 7, 8, 10, 12, 13, 14, 16), // (1, 1, 0)
      Array(1, 2, 4, 7, 8, 11, 13, 14, 17), // (2, 1, 0)
      Array(3, 4, 7, 12, 15, 16), // (0, 2, 0)
      Array(3, 4, 5, 6, 8, 13, 15, 16, 17), // (1, 2, 0)
      Array(4, 5, 7, 14, 16, 17), // (2, 2, 0)
      Array(0, 1, 3, 10, 12, 13, 18, 19, 21), // (0, 0, 1)
      Array(0, 1, 2, 4, 9, 11, 12, 13, 14, 18, 19, 20, 22), // (1, 0, 1)
      Array(1, 2, 5, 10, 13, 14, 19, 20, 23), // (2, 0, 1)
      Array(0, 3, 4, 6, 9, 10, 13, 15, 16, 18, 21, 22, 24), // (0, 1, 1)
      Array(1, 3, 4, 5, 7, 9, 10, 11, 12, 14, 15, 16, 17, 19, 21, 22, 23, 25), // (1, 1, 1)
      Array(2, 4, 5, 8, 10, 11, 13, 16, 17, 20, 22, 23, 26), // (2, 1, 1)
      Array(3, 6, 7, 12, 13, 16, 21, 24, 25), // (0, 2, 1)
      Array(4, 6, 7, 8, 12, 13, 14, 15, 17, 22, 24, 25, 26), // (1, 2, 1)
      Array(5, 7, 8, 13, 14, 16, 23, 25, 26), // (2, 2, 1)
      Array(9, 10, 12, 19, 21, 22), // (0, 0, 2)
      Array(9, 10, 11, 13, 18, 20, 21, 22, 23), // (1, 0, 2)
      Array(10, 11, 14, 19, 22, 23), // (2, 0, 2)
      Array(9, 12, 13, 15, 18, 19, 22, 24, 25), // (0, 1, 2)
      Array(10, 12, 13, 14, 16, 18, 19, 20, 21, 23, 24, 25, 26), // (1, 1, 2)
      Array(11, 13, 14, 17, 19, 20, 22, 25, 26), // (2, 1, 2)
      Array(12, 15, 16, 21, 22, 25), // (0, 2, 2)
      Array(13, 15, 16, 17, 21, 22, 23, 24, 26), // (1, 2, 2)
      Array(14, 16, 17, 22, 23, 25)) // (2, 2, 2)
  /** 3x3x3内の各インデックスに対する26近傍のインデックス。 */
  val idxsTblNei26 = Array(
      Array(1, 3, 4, 9, 10, 12, 13), // (0, 0, 0)
      Array(0, 2, 3, 4, 5, 9, 10, 11, 12, 13, 14), // (1, 0, 0)
      Array(1, 4, 5, 10, 11, 13, 14), // (2, 0, 0)
      Array(0, 1, 4, 6, 7, 9, 10, 12, 13, 15, 16), // (0, 1, 0)
      Array(0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17), // (1, 1, 0)
      Array(1, 2, 4, 7, 8, 10, 11, 13, 14, 16, 17), // (2, 1, 0)
      Array(3, 4, 7, 12, 13, 15, 16), // (0, 2, 0)
      Array(3, 4, 5, 6, 8, 12, 13, 14, 15, 16, 17), // (1, 2, 0)
      Array(4, 5, 7, 13, 14, 16, 17), // (2, 2, 0)
      Array(0, 1, 3, 4, 10, 12, 13, 18, 19, 21, 22), // (0, 0, 1)
      Array(0, 1, 2, 3, 4, 5, 9, 11, 12, 13, 14, 18, 19, 20, 21, 22, 23), // (1, 0, 1)
      Array(1, 2, 4, 5, 10, 13, 14, 19, 20, 22, 23), // (2, 0, 1)
      Array(0, 1, 3, 4, 6, 7, 9, 10, 13, 15, 16, 18, 19, 21, 22, 24, 25), // (0, 1, 1)
      Array(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26), // (1, 1, 1)
      Array(1, 2, 4, 5, 7, 8, 10, 11, 13, 16, 17, 19, 20, 22, 23, 25, 26), // (2, 1, 1)
      Array(3, 4, 6, 7, 12, 13, 16, 21, 22, 24, 25), // (0, 2, 1)
      Array(3, 4, 5, 6, 7, 8, 12, 13, 14, 15, 17, 21, 22, 23, 24, 25, 26), // (1, 2, 1)
      Array(4, 5, 7, 8, 13, 14, 16, 22, 23, 25, 26), // (2, 2, 1)
      Array(9, 10, 12, 13, 19, 21, 22), // (0, 0, 2)
      Array(9, 10, 11, 12, 13, 14, 18, 20, 21, 22, 23), // (1, 0, 2)
      Array(10, 11, 13, 14, 19, 22, 23), // (2, 0, 2)
      Array(9, 10, 12, 13, 15, 16, 18, 19, 22, 24, 25), // (0, 1, 2)
      Array(9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 24, 25, 26), // (1, 1, 2)
      Array(10, 11, 13, 14, 16, 17, 19, 20, 22, 25, 26), // (2, 1, 2)
      Array(12, 13, 15, 16, 21, 22, 25), // (0, 2, 2)
      Array(12, 13, 14, 15, 16, 17, 21, 22, 23, 24, 26), // (1, 2, 2)
      Array(13, 14, 16, 17, 22, 23, 25)) // (2, 2, 2)

  /*
   * 3x3x3 barrel index
   *  x = 0, 1, 2
   *  y: y = 0 = 0, 1, 2
   *     y = 1 = 3, 4, 5
   *     y = 2 = 6, 7, 8
   *  z: z = 0 =  0,  1,  2,  3,  4,  5,  6,  7,  8
   *     z = 1 =  9, 10, 11, 12, 13, 14, 15, 16, 17
   *     z = 2 = 18, 19, 20, 21, 22, 23, 24, 25, 26
   */
  private val idxCenter = 13

  /**
   * These are the centre's own rows, with 6, 18 and 26 indices and none of them 13. The wrappers
   * below use them as start and reference sets.
   */
  val idxsNei6FromCenter = idxsTblNei6(idxCenter)
  val idxsNei18FromCenter = idxsTblNei18(idxCenter)
  val idxsNei26FromCenter = idxsTblNei26(idxCenter)

  /**
   * Flags are packed from first to last, shifting after each one, so the last flag lands in bit 1
   * and bit 0 stays 0. For example, [true, false] gives 1, then 2, then 4. With 27 flags the first
   * lands in bit 27.
   */
  def bools2int(bools: Array[Boolean]): Int = {
    var ret = 0
    bools.foreach { b =>
      if (b) ret = ret | 0x01
      ret = ret << 1
    }
    ret
  }

  /**
   * Counts components of set voxels that contain at least one index in from; bools needs at least
   * 27 entries. A set voxel in ref joins a component when one of its neiTbl neighbours other than
   * the centre already has that label, so the centre never bridges two components. Components that
   * reach no from index are not counted.
   */
  def countConnWoCenter(bools: Array[Boolean], from: Array[Int], ref: Array[Int], neiTbl: Array[Array[Int]], maxLabel: Int = 0xff): Int = {
    val chk = new Array[Int](27) // In-plane lookup table.
    var label = 0 // label number.
    from foreach { startIdx => // "for all pixel P do" in the algorithm text of the ref.
      // A from index already absorbed into an earlier component is skipped, so each component is
      // counted once.
      if (bools(startIdx) && chk(startIdx) == 0) {
        label += 1
        // Stops as soon as the count reaches maxLabel. With maxLabel = 2, finding a second
        // component returns 2 at once.
        if (label >= maxLabel) return label
        chk(startIdx) = label
        var newlyLabeled = true
        // "repeat between a. and b. until 'no pixels change' value(label) in In-plane."
        while (newlyLabeled) {
          // Sweeps repeat until a full pass over ref labels nothing, since a voxel may become
          // reachable only after one later in ref order is labelled.
          newlyLabeled = false
          ref foreach { refIdx => // "for all pixel P such that its 8 neighrowhood pixels.."
            if (startIdx != refIdx && bools(refIdx) && chk(refIdx) == 0) {
              val nei = neiTbl(refIdx)
              val neiSize = nei.size
              var k = 0
              while (k < neiSize) {
                val neiIdx = nei(k)
                if (neiIdx != idxCenter && chk(neiIdx) == label) {
                  chk(refIdx) = label
                  newlyLabeled = true
                  k = neiSize
                }
                k += 1
              }
            }
          }
        }
      }
    }
    label
  }

  /**
   * All 26 neighbours start and join components, linked by 26-adjacency; with only opposite
   * corners 0 and 26 set, the result is 2.
   */
  def countConnWoCenterFrom26Ref26Link26(bools: Array[Boolean]): Int = {
    countConnWoCenter(bools, idxsNei26FromCenter, idxsNei26FromCenter, idxsTblNei26)
  }

  /**
   * Components must contain a face neighbour of the centre but may pass through its 18 neighbours,
   * linked by face adjacency. With 4 and 10 set the result is 2, and adding 1, a face neighbour of
   * both, makes it 1.
   */
  def countConnWoCenterFrom6Ref18Link6(bools: Array[Boolean]): Int = {
    countConnWoCenter(bools, idxsNei6FromCenter, idxsNei18FromCenter, idxsTblNei6)
  }
}
