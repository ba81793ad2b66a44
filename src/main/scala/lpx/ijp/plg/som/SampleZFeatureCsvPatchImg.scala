/*
 * Treats each slice as one sample whose features come from the CSV vectors, and trains a SOM on
 * them. It then tiles the slices into a mosaic with one tile per map unit. Slices that share a BMU
 * go to successive output slices.
 */
package lpx.ijp.plg.som

import ij.ImageStack
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.{ImgBase, Util, UtilImg}

final class SampleZFeatureCsvPatchImg(
  somX: Int, somY: Int, iter1: Int, iter2: Int, vects: Array[Array[Float]]
) extends ProcStk {

  override def titlePostfix = mkTitle(
    "somSampleZFeatureCsvPatchImg",
    iter1,
    iter2
  )

  override def procStk(ist: ImageStack) = {
    val somHdl = new lpx.ijp.lib.cluster.BlSom(vects(0).length, somX, somY)
    somHdl.init(vects)
    somHdl.train(vects, (somX + somY) / 2f, iter1)
    val idxs = somHdl.trainAndGetBmus(
      vects, 3f max (somX + somY) / 4f, iter2
    ); val (xs, ys) = somHdl.idx2xy(idxs)

    val bmuXys   = xs.zip(ys)
    // depth of the output stack: the largest number of slices sharing one BMU
    val somZ     = Util.accMap[(Int, Int), Int] { acc =>
      bmuXys.foreach(bmuXy => acc(bmuXy) = acc.getOrElse(bmuXy, 0) + 1)
    }.toMap.values.max
    // res(x)(y) lists the slice indices that map to unit (x, y), with -1 marking an empty slot.
    val res      = Array.fill(somX, somY, somZ)(-1)
    for (((bmuX, bmuY), imgIdx) <- bmuXys.zipWithIndex) {
      // Each slice takes the first free slot. Since somZ is the largest count, a free slot always
      // exists. For example, three slices at (2,4) fill slots 0, 1 and 2.
      val bmuZ = res(bmuX)(bmuY); bmuZ(bmuZ.indexOf(-1)) = imgIdx
    }

    val ips      = UtilImg.ist2ips(ist)
    val (dimX, dimY, _) = UtilImg.dim(ist)
    // For example, 64 by 64 slices on a 10 by 10 map give a 640 by 640 output.
    val (dstX, dstY) = (dimX * somX, dimY * somY)
    ImgBase(ist).mkFilledIstRet(dstX, dstY, res(0)(0).length) {
      istDst =>
        val ipsDst = UtilImg.ist2ips(istDst)
        for (
          (unitYz, x) <- res.zipWithIndex;
          (unitZ, y) <- unitYz.zipWithIndex;
          (unit, z) <- unitZ.zipWithIndex
        ) {
          // Slice unit is copied into output slice z at the tile offset for (x, y).
          if (-1 != unit) UtilImg.blitterXyInSitu(
            ipsDst(z), ips(unit), 0, x * dimX, y * dimY
          )
        }
    }
  }

}
