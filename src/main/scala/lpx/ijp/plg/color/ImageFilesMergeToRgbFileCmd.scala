/*
 * Merges up to three grey-level image files into one RGB image stack and saves it. Each file/scale
 * argument pair becomes a BandFile: "-" gives a band of zeros with an empty title, and any other
 * name is opened and converted to 8-bit with the chosen scaling. All opened bands must share one
 * (width, height, slices) size. Each output slice packs the three intensities per pixel and joins
 * the three source titles with "/".
 */
package lpx.ijp.plg.color

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.filter2d.ToByteType
import lpx.ijp.lib.Util

object ImageFilesMergeToRgbFileCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if(args.size != 7)
      usage(
        "<red-file> <red-scale> <green-file> <green-scale> <blue-file> <blue-scale> <output-file>\n" +
        "*-file: - means not used\n" +
        "*-scale: slice stack none")

    val bandR = openFile(args(0), args(1))
    val bandG = openFile(args(2), args(3))
    val bandB = openFile(args(4), args(5))
    val bands = Array(bandR, bandG, bandB)

    // Unused bands report None and drop out here, so the set holds one entry only when all opened
    // files agree; if all three are "-" the set is empty and the require fails.
    val dims = bands.map(_.getDim()).filter(_.isDefined).map(_.get).toSet
    require(dims.size ==1, "dimension mismatch or image file not specified")
    val (w, h, n) = dims.head
    val numXy = w*h
    val istDst = UtilImg.mkIst(n, z => {
      val ipDst = ImgC.mkRet(w, h, (ip: ImageProcessor) => {
        for(i <- 0 until numXy) {
          val r = bandR.getIthIntensity(z, i)
          val g = bandG.getIthIntensity(z, i)
          val b = bandB.getIthIntensity(z, i)
          // With 8-bit inputs the channels fill separate bytes, so r=200, g=10, b=5 packs to
          // 0xC80A05.
          ip.set(i, (r<<16) + (g<<8) + b)
        }
      })
      val title = bandR.getTitleAtZ(z) + "/" + bandG.getTitleAtZ(z) + "/" + bandB.getTitleAtZ(z)

      (ipDst, title)
    })

    UtilImg.saveAs(istDst, args(6))
  }

  private def openFile(filename:String, scale:String):BandFile =
    if(filename==null || filename!="-") {
      val istSrc =  UtilImg.openAsIstOrRaise(filename)
      val istBand = scale.toLowerCase match {
        case "slice" => (ToByteType.SliScale(istSrc))
        case "stack" => (ToByteType.StkScale(istSrc))
        case "none" =>  (ToByteType.NoScale(istSrc))
      }
      // Pixels come from the 8-bit converted stack, but titles come from the source stack.
      new BandFileContain(UtilImg.ist2ips(istBand), UtilImg.ist2titles(istSrc))
    } else
      BandFileEmpty

  private object BandFileEmpty extends BandFile{
    override def getIthIntensity(z:Int, i:Int) = 0
    override def getDim():Option[(Int, Int, Int)] = None
    override def getTitleAtZ(z:Int) = ""
  }

  private final class BandFileContain(
    ips8:Array[ImageProcessor], titles:Array[String]
  ) extends BandFile {
    /**
     * i indexes the flattened slice, so pixel (x, y) is at i = y*w + x.
     */
    override def getIthIntensity(z:Int, i:Int) = ips8(z).get(i)
    override def getDim() = Some(UtilImg.dim(ips8))
    override def getTitleAtZ(z:Int) = titles(z)
  }

  private trait BandFile {
    def getIthIntensity(z:Int, i:Int):Int
    def getDim():Option[(Int,Int,Int)]
    def getTitleAtZ(z:Int):String
  }

}
