package lpx.ijp.plg.bilevel_thin

import ij.process.ImageProcessor

import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgPad
import lpx.ijp.lib.UtilImg

import collection.mutable.ArrayBuffer

/**
 * Table-driven parallel thinning on the 8-bit image padded by two zero pixels.
 */
final class BilevelThinWuTsai92(
  preserveGray: Boolean, isRemoveDotsGiven: Boolean, isPostElongGiven: Boolean, 
  debug: Boolean) extends BilevelThinBase {

  val isRemoveDots = isRemoveDotsGiven
  val isPostElong = isPostElongGiven

  def titlePostfix = mkTitle("tWT92", preserveGray, isRemoveDots, isPostElong)

  def thin(ipSrc: ImageProcessor) = {
    // Two pixels of zero padding keep the 8-neighbor reads and the two-step lookahead of cases 2
    // and 3 inside the array.
    ImgPad.ZeroFill.withPad(Img8.asType(ipSrc, false), 2)(ipPad => {
      thinPaddedInSitu(ipPad)
      ipPad
    })
  }

  /**
   * Indexed by the 8-neighbor code 0..255: 0 means keep, 1 delete, and 2 and 3 delete subject to a
   * lookahead. Unlisted codes stay 0.
   */
  private val table = {
    val table = Array.ofDim[Int](256)
    for (code <- Array[Int](235, 111, 107, 63, 159, 31, 72, 73, 104, 105, 200, 201, 232, 233, 22, 23, 150, 151, 18,
      10, 11, 14, 15, 42, 43, 46, 47, 208, 212, 240, 244, 80, 224, 41, 7, 148))
      /*deletable1*/
      table.update(code, 1)
    for (code <- Array[Int](215, 246, 214))
      /*deletable2*/
      table.update(code, 2)
    for (code <- Array[Int](249, 252, 248))
      /*deletable3*/
      table.update(code, 3)
    table
  }
  private def thinPaddedInSitu(ipTgt: ImageProcessor) {
    assert(Img8.is(ipTgt), "byte image required")
    // 0xff as a signed Byte is -1; pixels are compared against this Byte, not the Int 255.
    val White = (0xff).asInstanceOf[Byte]
    val pixels = Img8.toArr(ipTgt, false)
    val (numCol, numRow) = UtilImg.dim(ipTgt)
      
    // replace non-zero pixels by WHITE so we only need check for BLACK
    if (!preserveGray)
      // With preserveGray, gray pixels are never deletion candidates but still count as set
      // neighbors.
      for (y <- 2 until numRow - 2; x <- 2 until numCol - 2) {
        val idx = x + numCol * y
        if (pixels(idx) != 0) pixels(idx) = White
      }
      
    // FOR DEBUGGING
    val debugIps = new ArrayBuffer[ImageProcessor]
      
    var done = false
    val acc = new ArrayBuffer[Int]

    while (!done) {
      acc.clear
      for (y <- 2 until numRow - 2) {
        // Starts one before x = 2 because idx is incremented before use. Example: y = 3 gives
        // 3*numCol + 2 on the first test.
        var idx = y * numCol + 1 // pixel index in 1D
        for (x <- 2 until numCol - 2) {
          idx += 1
          // examine only white pixels
          if (pixels(idx) == White) {
            // examine the neighbor code (row by row starting from top-left): 0~255
            val code = {
              var code = 0
              if (pixels(idx - numCol - 1) != 0) code += 1
              if (pixels(idx - numCol) != 0) code += 2
              if (pixels(idx - numCol + 1) != 0) code += 4
              if (pixels(idx - 1) != 0) code += 8
              if (pixels(idx + 1) != 0) code += 16
              if (pixels(idx + numCol - 1) != 0) code += 32
              if (pixels(idx + numCol) != 0) code += 64
              if (pixels(idx + numCol + 1) != 0) code += 128
              code
            }
            // examine the deletion table
            table(code) match {
              case 0 => // do nothing
              case 1 => // delete for sure
                // Deletions are only collected here and applied after the full scan, so every
                // decision in a pass sees the same image.
                acc += idx
              case 2 => // delete only if the pixel two to the right is not black
                if (pixels(idx + 2) != 0) acc += idx
                  
              case 3 => // delete only if the pixel two below is not black
                if (pixels(idx + 2 * numCol) != 0) acc += idx
            }
          } // end-if-white pixel
        } // end-for-x
      } // end-for-y
      // Each non-empty pass clears at least one white pixel, so the loop ends.
      if (acc.isEmpty) {
        if (debug && debugIps.nonEmpty) UtilImg.show(debugIps.toArray, "debug-BilevelThinWuTsai92")
        done = true
      } else {
        if (debug) debugIps += ipTgt.duplicate
        acc.foreach(pixels(_) = 0)
      }
    } // end-while
  }
  
}
