/*
 * Draws, for each group, the path its elements take across the map grid as one slice of an image
 * stack, titled with the group's title. Node size comes from the image width and grid size. The
 * tile centres visited are collected in order, then joined by lines and optional dots whose value
 * rises with the element's position.
 */
package lpx.ijp.lib.carta

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, UtilImg, Util}

object SegLineOnMap {
  def mkIst(cl: Cluster, grpMgr: GroupMgr, widthIp: Int, lineWidth: Int, dotRadius: Int) =
    (new SegLineOnMap(cl, grpMgr, widthIp, lineWidth, dotRadius)).mkIst
  
  def mkIst(clFile: String, grpFile: String, widthIp: Int, lineWidth: Int, dotRadius: Int): ij.ImageStack =
    mkIst(Cluster.loadFile(clFile), GroupMgr.loadFile(grpFile), widthIp, lineWidth, dotRadius)
}

private final class SegLineOnMap (cl: Cluster, grpMgr: GroupMgr, widthIp: Int, lineWidth: Int, dotRadius: Int) {
  private val numGrp = grpMgr.groups.size
  require(numGrp >= 1, "group not found")
  private val (numX, numY) = cl.somSize
  /**
   * Node width in pixels; the image height keeps nodes square, e.g. widthIp 300 on a 10×7 grid
   * gives 30 px nodes and a 210 px tall image.
   */
  private val widthNode = widthIp.toDouble / numX
  private val halfNode = widthNode / 2
  private val heightIp = math.ceil(widthNode * numY).toInt
  
  def mkIst = UtilImg.genIst { acc =>
    for (grp <- grpMgr.groups) acc += ((mkIp(grp), grp.title))
  }
  
  private def mkIp(grp: Group) = ImgF.mkRet(widthIp, heightIp) { ip =>
    ip.setLineWidth(lineWidth)
    val tilesXy = Util.accArr[(Int, Int, Int)] { acc =>
      var lastX = -1
      var lastY = -1
      for ((e, i) <- grp.toElems(cl).zipWithIndex) {
        val awtPoint = e.toPtInPatch
        val (x, y) = (awtPoint.x, awtPoint.y)
        // consecutive elements on the same tile are recorded only once
        if (lastX != x || lastY != y) {
          lastX = x; lastY = y
          // The value is the element's 1-based position in the group, so a run of elements on one
          // tile keeps the value of the first one.
          acc += ((toIpCoor(x), toIpCoor(y), i+1))
        }
      }
    }
    
    // Each segment gets the mean value of its two ends and is drawn over the dot at its start. The
    // last dot is drawn after the loop, which also covers a path that visits only one tile.
    for (((t1, t2), i) <- tilesXy.zip(tilesXy.drop(1)).zipWithIndex) {
      val (x0, y0, intensity0) = t1
      val (x1, y1, intensity1) = t2
      drawDot(i, tilesXy, ip)
      ip.setValue((intensity0 + intensity1) / 2.0)
      ip.drawLine(x0, y0, x1, y1)
    }
    if (tilesXy.nonEmpty) drawDot(tilesXy.size-1, tilesXy, ip)
  }
  
  /**
   * Centre of node v, e.g. v 2 with 30 px nodes gives 2*30+15 = 75.
   */
  private def toIpCoor(v: Int) = math.round(v * widthNode + halfNode).toInt
  
  private def drawDot(idxInTiles: Int, tilesXy: Array[(Int, Int, Int)], ip: ImageProcessor) {
    if (dotRadius <=0) return
    val (x, y, v) = tilesXy(idxInTiles)
    ip.setValue(v)
    ip.fillOval(x - dotRadius, y - dotRadius, 2*dotRadius, 2*dotRadius)
  }
}
