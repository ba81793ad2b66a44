/*
 * Command-line entry: loads the annotation file, takes labels, feature and window count from six
 * arguments, and writes the built ARFF to the last one.
 */
package lpx.ijp.lib.img_recog

import lpx.ijp.lib.Util
import lpx.ijp.plg.ann_files.ImgFileSeq

object ArffMakerCmd extends Util.AppBase {
  /**
   * A value of "-" takes every label found, sorted; "2-5" gives 2,3,4,5; otherwise a space- or
   * tab-separated list.
   */
  def parseLabel(s:String, srcAnn:Array[lpx.ijp.plg.ann_files.ImgFile]):Array[Int] =
    if(s=="-") ImgFileSeq.getLabelSet(srcAnn).toArray.sorted
    else if(s contains "-") { val flds=s.split("-"); (flds(0).toInt to flds.last.toInt).toArray }
    else s.split("[ \t]+").map(_.toInt)

  def str2msg(s:String):Option[String=>Unit] = if(Util chrToBool s) Some(print) else None
  def main(args:Array[String]) {
    if(args.length!=6) usage("<verbose?> <usedLabel|-> <ftName> <nWin> <src.ann> <dst>\n" +
      "feature: %s\n".format(Feature.strs.mkString(" ")))
    val src = ImgFileSeq loadAnnFile args(4)
    val usedLabel = parseLabel(args(1),src)
    val ft = Feature.fromStr(args(2))
    val nWin = args(3).toInt
    new ArffMaker(usedLabel,ft,src,str2msg(args(0)))
      .proc(nWin).writeFile( args(5) )
  }
}
