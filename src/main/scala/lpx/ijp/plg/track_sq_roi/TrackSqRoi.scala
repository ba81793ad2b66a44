package lpx.ijp.plg.track_sq_roi

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgA, ProcStk, SqZ, UtilImg}
import lpx.ijp.lib.registration.similarities.Zncc

/**
 * Follows the square sq0 from its slice sq0.z forwards and backwards: on each next slice the square
 * moves, by at most half its size, to where it best matches (ZNCC) the square on the slice before.
 * The result holds the square cropped from every slice, labelled with its place.
 */
final class TrackSqRoi(sq0: SqZ) extends ProcStk {
  def titlePostfix = mkTitle("trackSqRoi")

  def procStk(ist: ImageStack): ImageStack = {
    val ips = UtilImg.ist2ips(ist)
    val sqs = new Array[SqZ](ips.length)
    sqs(sq0.z) = sq0
    for (z <- sq0.z + 1 until ips.length) sqs(z) = follow(ips(z - 1), sqs(z - 1), ips(z), z)
    for (z <- sq0.z - 1 to 0 by -1) sqs(z) = follow(ips(z + 1), sqs(z + 1), ips(z), z)
    UtilImg.mkIst(ips.length, (z: Int) => (ImgA.cropByRect(ips(z), sqs(z).rectangle, false), sqs(z).toString))
  }

  /** The square on ip near sq that is most like sq on ipPrev. */
  private def follow(ipPrev: ImageProcessor, sq: SqZ, ip: ImageProcessor, z: Int): SqZ = {
    val cmp = Zncc.mkComparator(ipPrev, ip)
    val r = sq.width / 2
    val cands = for {
      y <- (sq.y - r max 0) to (sq.y + r min ip.getHeight - sq.height)
      x <- (sq.x - r max 0) to (sq.x + r min ip.getWidth - sq.width)
    } yield (x, y)
    // A flat square (NaN) never wins; among equals the one nearest the old place does.
    val (x, y) = cands.maxBy { case (x, y) =>
      val s = cmp.get(sq.x, sq.y, x, y, sq.width, sq.height)
      (if (s.isNaN) -2f else s, -((x - sq.x).abs + (y - sq.y).abs))
    }
    SqZ(x, y, sq.width, sq.height, z)
  }
}
