/*
 * Prints each image entry of the annotation file named as sole argument, in save form.
 */
package lpx.ijp.plg.ann_files

import lpx.ijp.lib.Util

object SlimAnnFilesCmd extends Util.AppBase {
  def main(args: Array[String]): Unit = {
    if (args.length != 1) usage("<src.ann>")
    
    for (img <- ImgFileSeq.loadAnnFile(args(0))) {
      println(img.getSaveStr())
    }
  }
}
