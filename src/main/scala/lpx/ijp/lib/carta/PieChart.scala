/*
 * Draws a pie-chart image from a clustered histogram. Each cell of the cluster's sx-by-sy grid
 * gets a circle whose area scales with the cell's total count. The circle is split into wedges,
 * one per group with a nonzero count, colored from an RGB list that is reused cyclically when
 * there are more groups than colors. The main entry takes five arguments, loads the three input
 * files through the string overload of mkIp and saves the result as TIFF.
 */
package lpx.ijp.lib.carta

import java.awt.{Color => AwtColor}

import ij.gui.Toolbar
import ij.process.{ColorProcessor, ImageProcessor}

import lpx.ijp.lib.{Util, UtilFile, UtilImg}

/** Creates "pie chart"-like images from clustered histograms.
  *
  * Invoke with arguments:
  *
  *     <width> <clFile> <grpFile> <rgbFile> <dstTiff>
  *
  * where:
  *   - `width` is horizontal size of the image to be generated (in pixels)
  *   - `clFile` is the cluster file
  *   - `grpFile` is the group file
  *   - `rgbFile` is the RGB file
  *   - `dstTiff` is the output image file (TIFF format)
  */
object PieChart extends Util.AppBase {
  override def main(args: Array[String]) = {
    if (args.size != 5)
      usage("<width> <clFile> <grpFile> <rgbFile> <dstTiff>")
    UtilImg.saveAsTiff(
      mkIp(
        width   = args(0).toInt,
        clFile  = args(1),
        grpFile = args(2),
        rgbFile = args(3)
      ),
      args(4)
    )
  }

  def mkIp(
    widthIp:  Int,
    cl:       Cluster,
    grpMgr:   GroupMgr,
    rgbs:     Array[AwtColor]
  ): ImageProcessor = {
    val (sx, sy)  = cl.somSize
    val numGrp    = grpMgr.groups.size
    // hists is indexed [y][x][group]; pops and maxPop below are derived from it, so the radius of
    // each cell is relative to the busiest cell.
    val hists     = cl.mkHists()(grpMgr)

    val pops: Array[Array[Int]] = // population count
      Array.ofDim[Int](sy, sx)

    for {
      y <- 0 until sy
      x <- 0 until sx
    } {
      var acc = 0
      for (k <- 0 until numGrp)
        acc += hists(y)(x)(k)
      pops(y)(x) = acc
    }

    var maxPop = 0
    for {
      y <- 0 until sy
      x <- 0 until sx
    } {
      if (pops(y)(x) > maxPop) maxPop  = pops(y)(x)
    }

    // Integer division: for widthIp 500 and sx 7, widthNode is 71, so the cells fill 497 of the
    // 500 columns and heightIp is 71 * sy; a widthIp below sx gives 0 and fails the require.
    val widthNode   = widthIp / sx
    val maxRadius   = widthNode / 2.0
    val halfNode    = widthNode / 2
    val heightIp    = widthNode * sy

    require(widthIp > 0 && heightIp > 0, "widthIp too small")

    val awtImg = new java.awt.image.BufferedImage(
      widthIp, heightIp, java.awt.image.BufferedImage.TYPE_INT_RGB
    )
    val g = awtImg.createGraphics()
    // The background uses ImageJ's current toolbar background color.
    g.setColor(Toolbar.getBackgroundColor)
    g.fillRect(0, 0, widthIp, heightIp)

    for (y <- 0 until sy) {
      val hists_y = hists(y)
      val pops_y  = pops(y)
      for (x <- 0 until sx) {
        val hist          = hists_y(x)
        val numRoiInNode  = pops_y(x).toDouble
        val ox            = (widthNode * x + halfNode)
        val oy            = (widthNode * y + halfNode)
        val ratio         = numRoiInNode / maxPop
        // The square root makes the area, not the radius, proportional to the count: a cell with a
        // quarter of maxPop gets half of maxRadius.
        val radius= maxRadius * math.sqrt(ratio)
        val x0    = math.round(ox - radius).toInt
        val y0    = math.round(oy - radius).toInt
        val diameter = math.round(2 * radius).toInt
        // Wedges start at 12 o'clock and advance counterclockwise (AWT's positive direction),
        // beginning with the highest group index.
        var angle0 = 90
        val factor = 360.0 / numRoiInNode
        var lastDrawIdx = -1;
        for (k <- numGrp - 1 to 0 by -1 if hist(k) > 0) {
          g.setColor(rgbs(k % rgbs.size))
          // Each width is rounded on its own, so the widths need not total 360: counts 1, 3, 3
          // give 51 + 154 + 154 = 359.
          val angleWidth = math.round(factor * hist(k)).toInt
          g.fillArc(x0, y0, diameter, diameter, angle0, angleWidth)
          angle0 += angleWidth
          lastDrawIdx = k
        }
        // Going clockwise from 90 covers the sliver left just before the start angle when the
        // rounded widths total less than 360.
        if (lastDrawIdx != -1) { // redraw the last wedge clockwise from the start angle
          g.setColor(rgbs(lastDrawIdx % rgbs.size))
          val angleWidth = math.round(factor * hist(lastDrawIdx)).toInt
          g.fillArc(x0, y0, diameter, diameter, 90, - angleWidth)
        }
      }
    }

    new ColorProcessor(awtImg)
  }

  def mkIp(width: Int, clFile: String, grpFile: String, rgbFile: String) : ImageProcessor =
    mkIp(
      widthIp   = width,
      cl        = Cluster.loadFile(clFile),
      grpMgr    = GroupMgr.loadFile(grpFile),
      rgbs      = loadRgbFile(rgbFile)
    )

  /**
   * Each non-blank line not starting with # must hold exactly three integer fields, read as red,
   * green and blue; AWT's Color rejects values outside 0–255.
   */
  def loadRgbFile(filename: String): Array[AwtColor] =
    (for {
      l <- UtilFile.file2lines(filename)
      l2 = l.trim
      if l2.nonEmpty && !l2.startsWith("#")
    } yield {
      val flds  = Util.splitBySpacesOr(l2)
      require(flds.size == 3, "flds.size must be 3")
      val r = flds(0).toInt
      val g = flds(1).toInt
      val b = flds(2).toInt
      new AwtColor(r,g,b)
    }).toArray
}
