/*
 * Parses the shared SOM argument string and builds the training functions the commands use. The
 * parsed scaler name and grid and iteration settings feed parseArg, which returns a function that
 * scales an ARFF and initialises a SOM from the scaled vectors. That function trains the SOM with
 * the large radius for iter1 iterations, then with the small radius for iter2. mkEstimatorBuilder
 * turns the trained map into a prototype-based estimator.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Scaler
import lpx.ijp.lib.supl.PrototypeBase
import lpx.ijp.lib.supl.PrototypeBaseEstimator

object BlSomUtil {
  val arg = "<scaler:%s> <numX:-> <numY:-> <iter1:-> <iter2:->".format(Scaler.arg)
  private val parser = Util.ParserMaker(arg)

  def parseArgToScalerAndParm(s: String): Tuple2[Arff => Scaler, BlSomParm] = {
    val parsed = parser(s)
    val scaler = Scaler.str2arffScaler(parsed.asString("scaler"))
    // Missing values default to a 10 by 10 grid with 5 and 10 iterations.
    val numX = parsed.asInt("numX", 10)
    val numY = parsed.asInt("numY", 10)
    val iter1 = parsed.asInt("iter1", 5)
    val iter2 = parsed.asInt("iter2", 10)

    (scaler, BlSomParm(numX, numY, iter1, iter2))
  }

  def parseArg(arg: String): Arff => Tuple2[Scaler, BlSom] = {
    val (scalerFunc, parm) = parseArgToScalerAndParm(arg)

    (arffIn: Arff) => {
      val scaler = scalerFunc(arffIn)
      // The last attribute is excluded from the vector dimension.
      val somHdl = parm.makeSomHandler(arffIn.attrsSize - 1)
      val vectors = scaler.getScaledArff.valLines

      // init must run first: the map starts all zeros, and init spreads units randomly over each
      // dimension's min–max range.
      somHdl.init(vectors)
      somHdl.train(vectors, parm.largeRadius, parm.iter1)
      somHdl.train(vectors, parm.smallRadius, parm.iter2)

      (scaler, somHdl)
    }
  }

  def mkEstimatorBuilder(arg: String): Arff => PrototypeBaseEstimator = {
    val learner = parseArg(arg)

    (arffNotScaled: Arff) => {
      val (scaler, som) = learner(arffNotScaled)
      // Prototypes live in scaled space, so the scaler goes with them.
      PrototypeBase.mkEstimator(scaler, som.getPrototypes, scaler.applyTo(arffNotScaled))
    }
  }

  /**
   * Keeps only the columns whose selector entry is true, in their original order; selector (true,
   * false, true) on (a, b, c) gives (a, c).
   */
  def applySelector(srcVectors: Array[Array[Float]], selector: Array[Boolean]): Array[Array[Float]] = {
    val nTrues = selector.count { x => x == true }
    val srcIdxs = new Array[Int](nTrues);
    {
      var j = 0
      for (i <- Range(0, selector.length); if selector(i) == true) {
        srcIdxs(j) = i
        j += 1
      }
    }

    srcVectors.map { v =>
      val dstVector = new Array[Float](nTrues)
      srcIdxs.zipWithIndex.foreach { idx_first =>
        val (srcIdx, dstIdx) = idx_first
        dstVector(dstIdx) = v(srcIdx)
      }
      dstVector
    }
  }
}
