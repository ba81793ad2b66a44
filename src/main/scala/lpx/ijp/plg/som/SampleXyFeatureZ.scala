/*
 * Treats each pixel as a sample whose features are its values down the slices, trains a SOM on all
 * pixels, and returns a two-slice stack holding each pixel's BMU x and y.
 */
package lpx.ijp.plg.som

import ij.ImageStack
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.cluster.BlSom
import lpx.ijp.lib.ImgF

final class SampleXyFeatureZ(
  somX: Int, somY: Int, iter1: Int, iter2: Int
) extends ProcStk {

  override def titlePostfix = mkTitle(
    "somSampleXyFeatureZ",
    iter1,
    iter2
  )

  override def procStk(ist: ImageStack) = {
    val (dimX, dimY, dimZ) = dim(ist)
    val ips       = ist2ips(ist)
    val numVects  = dimX * dimY
    val vects     = Array.ofDim[Float](numVects, dimZ)
    (0 until vects.length).foreach {
      i => {
        val vectsI = vects(i)
        for ((ip, z) <- ips.zipWithIndex) {
          vectsI(z) = ip.getf(i)
        }
      }
    }

    val somHdl = new BlSom(dimZ, somX, somY)
    somHdl.init(vects)
    // Training runs in two phases. For a 10 by 10 map, the second argument is 10 and then max(3,
    // 5) = 5.
    somHdl.train(vects, (somX + somY) / 2f, iter1)
    val idx = somHdl.trainAndGetBmus(
      vects, 3f max (somX + somY) / 4f, iter2
    ); val (bmuXs, bmuYs) = somHdl.idx2xy(idx)

    val ipX = ImgF.mk(ips(0))
    val ipY = ImgF.mk(ips(0))
    (0 until bmuXs.length).foreach {
      i => {
        ipX.setf(i, bmuXs(i))
        ipY.setf(i, bmuYs(i))
      }
    }

    ips2ist(Array(ipX, ipY), Array("bmuX", "bmuY"))
  }

}
