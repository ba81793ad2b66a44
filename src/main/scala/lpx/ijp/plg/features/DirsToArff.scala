/*
 * Converts directories of images into an ARFF table, with one nominal class per directory named
 * after the directory's last path component. mkArff opens each normal file as a stack and can keep
 * a single slice. It extracts a row of features plus the class label, one row per file or one per
 * slice depending on stkUnit. proc writes the table, plus an info file listing the rows' sources
 * in order.
 */
package lpx.ijp.plg.features

import ij.IJ
import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Attr
import lpx.ijp.lib.supl.AttrNominal
import lpx.ijp.lib.supl.AttrNumeric
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import scala.collection.mutable.ArrayBuffer

final class DirsToArff(
  ft: FeatureBase, stkUnit: Boolean, useZ: Option[Int],
  dirs: Array[String], dstArffFile: String, dstInfoFile: String
) extends ProcNotShow {
  def proc (ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    val (arff, infoLines) = mkArff
    arff.writeFile(dstArffFile)
    UtilFile.lines2file(infoLines, dstInfoFile)
    import UtilFile.Name
    IJ.showMessage(
      "Lpx_Features", "wrote to %s & %s".
      format(new Name(dstArffFile).withoutDir, new Name(dstInfoFile).withoutDir)
    )
  }

  private def ips2featureVectorWithSup(
    ips: Array[ImageProcessor], classLabel: Float
  ): Array[Float] = Util.accArr { acc: ArrayBuffer[Float] =>
    ips foreach { ip =>
      val nonamed = new NonamedResult
      acc ++= (ft.extract(ip, res = nonamed).values drop 2)
    }
    acc += classLabel
  }

  private def ips2featureNames(ips: Array[ImageProcessor]) = Util.accArr {
    acc: ArrayBuffer[String] =>
      for ((ip, z) <- ips.zipWithIndex) {
        val result = new Result
        for (name <- ft.extract(ip, res = result).names drop 2) {
          // Names are numbered by their running count, so a fourth name x coming from slice 1
          // becomes feature3_z1_x.
          acc += "feature%s_z%s_%s".format(acc.size, z, name)
        }
      }
  }

  private def mkArff = {
    val classNames = (dirs map { d => new UtilFile.Name(d).dirs.last }).toArray
    val classAttr = new AttrNominal("class", classNames)
    // Keeps the last image group that was extracted; the attribute names come from it after the
    // loop.
    var curImg = Array.ofDim[ImageProcessor](0)
    val (valLines, infoLines) = Util.accArr {
       (accVal: ArrayBuffer[Array[Float]], accInfo: ArrayBuffer[String]) =>
      for ((dirName, className) <- dirs zip classNames) {
        val classLabel = classAttr parseFld className
        for {
          f <- UtilFile dir2files dirName
          if UtilFile isNormalFile f
          imp <- UtilImg open f
          ips = UtilImg ist2ips imp.getStack :Array[ImageProcessor]
          ips2 = useZ match {case Some(z) => Array(ips(z)) case None => ips}
        } {
          if (stkUnit) {
            curImg = ips2
            accVal += ips2featureVectorWithSup(curImg, classLabel)
            accInfo += "%s : label %s".format(f, classLabel.toInt)
          }
          else {
            for ((ip, z) <- ips2.zipWithIndex) {
              curImg = Array(ip)
              accVal += ips2featureVectorWithSup(curImg, classLabel)
              accInfo += "%s : z %s : label %s".format(f, z, classLabel.toInt)
            }
          }
        }
      }
    }
    require(valLines.nonEmpty, "image not found")
    val sizes = valLines map (_.size)
    // Rows of different lengths, such as files with different slice counts under stkUnit, cannot
    // share one header.
    require(sizes.max == sizes.min, "vector size mismatch")
    val attrs: Array[Attr] = {
      val xs = ips2featureNames(curImg) map AttrNumeric
      xs ++ Array(classAttr)
    }
    (new Arff("dirs2arff_" + ft.featureSetName, attrs, valLines), infoLines)
  }
}
