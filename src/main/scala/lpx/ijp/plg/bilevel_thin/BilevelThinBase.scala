/*
 * Runs the per-slice pipeline shared by the bilevel thinners: a subclass supplies thin and the two
 * flags, and procSli thins the source, optionally clears isolated foreground pixels in place, then
 * optionally lengthens skeleton end points. Elongation finds end points on the thinned image,
 * draws into a copy, and uses the untouched source slice as a mask, so each added pixel lies in
 * the original foreground.
 */
package lpx.ijp.plg.bilevel_thin

import ij.process.ImageProcessor

import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.UtilImg

trait BilevelThinBase extends ProcConv {
  def isRemoveDots: Boolean
  def isPostElong: Boolean
  final def procSli(ipSrc: ImageProcessor): ImageProcessor = {
    val ipDst = thin(ipSrc)
    // Dot removal mutates ipDst before elongImage copies it, so removed dots are also absent from
    // the elongated result.
    if (isRemoveDots)
      removeDotsInSitu(ipDst)
    if (isPostElong)
      elongImage(ipDst, ipSrc)
    else
      ipDst
  }
  def thin(ipSrc: ImageProcessor): ImageProcessor
  
  /**
   * Neighbour bits are read from ipThin, not ipRet, so rays drawn for one end point never change
   * the end-point test of another pixel.
   */
  private def elongImage(ipThin: ImageProcessor, ipMask: ImageProcessor): ImageProcessor =
    ImgA.dupRet(ipThin, false)(ipRet => {
      val (numX, numY) = UtilImg.dim(ipThin)
      for (
        y <- 0 until numY;
        x <- 0 until numX
      ) if (ipThin.get(x, y) > 0) elongSegment(ipRet, ipMask, x, y, getNeighborsSpecifier(ipThin, x, y))
    })
  private def elongSegment(ipDst: ImageProcessor, ipMask: ImageProcessor, cx: Int, cy: Int, ns: Int): Unit = {
    val (numX, numY) = UtilImg.dim(ipDst)

    // Only a single set bit, meaning exactly one foreground 8-neighbour, selects a direction,
    // pointing away from that neighbour: ns 1 means the only neighbour is at (x, y-1), so the ray
    // goes down. Zero or several neighbours hit the default and leave the pixel alone.
    val (dx, dy) = ns match {
      case 1 => (0, 1) // downwards
      case 2 => (-1, 1) // lower left
      case 4 => (-1, 0) // leftwards
      case 8 => (-1, -1) // upper left
      case 16 => (0, -1) // upwards
      case 32 => (1, -1) // upper right
      case 64 => (1, 0) // rightwards
      case 128 => (1, 1) // lower right
      case _ => return
    }

    def fillRay(x0: Int, y0: Int) {
      var x = x0
      var y = y0
      // Starts one step past the end point and stops at the border or the first mask pixel of 0;
      // e.g. end point (5,5) with its neighbour at (5,4) fills (5,6), (5,7), ... while the source
      // stays nonzero.
      while (x >= 0 && x < numX && y >= 0 && y < numY && ipMask.get(x, y) != 0) {
        ipDst.set(x, y, 0xff)
        x += dx
        y += dy
      }
    }

    fillRay(cx + dx, cy + dy)
  }

  /**
   * Bits run clockwise from north: 1 N, 2 NE, 4 E, 8 SE, 16 S, 32 SW, 64 W, 128 NW; positions
   * outside the image are skipped by the edge branches and x guards, so they count as background.
   */
  private def getNeighborsSpecifier(ip: ImageProcessor, x: Int, y: Int): Int = {
    val (numX, numY) = UtilImg.dim(ip)
    var bits = 0
    if (y == 0) { // top edge
      if (x < numX - 1 && ip.get(x +1, y) > 0) bits |= 4
      if (x < numX - 1 && ip.get(x +1 , y +1) > 0) bits |= 8
      if (ip.get(x, y +1) > 0) bits |= 16
      if (x > 0 && ip.get(x -1 , y +1) > 0) bits |= 32
      if (x > 0 && ip.get(x -1 , y) > 0) bits |= 64
    } else if (y == numY - 1) { // bottom edge
      if (ip.get(x, y -1) > 0) bits |= 1
      if (x < numX - 1 && ip.get(x +1 , y -1) > 0) bits |= 2
      if (x < numX - 1 && ip.get(x +1 , y) > 0) bits |= 4
      if (x > 0 && ip.get(x -1 , y) > 0) bits |= 64
      if (x > 0 && ip.get(x -1 , y -1) > 0) bits |= 128
    } else { // interior
      if (ip.get(x, y -1) > 0) bits |= 1
      if (x < numX - 1 && ip.get(x +1 , y -1) > 0) bits |= 2
      if (x < numX - 1 && ip.get(x +1 , y) > 0) bits |= 4
      if (x < numX - 1 && ip.get(x +1 , y +1) > 0) bits |= 8
      if (ip.get(x, y +1) > 0) bits |= 16
      if (x > 0 && ip.get(x -1 , y +1) > 0) bits |= 32
      if (x > 0 && ip.get(x -1 , y) > 0) bits |= 64
      if (x > 0 && ip.get(x -1 , y -1) > 0) bits |= 128
    }

    bits
  }

  /**
   * Clears each foreground pixel whose in-image 8-neighbours are all 0, with separate tests for
   * corners and edges. Clearing during the scan cannot change another pixel's outcome, since only
   * its neighbours read it and those were already background.
   */
  private def removeDotsInSitu(ip: ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ip)
    for (y <- 0 until numY) {
      if (y == 0) {
        if (ip.get(0, 0) > 0 && ip.get(1, 0) == 0 && ip.get(1, 1) == 0 && ip.get(0, 1) == 0) ip.set(0, 0, 0)
        if (ip.get(numX - 1, 0) > 0 && ip.get(numX - 1 - 1, 0) == 0 && ip.get(numX - 1 - 1, 1) == 0 && ip.get(numX - 1, 1) == 0) ip.set(numX - 1, 0, 0)
        for (x <- 1 until numX - 1)
          if (ip.get(x, 0) > 0 && ip.get(x + 1, 0) == 0 && ip.get(x + 1, 1) == 0 && ip.get(x, 1) == 0 && ip.get(x - 1, 1) == 0 && ip.get(x - 1, 0) == 0)
            ip.set(x, y, 0)
      } else if (y == numY - 1) {
        if (ip.get(0, numY - 1) > 0 && ip.get(0, numY - 1 - 1) == 0 && ip.get(1, numY - 1 - 1) == 0 && ip.get(1, numY - 1) == 0) ip.set(0, numY - 1, 0)
        if (ip.get(numX - 1, numY - 1) > 0 && ip.get(numX - 1, numY - 1 - 1) == 0 && ip.get(numX - 1 - 1, numY - 1 - 1) == 0 && ip.get(numX - 1 - 1, numY - 1) == 0) ip.set(numX - 1, numY - 1, 0)
        for (x <- 1 until numX - 1)
          if (ip.get(x, numY - 1) > 0 && ip.get(x, numY - 1 - 1) == 0 && ip.get(x + 1, numY - 1 - 1) == 0 && ip.get(x + 1, numY - 1) == 0 && ip.get(x - 1, numY - 1) == 0 && ip.get(x - 1, numY - 1 - 1) == 0)
            ip.set(x, y, 0)
      } else {
        if (ip.get(0, y) > 0 && ip.get(0, y - 1) == 0 && ip.get(1, y - 1) == 0 && ip.get(1, y) == 0 && ip.get(1, y + 1) == 0 && ip.get(0, y + 1) == 0) ip.set(0, y, 0)
        if (ip.get(numX - 1, y) > 0 && ip.get(numX - 1, y - 1) == 0 && ip.get(numX - 1, y + 1) == 0 && ip.get(numX - 1 - 1, y + 1) == 0 && ip.get(numX - 1 - 1, y) == 0 && ip.get(numX - 1 - 1, y - 1) == 0) ip.set(numX - 1, y, 0)
        for (x <- 1 until numX - 1)
          if (ip.get(x, y) > 0 && ip.get(x, y - 1) == 0 && ip.get(x + 1, y - 1) == 0 && ip.get(x + 1, y) == 0 && ip.get(x + 1, y + 1) == 0 && ip.get(x, y + 1) == 0 && ip.get(x - 1, y + 1) == 0 && ip.get(x - 1, y) == 0 && ip.get(x - 1, y - 1) == 0)
            ip.set(x, y, 0)
      }
    }
  }
}
