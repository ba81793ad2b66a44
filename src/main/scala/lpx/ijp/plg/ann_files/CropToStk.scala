/*
 * Reads an annotation file of images with annotated rectangles and crops every rectangle into one
 * image stack whose slices share a single size. calcDim settles that size through calcNumXNumY,
 * either from the given values or from all rectangle sizes, and also counts the regions and
 * estimates memory. apply then fills the stack, resizing each crop or copying it unscaled into a
 * blank slice.
 */
package lpx.ijp.plg.ann_files

import ij.ImageStack
import ij.process.Blitter
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg

object CropToStk {

  def calcDim(imgFiles: Array[ImgFile], base: ImgBase,
    givenNumX: Int, givenNumY: Int): (Int, Int, Int, Int, Int) = {
    val numRegions = imgFiles.map(_.numAnn).sum
    val (numX, numY) = calcNumXNumY(imgFiles, givenNumX, givenNumY, numRegions)
    val numTotal = numX * numY * numRegions
    // Byte estimate for every slice together: pixels per slice times number of regions, sized by
    // the base type.
    val maxMem = base.sizeInBytesInIj(numTotal)
    (numX, numY, numRegions, imgFiles.length, maxMem)
  }

  def apply(file: String, resize: Boolean, base: ImgBase,
    givenNumX: Int, givenNumY: Int): ImageStack = {
    val (imgFiles) = ImgFileSeq.loadAnnFile(file)

    val (numX, numY, numRegions, numFiles, maxMem) = calcDim(imgFiles, base,
      givenNumX, givenNumY)

    UtilImg.genIst(acc => {
      UtilIj.withProgressBar(imgFiles.length)(progressBar => {
        for (imgFile <- imgFiles if imgFile.numAnn > 0) {
          progressBar.next()
          imgFile.openAsImp() match {
            case None =>
              UtilIj.writeln("can't open " + imgFile.filename)
            case Some(imp) =>
              for (rect <- imgFile) {
                val ip = rect.getIp(imp)
                ip.setInterpolate(true)

                // A failing resize logs the file and crop size and drops only that crop; the loop
                // goes on.
                if (resize) {
                  try {
                    acc += ((
                      base.asType(ip.resize(numX, numY), true),
                      imgFile.filename))
                  } catch {
                    case exc: Exception =>
                      UtilIj.writeln("error: %s: (%s,%s)".format(
                        imgFile.filename, rect.numX, rect.numY))
                  }
                } else {
                  // Without resizing, the crop is copied into a blank slice of the common size so
                  // every slice matches.
                  val ipDst = base.mk(numX, numY)
                  UtilImg.blitterInSitu(ipDst, base.asType(ip, true), Blitter.COPY)
                  acc += ((ipDst, imgFile.filename))
                }
              }
          }
        }
      })
    })
  }

  private def calcNumXNumY(imgFiles: Array[ImgFile],
    givenNumX: Int, givenNumY: Int,
    numRegions: Int): (Int, Int) = {
    val rects = for {
      imgFile <- imgFiles
      if imgFile.numAnn > 0
      rect <- imgFile
    } yield rect

    def calc(given: Int, get: Ann => Int): Int = {
      given match {
        // A positive size is used as given; otherwise the constant picks a statistic, e.g. widths
        // 30, 50, 40 give 50 for Max, 30 for Min and 120/3 = 40 for Mean.
        case _ if given > 0 => given
        case Ijp.Max => rects.map(get).foldLeft(0)(math.max)
        case Ijp.Mean => rects.map(get).foldLeft(0)(_ + _) / numRegions
        case Ijp.Min => rects.map(get).foldLeft(Int.MaxValue)(math.min)
      }
    }

    (calc(givenNumX, _.numX), calc(givenNumY, _.numY))
  }
}
