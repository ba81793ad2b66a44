/*
 * Turns each slice into a black-and-white 8-bit image, setting chosen pixels to 255, by one of
 * three dithering families: a random threshold per pixel, a tiled 4x4 ordered matrix, or error
 * diffusion. For error diffusion, the base class walks a zero-padded float copy row by row, left
 * to right, and thresholds each pixel. It then hands the error to the subclass's diffuserCaller,
 * which adds weighted shares to later neighbours through a callback. Each subclass's pad must be
 * at least its largest neighbour offset, so that every write stays inside the padded copy.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.{Img8, ImgF, ImgPad, ProcConv, ProcConvUseZ, UtilImg}
import lpx.ijp.lib.rng.RngBase

object Dither {
  /** random dither */
  object Random extends ProcConvUseZ {
    /**
     * One generator is shared by all slices, and only its create call is locked, so each slice
     * then draws from its own generator without locking.
     */
    private val rndMother = RngBase()
    
    /** title postfix */
    override def titlePostfix: String =
      mkTitle("ditRnd")

    /** process each slice */
    override def procSliWithZ(ip:ImageProcessor, z:Int):ImageProcessor =
      Img8.mkRet(ip) {ipDst =>
        val base = synchronized{rndMother.create()}
        for(i <- 0 until ip.getPixelCount)
          // Each pixel is compared with its own fresh draw, so equal input values can come out
          // differently.
          if (ip.getf(i) >= base.nextInt(256)) ipDst.set(i, 255)
      }
  }

  /** ordered dither(matrix base) */
  class MatrixBase(name:String, matrix:Array[Array[Float]]) extends ProcConv {
    /** matrix */
    private val ipMatrix = UtilImg.arrToIp(matrix)

    /** title postfix */
    final override def titlePostfix: String = name

    /** process each slice */
    final override def procSli(ip:ImageProcessor):ImageProcessor =
      Img8.mkRet(ip) {ipDst =>
        val (numX, numY) = UtilImg.dim(ip)
        for(y <- 0 until numY) {
          val ym = y % 4
          for(x <- 0 until numX) {
            // Matrix entries 0..15 times 17 give thresholds 0..255; entry 8 gives 136, so a value
            // of 136 turns white there, and entry 0 turns every pixel at its tile spots white. The
            // modulo 4 expects a 4x4 matrix.
            if (ip.getf(x, y) >= ipMatrix.getf(x % 4, ym) * 17)
              ipDst.setf(x, y, 255)
          }
        }
      }
  }

  /** Bayer */
  object MatrixBayer extends MatrixBase(
    "ditMatB",
    Array[Array[Float]](
          Array( 0,  8,  2, 10),
          Array(12,  4, 14,  6),
          Array( 3, 11,  1,  9),
          Array(15,  7, 13,  5)
        )
  )

  /** dots */
  object MatrixDots extends MatrixBase(
    "ditMatD",
    Array[Array[Float]](
          Array(11,  4,  6,  9),
          Array(12,  0,  2, 14),
          Array( 7,  8, 10,  5),
          Array( 3,  5, 13,  1)
        )
  )

  /** screw */
  object MatrixScrew extends MatrixBase(
    "ditMatS",
    Array[Array[Float]](
          Array( 6,  7,  8,  9),
          Array( 5,  0,  1, 10),
          Array( 4,  3,  2, 11),
          Array(15, 14, 13, 12)
        )
  )

  /** error-diffusion base */
  abstract class ErrorDiffusionBase(pad:Int) extends ProcConv {
    /** process each slice */
    override def procSli(ip:ImageProcessor):ImageProcessor = {
      /** diffuse error */
      def ipTmpAdd(x:Int, y:Int, add:Double, ipTmp:ImageProcessor):Unit =
        ipTmp.setf(x + pad, y + pad , ipTmp.getf(x + pad, y + pad) + add.toFloat)

      /** get value(with offset) */
      def ipTmpGet(x:Int, y:Int, ipTmp:ImageProcessor):Float =
        ipTmp.getf(x + pad, y + pad)

      Img8.mkRet(ip) {ipDst =>
        // Values keep their raw 0..255 range; error pushed past the image edge lands in the zero
        // border and never reaches the output.
        val ipTmp = ImgPad.ZeroFill.procSli(ImgF asType(ip, scale = false), pad)
        val (numX, numY) = UtilImg.dim(ip)
        for (y <- 0 until numY)
          for (x <- 0 until numX) {
            val err =
              // Pixels above 127 go white and carry value minus 255; a pixel of 200 gives error
              // -55, and a pixel of 100 stays unset and passes on 100.
              ipTmpGet(x,y, ipTmp) match {
                case value if value > 127 =>
                  ipDst.set(x, y, 255)
                  value - 255
                case value => value
              }
            // The closure captures the current x and y, so subclasses give only relative offsets.
            val diffuser = (dx:Int,dy:Int,err:Double) => ipTmpAdd(x + dx, y + dy, err, ipTmp)
            diffuserCaller(err,diffuser)
          }
      }
    }

    /** diffusers */
    def diffuserCaller(err:Float, diffuser:(Int,Int,Double)=>Unit):Unit
  }

  /** ErrDif/Floyd&Steinberg */
  object ErrDifFloyd extends ErrorDiffusionBase(pad = 1) {
    override def titlePostfix: String = mkTitle("ditFloyd")

    override def diffuserCaller(err:Float, diffuser:(Int,Int,Double)=>Unit):Unit = {
      // The weights add up to 16/16, so the whole error goes to the right neighbour and three
      // pixels on the next row.
      diffuser( 1, 0, err * 7.0 / 16.0)
      diffuser(-1, 1, err * 3.0 / 16.0)
      diffuser( 0, 1, err * 5.0 / 16.0)
      diffuser( 1, 1, err * 1.0 / 16.0)
    }
  }

  /** ErrDif/Jarvis,Judis&Ninke */
  object ErrDifJarvis extends ErrorDiffusionBase(pad = 2) {
    override def titlePostfix: String = mkTitle("ditJarvis")

    override def diffuserCaller(err:Float, diffuser:(Int,Int,Double)=>Unit):Unit = {
      //同じ行
      diffuser( 1, 0, err * 7.0 / 48.0)
      diffuser( 2, 0, err * 5.0 / 48.0)
      //次の行
      diffuser(-2, 1, err * 3.0 / 48.0)
      diffuser(-1, 1, err * 5.0 / 48.0)
      diffuser( 0, 1, err * 7.0 / 48.0)
      diffuser( 1, 1, err * 5.0 / 48.0)
      diffuser( 2, 1, err * 3.0 / 48.0)
      //次の次の行
      diffuser(-2, 2, err * 1.0 / 48.0)
      diffuser(-1, 2, err * 3.0 / 48.0)
      diffuser( 0, 2, err * 5.0 / 48.0)
      diffuser( 1, 2, err * 3.0 / 48.0)
      diffuser( 2, 2, err * 1.0 / 48.0)
    }
  }

  /** ErrDif/Atkinson */
  object ErrDifAtkinson extends ErrorDiffusionBase(pad = 2) {
    override def titlePostfix: String = mkTitle("ditAtkinson")

    override def diffuserCaller(err:Float, diffuser:(Int,Int,Double)=>Unit) = {
      // Six shares of 1/8 pass on only 6/8 of the error; the remaining quarter is dropped.
      diffuser( 1, 0, err * 1.0 / 8.0)
      diffuser( 2, 0, err * 1.0 / 8.0)
      diffuser(-1, 1, err * 1.0 / 8.0)
      diffuser( 0, 1, err * 1.0 / 8.0)
      diffuser( 1, 1, err * 1.0 / 8.0)
      diffuser( 0, 2, err * 1.0 / 8.0)
    }
  }
}
