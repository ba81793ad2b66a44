/*
 * Describes one pixel type of ImageJ processors and builds, converts, copies and crops processors
 * of that type, while the companion finds the type of a given processor or name. A subclass
 * supplies ipConstructor, asType, crop and the is test, and every other member here is built from
 * those: mk goes through ipConstructor, dup through asType, the crop forms through crop, and the
 * stack forms apply a per-slice method through UtilImg. The companion's lookups try Img8, Img16,
 * ImgF and ImgC in that order and throw IllegalArgumentException for anything else.
 */
package lpx.ijp.lib

import java.awt.Rectangle

import ij.{ImagePlus, ImageStack}
import ij.gui.Roi
import ij.process.{BinaryProcessor, ByteProcessor, ColorProcessor, FloatProcessor, ImageProcessor, ShortProcessor}

/**
 * Base of the image types Img8, Img16, ImgF, ImgC and ImgA: each makes, converts and crops
 * processors of its own pixel type.
 *
 * Naming: `mk` makes a zero-filled processor, `dup` a converted copy, `...Ist` a stack; the `...Ret`
 * forms run a closure on what they made and return it.
 */
abstract class ImgBase {
  /**
   * Every processor that mk makes comes from this, given width then height, so the mkRet and
   * mkFilledIst forms all use it too.
   */
  val ipConstructor: (Int, Int) => ImageProcessor
  def toStr: String
  def toChar: Char
  def impType: Int
  def bytesPerPixelInIj: Int
  /**
   * Computed in Int: 1000 x 1000 pixels at 4 bytes per pixel gives 4000000.
   */
  def sizeInBytesInIj(numPix: Int): Int = numPix * bytesPerPixelInIj
  def is(ip: ImageProcessor): Boolean
  /**
   * Judges a stack by its first slice alone; ImageStack counts slices from 1.
   */
  def is(ist: ImageStack): Boolean = is(ist.getProcessor(1))
  def is(imp: ImagePlus): Boolean = is(imp.getProcessor)
  /** Converts ip to this type; returns ip itself when it already is. */
  def asType(ip: ImageProcessor, scale: Boolean): ImageProcessor
  def asTypeIst(ist: ImageStack, scale: Boolean): ImageStack = UtilImg.ist2ist(ist, asType(_: ImageProcessor, scale))
  def crop(ipSrc: ImageProcessor, x0: Int, y0: Int, width: Int, height: Int, scale: Boolean): ImageProcessor
  def cropByRect(ip: ImageProcessor, rect: Rectangle, scale: Boolean): ImageProcessor =
    crop(ip, rect.x, rect.y, rect.width, rect.height, scale)
  /** Crops the bounds of roi; pixels outside a non-rectangular roi are 0. */
  def cropByRoi(ip: ImageProcessor, roi: Roi, scale: Boolean): ImageProcessor = {
    // The crop covers the roi's bounding box, and the mask is in that box's coordinates, so x and
    // y index both alike; a rectangular roi has no mask (null), and Option then leaves the crop
    // whole.
    val ipDst = cropByRect(ip, roi.getBounds, scale)
    Option(roi.getMask) foreach { mask =>
      for (y <- 0 until ipDst.getHeight; x <- 0 until ipDst.getWidth if mask.get(x, y) == 0) ipDst.set(x, y, 0)
    }
    ipDst
  }

  /** the pixel-by-pixel computations of this type */
  lazy val PixelWise = new lpx.ijp.lib.PixelWise(this)

  // make
  def mk(numX: Int, numY: Int): ImageProcessor = ipConstructor(numX, numY)
  /**
   * These take only the width and height of their argument; its pixels are not read.
   */
  def mk(dim: (Int, Int)): ImageProcessor = mk(dim._1, dim._2)
  def mk(ip: ImageProcessor): ImageProcessor = mk(ip.getWidth, ip.getHeight)
  def mk(ist: ImageStack): ImageProcessor = mk(ist.getWidth, ist.getHeight)
  def mk(imp: ImagePlus): ImageProcessor = mk(imp.getWidth, imp.getHeight)
  def mk(numX: Int, numY: Int, numZ: Int): Array[ImageProcessor] = Array.fill(numZ)(mk(numX, numY))

  /**
   * Runs proc for its effect and returns the same b, so a caller can make, fill and return in one
   * expression.
   */
  private def ret[B](b: B)(proc: B => Unit): B = { proc(b); b }

  def mkRet(numX: Int, numY: Int)(proc: ImageProcessor => Unit): ImageProcessor = ret(mk(numX, numY))(proc)
  /**
   * This form and the curried one erase to the same parameter types, so the DummyImplicit gives it
   * a distinct signature; callers pass proc as a third argument.
   */
  def mkRet(numX: Int, numY: Int, proc: ImageProcessor => Unit)(implicit d: DummyImplicit): ImageProcessor = ret(mk(numX, numY))(proc)
  def mkRet(dim: (Int, Int))(proc: ImageProcessor => Unit): ImageProcessor = ret(mk(dim))(proc)
  def mkRet(dim: (Int, Int), proc: ImageProcessor => Unit)(implicit d: DummyImplicit): ImageProcessor = ret(mk(dim))(proc)
  def mkRet(ip: ImageProcessor)(proc: ImageProcessor => Unit): ImageProcessor = ret(mk(ip))(proc)
  def mkRet(ip: ImageProcessor, proc: ImageProcessor => Unit)(implicit d: DummyImplicit): ImageProcessor = ret(mk(ip))(proc)
  def mkRet(ist: ImageStack)(proc: ImageProcessor => Unit): ImageProcessor = ret(mk(ist))(proc)
  def mkRet(ist: ImageStack, proc: ImageProcessor => Unit)(implicit d: DummyImplicit): ImageProcessor = ret(mk(ist))(proc)
  def mkRet(imp: ImagePlus)(proc: ImageProcessor => Unit): ImageProcessor = ret(mk(imp))(proc)
  def mkRet(imp: ImagePlus, proc: ImageProcessor => Unit)(implicit d: DummyImplicit): ImageProcessor = ret(mk(imp))(proc)

  // duplicate
  /** A new processor of this type with the pixels of ip; doCopy is the scale flag of asType. */
  def dup(ip: ImageProcessor, doCopy: Boolean): ImageProcessor = {
    // asType may hand back ip itself; the eq test catches that and duplicates, so the result is
    // never ip and can be changed without touching the source.
    val ipDst = asType(ip, doCopy)
    if (ipDst eq ip) ip.duplicate else ipDst
  }
  def dupRet(ip: ImageProcessor, doCopy: Boolean)(proc: ImageProcessor => Unit): ImageProcessor = ret(dup(ip, doCopy))(proc)
  def dupRet(ip: ImageProcessor, doCopy: Boolean, proc: ImageProcessor => Unit)(implicit d: DummyImplicit): ImageProcessor = ret(dup(ip, doCopy))(proc)
  /**
   * Applies dup to each slice with the same flag through UtilImg.ist2ist.
   */
  def dupIst(ist: ImageStack, doCopy: Boolean): ImageStack = UtilImg.ist2ist(ist, dup(_: ImageProcessor, doCopy))
  def dupIstRet(ist: ImageStack, doCopy: Boolean)(proc: ImageStack => Unit): ImageStack = ret(dupIst(ist, doCopy))(proc)
  def dupIstRet(ist: ImageStack, doCopy: Boolean, proc: ImageStack => Unit)(implicit d: DummyImplicit): ImageStack = ret(dupIst(ist, doCopy))(proc)

  // stacks
  def mkEmptyIst(numX: Int, numY: Int): ImageStack = new ImageStack(numX, numY)
  /**
   * A stack of that size holding no slices yet; proc can add them.
   */
  def mkEmptyIstRet(numX: Int, numY: Int)(proc: ImageStack => Unit): ImageStack = ret(mkEmptyIst(numX, numY))(proc)
  def mkEmptyIstRet(numX: Int, numY: Int, proc: ImageStack => Unit)(implicit d: DummyImplicit): ImageStack = ret(mkEmptyIst(numX, numY))(proc)
  def mkEmptyIstRet(ip: ImageProcessor)(proc: ImageStack => Unit): ImageStack = mkEmptyIstRet(ip.getWidth, ip.getHeight)(proc)
  def mkEmptyIstRet(ip: ImageProcessor, proc: ImageStack => Unit)(implicit d: DummyImplicit): ImageStack = mkEmptyIstRet(ip.getWidth, ip.getHeight)(proc)
  def mkEmptyIstRet(ist: ImageStack)(proc: ImageStack => Unit): ImageStack = mkEmptyIstRet(ist.getWidth, ist.getHeight)(proc)
  def mkEmptyIstRet(ist: ImageStack, proc: ImageStack => Unit)(implicit d: DummyImplicit): ImageStack = mkEmptyIstRet(ist.getWidth, ist.getHeight)(proc)
  def mkEmptyIstRet(imp: ImagePlus)(proc: ImageStack => Unit): ImageStack = mkEmptyIstRet(imp.getWidth, imp.getHeight)(proc)
  /**
   * numZ zero-filled slices of this type, gathered into a stack by UtilImg.ips2ist.
   */
  def mkFilledIst(numX: Int, numY: Int, numZ: Int): ImageStack = UtilImg.ips2ist(mk(numX, numY, numZ))
  def mkFilledIstRet(numX: Int, numY: Int, numZ: Int)(proc: ImageStack => Unit): ImageStack =
    ret(mkFilledIst(numX, numY, numZ))(proc)
}

object ImgBase {
  def isByte(ip: ImageProcessor): Boolean = ip.isInstanceOf[ByteProcessor]
  def isShort(ip: ImageProcessor): Boolean = ip.isInstanceOf[ShortProcessor]
  def isFloat(ip: ImageProcessor): Boolean = ip.isInstanceOf[FloatProcessor]
  def isRgb(ip: ImageProcessor): Boolean = ip.isInstanceOf[ColorProcessor]
  /**
   * A single-slice stack counts as no stack.
   */
  def isStack(ist: ImageStack): Boolean = ist.getSize > 1
  def isStack(imp: ImagePlus): Boolean = imp.getStackSize > 1

  /** The image type of ip. */
  def apply(ip: ImageProcessor): ImgBase = Seq(Img8, Img16, ImgF, ImgC).find(_.is(ip)).getOrElse(
    throw new IllegalArgumentException("unknown image type: " + ip.getClass.getName))
  def apply(ist: ImageStack): ImgBase = apply(ist.getProcessor(1))
  def apply(imp: ImagePlus): ImgBase = apply(imp.getProcessor)

  /** The smallest integer type that holds the labels 0 until num, else float. */
  def binSize2base(num: Int): ImgBase = if (num <= 256) Img8 else if (num <= 65536) Img16 else ImgF

  /**
   * The order here pairs with the letters B, S, F, C in str2base, so reordering one means
   * reordering the other.
   */
  private val bases = Array[ImgBase](Img8, Img16, ImgF, ImgC)
  val symbols: Seq[Symbol] = bases.map(b => Symbol(b.toStr))
  def fromSymbol(sym: Symbol): ImgBase = str2base(sym.name)
  /** An image type by its name ("Img8"), its character ('8') or its command-line letter (B, S, F, C). */
  def str2base(s: String): ImgBase = bases.zip("BSFC").collectFirst {
    // The first base matching any of the three forms wins; e.g. "F" matches ImgF by its letter,
    // and an unmatched string throws.
    case (b, c) if b.toStr == s || b.toChar.toString == s || c.toString == s => b
  }.getOrElse(throw new IllegalArgumentException("unknown image type: " + s))

  /**
   * BinaryProcessor is tested before ByteProcessor because it is a subclass of it; the other way
   * round, binary would never be chosen. Any other processor, ColorProcessor included, gets color,
   * and since the arguments are by-name only the chosen one is evaluated.
   */
  def byType[A](ip: ImageProcessor, binary: => A, byte: => A, short: => A, float: => A, color: => A): A = ip match {
    case _: BinaryProcessor => binary
    case _: ByteProcessor   => byte
    case _: ShortProcessor  => short
    case _: FloatProcessor  => float
    case _                  => color
  }
  /**
   * COLOR_RGB and any type not listed fall to colorRgb.
   */
  def byType[A](imp: ImagePlus, gray8: => A, gray16: => A, gray32: => A, color256: => A, colorRgb: => A): A =
    imp.getType match {
      case ImagePlus.GRAY8    => gray8
      case ImagePlus.GRAY16   => gray16
      case ImagePlus.GRAY32   => gray32
      case ImagePlus.COLOR_256 => color256
      case _                  => colorRgb
    }
}
