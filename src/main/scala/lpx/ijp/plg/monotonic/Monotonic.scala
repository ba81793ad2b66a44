/*
 * Caps intensities so they never rise moving away from seed points: a distance map from the seeds
 * orders all pixels, and each pixel is capped by its closer neighbours.
 */
package lpx.ijp.plg.monotonic

import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Geom.Point2d
import lpx.ijp.plg.dist_trfm.Edt

import ij.gui.PointRoi
import ij.process.ImageProcessor

class Monotonic(connect4: Boolean, pointRoi: PointRoi) extends
    lpx.ijp.lib.ProcConv {
  
  private val seeds: Array[(Int, Int)] = {
    val xs = pointRoi.getXCoordinates
    val ys = pointRoi.getYCoordinates
    
    xs zip ys
  }
  require(seeds.nonEmpty)
  
  override def titlePostfix: String = mkTitle(
      "mono", connect4, pointRoi.getNCoordinates)
  
  override def procSli(ipSrc: ImageProcessor): ImageProcessor = {
    val (w, h) = UtilImg.dim(ipSrc)
    // Seed pixels are 0 on a 255 background, the input to the distance transform.
    val ipSeeds = Img8.mkRet(ipSrc) { ip =>
      ip.set(255)
      ip.setValue(0)
      ip.fill(pointRoi)
    }
    val ipDist = new Edt(false).procSli(ipSeeds)
    
    // all pixels, ordered by their distance from the seed points
    val points = (
        for {
          y <- 0 until h
          x <- 0 until w
        } yield {
          val v = ipDist.getf(x, y)
          
          Point2d(x, y, v)
        }).toArray.sortBy(_.value)
    
    // in-bounds neighbours that lie closer to the seeds
    def getConnectedUpstreams(x: Int, y: Int): Seq[(Int, Int)] = {
      val thisDist = ipDist.getf(x, y)
      
      val nears = if (connect4) UtilImg.neighbors4(x, y) else
        UtilImg.neighbors8(x, y)
      nears.filter {
        case (nx, ny) => {
          // Strictly closer only, so equal-distance neighbours never cap each other.
          nx >= 0 && nx < w && ny >= 0 && ny < h &&
            ipDist.getf(nx, ny) < thisDist
        }
      }
    }
    
    // Ascending distance means every upstream pixel is already final when read.
    ImgF.dupRet(ipSrc, false) { ipRet =>
      for {
        Point2d(x, y, _) <- points
      } {
        val orgInt = ipRet.getf(x, y)
        val upstreams = getConnectedUpstreams(x, y)
        // Pixels with no closer neighbour, such as seeds, keep their value.
        val newInt = if (upstreams.isEmpty) orgInt else {
          val upstreamMaxInt = (
              for { (ux, uy) <- upstreams } yield ipRet.getf(ux, uy)).max
          
          // E.g. value 80 with brightest upstream 50 becomes 50; value 30 stays 30.
          math.min(orgInt, upstreamMaxInt)
        }
        ipRet.setf(x, y, newInt)
      }
    }
  }
}
