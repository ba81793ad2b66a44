/*
 * Converts between ImageJ stacks and Arr3d volumes, one processor per z slice, and computes
 * running sums along x for each (y, z) row. The in-place passes read and write the same array
 * safely, because each voxel is read before it is overwritten.
 */
package lpx.ijp.lib

import ij.ImageStack
import ij.process.ImageProcessor

import ImgF._
import UtilImg._

object Arr3dUtil {
    def fromIst(ist: ImageStack): Arr3d = { fromIps(ist2ips(ist)) }
    private def fromIps(ips: Array[ImageProcessor]): Arr3d = {
        // Dimensions come from the first slice, so an empty stack fails here. Every other slice is
        // expected to share that width and height.
        val arrDst = new Arr3d(ips(0).getWidth, ips(0).getHeight, ips.length)
        UtilImg.iterIpsZ(ips, (ipSrc, z) => {
            arrDst.iterXy(z, (elem, x, y) => {
                arrDst(x, y, z) =  ipSrc.getf(x, y)
            })
        })
        arrDst
    }

    def toIst(arr: Arr3d): ImageStack = { ips2ist(toIps(arr)) }
    private def toIps(arr: Arr3d): Array[ImageProcessor] = {
        (0 until arr.numZ).map(z => {
            val ip = mk(arr.numX, arr.numY)
            arr.iterXy(z, (elem, x, y) => ip.setf(x, y, elem))
            ip
        }).toArray
    }

    def cumSumInSitu(arr: Arr3d): Unit = { cumSumTo(arr, arr) }
    private def cumSumTo(arrSrc: Arr3d, arrDst: Arr3d): Unit = {
        for(k <- 0 until arrSrc.numZ; j <- 0 until arrSrc.numY){
            // The sum restarts at zero for each row, so row values 1,2,3 become 1,3,6.
            var acc = 0f
            arrSrc.iterX(j, k, (elem, x) => {
                acc += elem
                arrDst(x, j, k) = acc
            })
        }
    }

    def cumSumDiffInSitu(arr: Arr3d): Unit = { cumSumDiffTo(arr, arr) }
    private def cumSumDiffTo(arrSrc: Arr3d, arrDst: Arr3d): Unit = {
        for(k <- 0 until arrSrc.numZ; j <- 0 until arrSrc.numY){
            var pre = 0f
            var acc = 0f
            arrSrc.iterX(j, k, (elem, x) => {
                // Adds absolute steps, starting from a previous value of 0, so 2,5,3 becomes
                // 2,5,7.
                acc += (elem - pre).abs
                pre = elem
                arrDst(x, j, k) = acc
            })
        }
    }
}
