/*
 * Slides the reference image over each target slice in step-pixel offsets and writes the
 * similarity score for each offset into the returned image at that offset's top-left pixel.
 */
package lpx.ijp.lib.registration.cmp_ref_img

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.registration.similarities.Similarity

final class All
(ipRef: ImageProcessor, similarity: Similarity, step: Int = 1)
extends ProcConv {
  private val (refNumX, refNumY) = UtilImg.dim(ipRef)

  def titlePostfix = mkTitle("cria", similarity.name, step)
  
  def procSli(ipTgt: ImageProcessor) = { ImgF mkRet (ipTgt,
    ipDst => {
      // Adding NaN turns every pixel into NaN, so any pixel the loop skips holds no score.
      ipDst.add(Double.NaN)
      
      val comparator = similarity mkComparator (ipTgt, ipRef)
      
      val (tgtNumX, tgtNumY) = UtilImg dim ipTgt
      // Número de pixels válidos, para não sair da img em caso do ref não caber
      val width = tgtNumX min refNumX
      val height = tgtNumY min refNumY
      
      // Only offsets where the reference fits entirely are visited: with a target 100 wide, a
      // reference 30 wide and step 10, x runs 0, 10, …, 70.
      for {
        y <- 0 to tgtNumY - refNumY by step
        x <- 0 to tgtNumX - refNumX by step
      } {
        ipDst setf (x, y, comparator get (x, y,
                                          0, 0, width, height))
      }
    })
  }
}
