/*
 * Extracts features from an image or a rectangle of it: subclasses implement procSliToRes, which
 * appends feature values to a Result. extract first adds the region centre as "x" and "y";
 * extractWithoutXy leaves those out and, unless names are requested, uses a NonamedResult.
 * mapcsvLines2ftcsvLines runs extract on each CSV row's rectangle and slice, and main prints one
 * tab-separated row per image.
 */
package lpx.ijp.plg.features

import java.awt.Rectangle

import ij.process.ImageProcessor

import lpx.ijp.lib.ImgA
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilImg

trait FeatureBase extends AppBase {
  // slice

  // result holds ABuf[Float] by default
  def featureSetName:String

  final
  def extractWithoutXy(
    ipFull:ImageProcessor,
    rectOpt:Option[Rectangle]=None,
    withNamedResult:Boolean = false
  ) : Result = {
    // A NonamedResult records no names, so only the named variant gives main a header.
    val dstResult : Result = withNamedResult match {
      case true  => new Result()
      case false => new NonamedResult()
    }
    procSliToRes(ipFull, rectOpt, dstResult)
    dstResult
  }

  final
  def extract(
    ipFull:ImageProcessor,
    rectOpt:Option[Rectangle]=None,
    res:Result = new Result()
  ) : Result = {
    // Centre of rectangle (10,20,5,4) is (12.5,22.0); with no rectangle, the whole image's centre
    // is used.
    val (cx, cy) = (rectOpt match {
      case Some(rect) => (rect.getX+rect.getWidth/2.0, rect.getY+rect.getHeight/2.0)
      case None => (ipFull.getWidth/2.0, ipFull.getHeight/2.0)
    })
    res add ("x", cx)
    res add ("y", cy)
    procSliToRes(ipFull, rectOpt, res)
    res
  }

  def cropIfRequired(ipFull:ImageProcessor, rectOpt:Option[Rectangle]) : ImageProcessor = {
    (rectOpt match {
      case Some(rect) => ImgA.cropByRect(ipFull, rect, false)
      case None       => ipFull
    })
  }

  def procSliToRes(ipFull:ImageProcessor, rectOpt:Option[Rectangle], res:Result) : Unit

  // CSV mappers

  def mapcsvLines2ftcsvLines(ist:ij.ImageStack, src:Array[String], dstImgBase:ImgBase) = {
    src.filter( _.nonEmpty ).map( l => {
      if (l.startsWith("#")) {
        l
      } else {
        val flds = {
          val _flds = l.split(",")
          // split drops trailing empty fields, so "a,b," gives two fields and one empty field is
          // put back.
          if (l.trim.endsWith(",")) {
            _flds ++ Array("")
          } else _flds
        }
        // Columns 2 to 6 hold x, y, zero-based slice, width and height; the slice gets +1 because
        // stack slices start at 1.
        val (x0, y0) = ( flds(2).toInt, flds(3).toInt )
        val (width, height) = ( flds(5).toInt, flds(6).toInt )
        val z = flds(4).toInt
        // extract feature vector
        val ip = dstImgBase.asType( ist.getProcessor( z + 1 ), false )
        val res = new Result()
        this.extract(
          ip, Some(new Rectangle(x0, y0, width, height)), res
        )
        "%s,%s".format( flds.take(8).mkString(","), res.values.mkString(",") )
      }
    })
  }

  def genHeader(name:String) = {
    "#XYN,target,numX,numY,numZ,1,"+name
  }

  def main(args:Array[String]) {
    if (args.size != 1) {
      usage("<img file>")
    }
    // Only image 0 gets a named result, so the header prints once.
    UtilImg.openAsIpsOrRaise(args(0)).zipWithIndex.foreach{ case (ip, i) => {
      val res = this.extractWithoutXy( ip, withNamedResult = (i==0) )
      // print header if result has names array
      if (res.names.nonEmpty) {
        println(res.names.mkString("\t"))
      }
      // print values
      println(res.values.mkString("\t"))
    }}
  }
}
