/*
 * Command-line entry that loads two images of equal size and picks a similarity by the name given
 * as the third argument. It prints that similarity's score over the whole image, with both offsets
 * at zero.
 */
package lpx.ijp.lib.registration.similarities

import lpx.ijp.lib.UtilImg

object SimilarityCmd extends lpx.ijp.lib.Util.AppBase {
  def main(args: Array[String]) {
    if (args.size != 3) {
      usage("<img1> <img2> <Similarity>\n" +
        f"Similarity: ${Common.str}%s")
    }
    val ip0 = UtilImg.openAsIpOrRaise(args(0))
    val ip1 = UtilImg.openAsIpOrRaise(args(1))
    require(ip0.getWidth == ip1.getWidth &&
      ip0.getHeight == ip1.getHeight, "size mismatch")
    val sim: Similarity = Common.fromStr(args(2))

    println(sim.betweenRegions(ip0, 0, 0,
      ip1, 0, 0, ip0.getWidth, ip0.getHeight))
  }
}
