/*
 * Answers per-pixel questions about a binary image, where any nonzero value is foreground and
 * off-image coordinates read as outIntensity. Everything rests on get: the counters, the bit codes
 * and the run count countBlob feed the is* predicates. The mk*, setBy and flipBy helpers apply
 * such a per-pixel function over the whole image. Blob labels come from a lazily built 16-bit
 * image.
 */
package lpx.ijp.plg.bin_pix_spec

import scala.collection.mutable.Queue
import ij.process.ImageProcessor
import lpx.ijp.lib._

/** 二値画像の各画素について近傍の特徴を調べる */
final class IpPixSpec(ip: ImageProcessor, outIntensity: Boolean) {
  import IpPixSpec._

  val (numX, numY) = UtilImg.dim(ip)

  // 左上から時計回り
  private val dx = Array(-1 , 0,  1, 1, 1, 0, -1, -1)
  private val dy = Array(-1 , -1,-1, 0, 1, 1,  1,  0)
  private val numNeighbors =
    dx.length
  private val dxdy2idx = Map[(Int, Int), Int](
    ((-1, -1) -> 0), ( (0, -1) -> 1), ((1, -1) -> 2), ((1,  0) -> 3),
    (( 1,  1) -> 4), ( (0,  1) -> 5), ((-1, 1) -> 6), ((-1,  0) -> 7))

  /**
   * Label image: the i-th blob from PixGrp.getBlobs is drawn with value i + 1, so 0 marks pixels
   * in no blob. Being lazy, it is built only when codeBlobId or isCutEnd first reads it.
   */
  lazy val ipBlobId = Img16.mkRet(ip){ ipDst =>
    val blobs = PixGrp.getBlobs(ip, true)
    blobs.zipWithIndex.foreach{ case(blob, i) =>
      blob.drawToIp(ipDst, i + 1)
    }
  }

  // ユーティリティメソッド
  def setBy(ipTgt: ImageProcessor, i: Int, pix2bool: Pix2Bool) = {
    for {
      y <- 0 until numY
      x <- 0 until numX
    } { if (pix2bool(x, y)) ipTgt.set(x, y, i) }
  }

  /**
   * Sets matching pixels of ipTgt to 255 when they are 0 and to 0 otherwise, so any nonzero value
   * becomes 0.
   */
  def flipBy(ipTgt: ImageProcessor, pix2bool: Pix2Bool) = {
    for {
      y <- 0 until numY
      x <- 0 until numX
    } { 
      if (pix2bool(x, y)){
        val now = ipTgt.get(x, y)
        ipTgt.set(x, y, if (now == 0) 255 else 0)
      }
    }
  }

  def mkBinIpBy(pix2bool: Pix2Bool): ImageProcessor = {
    mkIp8By((x, y) => if (pix2bool(x, y)) 255 else 0)
  }

  def mkIp8By(pix2pix: Pix2Pix): ImageProcessor = 
    Img8.mkRet(ip){ ipDst =>
      0.until(numY).foreach{y =>
        0.until(numX).foreach{x =>
          ipDst.set(x, y, pix2pix(x, y))
        }
      }
    }

  /**
   * Same as mkIp8By but into a 16-bit image, which code3x3 values up to 511 and blob labels need.
   */
  def mkIp16By(pix2pix: Pix2Pix): ImageProcessor = 
    Img16.mkRet(ip){ ipDst =>
      0.until(numY).foreach{y =>
        0.until(numX).foreach{x =>
          ipDst.set(x, y, pix2pix(x, y))
        }
      }
    }

  /**
   * Marks how many of a pixel's 8 neighbours lie off the image: 5 at the corners and 3 along the
   * other edge pixels. The interior is left as Img8.mkRet provides it.
   */
  def mkIpNeiNumOut: ImageProcessor = {
    Img8.mkRet(ip){ ipDst =>
      ipDst.set(0, 0,                5)
      ipDst.set(numX - 1, 0,         5)
      ipDst.set(numX - 1, numY - 1,  5)
      ipDst.set(0, numY - 1,         5)
      for (x <- 1 until numX - 1){
        ipDst.set(x,        0,        3)
        ipDst.set(x, numY - 1,        3)
      }
      for (y <- 1 until numY - 1){
        ipDst.set(0,        y, 3)
        ipDst.set(numX - 1, y, 3)
      }
    }
  }

  /**
   * Raster scan from (x0, y0): the rest of row y0 first, then whole rows below. Returns the first
   * pixel where pix2bool holds, or None.
   */
  def findFrom(x0: Int, y0: Int, pix2bool: Pix2Bool): Option[Tuple2[Int, Int]] = {
    for (y <- y0 until numY){
      val xFrom = if (y == y0) x0 else 0
      for (x <- xFrom until numX){
        if (pix2bool(x, y)) return Some(x, y)
      }
    }
    None
  }

  def normalizeXy(x: Int, y: Int): Tuple2[Int, Int] = {
    val i = x + y * numX
    val normX = i % numX
    val normY = i / numX
    (normX, normY)
  }

  def countNum1(x: Int, y: Int): Int = {
    val acc = countNeiNum1(x, y)
    if (get(x, y)) acc + 1 else acc
  }

  def countNum0(x: Int, y: Int): Int = 9 - countNum1(x, y)

  def countNeiNum1(x: Int, y: Int): Int = {
    var acc = 0
    if (get(x - 1, y - 1)) { acc += 1 }
    if (get( x,    y - 1)) { acc += 1 }
    if (get( x + 1,y - 1)) { acc += 1 }
    if (get(x - 1, y    )) { acc += 1 }
    if (get( x + 1,y    )) { acc += 1 }
    if (get(x - 1, y + 1)) { acc += 1 }
    if (get( x,    y + 1)) { acc += 1 }
    if (get( x + 1,y + 1)) { acc += 1 }
    acc
  }

  def countNeiNum0(x: Int, y: Int): Int = 8 - countNeiNum1(x, y)
  
  /**
   * Counts separate runs of neighbours equal to blobBool around the clockwise ring. inBlob starts
   * from the left neighbour, the last ring position, so a run wrapping from left to top-left
   * counts once. Each run's end adds to numOff. Example: with only top and bottom set and blobBool
   * true, the result is 2. If all 8 match, numOff stays 0, hence the final 1; if none match, the
   * result is 0.
   */
  def countBlob(x: Int, y: Int, blobBool: Boolean): Int = {
    var inBlob = get(x - 1, y) == blobBool
    var numOff = 0
    def chk(dx: Int, dy: Int) = {
      val now = get(x + dx, y + dy) == blobBool
      if (now){
        inBlob = true
      } else {
        if (inBlob){
          numOff += 1
          inBlob = false
        }
      }
    }
    chk(-1, -1)
    chk( 0, -1)
    chk( 1, -1)
    chk( 1,  0)
    chk( 1,  1)
    chk( 0,  1)
    chk(-1,  1)
    chk(-1,  0)
    if (inBlob && (numOff == 0)) 1 else numOff
  }

  /**
   * Row-major 9-bit code with the centre at bit 4, range 0 to 511. Slice i of the genPattern3x3
   * stack shows the block that codes to i.
   */
  def code3x3(x: Int, y: Int): Int = {
    var acc = 0
    /*   1   2   4
     *   8  16  32
     *  64 128 256 */
    if (get(x - 1, y - 1)) { acc += 1 }
    if (get( x,    y - 1)) { acc += 2 }
    if (get( x + 1,y - 1)) { acc += 4 }
    if (get(x - 1, y    )) { acc += 8 }
    if (get( x,    y    )) { acc += 16 }
    if (get( x + 1,y    )) { acc += 32 }
    if (get(x - 1, y + 1)) { acc += 64 }
    if (get( x,    y + 1)) { acc += 128 }
    if (get( x + 1,y + 1)) { acc += 256 }
    acc
  }

  /**
   * Clockwise 8-bit code of the neighbours from the top-left, centre excluded, range 0 to 255. It
   * matches the bit layout genIpNei draws.
   */
  def codeNei(x: Int, y:Int): Int = {
    var acc = 0
    /* 001 002 004
     * 128     008
     * 064 032 016 */
    if (get(x - 1, y - 1)) { acc += 1 }
    if (get( x,    y - 1)) { acc += 2 }
    if (get( x + 1,y - 1)) { acc += 4 }
    if (get( x + 1,y    )) { acc += 8 }
    if (get( x + 1,y + 1)) { acc += 16 }
    if (get( x,    y + 1)) { acc += 32 }
    if (get(x - 1, y + 1)) { acc += 64 }
    if (get(x - 1, y    )) { acc += 128 }
    acc
  }

  def codeBlobId(x: Int, y: Int) = ipBlobId.get(x, y)

  def totalNumOf(cb: (Int, Int) => Boolean): Int = {
    var acc = 0
    for (y <- 0 until numY) {
      for (x <- 0 until numX) {
        if (cb(x, y)) acc += 1
      }
    }
    acc
  }

  def isIsolated(x: Int, y: Int) =
    if (get(x, y) && (countNeiNum1(x, y) == 0)) true else false

  /**
   * Foreground with at most two foreground neighbours, and those neighbours forming a single run,
   * as at a line's tip.
   */
  def isEnd(x: Int, y: Int) =
    if (get(x, y) &&
      (countNeiNum1(x, y) <= 2) &&
      (countBlob(x, y, true) == 1)) true else false

  def isOnLine(x: Int, y: Int) =
    if (get(x, y) && (countBlob(x, y, true) == 2)) true else false

  def isBranch(x: Int, y: Int) =
    if (get(x, y) && (countBlob(x, y, true) >= 3)) true else false

  def isCross(x: Int, y: Int) =
    if (get(x, y) && (countBlob(x, y, true) == 4)) true else false

  /**
   * Foreground pixel whose ring holds exactly one foreground run and one background run.
   */
  def isBorder4(x: Int, y: Int) =
    if (get(x, y) &&
      (countBlob(x, y, true) == 1) &&
      (countBlob(x, y, false) == 1)) true else false

  /**
   * Background pixel closed in by all four diagonal neighbours or by all four edge neighbours.
   */
  def isHole(x: Int, y: Int) =
    if (get(x, y)) false
    else if (
      (get(x - 1, y - 1) && get(x + 1, y - 1) &&
        get(x + 1, y + 1) && get(x - 1, y + 1)) ||
      (get(x, y - 1) && get(x + 1, y) &&
        get(x, y + 1) && get(x - 1, y))) true
    else false
  
  /**
   * Background pixel between the tip of one blob and a different blob. Neighbours are tried
   * clockwise from the top-left, and only the first end or isolated one is examined. The three
   * pixels opposite it must hold a nonzero label other than the tip's. Example: a tip at the
   * top-left is compared with right, bottom-right and bottom.
   */
  def isCutEnd(x: Int, y: Int): Boolean = {
    if (get(x, y)) return false
    
    def other(endId: Int, x: Int, y: Int): Boolean = {
      if (isOut(x, y)) return false
      val otherId = ipBlobId.get(x, y)
      if (otherId != 0 && otherId != endId) return true
      else return false
    }

    def isEndOrIsolated(x: Int, y: Int) =
      if (
        !isOut(x, y) &&
        (isIsolated(x, y) || isEnd(x, y))
      ) true else false

    if (isEndOrIsolated(x - 1, y - 1)){
      val e = ipBlobId.get(x - 1, y - 1)
      if (other(e, x + 1, y) ||
        other(e, x + 1, y + 1) ||
        other(e, x    , y + 1)) return true
      else return false
    } else if (isEndOrIsolated(x    , y - 1)){
      val e = ipBlobId.get( x,    y - 1)
      if (other(e, x + 1, y + 1) ||
        other(e, x    , y + 1) ||
        other(e, x - 1, y + 1)) return true
      else return false
    } else if (isEndOrIsolated(x + 1, y - 1)){
      val e = ipBlobId.get( x + 1,y - 1)
      if (other(e, x    , y + 1) ||
        other(e, x - 1, y + 1) ||
        other(e, x - 1, y)) return true
      else return false
    } else if (isEndOrIsolated(x + 1, y    )){
      val e = ipBlobId.get( x + 1,y)
      if (other(e, x - 1, y + 1) ||
        other(e, x - 1, y) ||
        other(e, x - 1, y - 1)) return true
      else return false
    } else if (isEndOrIsolated(x + 1, y + 1)){
      val e = ipBlobId.get( x + 1,y + 1)
      if (other(e, x - 1, y) ||
        other(e, x - 1, y - 1) ||
        other(e, x    , y - 1)) return true
      else return false
    } else if (isEndOrIsolated(x    , y + 1)){
      val e = ipBlobId.get( x,    y + 1)
      if (other(e, x - 1, y - 1) ||
        other(e, x    , y - 1) ||
        other(e, x + 1, y - 1)) return true
      else return false
    } else if (isEndOrIsolated(x - 1, y + 1)){
      val e = ipBlobId.get(x - 1, y + 1)
      if (other(e, x    , y - 1) ||
        other(e, x + 1, y - 1) ||
        other(e, x + 1, y)) return true
      else return false
    } else if (isEndOrIsolated(x - 1, y    )){
      val e = ipBlobId.get(x - 1, y)
      if (other(e, x + 1, y - 1) ||
        other(e, x + 1, y) ||
        other(e, x + 1, y + 1)) return true
      else return false
    } else return false
  }

  /**
   * Foreground neighbours in ring order from the top-left, clockwise or, with ccw,
   * counter-clockwise.
   */
  def getNeis(x: Int, y: Int, ccw: Boolean = false): Array[Tuple2[Int, Int]] =
    getNeisFromIdx(x, y, 0, if (ccw) -1 else 1, numNeighbors)

  // (preX, preY): 前にいた点で、(x, y)の8近傍にあること
  def getNeisFrom(
    x: Int, y: Int, preX: Int, preY: Int, ccw: Boolean
  ): Array[Tuple2[Int, Int]] = {

    // Starts one step past the previous point's direction and visits the other 7, so the previous
    // point is never returned. The offset must be one of the 8 neighbours or the Map lookup
    // throws. Example: with the previous point at the left (index 7), clockwise, the walk starts
    // at 8, which wraps to 0.
    getNeisFromIdx(x, y,
      dxdy2idx((preX - x, preY - y)) + (if (ccw) -1 else 1),
      if (ccw) -1 else 1, numNeighbors - 1)
  }

  @annotation.tailrec private def getNeisFromIdx(
    x: Int, y: Int, startIdx: Int, inc: Int, len: Int,
    queIn: Queue[Tuple2[Int, Int]]
  ): Array[Tuple2[Int, Int]] = {
    if (len == 0) return queIn.toArray
    // Wraps -1 to 7 and 8 to 0, the only overshoots one step past either end can reach.
    val idx = {
      if (startIdx < 0) numNeighbors + startIdx
      else if (startIdx >= numNeighbors) startIdx % numNeighbors
      else startIdx
    }
    val nx = x + dx(idx)
    val ny = y + dy(idx)
    val que =
      // Off-image neighbours are skipped whatever outIntensity says, unlike in get.
      if (!isOut(nx, ny) && get(nx, ny)) queIn += Tuple2(nx, ny)
      else queIn
    getNeisFromIdx(x, y, idx + inc, inc, len - 1, que)
  }

  private def getNeisFromIdx(
    x: Int, y: Int, startIdx: Int, inc: Int, len: Int
  ): Array[Tuple2[Int, Int]] = getNeisFromIdx(x, y, startIdx, inc, len, Queue())

  // 基本局所処理群 ----
  def isOut(x: Int, y: Int): Boolean = 
    if ((x < 0) || (x >= numX) || (y < 0) || (y >= numY)) true else false
  
  def get(i: Int): Boolean = {
    get(i % numX, i / numX)
  }

  /**
   * Coordinates outside the image read as outIntensity, so edge pixels see a border of that value.
   */
  def get(x: Int, y: Int): Boolean = {
    if (isOut(x, y)) outIntensity
    else if (ip.get(x, y) != 0) true else false
  }
  // <---- 基本局所処理群
}

object IpPixSpec {
  type Pix2Bool = (Int, Int) => Boolean
  type Pix2Pix = (Int, Int) => Int
}
