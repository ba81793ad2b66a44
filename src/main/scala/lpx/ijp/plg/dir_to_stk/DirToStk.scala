/*
 * Builds one ImageJ stack from image files whose base names start with the options' prefix and end
 * with its postfix. proc works in two passes over the files. First, getMaxWidthAndHeight opens
 * each file to find the largest width and height, which become the canvas size unless the options
 * set it. Then each file is reopened, and its slices (or only the selected one) are converted,
 * possibly rotated, and placed or scaled onto a fresh canvas. Each canvas is added with a label
 * built by makeSliceLabel. Files that fail to open are skipped in both passes.
 */
package lpx.ijp.plg.dir_to_stk

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.UtilFile.Name

class DirToStk(
  imgFileNamesUnfiltered: Array[Name],
  imgTitle: String,
  opts: Options
) extends ProcNoInputStkOutput {
  private[this] val imgFilenames = imgFileNamesUnfiltered.filter(f =>
    f.withoutDir.startsWith(opts.prefix) && f.withoutDir.endsWith(opts.postfix)
  )
  // The constructor throws IllegalArgumentException when no file name passes the prefix and
  // postfix filter.
  require(imgFilenames.nonEmpty, "Target file not found.")

  override def titlePostfix: String = mkTitle("DirToStk", opts.toTitleStr)

  /**
   * A non-empty source label wins; otherwise the one-based index is added only for multi-slice
   * sources. For example, three unlabeled slices of a.tif at index 1 give "a.tif:2", and a single
   * unlabeled slice gives "a.tif".
   */
  private def makeSliceLabel(imgFileName: Name, srcSliceLabel: String, curZ: Int, totalZ: Int): String = {
    imgFileName.withoutDir +
      (if (srcSliceLabel.nonEmpty) ":" + srcSliceLabel
      else if (totalZ >= 2) ":" + (curZ + 1)
      else "")
  }

  // converts to the wanted type and, if requested, turns portrait images to landscape
  private def typedAndRotated(ipSrc: ImageProcessor): ImageProcessor = {
    val ipTyped = opts.imgBase.asType(ipSrc, opts.scaleType)
    val (w, h) = UtilImg.dim(ipTyped)
    if (opts.horizLong && h > w) {
      ipTyped.rotateRight()
    } else ipTyped
  }

  override def proc: ImageStack = {
    import UtilImg._

    val (maxW, maxH) = getMaxWidthAndHeight()
    val canvasWidth = opts.canvasWidth.getOrElse(maxW)
    val canvasHeight = opts.canvasHeight.getOrElse(maxH)
    // Fails when no file could be opened (both maxima are 0), or when the options give a zero
    // width or height.
    require(canvasWidth > 0 && canvasHeight > 0, "not contain valid image file")

    opts.imgBase.mkEmptyIstRet(canvasWidth, canvasHeight) { istDst ⇒
      UtilIj.withProgressBar(imgFilenames.size, "dirToStk: 2/2:") { progressBar ⇒
        for (fileName <- imgFilenames) {
          progressBar.next()
          // A file that cannot be opened adds no slices, so the stack may have fewer entries than
          // the file list.
          openImpNonRaise(fileName.given).foreach { impSrc =>
            val (ipsSrc, labelsSrc) = {
              val (ipsSrc0, labelsSrc0) = ist2ipsAndTitles(impSrc.getStack)
              opts.selectSlice match {
                case None ⇒ ipsSrc0 → labelsSrc0
                // A selectSlice index past the file's slice count yields empty arrays, so that
                // file adds nothing.
                case Some(z) if z < ipsSrc0.size ⇒ Array(ipsSrc0(z)) → Array(labelsSrc0(z))
                case Some(_) ⇒ Array.empty[ImageProcessor] → Array.empty[String]
              }
            }

            // z counts only the kept slices, so a selected slice always gets index 0 of 1 in its
            // label.
            for (((ipSrc, srcSliceLabel), z) <- ipsSrc.zip(labelsSrc).zipWithIndex) {
              val ipMid = typedAndRotated(ipSrc)
              val (w, h) = dim(ipMid)
              val (ipDst, x, y) = opts.position match {
                case 'upperLeft => (ipMid, 0, 0)
                case 'upperRight => (ipMid, canvasWidth - w, 0)
                case 'lowerLeft => (ipMid, 0, canvasHeight - h)
                case 'lowerRight => (ipMid, canvasWidth - w, canvasHeight - h)
                // Integer division puts an odd leftover pixel on the right or bottom.
                case 'center => (ipMid, (canvasWidth - w) / 2, (canvasHeight - h) / 2)
                case 'equalFit ⇒
                  UtilImg.withInterpolationOf(ipMid, opts.interpolation) { ipMid ⇒
                    val widthScale = canvasWidth.toDouble / w
                    val heightScale = canvasHeight.toDouble / h
                    // The smaller ratio keeps the aspect ratio: 200x100 on a 400x400 canvas gives
                    // scales 2.0 and 4.0, so the image is resized to 400x200 at the upper left.
                    // The min with the canvas size guards against rounding past the edge.
                    val minScale = widthScale min heightScale
                    val ipFit = ipMid.resize(
                      (w * minScale).round.toInt min canvasWidth,
                      (h * minScale).round.toInt min canvasHeight
                    )
                    (ipFit, 0, 0)
                  }
                case 'inequalFit ⇒
                  UtilImg.withInterpolationOf(ipMid, opts.interpolation) { ipMid ⇒
                    // Stretches to exactly the canvas size, so the aspect ratio is not kept.
                    val ipFit = ipMid.resize(canvasWidth, canvasHeight)
                    (ipFit, 0, 0)
                  }
              }

              // Each slice gets its own new canvas, so areas not covered by the image keep
              // whatever mk fills them with.
              val ipCanvasized = opts.imgBase.mk(canvasWidth, canvasHeight)
              ipCanvasized.insert(ipDst, x, y)

              istDst.addSlice(makeSliceLabel(fileName, srcSliceLabel, z, ipsSrc.size), ipCanvasized)
            }
          }
        }
      }
    }
  }

  /**
   * Any Throwable raised while opening, including errors, is turned into None so one bad file does
   * not stop the run.
   */
  private def openImpNonRaise(filename: String): Option[ImagePlus] = try {
    UtilImg.open(filename)
  } catch {
    case _: Throwable => None
  }

  /**
   * Returns (0, 0) when no file opens, which proc then rejects.
   */
  private def getMaxWidthAndHeight(): (Int, Int) = {
    val (accWidth, accHeight) = UtilIj.withProgressBar(imgFilenames.size, "dirToStk: 1/2: ") { progressBar ⇒
      Util.accArr { (accWidth: collection.mutable.ArrayBuffer[Int], accHeight: collection.mutable.ArrayBuffer[Int]) ⇒
        for (f ← imgFilenames) {
          progressBar.next()
          openImpNonRaise(f.given).foreach { imp ⇒
            val (w, h) = UtilImg.dim(imp.getProcessor)
            // Swaps width and height just as typedAndRotated rotates portrait images, so the
            // canvas fits the rotated result.
            if (opts.horizLong && h > w) {
              accWidth += h
              accHeight += w
            } else {
              accWidth += w
              accHeight += h
            }
          }
        }
      }
    }

    (if (accWidth.isEmpty) 0 else accWidth.max, if (accHeight.isEmpty) 0 else accHeight.max)
  }

}
