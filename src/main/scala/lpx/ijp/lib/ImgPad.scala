/*
 * Pads ImageJ images and stacks by a chosen margin and fills the new border by mirroring,
 * wrapping, repeating edge pixels or writing a constant; it can also crop constant-valued margins.
 * Filler.procSli builds a larger processor, inserts the source at (padX, padY) and passes both to
 * the concrete fillPad. A negative pad makes a smaller processor instead, so the same call crops.
 * withPad pads, runs a function and crops back by the same amount. UnpadByConstant scans inward
 * from one side for the first line that differs from a given value, and XyzZero extends padding to
 * the slice axis.
 */
package lpx.ijp.lib
import ij.ImageStack
import ij.process.ImageProcessor
import java.awt.Rectangle
import scala.annotation.tailrec
import scala.collection.mutable.ArrayBuffer
import UtilImg._
import UtilColorSpace.RgbObj

object ImgPad {
  /**
   * Packs the three channels into one int with RgbObj.bytes2int, and the filler writes that raw
   * int into each border pixel, so it suits RGB processors.
   */
  def makeConstantRgbFiller(r: Int, g: Int, b: Int) = {
    new ConstantInt(RgbObj.bytes2int(r, g, b))
  }
  /**
   * Stores the float's bit pattern, which ImageJ's FloatProcessor.set(x, y, int) turns back into
   * the same float, so one int-based filler serves float images.
   */
  def makeConstantFloatFiller(value: Float) = {
    new ConstantInt(java.lang.Float.floatToIntBits(value))
  }
  trait Filler {
    def fillPad(ipSrc: ImageProcessor, ipDst: ImageProcessor, padX: Int, padY: Int)
    def procStk(ist: ImageStack, pad: Int): ImageStack = procStk(ist, pad, pad)
    def procStk(ist: ImageStack, padX: Int, padY: Int): ImageStack = {
      UtilImg.ist2ist(ist, procSli(_, padX, padY))
    }
    def procSli(ipSrc: ImageProcessor, pad: Int): ImageProcessor = {
      procSli(ipSrc, pad, pad)
    }
    /**
     * The destination is the source size plus twice the pad on each axis, e.g. 10x8 with padX=2
     * and padY=1 gives 14x10. With negative pads, insert places the source at a negative offset
     * and so crops it, and fillPad is skipped when neither pad is positive.
     */
    def procSli(ipSrc: ImageProcessor, padX: Int, padY: Int): ImageProcessor = {
      val (srcW, srcH) = ipSrc.dim
      val numDstX = srcW + 2*padX
      val numDstY = srcH + 2*padY
      require(numDstX > 0 && numDstY > 0, "pad(negative) too small")
      val ipDst = ipSrc.createProcessor(numDstX, numDstY)
      ipDst.insert(ipSrc, padX, padY)
      if (padX > 0 || padY > 0) this.fillPad(ipSrc, ipDst, padX, padY)
      ipDst
    }
    /**
     * Pads by pad on both axes, applies proc, then crops the same margin back, so proc must return
     * the padded size for the crop to land on the original area.
     */
    def withPad(ipSrc: ImageProcessor, pad: Int)(proc: ImageProcessor => ImageProcessor) = {
      procSli(proc(procSli(ipSrc, pad, pad)), -pad, -pad)
    }
    def withPad(ipSrc: ImageProcessor, padX: Int, padY: Int)(proc: ImageProcessor => ImageProcessor) = {
      procSli(proc(procSli(ipSrc, padX, padY)), -padX, -padY)
    }
  }
  object Mirror extends Filler {
    /**
     * Reflects about the edge pixel without repeating it: destination column dx takes column
     * 2*padX - dx.
     */
    def fillPad(ipSrc: ImageProcessor, ipDst: ImageProcessor, padX: Int, padY: Int) {
      val (srcW, srcH) = ipSrc.dim
      val (dstW, dstH) = ipDst.dim
      // Keeps every reflected index inside the source, so each pad must be smaller than the source
      // size on its axis.
      require(padX < srcW && padY < srcH, "pad too large")
      
      // center left
      /*        px
      0123 -> 210123 */
      if (padX > 0) {
        // Only source rows get left and right fill here. E.g. padX=2, srcW=4, dstW=8: column 0
        // reads 4, column 1 reads 3, column 7 reads 3 and column 6 reads 4.
        for {
          curY <- math.max(padY,0) until math.min(srcH+padY, dstH)
          dx <- 0 until padX
        } {
          ipDst.set(dx, curY, ipDst.get(2*padX - dx, curY))
          // ...and right
          val ex = dstW - 1 - dx
          ipDst.set(ex, curY, ipDst.get(ex - 2*(padX-dx), curY))
        }
      }
      // vertical center
      if (padY > 0) {
        // Runs after the horizontal pass and over the full width, so the corners are filled by
        // mirroring the already padded side columns; swapping the two passes would leave the
        // corners unfilled.
        for {
          ay <- 0 until padY
          x <- 0 until dstW
        } {
          // top
          ipDst.set(x, ay, ipDst.get(x, 2*padY-ay))
          // bottom
          val fy = dstH-1-ay
          ipDst.set(x, fy, ipDst.get(x, fy-2*(padY-ay)))
        }
      }
    }
  }
  object Loop extends Filler {
    /**
     * Returns a function that maps any destination coordinate into the source band [sizePad,
     * sizePad+numSrc) by adding or subtracting numSrc, which wraps even when the pad exceeds the
     * source. E.g. sizePad=2, numSrc=4: 0 maps to 4 and 7 maps to 3.
     */
    private def createAdj(sizePad: Int, numSrc: Int): Int => Int = {
      @tailrec def rec(c: Int): Int = {
        if (c >= sizePad) {
          if (c < numSrc + sizePad) {
            c
          } else {
            rec(c - numSrc)
          }
        } else {
          rec(c + numSrc)
        } 
      }
      rec
    }
    def fillPad(ipSrc: ImageProcessor, ipDst: ImageProcessor, padX: Int, padY: Int) {
      val (srcW, srcH) = ipSrc.dim
      val (dstW, dstH) = ipDst.dim
      val adjX = createAdj(padX, srcW)
      val adjY = createAdj(padY, srcH)
      if (padX > 0) {
        for {
          curY <- math.max(padY, 0) until math.min(dstH-padY, dstH)
          dx <- 0 until padX
        } {
          ipDst.set(dx, curY, ipDst.get(adjX(dx), curY))
          val ex = dstW - 1 - dx
          ipDst.set(ex, curY, ipDst.get(adjX(ex), curY))
        }
      }
      // Both coordinates are wrapped, so the top and bottom rows, corners included, read straight
      // from the inserted source and do not depend on the horizontal pass.
      if (padY > 0) {
        for {
          ay <- 0 until padY
          x <- 0 until dstW
        } {
          val adjX_ = adjX(x)
          ipDst.set(x, ay, ipDst.get(adjX_, adjY(ay)))
          val fy = dstH-1-ay
          ipDst.set(x, fy, ipDst.get(adjX_, adjY(fy)))
        }
      }
    }
  }
  object SameIntensity extends Filler {
    /**
     * Replicates the nearest source pixel outward: each corner block takes the source corner
     * value, and the side bands copy the edge pixel of each row or column.
     */
    def fillPad(ipSrc: ImageProcessor, ipDst: ImageProcessor, padX: Int, padY: Int) {
      val (srcW, srcH) = ipSrc.dim
      val intA = ipSrc.get(0, 0)
      val intC = ipSrc.get(srcW-1, 0)
      val intF = ipSrc.get(0, srcH-1)
      val intH = ipSrc.get(srcW-1, srcH-1)
      
      // corners
      //  A   C
      //    --
      //  | || |
      //    --
      //  F   H
      if (padX > 0 && padY > 0) {
        for {
          y <- 0 until padY
          x <- 0 until padX
        } {
          ipDst.set(x, y, intA)
          ipDst.set(padX+srcW+x, y, intC)
          ipDst.set(x, padY+srcH+y, intF)
          ipDst.set(padX+srcW+x, padY+srcH+y, intH)
        }
      }
      // center left
      //      px    
      // ? -> ???a
      //      ???f
      if (padX > 0) {
        for {
          // With a negative padY the source is cropped vertically, so only rows from -padY up to
          // srcH+padY land inside the destination, shifted by padY.
          y <- math.max(0, -padY) until math.min(srcH, srcH+padY)
        } {
          val intD = ipSrc.get(0, y)
          val intE = ipSrc.get(srcW-1, y)
          for (x <- 0 until padX) {
            ipDst.set(x, y+padY, intD)
            ipDst.set(x+padX+srcW, y+padY, intE)
          }
        }
      }
      // vertical center
      // ab -> ??
      //  .    .
      //  .    .
      //  g -> ?g
      if (padY > 0) {
        for {
          x <- math.max(0, -padX) until math.min(srcW, srcW+padX) 
        } {
          val intB = ipSrc.get(x, 0)
          val intG = ipSrc.get(x, srcH-1)
          for (y <- 0 until padY) {
            ipDst.set(x+padX, y, intB)
            ipDst.set(x+padX, y+padY+srcH, intG)
          }
        }
      }
    }
  }
  class ConstantInt(value: Int) extends Filler {
    def fillPad(ipSrc: ImageProcessor, ipDst: ImageProcessor, padX: Int, padY: Int) {
      // A zero value leaves the border as createProcessor made it, so nothing is written.
      if (value != 0) {
        val (srcW, srcH) = ipSrc.dim
        val (dstW, dstH) = ipDst.dim
        // corners
        if (padX > 0 && padY > 0) {
          for {
            y <- 0 until padY
            x <- 0 until padX
          } {
            ipDst.set(x, y, value)
            ipDst.set(dstW-1-x, y, value)
            ipDst.set(x, dstH-1-y, value)
            ipDst.set(dstW-1-x, dstH-1-y, value)
          }
        }
        // center left
        if (padX > 0) {
          for {
            // Covers only the rows between the corner blocks, and the vertical band covers only
            // the columns between them, so each border pixel is set once.
            y <- math.max(padY, 0) until math.min(dstH-padY, dstH)
            x <- 0 until padX
          } {
            ipDst.set(x, y, value)
            ipDst.set(dstW-1-x, y, value)
          }
        }
        // vertical center
        if (padY > 0) {
          for {
            x <- math.max(padX, 0) until math.min(dstW-padX, dstW) 
            y <- 0 until padY
          } {
            ipDst.set(x, y, value)
            ipDst.set(x, dstH-1-y, value)
          }
        }
      }
    }
  }
  final object ZeroFill extends ConstantInt(0)

  /** Unpad an image where there are constant lines on the sides. */
  final class UnpadByConstant(intBits: Int, direction: Symbol) extends ProcStk {
    override def titlePostfix = mkTitle("ubc", intBits, direction)
    /**
     * Directions "n" and "w" scan forward from index 0, while "e" and "s" scan backward from the
     * last index; any other name throws a MatchError when the object is built.
     */
    private val inc = direction.name match {
      case "n" | "w" => 1
      case "e" | "s" => -1
    }
    @tailrec private def search(candidate: Int, isNotPad: Int => Boolean): Int = {
      if (isNotPad(candidate)) candidate 
      else search(candidate+inc, isNotPad)
    }
    def procStk(ist: ImageStack) = {
      // Merges each slice's crop rectangle into their bounding box, so every slice is cropped
      // identically and no slice loses non-constant content.
      val rect = mapIst(ist, getCropRectangle _).reduceLeft { (a, b) =>
        val x = math.min(a.x, b.x)
        val y = math.min(a.y, b.y)
        val w = math.max(a.x + a.width, b.x + b.width) - x
        val h = math.max(a.y + a.height, b.y + b.height) - y
        new Rectangle(x, y, w, h)
      }
      ist2ist(ist, ImgA.cropByRect(_, rect, false))
    }
    override def procSli(ip: ImageProcessor) = {
      ImgA.cropByRect(ip, getCropRectangle(ip), false)
    }
    private def getCropRectangle(ip: ImageProcessor) = {
      import direction.{name => n}
      
      val (w, h) = ip.dim
      val start = n match { case "n" => 0 ; case "e" => w-1 ; case "s" => h-1 ; case "w" => 0 }
      val rt /* range */ = n match { case "n" => 0 until w ; case "e" => 0 until h ; case "s" => 0 until w ; case "w" => 0 until h }
      val np /* search */ = n match {
        // The guard on the last line of the opposite side stops the search there, so at least one
        // line remains even when the whole image is constant.
        case "n" => { y: Int => (y == h-1) || rt.exists(x => ip.get(x,y) != intBits) }
        case "e" => { x: Int => (x == 0)   || rt.exists(y => ip.get(x,y) != intBits) }
        case "s" => { y: Int => (y == 0)   || rt.exists(x => ip.get(x,y) != intBits) }
        case "w" => { x: Int => (x == w-1) || rt.exists(y => ip.get(x,y) != intBits) }
      }
      val found = search(start, np)
      n match {
        // E.g. "n" with h=10 and rows 0 to 2 all equal to intBits gives found=3, so the rectangle
        // starts at y=3 with height 7.
        case "n" => new Rectangle(0,     found, w,       h-found)
        case "e" => new Rectangle(0,     0,     found+1, h)
        case "s" => new Rectangle(0,     0,     w,       found+1)
        case "w" => new Rectangle(found, 0,     w-found, h)
      }
    }
  }
  
  object XyzZero {
    /**
     * Adds padSize slices of padded size from ImgBase.mk before and after the source slices, each
     * of which ZeroFill pads in x and y. After proc, the first padSize slices are dropped, numZ
     * slices are kept, and x and y are cropped by -padSize, so proc must keep the slice count and
     * size.
     */
    def withPad(istSrc: ImageStack, padSize: Int)(proc: ImageStack => ImageStack) = {
      val (numX, numY, numZ) = istSrc.dim
      val istPad = ips2ist(Util.accArr { acc: ArrayBuffer[ImageProcessor] =>
        val imgBase = ImgBase(istSrc)
        def addEmtpySli() = acc += imgBase.mk(numX + 2*padSize, numY + 2*padSize)
        (0 until padSize).foreach(_ => addEmtpySli())
        acc ++= ist2ips(ZeroFill.procStk(istSrc, padSize))
        (0 until padSize).foreach(_ => addEmtpySli())
      })
      ZeroFill.procStk(ips2ist(ist2ips(proc(istPad)).drop(padSize).take(numZ)), -padSize)
    }   
  }
}
