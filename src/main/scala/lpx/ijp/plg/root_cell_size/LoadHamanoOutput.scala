/*
 * Command-line tool for a text file of matched point pairs, each line holding a point in a first
 * image and its match in a second. The pairs are loaded in reverse file order into TsvFile, which
 * measures distance along each of the two point chains. It derives per-point elongation from how
 * the spacing of matched points changes between the images. main picks one mode from the second
 * argument, and each mode either prints a table or writes images or text files.
 */
package lpx.ijp.plg.root_cell_size

import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg

object LoadHamanoOutput extends Util.AppBase {
  private final case class Xy(x: Int, y: Int) {
    def distanceTo(that: Xy) = math.hypot(that.x - x, that.y - y)
  }
  private final case class XyFromStart(xy: Xy, distanceFromStart: Double)
  private final case class XyPair(xy0: Xy, xy1: Xy)
  private final case class VelocityAt(xyFromStart0: XyFromStart, velocity: Double)

  private final case class TsvFile(pairs: Array[XyPair]) {
    val xy0s = pairs.map(_.xy0)
    val xy1s = pairs.map(_.xy1)

    /**
     * If a first-image point repeats, the later pair wins; the swapped map likewise keeps only one
     * entry per second-image point.
     */
    val xy0_to_xy1 =
      Util.accMap[Xy, Xy] { acc => for (pair <- pairs) acc(pair.xy0) = pair.xy1 }.toMap
    val xy1_to_xy0 = xy0_to_xy1.map(_.swap)

    /**
     * Smallest image width and height that hold every point of both chains, i.e. the largest
     * coordinate plus one; fails on an empty pair list.
     */
    def requireNumX() = (pairs.map(_.xy0.x) ++ pairs.map(_.xy1.x)).max + 1
    def requireNumY() = (pairs.map(_.xy0.y) ++ pairs.map(_.xy1.y)).max + 1

    /**
     * Running sums of the step lengths along the first and the second chain, both counted from the
     * first pair.
     */
    def mkAccDistFromQc() = {
      Util.accArr[(Double, Double)] { acc =>
        acc += ((0, 0))

        for (i <- 1 until pairs.length) {
          val dist0 = acc(i - 1)._1 + xy0s(i).distanceTo(xy0s(i - 1))
          val dist1 = acc(i - 1)._2 + xy1s(i).distanceTo(xy1s(i - 1))
          acc += ((dist0, dist1))
        }
        acc.drop(1)
      }
    }

    /**
     * Gives each point a distance from the chain's head. For each new point, the most recently
     * added point at least unitPixels away in a straight line is found, and the gap to it is added
     * to that point's distance. If no point is that far, the straight distance to the head is
     * used. With points at x = 0..6 and unitPixels 5, point 3 gets 3, point 5 gets 5 via point 0,
     * and point 6 gets 6 via point 1.
     */
    def mkXyFromStartSeq(xys: Array[Xy], unitPixels: Double) = {
      Util.accArr[XyFromStart] { acc =>
        val xy0 = xys.head
        acc += XyFromStart(xy0, 0)
        for (xy <- xys.drop(1)) {
          val Xy(x, y) = xy

          acc.reverse.find { start =>
            math.hypot(x - start.xy.x, y - start.xy.y) >= unitPixels
          } match {
            case Some(start) =>
              acc += XyFromStart(
                Xy(x, y),
                math.hypot(x - start.xy.x, y - start.xy.y) + start.distanceFromStart)

            case None =>
              acc += XyFromStart(Xy(x, y), math.hypot(x - xy0.x, y - xy0.y))
          }
        }
      }
    }

    /**
     * Each raw value is the change, from the previous first-chain point, in how far the match lies
     * ahead along its chain. The values are placed in a one-row float image so Gaussian.blurInSitu
     * smooths them with sd along the chain only.
     */
    def getVelocitiesByAverage(sd: Double) = {
      val xys0s = mkXyFromStartSeq(xy0s, 1)
      val xys1s = mkXyFromStartSeq(xy1s, 1)
      val xy1_to_xy1s = xys1s.map(x => x.xy -> x).toMap

      val rawVelocities = {
        // Starts at 0, so the first point's value is its whole offset rather than a difference.
        var prevDiffDist = 0d

        xys0s.map { xys0 =>
          val xy1 = xy0_to_xy1(xys0.xy)

          val diffDist = xy1_to_xy1s(xy1).distanceFromStart - xys0.distanceFromStart
          val deltaDiffDist = diffDist - prevDiffDist
          prevDiffDist = diffDist

          deltaDiffDist
        }
      }

      val ipVelocity = ImgF.mkRet(rawVelocities.length, 1) { ip =>
        for (i <- 0 until ip.getWidth) ip.setf(i, rawVelocities(i).toFloat)
      }
      Gaussian.blurInSitu(ipVelocity, sd, 0)

      xys0s.zipWithIndex.map {
        case (xys0, i) => VelocityAt(xys0, ipVelocity.getf(i))
      }
    }

    /**
     * @param unitDistancePixels minimum step between sampled points
     * @param unitDiffPixels distance towards the root side compared with each point
     */
    def getVelocities(unitDistancePixels: Double, unitDiffPixels: Double) = {
      val xys0s = mkXyFromStartSeq(xy0s, unitDistancePixels)
      val xys1s = mkXyFromStartSeq(xy1s, unitDistancePixels)
      val xy1_to_xy1s = Util.accMap[Xy, XyFromStart] { acc =>
        for (x <- xys1s) acc(x.xy) = x
      }.toMap

      // Sorts every point by its gap to targetDistance and takes the first, so ties keep the
      // earlier point, and the point itself can be returned.
      def getNearXys0(targetDistance: Double, xys0s: Array[XyFromStart]) = {
        xys0s.map {
          case xys => math.abs(xys.distanceFromStart - targetDistance) -> xys
        }.sortBy(_._1).head._2
      }

      Util.accArr[VelocityAt] { acc =>
        acc += VelocityAt(xys0s.head, 0)

        for (xys0 <- xys0s.drop(1)) {
          val xys0rootSide = getNearXys0(xys0.distanceFromStart - unitDiffPixels, xys0s)

          // When the chosen point is the point itself, this is 0 and the division yields NaN or an
          // infinity.
          val betweenAt0 = xys0.distanceFromStart - xys0rootSide.distanceFromStart
          val elong = {
            (xy1_to_xy1s(xy0_to_xy1(xys0.xy)).distanceFromStart - xy1_to_xy1s(xy0_to_xy1(xys0rootSide.xy)).distanceFromStart - betweenAt0) /
              betweenAt0 * unitDiffPixels
          }
          acc += VelocityAt(xys0, elong)
        }
      }
    }
  }

  /**
   * The first argument is the pair file, the second the mode, and the rest belong to the mode;
   * each mode checks their exact count with require, and an unknown mode throws a MatchError.
   */
  def main(args: Array[String]) {
    // arguments
    if (args.length < 2) {
      usage(
        "<srcTsv> <mode> [arg...]\n" +
          "mode: toTiff         arg: <inc|overwrite> srcImg0 srcImg1 dstImg\n" +
          "      printDist      arg: <unitPixels>\n" +
          "      printRawDiff\n" +
          "      printVelocityByAverage  arg: <windowSize>\n" +
          "      printVelocity  arg: <unitDistancePixels> <unitDiffPixels>\n" +
          "      printAccDist\n" +
          "      printAccDistForExternalScript <umPerPix> <dstBasename>")
    }
    val srcTsv = args(0)
    val modeArgs = args.drop(2)

    args(1) match {
      case "toTiff" =>
        require(modeArgs.length == 4)
        processToTiff(srcTsv, modeArgs(0), modeArgs(1), modeArgs(2), modeArgs(3))
      case "printDist" =>
        require(modeArgs.length == 1)
        processPrintDist(srcTsv, modeArgs(0).toDouble)
      case "printRawDiff" =>
        require(modeArgs.length == 0)
        processPrintRawDiff(srcTsv)
      case "printVelocityByAverage" =>
        require(modeArgs.length == 1)
        processPrintVelocityByAverage(srcTsv, modeArgs(0).toDouble)
      case "printVelocity" =>
        require(modeArgs.length == 2)
        processPrintVelocity(srcTsv, modeArgs(0).toDouble, modeArgs(1).toDouble)
      case "printAccDist" =>
        require(modeArgs.length == 0)
        processPrintAccDist(srcTsv)
      case "printAccDistForExternalScript" =>
        require(modeArgs.length == 2)
        processPrintAccDistForIwamotoScript(srcTsv, modeArgs(0).toDouble, modeArgs(1))
    }
  }

  /**
   * Output images take the larger width and height of the two source images, which must hold every
   * point. "inc" writes float images in which each pair's points hold its one-based index.
   * "overwrite" writes colour images with the cropped source as red, the points at 255 in green
   * and an empty blue channel.
   */
  private def processToTiff(
    srcTsvFile: String,
    subMode: String, srcImg0: String, srcImg1: String, dstImg: String) {
    val tsvFile = loadTsvFile(srcTsvFile)
    val (ipSrc0, ipSrc1) = (UtilImg.openAsIpOrRaise(srcImg0), UtilImg.openAsIpOrRaise(srcImg1))
    val (numX, numY) = (
      math.max(ipSrc0.getWidth, ipSrc1.getWidth),
      math.max(ipSrc0.getHeight, ipSrc1.getHeight))
    require(numX >= tsvFile.requireNumX && numY >= tsvFile.requireNumY)

    subMode match {
      case "inc" =>
        val ipDst0 = ImgF.mk(numX, numY)
        val ipDst1 = ImgF.mk(numX, numY)
        for ((pair, idx) <- tsvFile.pairs.zipWithIndex) {
          ipDst0.setf(pair.xy0.x, pair.xy0.y, idx + 1)
          ipDst1.setf(pair.xy1.x, pair.xy1.y, idx + 1)
        }
        UtilImg.saveAs(Seq(ipDst0, ipDst1), dstImg)
      case "overwrite" =>
        val ipDst0Green = Img8.mk(numX, numY)
        val ipDst1Green = Img8.mk(numX, numY)
        val ipEmpty = Img8.mk(numX, numY)
        for (pair <- tsvFile.pairs) {
          ipDst0Green.setf(pair.xy0.x, pair.xy0.y, 255)
          ipDst1Green.setf(pair.xy1.x, pair.xy1.y, 255)
        }
        val ipDst0Red = Img8.crop(ipSrc0, 0, 0, numX, numY, false)
        val ipDst1Red = Img8.crop(ipSrc1, 0, 0, numX, numY, false)

        val ipDst0 = ImgC.merge(ipDst0Red, ipDst0Green, ipEmpty)
        val ipDst1 = ImgC.merge(ipDst1Red, ipDst1Green, ipEmpty)
        UtilImg.saveAs(Seq(ipDst0, ipDst1), dstImg)
    }
  }

  /**
   * Prints the unsmoothed per-point values behind getVelocitiesByAverage, using unitPixels 1. It
   * also prints the straight pixel gap between each point and its match.
   */
  private def processPrintRawDiff(srcTsvFile: String) {
    val tsvFile = loadTsvFile(srcTsvFile)

    println("x0\ty0\tx1\ty1\tfromRoot0\tfromRoot1\trawDiff\tdiffDist\tdeltaDiffDist")

    val xys0s = tsvFile.mkXyFromStartSeq(tsvFile.xy0s, unitPixels = 1)
    val xys1s = tsvFile.mkXyFromStartSeq(tsvFile.xy1s, unitPixels = 1)
    val xy1_to_xy1s = xys1s.map(x => x.xy -> x).toMap

    var prevDiffDist = 0d

    for (xys0 <- xys0s) {
      val (xy0, xy1) = (xys0.xy, tsvFile.xy0_to_xy1(xys0.xy))
      val xys1 = xy1_to_xy1s(xy1)

      val diffDist = xys1.distanceFromStart - xys0.distanceFromStart
      val deltaDiffDist = diffDist - prevDiffDist

      println("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s".format(
        xy0.x, xy0.y, xy1.x, xy1.y, xys0.distanceFromStart, xys1.distanceFromStart,
        xy0.distanceTo(xy1), diffDist, deltaDiffDist))

      prevDiffDist = diffDist
    }
  }

  private def processPrintVelocityByAverage(srcTsvFile: String, sd: Double) {
    val tsvFile = loadTsvFile(srcTsvFile)

    println("fromRoot0\tlocalVelocity\tsd: %s".format(sd))
    for (v <- tsvFile.getVelocitiesByAverage(sd)) {
      println("%s\t%s".format(
        v.xyFromStart0.distanceFromStart,
        v.velocity))
    }
  }

  private def processPrintVelocity(srcTsvFile: String, unitDistancePixels: Double, unitDiffPixels: Double) {
    val tsvFile = loadTsvFile(srcTsvFile)

    println("fromRoot0\tlocalVelocity\tunitDistancePixels: %s\tunitDiffPixels: %s".format(unitDistancePixels, unitDiffPixels))
    for (velocity <- tsvFile.getVelocities(unitDistancePixels, unitDiffPixels)) {
      println("%s\t%s".format(
        velocity.xyFromStart0.distanceFromStart,
        velocity.velocity))
    }
  }

  private def processPrintDist(srcTsvFile: String, unitPixels: Double) {
    val tsvFile = loadTsvFile(srcTsvFile)
    val xys0s = tsvFile.mkXyFromStartSeq(tsvFile.xy0s, unitPixels)
    val xys1s = tsvFile.mkXyFromStartSeq(tsvFile.xy1s, unitPixels)

    def printXys(xyss: Array[XyFromStart]) {
      for (xys <- xyss) println("%s %s %s".format(
        xys.xy.x, xys.xy.y, xys.distanceFromStart))
    }

    println("# xys0")
    printXys(xys0s)
    println("# xys1")
    printXys(xys1s)
  }

  /**
   * Prints both running distances and their mean, one line per entry.
   */
  private def processPrintAccDist(srcTsvFile: String) {
    val tsvFile = loadTsvFile(srcTsvFile)

    for ((dist0, dist1) <- tsvFile.mkAccDistFromQc) {
      println("%s\t%s\t%s".format(dist0, dist1, (dist0 + dist1) / 2d))
    }
  }

  /**
   * Scales the running distances by umPerPix and writes the first chain, the second chain and
   * their mean as one-value-per-line files with the suffixes -x3, -x4 and -vX.
   */
  private def processPrintAccDistForIwamotoScript(srcTsvFile: String, umPerPix: Double, dstBasename: String) {
    def lines2file(xs: Array[Double], dst: String) {
      UtilFile.lines2file(xs.map(_.toString), dst)
    }

    val tsvFile = loadTsvFile(srcTsvFile)

    val (dst0, dst1, dst2) = {
      Util.accArr[Double, Double, Double] { (acc0, acc1, acc2) =>
        for ((dist0, dist1) <- tsvFile.mkAccDistFromQc) {
          acc0 += dist0 * umPerPix
          acc1 += dist1 * umPerPix
          acc2 += (dist0 + dist1) / 2d * umPerPix
        }
      }
    }

    lines2file(dst0, dstBasename + "-x3")
    lines2file(dst1, dstBasename + "-x4")
    lines2file(dst2, dstBasename + "-vX")
  }

  /**
   * Skips empty lines and splits on single tabs or spaces, so each line needs four integer fields
   * with one separator between each; the pair list is reversed before use.
   */
  private def loadTsvFile(filename: String) = {
    val pairs = UtilFile.file2lines(filename).filter(_.nonEmpty).map { l =>
      val flds = l.split("[\t ]")
      assert(flds.length == 4, "invalid format")

      XyPair(Xy(flds(0).toInt, flds(1).toInt), Xy(flds(2).toInt, flds(3).toInt))
    }
    TsvFile(pairs.reverse)
  }
}
