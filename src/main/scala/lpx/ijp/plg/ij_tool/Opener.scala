/*
 * Opens an image as an ImagePlus, dispatching on the lowercased extension. .trn, .trs, .trt and
 * .ana go to OlympusTrx's raw reader, and every other extension goes to UtilImg.openOrRaise. The
 * raw reader takes a 256-byte header holding the image bounds, then reads 8-bit slices of
 * width×height bytes until the file ends, titling the image with the file name without its
 * directory.
 */
package lpx.ijp.plg.ij_tool

import ij.{ImagePlus, ImageStack}
import ij.process.ImageProcessor

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgA

object Opener {
  def proc(filename: String): ImagePlus = {
    import UtilFile.Name
    import OlympusTrx.openImp

    new Name(filename).ext.toLowerCase match {
    case ".trn" => openImp(filename)
    case ".trs" => openImp(filename)
    case ".trt" => openImp(filename)
    case ".ana" => openImp(filename)
    case _ => UtilImg.openOrRaise(filename)
    }
  }

  object OlympusTrx {
    def openImp(filename: String): ImagePlus =
      new ImagePlus(new UtilFile.Name(filename).withoutDir, openIst(filename))
    private def openIst(filename: String): ImageStack = {
      UtilFile.withRandomAccessReader(filename){ reader =>
        def readBuf(size: Int): Array[Byte] = {
          val buf: Array[Byte] = Array.ofDim[Byte](size)
          reader.read(buf)
          buf
        }
        def makeBp(numX: Int, numY: Int, numXy: Int): ImageProcessor =
          Img8.fromArr(numX, numY, readBuf(numXy))
        // read header
        val hdr = readBuf(256) map {_ & 0xFF}
        // Each bound is a little-endian 16-bit value. For example, hdr(2)=0x10 and hdr(3)=0x01
        // give top = 0x110 = 272.
        val top   = hdr(3) * 0x100 + hdr(2)
        val bot   = hdr(5) * 0x100 + hdr(4)
        val right = hdr(9) * 0x100 + hdr(8)
        val left  = hdr(7) * 0x100 + hdr(6)
        // The bounds are inclusive, so left 0 and right 511 give a width of 512.
        val (numX, numY) = (right - left + 1, bot - top + 1)
        val numXy = numX * numY
        // read body
        val numZ: Int = ((reader.length - reader.getFilePointer).toDouble / numXy).toInt
        numZ match {
        case x if x <= 0 => throw new IllegalArgumentException("numZ <= 0")
        case 1 => UtilImg.ip2ist(makeBp(numX, numY, numXy))
        case _ => {
          ImgA.mkEmptyIstRet(numX, numY){ ist =>
            for (z <- Range(0, numZ)) {
              ist.addSlice(z.toString, makeBp(numX, numY, numXy)) }
          }
        }}
      }
    }
  }
}
