package lpx.ijp.plg.swap_axis

import ij.ImageStack
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgBase

object SwapAxis {

  /** Swap axis x y */
  def swapXy(
      istSrc: ImageStack   // (Width, Height, Depth)
  ): ImageStack            // (Width, Height, Depth)
  = {
    val (width, height, depth) = UtilImg.dim(istSrc)
    // The output is height wide and width high at the same depth, so slice z still matches source
    // slice z and its title can be copied.
    val istDst = swapBase(istSrc, height, width, depth, { (ips, x, y, z) => ips(z).get(y, x) })
    copySliceTitles(istSrc, istDst)
    istDst
  }

   /** Swap axis y z */
  def swapYz(
      istSrc: ImageStack   // (Width, Height, Depth)
  ): ImageStack            // (Width, Height, Depth)
  = {
    val (width, height, depth) = UtilImg.dim(istSrc)
    // Rows and slices trade places: a 100x50x10 stack becomes 100x10x50, and each output slice
    // gathers one row from every source slice, so titles stay empty.
    swapBase(istSrc, width, depth, height, { (ips, x, y, z) => ips(y).get(x, z) })
  }

  /** Swap axis z x */
  def swapZx(
    istSrc: ImageStack   // (Width, Height, Depth)
  ): ImageStack            // (Width, Height, Depth)
  = {
    val (width, height, depth) = UtilImg.dim(istSrc)
    swapBase(istSrc, depth, height, width, { (ips, x, y, z) => ips(x).get(z, y) })
  }

  private[this] def swapBase(
      istSrc: ImageStack,             // (Width, Height, Depth)
      dstX: Int,
      dstY: Int,
      dstZ: Int,
      proc: (Array[ij.process.ImageProcessor], Int, Int, Int) => Int
  ): ImageStack = {
    val ipsSrc = UtilImg.ist2ips(istSrc)
    // New slices take their pixel type from the first source slice, so the stack must hold at
    // least one slice.
    val imgBase = ImgBase(ipsSrc(0))
    UtilImg.mkIst(dstZ, z => {
      val ipDst = imgBase.mk(dstX, dstY)
      (0 until dstY).foreach(y =>
        (0 until dstX).foreach(x =>
          ipDst.set(x, y, proc(ipsSrc, x, y, z))
        )
      )
      (ipDst, "")
    })
  }

  /** Copy the slice-titles one-by-one. */
  private[this] def copySliceTitles(
      istSrc: ImageStack,
      istDst: ImageStack) {
    (0 until istDst.getSize).foreach(z =>
      istDst.setSliceLabel(istSrc.getSliceLabel(z + 1), z + 1)
    )
  }

}
