// Stands in for JPedal's org.jpedal.PdfDecoder (not served on Maven Central): the members UtilImg calls, done by PDFBox.
package org.jpedal

import java.awt.image.BufferedImage
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer

/** renderToImage is accepted for the same call; pages are always rendered to images. */
final class PdfDecoder(renderToImage: Boolean) {
  private var doc: Option[(PDDocument, PDFRenderer)] = None

  def openPdfFile(filename: String): Unit = {
    closePdfFile()
    val d = PDDocument.load(new File(filename))
    doc = Some((d, new PDFRenderer(d)))
  }

  def getPageCount: Int = doc.get._1.getNumberOfPages

  /** Pages count from 1; rendered in RGB at 72 dpi (one pixel per point). */
  def getPageAsImage(page: Int): BufferedImage = doc.get._2.renderImage(page - 1)

  def closePdfFile(): Unit = {
    doc.foreach(_._1.close())
    doc = None
  }
}
