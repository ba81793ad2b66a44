package lpx.ijp.lib

import java.io.{BufferedInputStream, BufferedOutputStream, DataInputStream, DataOutputStream, FileInputStream, FileOutputStream}
import java.util

import ij.process.ImageProcessor

class BigImage(val numX: Int, val numY: Int, val verticalLines: Array[Array[Float]] ) {
  /*
     fill entire image with a given value.
   */
  def fill(value: Float): Unit = verticalLines.foreach(util.Arrays.fill(_, value))

  /*
     ipSrc: source image
     x0: x coordinate in this image corresponding to the leftmost of ipSrc. can be negative
     y0: y coordinate in this image corresponding to the top of ipSrc. can be negative
     ignoreZero: if true, zero values in the source image are ignored.
   */
  def copyFromIp(ipSrc: ImageProcessor, x0: Int, y0: Int, ignoreZero:Boolean = false): Symbol = {
    // Return order matters: when the source misses both axes, 'outOfX is returned, never 'outOfY.
    val (srcNumX, srcNumY) = UtilImg.dim(ipSrc)

    // Clip the overlap on X. Example: x0 = -3, srcNumX = 10, numX = 5 gives thisStartX 0,
    // srcStartX 3, lenX = min(7, 5) = 5.
    val (thisStartX, srcStartX, lenX) = {
      val thisStartX = x0 max 0
      val srcStartX = (-x0) max 0
      val lenX = (srcNumX - srcStartX) min (numX - thisStartX)
      (thisStartX, srcStartX, lenX)
    }
    if ( lenX <= 0 )
      return 'outOfX

    val (thisStartY, srcStartY, lenY) = {
      val thisStartY = y0 max 0
      val srcStartY = (-y0) max 0
      val lenY = (srcNumY - srcStartY) min (numY - thisStartY)
      (thisStartY, srcStartY, lenY)
    }
    if ( lenY <= 0 )
      return 'outOfY

    // getFloatArray is indexed [x][y], the same column-first layout as verticalLines, so whole
    // columns can be copied.
    val srcVerticalLines = ipSrc.getFloatArray

    for ( dx <- 0 until lenX ) {
      val srcVerticalLine = srcVerticalLines(srcStartX + dx)
      val dstVerticalLine = verticalLines(thisStartX + dx)
      if ( ignoreZero ) {
        for ( dy <- 0 until lenY ) {
          val srcValue = srcVerticalLine(srcStartY + dy)
          if ( srcValue != 0 )
            dstVerticalLine(thisStartY + dy) = srcValue
        }
      }
      else
        // Without ignoreZero, each clipped column segment is copied in one block.
        Array.copy( srcVerticalLine, srcStartY, dstVerticalLine, thisStartY, lenY )
    }

    'success
  }

  /*
     update a pixel value.
     x: x coordinate. from 0.
     y: y coordinate. from 0.
   */
  def update(x: Int, y: Int, intensity: Float) = verticalLines(x)(y) = intensity

  /*
     get a pixel value.
     x: x coordinate. from 0.
     y: y coordinate. from 0.
   */
  def apply(x: Int, y: Int) = verticalLines(x)(y)

  // save to a single ImageProcessor
  def toSingleIp(imgBase: ImgBase): ImageProcessor = imgBase.mkRet(numX, numY) { ipRet =>
    ipRet.setFloatArray(verticalLines)
  }

  def shrinkByApproximateRatio(shrinkFactor: Double) =
    // Rounds log2 of the factor to whole halvings. Factor 3 gives log2 1.58, so 2 halvings and a
    // quarter size. Factors below 1 give 0 halvings and a copy.
    shrinkByNthHalf( math.round(math.log(shrinkFactor max 1.0) / math.log(2.0) ).toInt )

  /**
   * Copies every column, so the result shares no arrays with this image.
   */
  private def duplicate(): BigImage = {
    val ret = BigImage.empty(numX, numY)
    for ( (thisVl, x) <- verticalLines.zipWithIndex )
      thisVl.copyToArray( ret.verticalLines(x) )
    ret
  }

  private def shrinkByNthHalf(n: Int): BigImage = {
    if ( n <= 0 )
      duplicate()
    else {
      var ret = this
      for ( i <- 0 until n )
        ret = ret.toHalfResolution()
      ret
    }
  }

  /**
   * Halved sizes round down, so an odd last column or row is left out of the averages. Example:
   * 5x3 gives 2x1, built from columns 0..3 and rows 0..1.
   */
  def toHalfResolution(): BigImage = {
    val dst = BigImage.empty(numX / 2, numY / 2)
    for ( (dstVl, dstX) <- dst.verticalLines.zipWithIndex ) {
      val srcVlLeft = if ( dstX * 2 < numX) verticalLines(dstX * 2) else verticalLines.last
      val srcVlRight = if ( dstX * 2 + 1 < numX) verticalLines(dstX * 2 + 1) else srcVlLeft
      for ( dstY <- 0 until dstVl.length ) {
        val srcYUp = (dstY * 2) min (numY - 1)
        val srcYDown = (dstY * 2 + 1) min (numY - 1)
        dstVl(dstY) = ( srcVlLeft(srcYUp) + srcVlLeft(srcYDown) + srcVlRight(srcYUp) + srcVlRight(srcYDown) ) / 4f
      }
    }
    dst
  }

  /**
   * Index 0 is this image itself. The series stops before a 1x1 image or before a dimension
   * reaches 0. Example: 4x4 gives 4x4 and 2x2 only.
   */
  def toHalfResolutionSeries(): Array[BigImage] = Util.accArr { acc =>
    def untilSinglePix(cur: BigImage): Option[BigImage] = {
      if ( cur.numX > 0 && cur.numY > 0 && !(cur.numX == 1 && cur.numY == 1) ) {
        acc += cur
        untilSinglePix( cur.toHalfResolution() )
      }
      else
        None
    }
    untilSinglePix(this)
  }

  def toSplittedMatrix(imgBase: ImgBase, maxDstNumX: Int, maxDstNumY: Int): Array[Array[ImageProcessor]] = {
    // Ceiling division, so edge tiles may be smaller. Example: numX 10 and maxDstNumX 4 give 3
    // tiles, 4, 4 and 2 wide.
    val nIpX = numX / maxDstNumX + (if (numX % maxDstNumX == 0) 0 else 1)
    val nIpY = numY / maxDstNumY + (if (numY % maxDstNumY == 0) 0 else 1)
    val result = Array.ofDim[ImageProcessor](nIpX, nIpY)
    for ( ix <- 0 until nIpX ) {
      val srcX0 = ix * maxDstNumX
      val sizeX = (srcX0 + maxDstNumX).min(numX) - srcX0
      for ( iy <- 0 until nIpY ) {
        val srcY0 = iy * maxDstNumY
        val sizeY = (srcY0 + maxDstNumY).min(numY) - srcY0
        result(ix)(iy) = imgBase.mkRet(sizeX, sizeY) { ip =>
          for ( x <- 0 until sizeX ) {
            val srcVl = verticalLines(srcX0 + x)
            for ( y <- 0 until sizeY )
              ip.setf(x, y, srcVl(srcY0 + y) )
          }
        }
      }
    }
    result
  }

  // save the bigimage to a file.
  def save(filename: String) = {
    val fos = new FileOutputStream(filename)
    val bos = new BufferedOutputStream(fos)
    val dos = new DataOutputStream(bos)
    // Layout: UTF header, an int 0, numX, numY, then floats column by column. load reads in the
    // same order.
    dos.writeUTF("bigimage")
    dos.writeInt(0)
    dos.writeInt(numX)
    dos.writeInt(numY)
    for ( vl <- verticalLines) {
      for ( pix <- vl )
        dos.writeFloat(pix)
    }

    dos.close()
    bos.close()
    fos.close()
  }
}


object BigImage {
  // create an empty bigimage
  def empty(numX: Int, numY: Int) = {
    /*
     [memo]
     - filling with zeros here costs probably.
     - when accessing Array(Array[Float]), the first index should be the pixel x coordinate in order to speed up.
    */
    new BigImage(numX, numY, Array.ofDim[Float](numX, numY) )
  }

  // load a bigimage from a given file.
  def load(filename: String) = {
    val dis = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)))
    try {
    require( {
      val headerMark = dis.readUTF()
      headerMark != null && headerMark == "bigimage"
    }, "not bigimage file")
    dis.readInt() // skip the int that save writes after the header
    val numX = dis.readInt()
    val numY = dis.readInt()
    val bigImage = BigImage.empty(numX, numY)

    // Reads column by column, matching the order save writes.
    for ( vl <- bigImage.verticalLines ) {
      for (i<- 0 until vl.length)
        vl(i) = dis.readFloat()
    }
    bigImage
    } finally dis.close()
  }
}
