/*
 * Builds an Arff with one sample per slice: mkArff extracts each slice's named features with ft
 * and appends the slice label, parsed by the last attribute; proc writes it to dstArffFile and
 * reports the file name.
 */
package lpx.ijp.plg.features

import ij.IJ
import ij.ImagePlus
import ij.ImageStack
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.supl.{Arff, Attr, AttrNominal, AttrNumeric}

/**
 * One sample per slice: the features of the slice, then its slice label as the class
 * (asRegression: as a numeric score).
 */
final class StkToArff(ft: FeatureBase, asRegression: Boolean, dstArffFile: String = "") extends ProcNotShow {
  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    mkArff(ist, imp.getTitle).writeFile(dstArffFile)
    IJ.showMessage("Lpx_Features", "wrote to %s".format(new UtilFile.Name(dstArffFile).withoutDir))
  }

  def mkArff(ist: ImageStack, srcName: String): Arff = {
    val labels = UtilImg.ist2titles(ist)
    val lastAttr: Attr =
      if (asRegression) AttrNumeric("score") else AttrNominal("class", labels.distinct)
    val results = UtilImg.mapIstZ(ist) { (ip, z) => ft.extractWithoutXy(ip, withNamedResult = true) }
    val lines = results.zipWithIndex.map { case (res, z) => res.values.toArray :+ lastAttr.parseFld(labels(z)) }
    // Column names come from the first slice only, so every slice must yield the same features in
    // the same order for the columns to line up.
    val attrs = results(0).names.toArray.map(AttrNumeric(_): Attr) :+ lastAttr
    new Arff("stk2arff_" + ft.featureSetName + "_" + srcName, attrs, lines)
  }
}
