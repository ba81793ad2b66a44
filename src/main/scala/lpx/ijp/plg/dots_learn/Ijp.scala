/*
 * Turns the non-zero pixels of the current image into training rows of (x, y, value), then either
 * writes them to a file or trains a learner on them and paints its prediction over every pixel.
 * config reads the chosen mode and returns a deferred action. Split trains on label indices from
 * LabeledIp and maps each prediction back to an intensity. Regression trains on the raw
 * intensities. Pixel coordinates are the only features in both paths.
 */
package lpx.ijp.plg.dots_learn

import ij.IJ
import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.supl.Estimator
import lpx.ijp.lib.supl.Estimators
import lpx.ijp.lib.supl.Attr
import lpx.ijp.lib.supl.AttrNumeric
import lpx.ijp.lib.supl.Arff
import lpx.ijp.plg.supervised_seg.LabeledIp

object Ijp extends LpxPlugIn {
  private val mode = arg("dlMode", Seq('split__, 'regression__, 'writeDotsRegressionArff__, 'writeDotsClassificationArff__))
  def config(argStr: String) = {
    val imp = IJ.getImage
    val ip = imp.getProcessor
    input(mode, sep0, overwrite)
    mode.getSym match {
      case 'split__ =>
        show(splitIp(ip, machine), "split", imp)
      case 'regression__  =>
        show(regressionIp(ip, machine), "regression", imp)
      case 'writeDotsRegressionArff__ =>
        // The destination is chosen right away, while the writing itself waits inside the returned
        // function.
        val dstFilename = UtilFile.selectByDialog("write arff or tsv or tif", "w")
        Some(() => writeDotsRegressionArff(ip, dstFilename))
      case 'writeDotsClassificationArff__  =>
        val dstFilename = UtilFile.selectByDialog("write arff or tsv or tif", "w")
        Some(() => writeDotsClassificationArff(ip, dstFilename))
    }
  }
  /**
   * ipGenerator is by-name, so the result image is computed only when the returned function runs.
   */
  private def show(ipGenerator: =>ImageProcessor, title: String, imp: ImagePlus) = Some(() => UtilImg.show(ipGenerator, imp, title))
  
  /**
   * A def, so the learner factory is built anew at each use.
   */
  private def machine = Estimators.InputDialog.toFunc(Nil, Nil)
  
  private def splitIp(ip: ImageProcessor, learner: Arff=>Estimator) = {
    val (labeledIp, arff) = ip2classificationArff(ip)
    splitByEstimator(labeledIp, arff, learner(arff))
  }
  private def regressionIp(ip: ImageProcessor, learner: Arff=>Estimator) = {
    val arff = ip2regressionArff(ip)
    regressionByEstimator(ip, arff, learner(arff))
  }
  private def splitByEstimator(labeledIp: LabeledIp, arffBase: Arff, estimator: Estimator) = {
    // The output starts from labeledIp.annIp, and every pixel is overwritten. An estimate of 2.7
    // truncates to index 2, which toIntensity turns back into that label's intensity.
    ImgF.mkRet(labeledIp.annIp)(ipDst => {
      val inputSignal = Array.ofDim[Float](2)
      val (numX, numY) = UtilImg.dim(ipDst)
      for {
        y <- 0 until numY; x <- 0 until numX
      } {
        // The features hold only the pixel coordinates, in the same x, y order as the training
        // attributes.
        inputSignal(0) = x; inputSignal(1) = y
        ipDst.setf(x, y, labeledIp.toIntensity(estimator.estimate(inputSignal).toInt))
      }
    })
  }
  private def regressionByEstimator(ipBase: ImageProcessor, arffBase: Arff, estimator: Estimator) = {
    ImgF.mkRet(ipBase)(ipDst => {
      val inputSignal = Array.ofDim[Float](2)
      val (numX, numY) = UtilImg.dim(ipDst)
      for {
        y <- 0 until numY; x <- 0 until numX
      } {
        inputSignal(0) = x; inputSignal(1) = y
        // The regression estimate is written unchanged, with no rounding or mapping.
        ipDst.setf(x, y, estimator.estimate(inputSignal))
      }
    })
  }
  private def writeDotsRegressionArff(ip: ImageProcessor, dst: String) = {
    ip2regressionArff(ip).writeFile(dst)
  }
  private def writeDotsClassificationArff(ip: ImageProcessor, dst: String) = {
    ip2classificationArff(ip)._2.writeFile(dst)
  }
  // every non-zero pixel becomes one sample of (x, y, label)
  private def ip2classificationArff(ip: ImageProcessor) = {
    val labeledIp = new LabeledIp(ip, Some(0f))
    val attrs = Array[Attr](new AttrNumeric("x"), new AttrNumeric("y"), labeledIp.getLabelAttr("intensity"))
    val (numX, numY) = UtilImg.dim(ip)
    val valLines = Util.accArr[Array[Float]](acc => {
      for {
        y <- 0 until numY; x <- 0 until numX
      } {
        val v = ip.getf(x,y)
        // Zero pixels are background and give no row. The third column holds labeledIp's index for
        // the value rather than the value itself, which toIntensity later reverses.
        if(v != 0f) acc += Array[Float](x, y, labeledIp.toIdx(v))
      }      
    })
    (labeledIp, new Arff("ip", attrs, valLines))
  }
  // every non-zero pixel becomes one sample of (x, y, intensity)
  private def ip2regressionArff(ip: ImageProcessor) = {
    val attrs = Array[Attr](new AttrNumeric("x"), new AttrNumeric("y"), new AttrNumeric("intensity"))
    val (numX, numY) = UtilImg.dim(ip)
    val valLines = Util.accArr[Array[Float]](acc => {
      for {
        y <- 0 until numY; x <- 0 until numX
      } {
        val v = ip.getf(x,y)
        // For example, a pixel at (3, 5) with value 12.5 gives the row [3, 5, 12.5].
        if(v != 0f) acc += Array[Float](x, y, v)
      }      
    })
    new Arff("ip", attrs, valLines)
  }
}
