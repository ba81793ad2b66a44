/*
 * Immutable dendrogram drawing settings plus the renderer that uses them. mkIp fills a white
 * canvas and sizes leaf patches from the padding and leaf count. It then has Ward.drawToIp call a
 * drawer for each leaf, which pastes a zoomed crop and writes a label.
 */
package lpx.ijp.lib.carta

import java.awt.{Color, Font}

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.cluster.Ward
import lpx.ijp.lib.{ImgBase, UtilImg}

/** Drawing attributes of the dendrogram
  *
  * @param numX Number of pixel in x
  * @param numY Number of pixel in y
  * @param pad Padding size
  * @param drawPatch True to draw patch images
  * @param zoomRatio Ratio to zoom from the ROI image
  * @param drawStr Strings to draw
  * @param fontPt Font size in points
  *
  */
final case class DendroDrawAttr(
  numX       : Int,
  numY       : Int,
  pad        : Int,
  drawPatch  : Boolean,
  zoomRatio  : Double,
  drawStr    : Symbol,
  fontPt     : Int
) {
  def updateNumXy(newNumX: Int, newNumY: Int) =
    copy(numX = newNumX, numY = newNumY)

  def updatePad(newPad: Int) = copy(pad = newPad)

  def updateDrawPatch(newDrawPatch: Boolean) =
    copy(drawPatch = newDrawPatch)

  def updateZoomRatio(newZoomRatio: Double) =
    copy(zoomRatio = newZoomRatio)

  def updateDrawStr(newDrawStr: Symbol) =
    copy(drawStr = newDrawStr)

  def updateFontPt(newFontPt: Int) =
    copy(fontPt = newFontPt)

  def mkIp(
    grp: GroupMgr,
    istOrg: ImageStack,
    imgBase: ImgBase,
    head: Ward.Node,
    ft: FeatureFile,
    fpNotUsed: FeaturePattern
  ): ImageProcessor = {
    imgBase.mkRet(numX, numY) { ip =>
      ip setColor Color.WHITE
      ip.fill()
      ip setFont new Font("Serif", Font.BOLD, fontPt)
      ip setJustification ImageProcessor.CENTER_JUSTIFY
      ip setValue 0
      // The patch side is the padding, shrunk when the leaves would not fit, so numX 800, pad 50
      // and 30 ROIs give min(50, round(750/30)) = 25.
      val patchSize = math.min(pad, math.round((numX - pad) / ft.numRois.toDouble).toInt)

      def drawer(id: Int, x: Int, y: Int) = {
        if (drawPatch) {
          ft rois id crop istOrg foreach { ipCrop =>
            val ipRoi = imgBase.asType(ipCrop, scale = false)
            ipRoi setInterpolate true
            val (w, h) = UtilImg.dim(ipRoi)
            val ipResized =
              // Wide crops use the single-argument resize, which keeps aspect ratio. Tall or
              // square crops get height patchSize*zoomRatio with the width scaled in proportion.
              if (w > h) {
                ipRoi resize math.round(patchSize * zoomRatio).toInt
              } else {
                ipRoi.resize(
                  math.round(patchSize * zoomRatio * w / h).toInt,
                  math.round(patchSize * zoomRatio).toInt
                )
              }
            // The patch is centred horizontally on x, with its top one pixel below y.
            ip.insert(ipResized, x - (patchSize / 2), y + 1)
          }
        }

        // grpTitle and grpMark use the first group of the leaf's ROI, or no label when it has
        // none; ann uses the ROI's annotation.
        val str = drawStr match {
          case 'none    => ""
          case 'grpTitle =>
            val grps = grp getById ft.vectIdx2RoiId(id)
            if (grps.nonEmpty)
              grps(0).title
            else
              ""
          case 'grpMark =>
            val grps = grp getById ft.vectIdx2RoiId(id)
            if (grps.nonEmpty)
              grps(0).mark.toString
            else
              ""
          case 'ann     => ft.rois(id).ann
        }

        // Empty labels are skipped, and other labels are drawn one padding below y, under the
        // patch.
        if (str.nonEmpty)
          ip.drawString(str, x, y + pad)
      }

      Ward.drawToIp(ip, pad, head, drawer)
    }
  }
}
