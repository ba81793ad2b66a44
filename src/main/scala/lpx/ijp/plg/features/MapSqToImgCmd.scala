/*
 * Turns a slice image into a feature image with LpxFeatures296, using one width and one step on
 * both axes, and saves it as TIFF.
 */
package lpx.ijp.plg.features

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util

object MapSqToImgCmd extends Util.AppBase {
  override def main(args:Array[String]){
    if(args.size!=4) usage("<width> <step> <src img file(slice)> <dst ft img>")
    val width = args(0).toInt
    val step = args(1).toInt
    
    val ms2img = new MapSqToImg(LpxFeatures296, width, width, step, step, true)
    UtilImg.saveAsTiff(ms2img.procStk(UtilImg.openAsIstOrRaise(args(2))), args(3))
  }
}
