/*
 * For each image that iterFiles visits under the source argument, extracts features and writes a
 * ".ftcsv" file to the destination directory holding a header line and one data line.
 */
package lpx.ijp.plg.features

import lpx.ijp.lib.{UtilFile, UtilImg}

object ForFilesCmd extends lpx.ijp.lib.Util.AppBase {
  private def getDstFilename(srcFilename:String, dstDir:String):String = {
    val n = new UtilFile.Name(srcFilename)
    n.swapDir(dstDir) + ".ftcsv"
  }

  override def main(args: Array[String]): Unit = {
    if (args.length != 2) usage("<line-file | src dir> <dst dir>")
    val srcDir = args(0)
    val dstDir = args(1)
    UtilFile.mkDir(dstDir)

    iterFiles(srcDir)({case (f, _, _) =>
      val basename = new UtilFile.Name(f).withoutDir
      val ip = UtilImg.openAsIpOrRaise(f)
      val (w,h) = UtilImg.dim(ip)
      val res = LpxFeatures296.extract(ip)
       // The data line holds five zero fields, then width, height, basename and the feature
       // values, for example "0,0,0,0,0,64,48,a.png,...".
       val s = "%s\n0,0,0,0,0,%s,%s,%s,%s\n".format(LpxFeatures296.genHeader(basename), w, h, basename, res.values.mkString(","))
      UtilFile.string2file(s, getDstFilename(f, dstDir))
    })

  }

}
