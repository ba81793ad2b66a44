/*
 * Runs the plugin's ARFF actions: estimator evaluation by confusion matrix or repeated
 * cross-validation, listing and editing labels, saving and applying decision-forest files, and
 * building ARFF files from images. Callers pass in inputs that are already loaded or chosen.
 * Results go either to ImageJ windows or to a new file. The object keeps no state between calls.
 */
package lpx.ijp.plg.arff

import ij.IJ
import ij.ImageStack
import ij.process.ImageProcessor

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.ConfusionMatrixMaker
import lpx.ijp.lib.supl.CrossValidationRepeat
import lpx.ijp.lib.supl.DecForestSaver
import lpx.ijp.lib.supl.DecForestLoadAndUse
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Estimator
import lpx.ijp.lib.supl.Attr
import lpx.ijp.lib.supl.AttrNominal
import lpx.ijp.lib.supl.AttrNumeric
import lpx.ijp.plg.supervised_seg.LabeledIp

object Common {

  def confusionMatrix(awf: ArffWithFilename, machine: Arff => Estimator, fold: Int, seed: Int) {
    val mat = new ConfusionMatrixMaker(awf.arff, fold, seed).make(machine)
    mat.makeWin("LpxArff-ConfusionMatrix-%s".format(awf.basename))
    UtilImg.show(mat.mkIp, awf.basename + "-cm");
  }

  def crossValidation(awf: ArffWithFilename, machine: Arff => Estimator, fold: Int, iter: Int, seed: Int) {
    val res = new CrossValidationRepeat(awf.arff, fold, iter, seed, machine).result
    import res._
    UtilIj.resultWin("LpxArff-crossValidation", "filename fold iter meanAccuracy(%) meanErr(%) sd(%) sec".split(" ")){ maker =>
      // sd is multiplied by 100 to match the percent column header, and msec is divided by 1000 to
      // give seconds.
      val data = "%s\t%s\t%s\t%s\t%s\t%s\t%s".format(awf.basename, fold, iter, accPc, errPc, sd * 100.0, msec / 1000.0)
      maker.writeln(data)
    }
  }

  def listLabels(awf: ArffWithFilename) {
    if (awf.arff.isRegression) UtilIj.writeln("Regression ARFF.")
    else {
      // Labels are the cases of the last attribute, cast to nominal. Each label's count scans
      // every value line, so the cost grows with the number of labels times the number of samples.
      val lastAttr = awf.arff.attrs.last
      UtilIj.resultWin(awf.basename, "label num".split(" ")){ maker =>
        lastAttr.asInstanceOf[AttrNominal].cases.foreach{ label =>
          val count = awf.arff.valLines.count(v => lastAttr.toFld(v.last) == label)
          maker.writeln(Seq(label, count.toString).mkString("\t"))
        }
      }
    }
  }

  def removeSpecifiedLabel(awf: ArffWithFilename, dstFilename: String, removeLabel: String) {
    awf.arff.removeSpecifiedAnnSamplesAsSupervised(removeLabel).writeFile(dstFilename)
  }

  def combineLabel(awf: ArffWithFilename, dstFilename: String, fromLabel: String, toLabel: String) {
    awf.arff.combineAnnAsSupervised(fromLabel, toLabel).writeFile(dstFilename)
  }

  def renameLabel(awf: ArffWithFilename, dstFilename: String, fromLabel: String, toLabel: String) {
    awf.arff.renameAnnAsSupervised(fromLabel, toLabel).writeFile(dstFilename)
  }

  // file := src arff + dst decForest ; machine := inputDialog to decForest  
  def saveDecForestFile(arffFile: String, machineStr: String, dstFile: String) {
    // The first whitespace-separated token must be decForest; the rest are rejoined with single
    // spaces as forest settings, so "decForest  100\t5" passes "100 5".
    val flds = machineStr.split("[ \t]+")
    require(flds.size >= 1 && flds(0) == "decForest", "must be decForest")
    DecForestSaver(flds.drop(1).mkString(" "), arffFile, dstFile)
    IJ.showMessage("saved decForest file as " + dstFile)
  }
  // file := src decForest + src arff  
  def useDecForestFile(dfFile: String, arffFile: String) {
    // The false flag here differs from the true flag in the annotated variant. Tabs in the
    // returned text become spaces before it is written out.
    val data = DecForestLoadAndUse.processFile(dfFile, arffFile, false).replace('\t', ' ')
    UtilIj.write(data)
  }
  // file := src decForest + labeld src arff  
  def useDecForestFileWithAnnotatedArff(dfFile: String, arffFile: String) {
    val data = DecForestLoadAndUse.processFile(dfFile, arffFile, true).replace('\t', ' ')
    UtilIj.write(data)
  }

  def mkArffFileFromFtStkAnnSli(istFt: ImageStack, ipAnn: ImageProcessor, ignore0: Boolean, dstName: String) {
    // When ignore0 is set, intensity 0 is handed to LabeledIp as the value to ignore.
    val ignoreIntensity = ignore0 match {
      case true => Some(0f)
      case false => None
    }
    new LabeledIp(ipAnn, ignoreIntensity).mkArff(istFt, dstName).writeFile(dstName)
  }

  def mkArffFileFromImg2d(ip: ImageProcessor, dstName: String) {
    // Collects one row (x, y, value) for each nonzero pixel in row-major order; zero pixels
    // produce no sample.
    val vals: Array[Array[Float]] = Util.accArr{ acc: ArrayBuffer[Array[Float]] =>
      for (y <- 0 until ip.getHeight) {
       for (x <- 0 until ip.getWidth) {
        val v = ip.getf(x, y)
        if (v != 0f) acc += Array[Float](x, y, v)
       }
      }
    }
    // Replaces each row's value, in place, with the index of that value's first appearance, and
    // builds the list of distinct values on the way. For example, values 5, 9, 5 become 0, 1, 0
    // and ints is [5, 9].
    val ints: Array[Float] = Util.accArr{ acc: ArrayBuffer[Float] =>
      for (v <- vals) {
        val label = v.last
        acc.indexOf(label) match {
          case -1 => acc += label; v(v.size - 1) = acc.size - 1
          case i => v(v.size - 1) = i
        }
      }
    }
    // The nominal cases are the distinct original values as strings, in index order, so a stored
    // index i names the case ints(i).
    val attrs: Array[Attr] = Array(new AttrNumeric("x"), new AttrNumeric("y"), new AttrNominal("intensity", ints.map(_.toString)))
    new Arff("ip", attrs, vals).writeFile(dstName)
  }

}
