/*
 * Helpers for ImageJ images that convert between ImageProcessor arrays, ImageStack and ImagePlus,
 * and build on those conversions to map, iterate and blit slice by slice, mostly through Util's
 * parallelMap and parallelIter, with slice labels carried over from the source stack. Stack
 * positions are 0-based here and become ImageJ's 1-based slice numbers at the getProcessor,
 * getSliceLabel and setSliceLabel calls. Plugins and macros run on a duplicate processor while
 * this object's lock is held. Input goes through open, which sends PDF files to a page decoder and
 * everything else to ImageJ's Opener. Output goes through saveAs, which picks a FileSaver method
 * from the extension, falls back to TIFF and treats "-" as standard output.
 */
package lpx.ijp.lib

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

import ij.{IJ, ImagePlus, ImageStack, WindowManager}
import ij.io.{FileSaver, Opener}
import ij.plugin.Macro_Runner
import ij.process.{ImageProcessor, ColorProcessor}
import ij.process.ImageStatistics
import org.jpedal.PdfDecoder

object UtilImg {
  import Util._
  import UtilFile._

  // to duplicate
  /*
   * duplicates an ImagePlus.
   */
  def dup(impSrc: ImagePlus): ImagePlus = {
    // Starts from createImagePlus on the source and then installs a duplicated stack under the
    // same title. The current slice is set only after the stack exists, and the changes flag is
    // copied so the duplicate reports the same unsaved state.
    val impRet = impSrc.createImagePlus()
    impRet.setStack(impSrc.getTitle, dup(impSrc.getStack))
    impRet.setSlice(impSrc.getCurrentSlice)
    impRet.changes = impSrc.changes
    impRet
  }

  /*
   * duplicates an ImageStack.
   */
  def dup(istSrc: ImageStack): ImageStack =
    // Each slice goes through ImgA.dup with doCopy=false by way of ist2ist, so the labels come
    // from istSrc.
    ist2ist(istSrc, ip => ImgA.dup(ip, doCopy=false))

  /*
   * duplicates image processors.
   */
  def dup(ipsSrc: Array[ImageProcessor]): Array[ImageProcessor] =
    // Round-trips through a stack so the array gets the same per-slice handling as
    // dup(ImageStack). ips2ist needs at least one processor.
    ist2ips(dup(ips2ist(ipsSrc)))
  
  def createIstByDup(ip: ImageProcessor, numZ: Int): ImageStack =
    // Adds numZ unlabeled slices, each a separate ImgA.dup of ip. A numZ of 0 or less adds no
    // slices.
    ImgA.mkEmptyIstRet(ip, ist => {
      for (z <- 0 until numZ)
        ist.addSlice("", ImgA.dup(ip, doCopy=false))
    })

  // from-to conversions

  // ips, ist and imp
  def ist2imp(ist: ImageStack, name: String = ""): ImagePlus =
    new ImagePlus(name, ist)
  def ips2imp(ips: Array[ImageProcessor], name: String = ""): ImagePlus = 
    ist2imp(ips2ist(ips), name)
  def ips2imp(ips: Array[ImageProcessor], titles: Array[String], name: String): ImagePlus =
    ist2imp(ips2ist(ips, titles), name)
  def ip2imp(ip: ImageProcessor, name: String = ""): ImagePlus = 
    ips2imp(Array(ip), name)
  def imp2ip(imp: ImagePlus): ImageProcessor =
    // Returns only the first slice. An empty stack makes head throw.
    imp2ips(imp).head
  
  // (ips, titles) and (ist with titles)
  def ist2ips(ist: ImageStack): Array[ImageProcessor] = {
    // Slot z holds ImageJ slice z+1, because stack slices are numbered from 1.
    Array.tabulate(ist.getSize)(z => {
      ist.getProcessor(z + 1)
    })
  }
  def ist2ipsWithTitles(ist: ImageStack): Array[(ImageProcessor, String)] =
    ist2ips(ist) zip ist2titles(ist)
  def ist2ipsAndTitles(ist: ImageStack): (Array[ImageProcessor], Array[String]) =
    (ist2ips(ist), ist2titles(ist))
  def imp2ist(imp: ImagePlus): ImageStack =
    imp.getStack
  def imp2ips(imp: ImagePlus): Array[ImageProcessor] =
    ist2ips(imp.getStack)
  def imp2ipsWithTitles(imp: ImagePlus): Array[(ImageProcessor, String)] =
    imp2ips(imp) zip ist2titles(imp.getStack)
  def ips2ist(ips: Array[ImageProcessor]): ImageStack =
    // Every slice gets an empty label.
    ips2ist(ips, Array.fill(ips.length)(""))
  def ips2ist(ips: Array[ImageProcessor], titles: Array[String]): ImageStack = 
    // ips.head seeds ImgA.mkEmptyIstRet, so an empty array throws. zip stops at the shorter of ips
    // and titles, so slices without a title are dropped.
    ImgA.mkEmptyIstRet(ips.head, istDst => {
      for ((ip, title) <- ips zip titles)
        istDst.addSlice(title, ip)
    })
  def ips2istWithTemplate(ips: Array[ImageProcessor],
                          istTitleTemplate: ImageStack): ImageStack =
    // Reuses the template's labels by position, which is how the ist2ist family keeps labels. If
    // the template has fewer slices, the extra processors are dropped by the zip in ips2ist.
    ips2ist(ips, ist2titles(istTitleTemplate))
  /** slices and their labels, as genIst collects them */
  type IstAccumulator = ArrayBuffer[(ImageProcessor, String)]
  def genIst(proc: ArrayBuffer[(ImageProcessor, String)] => Unit): ImageStack = {
    // accArr runs proc over a buffer of (processor, label) pairs, and its result is unzipped and
    // stacked in the order the pairs were appended.
    val (ips, titles) = accArr(proc).unzip
    ips2ist(ips, titles)
  }
  def ip2ist(ip: ImageProcessor): ImageStack =
    // Builds a one-slice stack with an empty label.
    ImgA.mkEmptyIstRet(ip, _.addSlice("", ip))
  
  def subIst(istSrc: ImageStack,
             z0: Int, zWidth: Int): ImageStack =
    // Takes slices z0 until z0+zWidth, 0-based, with their labels. For example, z0=2 and zWidth=3
    // give ImageJ slices 3, 4 and 5. A range past the end throws ArrayIndexOutOfBoundsException.
    ImgA.mkEmptyIstRet(istSrc, istDst => {
      val ips    = UtilImg.ist2ips(istSrc)
      val titles = UtilImg.ist2titles(istSrc)
      for (i <- 0 until zWidth)
        istDst.addSlice(titles(i + z0), ips(i + z0))
    })

  // converter generator
  def ist2istZ(istSrc: ImageStack,
               proc: (ImageProcessor, Int) => ImageProcessor): ImageStack = {
    val ipsSrc = UtilImg.ist2ips(istSrc)
    // proc receives each processor with its 0-based slice index. Results keep index order, and
    // ips2istWithTemplate reattaches the source labels.
    val ipsDst: Array[ImageProcessor] = parallelMap(ipsSrc.length){ (idx, thr) =>
      proc(ipsSrc(idx), idx)
    }
    UtilImg.ips2istWithTemplate(ipsDst, istSrc)
  }
  def ips2ipsZ(ipsSrc: Array[ImageProcessor],
               proc: (ImageProcessor, Int) => ImageProcessor): Seq[ImageProcessor] =
    // Does the same per-slice mapping as ist2istZ, but on a bare array, so no labels are involved.
    parallelMap(ipsSrc.length){ (idx, thr) =>
      proc(ipsSrc(idx), idx)
    }
  def ist2ist(istSrc: ImageStack,
               proc: ImageProcessor => ImageProcessor): ImageStack = {
    val ipsSrc = UtilImg.ist2ips(istSrc)
    val ipsDst: Array[ImageProcessor] = parallelMap(ipsSrc.length){ (idx, thr) =>
      proc(ipsSrc(idx))
    }
    UtilImg.ips2istWithTemplate(ipsDst, istSrc)
  }
  def mkIst(numZ: Int, proc: Int => (ImageProcessor, String)): ImageStack = {
    // proc is called once for each index from 0 until numZ and returns both the slice and its
    // label, which are unzipped and stacked in index order. With numZ of 0, ips2ist has no head
    // and throws.
    val (ipsDst, titles) = parallelMap(numZ){ (idx, thr) =>
      proc(idx)
    }.unzip
    ips2ist(ipsDst, titles)
  }
  
  // iterator generator
  def iterIpsZ(ips: Array[ImageProcessor],
               proc: (ImageProcessor, Int) => Unit): Unit =
    // proc runs only for its side effects, so any writes go straight into the given processors.
    parallelIter(ips.length){(idx, thr) =>
      proc(ips(idx), idx)
    }
  def iterIps(ips: Array[ImageProcessor],
              proc: ImageProcessor => Unit): Unit =
    parallelIter(ips.length){(idx, thr) =>
      proc(ips(idx))
    }
  def iterIstZ(ist: ImageStack,
               proc: (ImageProcessor, Int) => Unit): Unit = {
    val ipsSrc = UtilImg.ist2ips(ist)
    parallelIter(ipsSrc.length){(idx, thr) =>
      proc(ipsSrc(idx), idx)
    }
  }
  def iterIst(ist: ImageStack,
              proc: ImageProcessor => Unit): Unit = {
    val ipsSrc = UtilImg.ist2ips(ist)
    parallelIter(ipsSrc.length){(idx, thr) =>
      proc(ipsSrc(idx))
    }
  }

  // mapper generator
  def mapIpsZ[A: Manifest](ips: Array[ImageProcessor],
                  proc: (ImageProcessor, Int) => A): Array[A] =
    // The Manifest context bound supplies the element type needed to create the resulting
    // Array[A].
    parallelMap(ips.length){ (idx, thr) =>
      proc(ips(idx), idx)
    }
  def mapIps[A: Manifest](ips: Array[ImageProcessor],
                              proc: ImageProcessor => A): Array[A] =
    parallelMap(ips.length){ (idx, thr) =>
      proc(ips(idx))
    }
  def mapIstZ[A: Manifest](ist: ImageStack,
                  proc: (ImageProcessor, Int) => A): Array[A] = {
    // Works like mapIpsZ after the stack is turned into its processors by ist2ips.
    val ips = UtilImg.ist2ips(ist)
    parallelMap(ips.length){ (idx, thr) =>
      proc(ips(idx), idx)
    }
  }
  def mapIst[A: Manifest](ist: ImageStack,
                              proc: ImageProcessor => A): Array[A] = {
    val ips = UtilImg.ist2ips(ist)
    parallelMap(ips.length){ (idx, thr) =>
      proc(ips(idx))
    }
  }

  // curried forms of the generators above
  def ist2istZ(istSrc: ImageStack)(proc: (ImageProcessor, Int) => ImageProcessor)(implicit d: DummyImplicit): ImageStack = ist2istZ(istSrc, proc)
  /**
   * These curried overloads let callers pass proc as a trailing block. The unused DummyImplicit
   * gives each overload a different erased signature from its two-argument twin, so both can
   * coexist.
   */
  def ist2ist(istSrc: ImageStack)(proc: ImageProcessor => ImageProcessor)(implicit d: DummyImplicit): ImageStack = ist2ist(istSrc, proc)
  def mkIst(numZ: Int)(proc: Int => (ImageProcessor, String))(implicit d: DummyImplicit): ImageStack = mkIst(numZ, proc)
  def iterIstZ(ist: ImageStack)(proc: (ImageProcessor, Int) => Unit)(implicit d: DummyImplicit): Unit = iterIstZ(ist, proc)
  def iterIst(ist: ImageStack)(proc: ImageProcessor => Unit)(implicit d: DummyImplicit): Unit = iterIst(ist, proc)
  def iterIstSingleThr(ist: ImageStack)(proc: ImageProcessor => Unit)(implicit d: DummyImplicit): Unit = iterIstSingleThr(ist, proc)
  def mapIpsZ[A](ips: Array[ImageProcessor])(proc: (ImageProcessor, Int) => A)(implicit m: Manifest[A], d: DummyImplicit): Array[A] = mapIpsZ(ips, proc)
  def mapIstZ[A](ist: ImageStack)(proc: (ImageProcessor, Int) => A)(implicit m: Manifest[A], d: DummyImplicit): Array[A] = mapIstZ(ist, proc)
  def mapIst[A](ist: ImageStack)(proc: ImageProcessor => A)(implicit m: Manifest[A], d: DummyImplicit): Array[A] = mapIst(ist, proc)
  def iterIstZSingleThr(istSrc: ImageStack)(proc: (ImageProcessor, Int) => Unit)(implicit d: DummyImplicit): Unit = iterIstZSingleThr(istSrc, proc)

  // single-thread-only converter generator
  def ist2istZSingleThr(istSrc: ImageStack,
                        proc: (ImageProcessor, Int) => ImageProcessor): ImageStack = {
    val ipsSrc = UtilImg.ist2ips(istSrc)
    // Passing -1 as parallelMap's second argument is the only difference from ist2istZ.
    val ipsDst: Array[ImageProcessor] = parallelMap(ipsSrc.length, -1){ (idx, thr) =>
      proc(ipsSrc(idx), idx)
    }
    UtilImg.ips2istWithTemplate(ipsDst, istSrc)
  }
  def ist2istSingleThr(istSrc: ImageStack,
                       proc: ImageProcessor => ImageProcessor): ImageStack = {
    val ipsSrc = UtilImg.ist2ips(istSrc)
    val ipsDst: Array[ImageProcessor] = parallelMap(ipsSrc.length, -1){ (idx, thr) =>
      proc(ipsSrc(idx))
    }
    UtilImg.ips2istWithTemplate(ipsDst, istSrc)
  }

  // single-thread-only iterator generator
  def iterIstZSingleThr(istSrc: ImageStack,
                        proc: (ImageProcessor, Int) => Unit): Unit = {
    val ipsSrc = UtilImg.ist2ips(istSrc)
    // Works like iterIstZ, with -1 passed to parallelIter.
    parallelIter(ipsSrc.length, -1){(idx, thr) =>
      proc(ipsSrc(idx), idx)
    }
  }
  def iterIstSingleThr(ist: ImageStack,
                       proc: ImageProcessor => Unit): Unit = {
    val ips = UtilImg.ist2ips(ist)
    parallelIter(ips.length, -1){(idx, thr) =>
      proc(ips(idx))
    }
  }

  // run plug-in
  def prepareExtPlugins(pluginsDir: String): Unit = {
    // Sets plugins.dir only when it is unset, so a value given on the JVM command line or by an
    // earlier call wins.
    val pluginsDirKey = "plugins.dir"
    if (Option(System.getProperty(pluginsDirKey)).isEmpty)
      System.setProperty(pluginsDirKey, pluginsDir)
  }
  
  def runPlugin(ipSrc: ImageProcessor, cmd: Array[String]): ImageProcessor = 
    runPlugins(ipSrc, Array(cmd))
  
  def runPlugins(ipSrc: ImageProcessor, cmds: Array[Array[String]]): ImageProcessor = {
    // Commands act on an ImagePlus wrapping ImgA.dup of ipSrc, and that image's processor is
    // returned afterwards.
    val impRet = new ImagePlus("", ImgA.dup(ipSrc, doCopy=false))
    // Holding this object's lock lets only one call at a time run ImageJ commands through this
    // method or runMacro.
    synchronized {
      for (cmd <- cmds if cmd.nonEmpty)
        // Empty command arrays are skipped. The first element is the command name and the rest are
        // joined by spaces into its options; for example, Array("Median...", "radius=2") runs
        // Median... with radius=2.
        IJ.run(impRet, cmd.head, cmd.drop(1).mkString(" "))
    }
    impRet.getProcessor
  }
  // run macro
  
  def runMacro(ipSrc: ImageProcessor, cmd: Array[String]): ImageProcessor = {
    val impRet = new ImagePlus("", ImgA.dup(ipSrc, doCopy=false))
    synchronized {
      // The temporary current image is switched to impRet so the macro acts on it, and the
      // previous image is then put back. cmd.head is the macro and the remaining elements become
      // its argument string, so an empty cmd throws.
      val impBackup = WindowManager.getTempCurrentImage
      WindowManager.setTempCurrentImage(impRet)
      new Macro_Runner().runMacro(cmd.head, cmd.drop(1).mkString(" "))
      WindowManager.setTempCurrentImage(impBackup)
    }
    impRet.getProcessor
  }
  
  def runMacros(ipSrc: ImageProcessor, cmds: Array[Array[String]]): ImageProcessor = {
    // Each macro runs on the previous result, so cmds apply in order. With no cmds, the result is
    // a duplicate of ipSrc.
    var ipResult = ipSrc.duplicate
    
    for (cmd <- cmds)
      ipResult = runMacro(ipResult, cmd)
    
    ipResult
  }
  
  def ist2titles(ist: ImageStack): Array[String] =
    Array.tabulate(ist.getSize){z =>
      // An unlabeled slice returns null from getSliceLabel and becomes an empty string here, so
      // every slot holds a string.
      Option(ist.getSliceLabel(z+1)).getOrElse("")
    }

  def setSliceLabel(ist: ImageStack,
                    z: Int, str: String): Unit = {
    ist.setSliceLabel(str, z + 1)
  }
  
  def setSliceLabels(ist: ImageStack,
                     sliceLabels: Array[String]): Unit = {
    // Label i goes to 0-based slice i, which is ImageJ slice i+1.
    for ((sliceLabel, z) <- sliceLabels.zipWithIndex)
      setSliceLabel(ist, z, sliceLabel)
  }
  
  /*
   *  Manage displaying images as legacy "ImageJ Desktop"
   */
  def mkTitle(base: Option[ImagePlus], appendStr: String): String = base match {
    case Some(imp) => {
      val title = new Name(imp.getTitle)
      // When the base title ends in one of the listed extensions, the extension is dropped before
      // appending. For example, base cells.tif with appendStr blur gives cells@blur, while an
      // unlisted extension stays in the title.
      val isKnown = title.ext.toLowerCase match {
        case ".tif" | ".tiff" | ".zip" | ".gif" | ".jpg" | ".jpeg" | ".bmp" | ".pgm" | ".ppm" => true
        case ".png" | ".fits" | ".raw" | ".txt" | ".rsh" | ".gsh" => true
        case _ => false
      }
      val appendTo = if (isKnown) title.withoutExt else title.`given`
      "%s@%s" format (appendTo, appendStr)
    }
    // Without a base, the suffix alone is the title.
    case None => appendStr
  }

  def show(imp: ImagePlus): ImagePlus = {
    // The display range is stretched only when ImgC.is rejects the image, and only to the current
    // processor's min and max, so other slices of a stack may fall outside it.
    if (!ImgC.is(imp)) {
      val stat = ImageStatistics.getStatistics(imp.getProcessor, ij.measure.Measurements.MIN_MAX, null)
      imp.setDisplayRange(stat.min, stat.max, 7)
    }
    imp.updateAndDraw
    imp.show
    imp
  }

  def show(imp: ImagePlus, title: String): ImagePlus = {
    // makeUniqueName returns a title not used by an open window, so repeated shows under one title
    // do not collide.
    imp.setTitle(WindowManager.makeUniqueName(title))
    show(imp)
  }

  def show(imp: ImagePlus, base: ImagePlus, title: String): ImagePlus =
    show(imp, mkTitle(Some(base), title))

  def show(ist: ImageStack, title: String): ImagePlus =
    // The unique name is taken before the ImagePlus is built. The processor and array overloads
    // below wrap their input into a stack and arrive here.
    show(new ImagePlus(WindowManager.makeUniqueName(title), ist))

  def show(ist: ImageStack, base: ImagePlus, title: String): ImagePlus =
    show(ist, mkTitle(Some(base), title))

  def show(ip: ImageProcessor, title: String): ImagePlus =
    show(ip2ist(ip), title)

  def show(ip: ImageProcessor, base: ImagePlus, title: String): ImagePlus =
    show(ip2ist(ip), mkTitle(Some(base), title))

  def show(ips: Array[ImageProcessor], title: String): ImagePlus =
    show(ips2ist(ips), title)

  def show(ips: Array[ImageProcessor], base: ImagePlus, title: String): ImagePlus =
    show(ips2ist(ips), mkTitle(Some(base), title))

  // get dimension
  def dim(imp: ImagePlus): (Int, Int, Int) =
    dim(imp.getStack)
  def dim(ist: ImageStack): (Int, Int, Int) =
    (ist.getWidth, ist.getHeight, ist.getSize)
  /**
   * These implicit wrappers add .dim to processors and stacks by delegating to the explicit dim
   * methods.
   */
  implicit class IpDim(ip: ImageProcessor) { def dim: (Int, Int) = UtilImg.dim(ip) }
  implicit class IstDim(ist: ImageStack) { def dim: (Int, Int, Int) = UtilImg.dim(ist) }
  def dim(ip: ImageProcessor): (Int, Int) =
    (ip.getWidth, ip.getHeight)
  /**
   * Width and height come from the first processor only, so an empty array throws.
   */
  def dim(ips: Array[ImageProcessor]): (Int, Int, Int) =
    (ips(0).getWidth, ips(0).getHeight, ips.length)
  def ist2z(ist: ImageStack) = ist.getSize
  def imp2z(imp: ImagePlus) = imp.getStack.getSize
  /**
   * Arrays are indexed arr(y)(x), so the inner length is the width and the outer length is the
   * height. dim3 adds an outer z level.
   */
  def dim2[A](arr: Array[Array[A]]): (Int, Int) =
    (arr(0).length, arr.length)
  def dim3[A](arr: Array[Array[Array[A]]]): (Int, Int, Int) =
    (arr(0)(0).length, arr(0).length, arr.length)

  def sameDim(a: ImagePlus, b: ImagePlus): Boolean =
    // Compares width and height and, for stacks and arrays, the slice count as well.
    dim(a) == dim(b)
  def sameDim(a: ImageStack, b: ImageStack): Boolean =
    dim(a) == dim(b)
  def sameDim(a: ImageProcessor, b: ImageProcessor): Boolean =
    dim(a) == dim(b)
  def sameDim(a: Array[ImageProcessor], b: Array[ImageProcessor]): Boolean =
    dim(a) == dim(b)
  
  def dimOp(a: ImagePlus,  op: (Int, Int) => Int): Int = dimOp(a.getStack, op)
  def dimOp(a: ImageStack, op: (Int, Int) => Int): Int = {
    val (x, y, z) = dim(a)
    // op folds x with y, then the result with z. For example, max over (640, 480, 12) gives 640.
    op(op(x, y), z)
  }
  def dimOp(ip: ImageProcessor,   op: (Int, Int) => Int): Int = {
    val (x, y) = dim(ip)
    op(x, y)
  }
  def dimOp(ips: Array[ImageProcessor], op: (Int, Int) => Int): Int = {
    val (x, y, z) = dim(ips)
    op(op(x, y), z)
  }
  
  private val opMaxInt = (x: Int, y: Int) => x max y
  def dimMax(imp: ImagePlus): Int =
    dimOp(imp, opMaxInt)
  def dimMax(ist: ImageStack): Int =
    dimOp(ist, opMaxInt)
  def dimMax(ip: ImageProcessor): Int =
    dimOp(ip, opMaxInt)
  def dimMax(ips: Array[ImageProcessor]): Int =
    dimOp(ips, opMaxInt)

  // conversion between Array and ImageProcessor/ImageStack
  
  def ipToArr(ip: ImageProcessor): Array[Array[Float]] =
    // The array is allocated as rows of columns, arr(y)(x), matching dim2.
    ipToArr(ip, Array.ofDim[Float](dim(ip)._2, dim(ip)._1))
  def ipToArr(ip: ImageProcessor, arrDst: Array[Array[Float]]): Array[Array[Float]] = {
    val (numX, numY) = dim(ip)
    // Every pixel is read as a float with getf. arrDst needs at least height rows of at least
    // width entries each.
    for (y <- 0 until numY; x <- 0 until numX)
      arrDst(y)(x) = ip.getf(x, y)
    arrDst
  }
  
  def istToArr(ist: ImageStack): Array[Array[Array[Float]]] = {
    val (x, y, z) = dim(ist)
    // The array is allocated as arr(z)(y)(x).
    istToArr(ist, Array.ofDim[Float](z, y, x))
  }
  def istToArr(ist: ImageStack, arrDst: Array[Array[Array[Float]]]): Array[Array[Array[Float]]] = {
    // Each slice z fills only arrDst(z) through iterIstZ, so separate slices write separate
    // sub-arrays.
    iterIstZ(ist, { (ip, z) =>
      ipToArr(ip, arrDst(z))
    })
    arrDst
  }
  
  def arrToIp(arr: Array[Array[Float]]): ImageProcessor =
    // The new processor from ImgF.mk takes its width from the first row and its height from the
    // row count, so every row must be at least as long as the first.
    arrToIp(arr, ImgF.mk(dim2(arr)._1, dim2(arr)._2))
  def arrToIp(arr: Array[Array[Float]], ipDst: ImageProcessor): ImageProcessor = {
    // The loop bounds come from ipDst, so arr may be larger than the processor but not smaller.
    val (numX, numY) = dim(ipDst)
    for (y <- 0 until numY) {
      val arrY = arr(y)
      for (x <- 0 until numX)
        ipDst.setf(x, y, arrY(x))
    }
    ipDst
  }
  
  def arrToIst(arr: Array[Array[Array[Float]]]): ImageStack = {
    val (x, y, z) = dim3(arr)
    arrToIst(arr, new ImageStack(x, y))
  }
  def arrToIst(arr: Array[Array[Array[Float]]], istDst: ImageStack): ImageStack = {
    val (_, _, numZ) = dim3(arr)
    // An empty destination gets one new slice per outer array entry. A filled destination is
    // overwritten for its own slice count, so arr then needs at least that many slices.
    istDst.getSize match {
      case 0 => for (z <- 0 until numZ) {
        istDst.addSlice("", arrToIp(arr(z)))
      }
      case size => for (z <- 0 until size) {
        arrToIp(arr(z), istDst.getProcessor(z + 1))
      }
    }
    istDst
  }
  
  // others
  def mkIsIn(ip: ImageProcessor): (Int, Int) => Boolean = {
    // The returned test captures the width and height at the time of the call.
    val (w, h) = dim(ip)

    { (x, y) =>
      (x >= 0) && (x < w) &&
      (y >= 0) && (y < h)
    }
  }
  
  /*
   * Executes callback for each point that is connected from seed point (x0, y0).
   */
  private def connectedForeach(ip: ImageProcessor, x0: Int, y0: Int,
                               getNeighbors: (Int, Int, mutable.ArrayStack[(Int, Int)]) => Unit,
                               cb: (Int, Int) => Unit): Unit = {
    // Flood fill from (x0, y0) over pixels exactly equal to the seed's float value, driven by an
    // explicit stack. A seed outside the image does nothing.
    val isIn = mkIsIn(ip)
    if (!isIn(x0, y0)) return
    val label = ip.getf(x0, y0)
    val tobe   = new mutable.ArrayStack[(Int, Int)]
    val called = new mutable.HashSet[(Int, Int)]
    tobe    += ((x0, y0))
    while (tobe.nonEmpty) {
      val (x, y) = tobe.pop
      // A point is recorded in called whether or not it matched, so each position is tested at
      // most once even when several neighbours push it. Out-of-image neighbours are filtered here
      // by isIn, not when they are pushed.
      if (!called.contains(x, y)) {
        if (isIn(x, y) && ip.getf(x, y) == label) {
          // cb runs once per connected pixel, in the depth-first order the stack gives, before
          // that pixel's neighbours are pushed.
          cb(x, y)
          getNeighbors(x, y, tobe)
        }
        called += ((x, y))
      }
    }
  }
  def connectedForeach4(ip: ImageProcessor, x0: Int, y0: Int)(cb: (Int, Int) => Unit): Unit =
    connectedForeach(ip, x0, y0, (x, y, tobe) => {
      // For 4-connectivity, only the edge-sharing neighbours are pushed.
      for (n <- neighbors4(x, y)) {
        tobe += n
      }
    }, cb)
  def connectedForeach8(ip: ImageProcessor, x0: Int, y0: Int)(cb: (Int, Int) => Unit): Unit =
    connectedForeach(ip, x0, y0, (x, y, tobe) => {
      // For 8-connectivity, diagonal neighbours count too, so regions that touch only at a corner
      // merge.
      for (n <- neighbors8(x, y)) {
        tobe += n
      }
    }, cb)
  /*
   * Generates neighbors of (x, y).
   * '8' and '4' indicates the resulting array length.
   */
  def neighbors4(x: Int, y: Int): Array[(Int, Int)] = 
    Array((x-1, y), (x+1, y), (x, y-1), (x, y+1))
  def neighbors8(x: Int, y: Int): Array[(Int, Int)] = 
    // Neighbours are listed row by row from the upper-left, leaving out (x, y) itself.
    Array((x-1, y-1), (x, y-1), (x+1, y-1),
          (x-1, y),             (x+1, y),
          (x-1, y+1), (x, y+1), (x+1, y+1))
  
  // interpolation
  def sym2interpolationConstant(method: Symbol): Int = method match {
    // Any other symbol raises a MatchError.
    case 'bicubic => ImageProcessor.BICUBIC
    case 'bilinear => ImageProcessor.BILINEAR
    case 'nearestNeighbor => ImageProcessor.NEAREST_NEIGHBOR
  }
  /**
   * Lists every symbol that sym2interpolationConstant accepts.
   */
  val interpolationMethodSyms = Seq('bicubic, 'bilinear, 'nearestNeighbor)
  def setInterpolationMethod(ip: ImageProcessor,
                             method: Symbol): Unit = {
    ip.setInterpolationMethod(sym2interpolationConstant(method))
  }
  def withInterpolationOf[A](ip: ImageProcessor,
                             method: Symbol)(
                             cb: ImageProcessor => A): A = {
    // The previous method is saved and restored after cb, so ip keeps its original setting once
    // the call returns normally.
    val backup = ip.getInterpolationMethod
    setInterpolationMethod(ip, method)
    val ipRet = cb(ip)
    ip.setInterpolationMethod(backup)
    ipRet
  }
  
  // subpixel estimation
  def subPixelize(ip: ImageProcessor,
                  cx: Int, cy: Int): (Double, Double) = {
    dim(ip) match {
      case(w, h) =>
        // The centre must be at least one pixel inside every border so its four cross neighbours
        // exist. In a 10x10 image, for example, cx and cy must lie in 1..8.
        require((cx > 0 && cx < w - 1) &&
                (cy > 0 && cy < h - 1), "(cx, cy) is on-border or out-of-image")
        val vU = ip.getf(cx, cy - 1)
        val vL = ip.getf(cx - 1, cy)
        val vC = ip.getf(cx, cy)
        val vR = ip.getf(cx + 1, cy)
        val vD = ip.getf(cx, cy + 1)
        // dx comes from the left, centre and right values and dy from the up, centre and down
        // values, and both are added to the integer centre.
        val (dx, dy) = subPixelizeFromCrossInts(vU, vL, vC, vR, vD)
        (cx + dx, cy + dy)
    }
  }
  def subPixelizeGauss(ip: ImageProcessor,
                       cx: Int, cy: Int): (Double, Double) = {
    dim(ip) match {
      case (w, h) =>
        require((cx > 0 && cx < w - 1) &&
                (cy > 0 && cy < h - 1), "(cx, cy) is on-border or out-of-image")
        // Taking logs before the same three-point fit turns it into a Gaussian peak fit, because
        // the log of a Gaussian is a parabola. A zero pixel gives negative infinity and a negative
        // one gives NaN.
        val vU = math.log(ip.getf(cx, cy - 1))
        val vL = math.log(ip.getf(cx - 1, cy))
        val vC = math.log(ip.getf(cx, cy))
        val vR = math.log(ip.getf(cx + 1, cy))
        val vD = math.log(ip.getf(cx, cy + 1))
        val (dx, dy) = subPixelizeFromCrossInts(vU, vL, vC, vR, vD)
        (cx + dx, cy + dy)
    }
  }
  def subPixelizeFromCrossInts(vU: Double, vL: Double, vC: Double,
                               vR: Double, vD: Double): (Double, Double) = {
    // peak offsets along x (left-center-right) and y (up-center-down)
    Interpolate.peakFromThreeQuadra(vL, vC, vR) ->
    Interpolate.peakFromThreeQuadra(vU, vC, vD)
  }
  
  // with BlitterMode
  def blitter(ipA: ImageProcessor, ipB: ImageProcessor, mode: Int) = blitterToIp(ipA, ipB, mode, 0, 0)
  def blitter(ipsA: Array[ImageProcessor], ipsB: Array[ImageProcessor], mode: Int) = blitterToIps(ipsA, ipsB, mode, 0, 0)
  def blitter(istA: ImageStack, istB: ImageStack, mode: Int) = blitterToIst(istA, istB, mode, 0, 0)
  
  def blitterXy(ipA: ImageProcessor, ipB: ImageProcessor, mode: Int, x: Int, y: Int) = blitterToIp(ipA, ipB, mode, x, y)
  def blitterXy(ipsA: Array[ImageProcessor], ipsB: Array[ImageProcessor], mode: Int, x: Int, y: Int) = blitterToIps(ipsA, ipsB, mode, x, y)
  def blitterXy(istA: ImageStack, istB: ImageStack, mode: Int, x: Int, y: Int) = blitterToIst(istA, istB, mode, x, y)
  
  private def blitterToIp(ipA: ImageProcessor, ipB: ImageProcessor, mode: Int, x: Int, y: Int) =
    // copyBits writes ipB at offset (x, y) with the given Blitter mode into the processor that
    // ImgA.dupRet builds from ipA.
    ImgA.dupRet(ipA, doCopy=false){ipDst =>
      ipDst.copyBits(ipB, x, y, mode)
    }
  private def blitterToIps(ipsA: Array[ImageProcessor], ipsB: Array[ImageProcessor], mode: Int, x: Int, y: Int) =
    // Slice z of A is paired with slice z of B, so B needs at least as many slices as A.
    mapIpsZ(ipsA, (ipA: ImageProcessor, z: Int) => blitterToIp(ipA, ipsB(z), mode, x, y))
  private def blitterToIst(istA: ImageStack, istB: ImageStack, mode: Int, x: Int, y: Int) = {
    val ipsB = ist2ips(istB)
    // The stack form keeps A's labels through ist2istZ.
    ist2istZ(istA, (ipA, z) => blitterToIp(ipA, ipsB(z), mode, x, y))
  }
  
  def blitterInSitu(ipTgt: ImageProcessor, ipB: ImageProcessor, mode: Int) = blitterToIpInSitu(ipTgt, ipB, mode, 0, 0)
  def blitterInSitu(ipsTgt: Array[ImageProcessor], ipsB: Array[ImageProcessor], mode: Int) = blitterToIpsInSitu(ipsTgt, ipsB, mode, 0, 0)
  def blitterInSitu(istTgt: ImageStack, istB: ImageStack, mode: Int) = blitterToIstInSitu(istTgt, istB, mode, 0, 0)
  
  def blitterXyInSitu(ipTgt: ImageProcessor, ipB: ImageProcessor, mode: Int, x: Int, y: Int) = blitterToIpInSitu(ipTgt, ipB, mode, x, y)
  def blitterXyInSitu(ipsTgt: Array[ImageProcessor], ipsB: Array[ImageProcessor], mode: Int, x: Int, y: Int) = blitterToIpsInSitu(ipsTgt, ipsB, mode, x, y)
  def blitterXyInSitu(istTgt: ImageStack, istB: ImageStack, mode: Int, x: Int, y: Int) = blitterToIstInSitu(istTgt, istB, mode, x, y)
  
  private def blitterToIpInSitu(ipTgt: ImageProcessor, ipB: ImageProcessor, mode: Int, x: Int, y: Int) =
    // The in-situ variants write straight into the target with copyBits. The stack form walks the
    // target slices with iterIstZ.
    ipTgt.copyBits(ipB, x, y, mode)
  private def blitterToIpsInSitu(ipsTgt: Array[ImageProcessor], ipsB: Array[ImageProcessor], mode: Int, x: Int, y: Int) =
    iterIpsZ(ipsTgt, (ipTgt, z) => blitterToIpInSitu(ipTgt, ipsB(z), mode, x, y))
  private def blitterToIstInSitu(istTgt: ImageStack, istB: ImageStack, mode: Int, x: Int, y: Int) = {
    val ipsB = ist2ips(istB)
    iterIstZ(istTgt, (ipTgt, z) => blitterToIpInSitu(ipTgt, ipsB(z), mode, x, y))
  }
  
  // FileIO
  
  // Open
  def open(filenameGiven: String):Option[ImagePlus] = {
    // relative paths get a './' prefix
    val filename =
      if (filenameGiven.startsWith("http://") || filenameGiven.startsWith("./") ||
          filenameGiven.startsWith("/") || filenameGiven.startsWith("\\") || filenameGiven.contains(":\\") || filenameGiven.contains(":/"))
        filenameGiven
      else
        "./" + filenameGiven
    val name = new Name(filename)
    // PDFs are matched by extension in any letter case. Any Throwable from decoding is printed and
    // turned into None.
    if (name.ext.toLowerCase == ".pdf") {
      return try {
        openPdfFile(filename)
      } catch { case e: Throwable =>
        println("Exception in UtilImg.open: %s: %s" format (filename, e.toString))
        None
      }
    }
    // Option wraps the Opener result, so a null from an unreadable file becomes None.
    Option(new Opener().openImage(filename))
  }
  
  def openPdfFile(filename: String): Option[ImagePlus] = {
    // Each decoder step has its own catch that prints which step failed and returns None. Failures
    // that happen after the file was opened also close it.
    val decoder = try {
      new PdfDecoder(true)
    } catch { case e: Throwable =>
      println("Exception at new org.jpedal.PdfDecoder: %s: %s" format (filename, e.toString))
      return None
    }
    try {
      decoder.openPdfFile(filename)
    } catch { case e: Throwable =>
      println("Exception at decoder.openPdfFile: %s: %s" format (filename, e.toString))
      return None
    }
    val pageCount = try {
      decoder.getPageCount
    } catch { case e: Throwable =>
      println("Exception at decoder.getPageCount: %s: %s" format (filename, e.toString))
      decoder.closePdfFile
      return None
    }
    // Pages are numbered from 1, and each page image becomes a ColorProcessor. A return inside
    // this for exits openPdfFile as a whole.
    val ips = for (i <- 1 to pageCount) yield {
      val pageAsImage = try {
        decoder.getPageAsImage(i)
      } catch { case e: Throwable =>
        println("Exception at decoder.getPageAsImage: %s: %s" format (filename, e.toString))
        decoder.closePdfFile
        return None
      }
      new ColorProcessor(pageAsImage).asInstanceOf[ImageProcessor]
    }
    decoder.closePdfFile
    if (ips.isEmpty) {
      println("Empty: %s" format filename)
      None
    } else {
      // Pages of differing size are padded first, and the file name becomes the image title.
      Some(ips2imp(uniformWidthAndHeight(ips.toArray), filename))
    }
  }
  
  private def uniformWidthAndHeight(ips: Array[ImageProcessor]): Array[ImageProcessor] = {
    def uniqueInt(nums: Array[Int]): Boolean = nums.distinct.length == 1
    def maxInt(nums: Array[Int]): Int = nums.max
    
    val numXs = ips map (_.getWidth)
    val numYs = ips map (_.getHeight)
    
    // When every page already shares one width and one height, the array is returned untouched.
    if (uniqueInt(numXs) && uniqueInt(numYs))
      return ips
    
    val maxNumX = maxInt(numXs)
    val maxNumY = maxInt(numYs)
    
    // Otherwise each page is converted by ImgC.asType and copied into a canvas of the largest
    // width and largest height, with the area it does not cover filled. For example, pages of
    // 600x800 and 800x600 both become 800x800.
    ips map (ImgC.asType(_, true)) map { ip =>
      ImgC.mkRet(maxNumX, maxNumY){ipDst =>
        val (numX, numY) = dim(ip)
        for (y <- 0 until maxNumY) {
          if (y < numY) {
            for (x <- 0 until maxNumX) {
              ipDst.set(x, y, if (x < numX) ip.get(x, y) else 0x00FFFFFF) // set white
            }
          } else {
            for (x <- 0 until maxNumX) {
              ipDst.set(x, y, 0x00FFFFFF) // set white
            }
          }
        }
      }
    }
  }

  def openOrRaise(filename: String): ImagePlus =
    open(filename) match {
      // A failed open becomes an IllegalArgumentException that names the file.
      case None => throw new IllegalArgumentException("can't open: " + filename)
      case Some(imp) => imp
    }
  
  def openAsIstOrRaise(filename: String): ImageStack =
    openOrRaise(filename).getStack
  
  def openAsIpsOrRaise(filename: String): Array[ImageProcessor] =
    ist2ips(openAsIstOrRaise(filename))
  
  def openAsIpOrRaise(filename: String): ImageProcessor =
    openOrRaise(filename).getProcessor
  
  // SaveAs
  
  // single processor
  def saveAs(ip: ImageProcessor, filename: String): Unit = {
    // Processors that are not 8-bit get resetMinAndMax before saving, so their min and max are
    // recomputed from the pixel data.
    if (! Img8.is(ip)) {
      ip.resetMinAndMax
    }
    saveAs(ip2ist(ip), filename)
  }
  
  // list of processors
  def saveAs(ips: Seq[ImageProcessor], filename: String): Unit =
    saveAs(ips2ist(ips.toArray), filename)
  
  // stack
  def saveAs(ist: ImageStack, filename: String): Unit =
    // The file name doubles as the image title.
    saveAs(new ImagePlus(filename, ist), filename)
  
  // image plus
  def saveAs(imp: ImagePlus, filename: String): Unit = {
    // "-" writes a TIFF to standard output
    if ("-" == filename) {
      // The TIFF is written to a temporary file, read back whole and copied to System.out. The
      // buffer size is the file length cast to Int.
      withTmpFile("LpxImageJPlugin_UtilImg", ".tif") {tmpFile =>
        saveAsTiff(imp, tmpFile)
        withRandomAccessReader(tmpFile){ rar =>
          val buf = Array.ofDim[Byte](new java.io.File(tmpFile).length.toInt)
          rar.read(buf)
          System.out.write(buf, 0, buf.length)
        }
      }
      return
    }
        
    new Name(filename).ext.toLowerCase match {
      case ".zip" => new FileSaver(imp).saveAsZip(filename); return
      case ".gif" => new FileSaver(imp).saveAsGif(filename); return
      case ".jpg" | ".jpeg" => {
        // JPEG quality is a global FileSaver setting, so it is raised to 100 for this write and
        // then set back.
        val backupQuality = FileSaver.getJpegQuality
        FileSaver.setJpegQuality(100)
        new FileSaver(imp).saveAsJpeg(filename)
        FileSaver.setJpegQuality(backupQuality)
        return
      }
      case ".bmp" => new FileSaver(imp).saveAsBmp(filename); return
      case ".pgm" | ".ppm" => new FileSaver(imp).saveAsPgm(filename); return
      case ".png" => new FileSaver(imp).saveAsPng(filename); return
      case ".fits" => new FileSaver(imp).saveAsFits(filename); return
      case ".raw" => {
        // A one-slice image is written as a single raw frame, and larger stacks with
        // saveAsRawStack.
        imp.getStackSize match {
          case 1 => new FileSaver(imp).saveAsRaw(filename)
          case _ => new FileSaver(imp).saveAsRawStack(filename)
        }
        return
      }
      case ".txt" | ".text" => new FileSaver(imp).saveAsText(filename); return
      case _ => ()
    }

    // Any other extension, including .tif or no extension at all, is written as TIFF.
    saveAsTiff(imp, filename)
  }

  // single processor
  def saveAsTiff(ip: ImageProcessor, filename: String): Unit = {
    if (! Img8.is(ip)) {
      ip.resetMinAndMax
    }
    saveAsTiff(ip2ist(ip), filename)
  }
  
  // list of processors
  def saveAsTiff(ips: Seq[ImageProcessor], filename: String): Unit =
    saveAsTiff(ips2ist(ips.toArray), filename)
  
  // stack
  def saveAsTiff(ist: ImageStack, filename: String): Unit =
    saveAsTiff(new ImagePlus(filename, ist), filename)
  
  // image plus
  def saveAsTiff(imp: ImagePlus, filename: String): Unit = {
    // Uses the same standard-output path as saveAs. The recursive call receives the temporary
    // file's name, so it does not come back here.
    if ("-" == filename) {
      withTmpFile("LpxImageJPlugin_UtilImg", ".tif") {tmpFile =>
        saveAsTiff(imp, tmpFile)
        withRandomAccessReader(tmpFile){ rar =>
          val buf = Array.ofDim[Byte](new java.io.File(tmpFile).length.toInt)
          rar.read(buf)
          System.out.write(buf, 0, buf.length)
        }
      }
      return
    }

    // The stack size decides between a single-image TIFF and a multi-page TIFF.
    imp.getStackSize match {
      case 1 => new FileSaver(imp).saveAsTiff(filename)
      case _ => new FileSaver(imp).saveAsTiffStack(filename)
    }
  }
  
  /*
   * saves images as multiple files. appends index number for each filename.
   * Note: The order of slices is conserved by alphabetical ordering of filename.
   */
  def saveAsMultipleFiles(imp: ImagePlus, dirname: String): Unit = {
    val dirName = new Name(dirname)
    dirName.mkDir()
    // Gives the number of decimal digits in the slice count; 120 slices, for example, give 3.
    val digitWidth = math.floor(math.log10(imp.getStackSize) + 1).toInt
    
    for ((ip, z) <- imp2ips(imp).zipWithIndex) {
      // The name is formatted in two steps. A digitWidth of 3 turns %%0%sd.tif into %03d.tif, and
      // z=7 then gives 007.tif.
      val dstFilename = dirName.addAsChild("%%0%sd.tif" format digitWidth format z)
      // Each slice goes through saveAs(ImageProcessor), so slices that are not 8-bit have their
      // min and max reset.
      saveAs(ip, dstFilename)
    }
  }

  def saveByAppend(ip: ImageProcessor, filename: String):Unit = {
    // appends ip as a new last slice to an existing image file
    if (UtilFile.isExist(filename)) {
      // The whole existing file is read, checked and rewritten. A file that exists but cannot be
      // opened is replaced by ip alone.
      open(filename) match {
        case None => saveAs(ip, filename)
        case Some(imp) => {
          val istOld = imp.getStack
          val (w, h, _) = dim(istOld)
          // ip must match the stored width, height and ImgBase, or require throws
          // IllegalArgumentException.
          dim(ip) match {case (i, j) => require(i == w && j == h, "size mismatch")}
          ImgBase(istOld) match {case base => require(base == ImgBase(ip), "type mismatch")}
          // The new slice goes last, with an empty label.
          val ipsNew = ist2ips(istOld) :+ ip
          val titlesNew = ist2titles(istOld) :+ ""
          val istNew = ips2ist(ipsNew, titlesNew)
          saveAs(istNew, filename)
        }
      }
    } else {
      saveAs(ip, filename)
    }
  }
  
  def filename(imp: ImagePlus): String = {
    // Joins the directory and file name from the original FileInfo as they are. An image that was
    // not loaded from a file gives an empty string.
    Option(imp.getOriginalFileInfo) match {
      case Some(fi) => fi.directory + fi.fileName
      case None => ""
    }
  }

}
