/*
 * Runs leave-one-slice-out cross-validation of a classifier over labeled points loaded for each
 * basename. process keeps in-border points, groups them by z, and for each slice trains an
 * estimator on the other slices and tests it on that slice through mkConfusionMatrixAndDraw,
 * printing each slice's confusion matrix. mkTotalConfusionMatrix then sums the per-slice count
 * matrices into one total. When an image size is given, each tested point's estimated class is
 * painted into the 8-bit stack slice for its z, and the stack is saved as a TIFF.
 */
package lpx.ijp.lib.supl.map

import lpx.ijp.lib.Util

object SliceCrossValidation extends Util.AppBase {
  import ij.process.ImageProcessor
  import lpx.ijp.lib.Img8
  import lpx.ijp.lib.Util
  import lpx.ijp.lib.UtilImg
  import lpx.ijp.lib.supl.Arff
  import lpx.ijp.lib.supl.ConfusionMatrix
  import lpx.ijp.lib.supl.ConfusionMatrixResultElem
  import lpx.ijp.lib.supl.Estimator
  import lpx.ijp.lib.supl.Estimators
  import scala.collection.mutable.ArrayBuffer

  type EstimatorBuilder = (Arff => Estimator)

  def main(args: Array[String]): Unit = {
    if (args.length < 3) {
      usage("<estimator> <outputImageSize:800x600|-> <basename>...\nEstimator: \n" + Estimators.fromStrFormat)
    }

    val estimatorBuilder = Estimators.fromStr(args(0))
    // For "800x600" this gives Some((800, 600)); text without exactly one "x" fails the pattern
    // match, and non-numeric parts throw NumberFormatException.
    val imgSizeOpt = if (args(1) != "-") { val Array(strX, strY) = args(1).split("x"); Some((strX.toInt, strY.toInt)) } else { None }
    val basenames = args.drop(2)

    for (basename <- basenames) {
      println(f"#basename: $basename")
      process(estimatorBuilder, basename, imgSizeOpt)
    }
  }

  private def mkConfusionMatrixAndDraw(extractedsForTest: Array[Extracted], trainArff: Arff,
                                       estimatorBuilder: EstimatorBuilder,
                                       ipOpt: Option[ImageProcessor]): ConfusionMatrix = {
    val testArff = Extracted.toArff(extractedsForTest)
    require(!trainArff.isRegression && !testArff.isRegression, "not classification data")
    // The label is the last attribute, so its bin count is the number of classes and the size of
    // the square matrix.
    val nClass = trainArff.attrs.last.binSize
    require(nClass > 0, "nClass must be > 0")

    val matrix = Array.ofDim[Int](nClass, nClass)

    val estimator = estimatorBuilder(trainArff)

    val resultElems =
      (for { (extracted, i) <- extractedsForTest.zipWithIndex } yield {
        val vl = extracted.arffLine
        // The estimate truncated to Int is used directly as a row index, so it must fall in 0
        // until nClass.
        val estimated = estimator.estimate(vl).toInt
        // Rows are estimated classes and columns true classes, both as indices among the training
        // labels.
        val actual = trainArff.attrs.last.parseFld(extracted.label.toString).toInt
        matrix(estimated)(actual) += 1
        //draw
        ipOpt.foreach { ip => ip.set(extracted.x, extracted.y, estimated + 1) }
        new ConfusionMatrixResultElem(i, actual, estimated)
      }).toArray
    new ConfusionMatrix(matrix, Array.range(0, nClass).map(n => trainArff.attrs.last.toFld(n)), 0, resultElems)
  }

  private def mkTotalConfusionMatrix(srcMats: Array[Array[Array[Int]]], baseArff: Arff): ConfusionMatrix = {
    require(!baseArff.isRegression, "not classification data")
    val nClass = baseArff.attrs.last.binSize
    require(nClass > 0, "nClass must be > 0")
    require(srcMats.head.length == nClass, "matrix dimension mismatch: srcMats.head")
    require(srcMats.head(0).length == nClass, "matrix dimension mismatch: srcMats.head(0)")

    val matrix = Array.ofDim[Int](nClass, nClass)

    val resultElems = Util.accArr { (acc: ArrayBuffer[ConfusionMatrixResultElem]) =>
      for (srcMat <- srcMats) {
        for (y <- 0 until nClass; x <- 0 until nClass) {
          matrix(y)(x) += srcMat(y)(x)
          for (c <- 0 until srcMat(y)(x)) {
            // Each counted case becomes one element with index -1, column x as the actual class
            // and row y as the estimated class. For example, srcMat(1)(0) == 3 adds three elements
            // with actual 0 and estimated 1.
            acc += new ConfusionMatrixResultElem(-1, x, y)
          }
        }
      }
    }

    new ConfusionMatrix(matrix, Array.range(0, nClass).map(n => baseArff.attrs.last.toFld(n)), 0, resultElems)
  }

  private def process(estimatorBuilder: EstimatorBuilder, basename: String, imgSizeOpt: Option[(Int, Int)]): Unit = {
    val extracteds = Extracted.loadArffArfiFiles(basename).filter(p => p.inBorder)
    val allArff = Extracted.toArff(extracteds)

    // zArr follows the map's key order, which may not be sorted, so slices are tested and printed
    // in that order.
    val zToExtracteds = extracteds.groupBy(p => p.z)
    val zArr = zToExtracteds.keys.toArray
    require(zToExtracteds.size >= 2, "valid slice must be >= 2")

    // The stack has zArr.max + 1 slices and is indexed directly by z, so the image for slice z is
    // ips(z); this needs every z to be non-negative.
    val ipsOpt = imgSizeOpt.map { case (x, y) => UtilImg.ist2ips(Img8.mkFilledIst(x, y, zArr.max + 1)) }

    val matrixs =
      (for (i <- 0 until zToExtracteds.size) yield {
        val testSlice = zArr(i)
        val ipOpt = ipsOpt match {
          case None => None
          case Some(ips) => Some(ips(testSlice))
        }

        val extractedsAtZ = extracteds.filter { _.z == testSlice }
        // The model for a slice is trained only on points from the other slices, so none of the
        // tested points are in its training data.
        val trainArff = Extracted.toArff(extracteds.filter { _.z != testSlice })

        val confusionMatrix = mkConfusionMatrixAndDraw(extractedsAtZ, trainArff, estimatorBuilder, ipOpt)
        println(f"testZ: $testSlice")
        println(confusionMatrix.toString)

        // Only the raw count matrices are kept; the total rebuilds its labels from allArff.
        confusionMatrix.mat
      }).toArray
    val totalConfusionMatrix = mkTotalConfusionMatrix(matrixs, allArff)
    println("total")
    println(totalConfusionMatrix.toString)

    // The stack is written to basename + "-OUT.tif" only after every slice has been drawn.
    ipsOpt.foreach { ips => UtilImg.saveAsTiff(ips, basename + "-OUT.tif") }
  }
}
