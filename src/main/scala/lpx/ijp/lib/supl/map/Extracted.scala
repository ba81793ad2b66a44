/*
 * Represents a region at x, y, z with a label and, when it lies inside the border, a feature
 * vector. A set of regions is stored under one basename in two files. The .arff file holds only
 * in-border vectors, each with its class index. The .arfi file has a line per region: x, y, z,
 * label and a 0/1 border flag. Loading takes the next .arff row for each flagged line, so both
 * files must keep the same order.
 */
package lpx.ijp.lib.supl.map

import scala.collection.mutable.ArrayBuffer
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.AttrNominal
import lpx.ijp.lib.supl.AttrNumeric

class Extracted(
  val x: Int, val y: Int, val z: Int,
  private val vector: Option[Array[Float]],
  val label: Int) {

  lazy val inBorder = vector.isDefined

  def getLineToArfiFile: String = {
    val d = (if (inBorder) 1 else 0)
    "%s,%s,%s,%s,%s".format(x, y, z, label, d)
  }

  def nDim: Int = vector match {
    case None    => 0
    case Some(v) => v.length
  }

  def arffLine: Array[Float] =
    vector match {
      case None    => throw new IllegalArgumentException("not extracted feature vector")
      case Some(v) => v ++ Array(label.toFloat)
    }

}

object Extracted {

  def toArff(extracteds: Array[Extracted]): Arff = {
    // Takes the attribute count from the first entry, so the array must be non-empty and every
    // vector must have the same length.
    val nDim = extracteds.head.nDim
    val labels = extracteds.map { _.label }.distinct.sorted
    val attrs = Util.accArr { (acc: ArrayBuffer[lpx.ijp.lib.supl.Attr]) =>
      { for (i <- 0 until nDim) acc += new AttrNumeric("attr" + i) }
      acc += new AttrNominal("class", labels map { _.toString })
    }
    // The class value is the index of the label among the cases.
    val lines = extracteds.map { e => e.arffLine.init :+ labels.indexOf(e.label).toFloat }
    new Arff("LpxIjp-supl-map-Extracted", attrs, lines)
  }

  def saveArffArfiFiles(extracteds: Array[Extracted], basename: String) {
    val extractedsForArff = extracteds.filter { _.inBorder }
    require(extractedsForArff.nonEmpty, "all regions are out of border")
    toArff(extractedsForArff).writeFile(basename + ".arff")

    UtilFile.lines2file(extracteds.map { _.getLineToArfiFile }, basename + ".arfi")
  }

  def loadArffArfiFiles(basename: String): Array[Extracted] = {
    val arff = Arff.loadFile(basename + ".arff")
    val nDim = arff.attrsSize - 1
    var counterInArff = -1
    UtilFile.file2lines(basename + ".arfi").map { l =>
      val flds = l.split(",")
      val x = flds(0).toInt
      val y = flds(1).toInt
      val z = flds(2).toInt
      val label = flds(3).toInt
      val vector =
        if (flds(4).toInt == 1) {
          counterInArff += 1
          // take(nDim) drops the trailing class column, leaving only the feature vector.
          Some(arff(counterInArff).take(nDim))
        } else None
      new Extracted(x, y, z, vector, label)
    }.toArray
  }

}
