/*
 * Places items on a grid of square tiles and links each one to a rectangle on one slice of an
 * original image stack. drawPatch paints the item's tile onto a shared canvas and records where it
 * landed. isIn and getRoiInPatch read that record, so they must be called after drawPatch. Items
 * are read from comma-separated lines and written back as the same eight fields.
 */
package lpx.ijp.lib.carta

import java.awt.Point
import java.awt.Polygon

import ij.ImageStack
import ij.gui.Roi
import ij.process.ImageProcessor

import lpx.ijp.lib.SqZ
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoiMgr

/**
 * The constructor is private, so new instances come only from the companion factories or from
 * updateSomXy.
 */
class ClusterElem private (
  val id: Int,    // id assigned in features file
  val somX: Int,
  val somY: Int,
  orgImgX0: Int,
  orgImgY0: Int,
  orgImgZ: Int,
  orgImgWidth: Int,
  orgImgHeight: Int) {

  /**
   * These fields are set by drawPatch and stay zero until it runs, so calling isIn or
   * getRoiInPatch before it uses an empty box at the origin.
   */
  private var x0InPatch = 0
  private var y0InPatch = 0
  private var widthInPatch = 0
  private var heightInPatch = 0

  private var xcInPatch = 0.0
  private var ycInPatch = 0.0

  // Whether the last drawPatch drew this element as its tile's front one, with its image and mark
  private var foreground = false

  /**
   * Writes the eight fields in the same order fromCsvStr reads them.
   */
  def lineInFile: String = Array(id, somX, somY,
    orgImgX0, orgImgY0, orgImgZ, orgImgWidth, orgImgHeight).mkString(",")

  def isForeground: Boolean = foreground

  def toPtInPatch = new Point(somX, somY)

  def drawPatch(
    ipDst: ImageProcessor, imgBase: ImgBase,
    drawOrgImg: Boolean, istOrg: Option[ImageStack],
    patchSizeBase: Int, zoomRatio: Double,
    mark: Char, foreground: Boolean) {

    this.foreground = foreground

    // A tile's corner is its grid cell times the tile size, so with patchSizeBase 40 and somX 3
    // the tile starts at x 120.
    x0InPatch = patchSizeBase * somX
    y0InPatch = patchSizeBase * somY
    widthInPatch = patchSizeBase
    heightInPatch = patchSizeBase

    // Pasting resized patch
    if (isForeground && drawOrgImg) {
      //  Getting resized image
      getResizedPatch(istOrg, imgBase, patchSizeBase, zoomRatio).foreach { ipPatch =>
        // The recorded box takes the resized image's real size, which can be narrower than the
        // tile, so the center used by isIn follows the drawn image.
        widthInPatch = ipPatch.getWidth
        heightInPatch = ipPatch.getHeight
        ipDst.insert(ipPatch, x0InPatch, y0InPatch)
      }
    }

    xcInPatch = x0InPatch + widthInPatch / 2.0
    ycInPatch = y0InPatch + heightInPatch / 2.0

    if (isForeground && mark != ' ') {
      // With patchSizeBase 30 the letter's baseline sits 15 pixels right of and 20 pixels below
      // the tile corner.
      ipDst.drawString(mark.toString, x0InPatch + patchSizeBase / 2, y0InPatch + 2 * patchSizeBase / 3)
    }
  }

  override def toString = {
    "%s [%s %s] (%s-%s, %s-%s, %s)".format(
      id, somX, somY,
      orgImgX0, orgImgX0 + orgImgWidth,
      orgImgY0, orgImgY0 + orgImgHeight,
      orgImgZ)
  }

  def isIn(pol: Polygon) = pol.contains(xcInPatch, ycInPatch)

  def getSqZInOrg: SqZ = new SqZ(orgImgX0, orgImgY0,
    orgImgWidth, orgImgHeight, orgImgZ)

  def getRoiOrg(ann: String): Roi = UtilRoiMgr.makeRoi(
    orgImgX0, orgImgY0,
    orgImgWidth, orgImgHeight, orgImgZ, ann)

  def getRoiInPatch(): Roi = UtilRoiMgr.makeRoi(
    x0InPatch, y0InPatch,
    widthInPatch, heightInPatch, 0, "")

  def isEqualInOrgImg(x0: Int, y0: Int,
                      width: Int, height: Int, z: Int): Boolean =
    (orgImgX0 == x0 && orgImgY0 == y0 && orgImgWidth == width &&
      orgImgHeight == height && orgImgZ == z)

  /**
   * The copy starts with an unset layout and foreground false until it is drawn again.
   */
  def updateSomXy(newSomX: Int, newSomY: Int) = new ClusterElem(
    id, newSomX, newSomY,
    orgImgX0, orgImgY0, orgImgZ, orgImgWidth, orgImgHeight)

  private def getResizedPatch(istOrg: Option[ImageStack],
                              imgBase: ImgBase,
                              patchSizeBase: Int,
                              zoomRatio: Double): Option[ImageProcessor] = {
    istOrg flatMap { ist =>
      // Getting original image patch
      if (orgImgWidth > 0) {

        // orgImgZ counts slices from 0, while ImageStack counts from 1.
        val ipOrg = imgBase.asType(ist.getProcessor(orgImgZ + 1), true)

        ipOrg.setRoi(orgImgX0, orgImgY0, orgImgWidth, orgImgHeight) //roi for crop
        val ipPatch = ipOrg.crop //ip patch of org img
        ipOrg.resetRoi

        //  Getting resized image
        ipPatch.setInterpolate(true)
        // A patch wider than it is tall is scaled to width base×zoom, and its height follows the
        // ratio. Otherwise the height is set, so base 40, zoom 1.5 and a 30×60 crop give 30×60.
        val ipResized = UtilImg.dim(ipPatch) match {
          case (w, h) if w > h => ipPatch.resize((patchSizeBase * zoomRatio).round.toInt)
          case (w, h) =>
            ipPatch.resize((patchSizeBase * zoomRatio * w / h).round.toInt,
              //height >= width, so h is used for ratio
              (patchSizeBase * zoomRatio).round.toInt)
        }

        Some(ipResized)

      } else {
        None
      }
    }
  }

}

object ClusterElem {

  def elems2roisInPatch(elems: Array[ClusterElem]): Array[Roi] = {
    elems.map { elem => elem.getRoiInPatch }
  }

  def fromCsvStr(str: String) = {
    // With limit 9, anything after the eighth comma stays in a ninth field that is ignored. Fewer
    // than eight fields throws.
    val flds = str.split(",", 9)

    val id = flds(0).toDouble.toInt
    val somX = flds(1).toDouble.toInt
    val somY = flds(2).toDouble.toInt
    val orgImgX0 = flds(3).toDouble.toInt
    val orgImgY0 = flds(4).toDouble.toInt
    val orgImgZ = flds(5).toDouble.toInt
    val orgImgWidth = flds(6).toDouble.toInt
    val orgImgHeight = flds(7).toDouble.toInt

    new ClusterElem(
      id, somX, somY,
      orgImgX0, orgImgY0,
      orgImgZ, orgImgWidth, orgImgHeight)
  }

  def mkFromFeatureFileRoi(somX: Int, somY: Int,
                           ftRoi: FeatureFileRoi) = new ClusterElem(
    ftRoi.id, somX, somY,
    ftRoi.x0, ftRoi.y0, ftRoi.z,
    ftRoi.width, ftRoi.height)

}
