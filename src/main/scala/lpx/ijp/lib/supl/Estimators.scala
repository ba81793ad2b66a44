/*
 * Estimators turns a whitespace-separated text spec into a builder, a function from training Arff
 * to a trained Estimator. tokenizeBuilderStr splits the spec into a keyword and argument tokens.
 * fromStr matches on the keyword and, for most keywords, on the argument count; it parses the
 * arguments at once and returns a closure that trains only when it is given data. InputDialog
 * gathers the user's choices, renders them as such a spec in toStr, and toFunc passes that string
 * through fromStr, so dialog input and typed specs share one parsing path.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib._
import lpx.ijp.lib.cluster._

object Estimators {

  /**
   * 空のデータでEstimatorを作ります。EstimatorのESTIMATEメソッドを呼んでも
   * 返値には意味がありません。あらかじめテストデータの各行のラベルが空の時に利用します。
   */
  def trainByDummyData(estimatorBuilder: Arff => Estimator): Estimator = estimatorBuilder(Arff.dummy)

  /**
   * Format strings for fromStr method.
   */
  val fromStrFormat =
    "random\n" +
      "maxVote\n" +
      "cheat\n" +
      ("knn <scaler:%s> <k:int> <dist:E|ES|M|CB>\n" format (Scaler.arg)) +
      "nb\n" +
      ("mlpbp <scaler:%s> <numHidden> <earlyStopRatio(0-0.5) | iter(-N)>\n" format (Scaler.arg)) +
      "cart <G|E|Q|W|M|R:score> <maxPopInLeaf or -nSplit>\n" +
      ("adaboost <%s:type> <iter:int> <nSplit:int>\n" format (AdaBoost.strTypes)) +
      ("decForest %s\n" format (DecForestCommon.arg)) +
      ("svm <scaler:%s> <c|nu|one|eps|nur> <Rbf|Linear> <c|-> <g|-> <cvPop|-> <cvFoldInternal|-> <step> <verbose> <weights...>\n" format (Scaler.arg)) +
      "vq ...(see VectorQuantizer.scala)\n" +
      ("etree %s\n" format (EvolvTreeUtil.arg)) +
      ("orthoForest %s\n" format (OrthoForestUtil.arg)) +
      ("decForestU %s\n" format (DecForestCommon.arg)) +
      ("grs %s\n" format (RandomSubspace.arg))

  /**
   * {@link #fromStrFormat} with title.
   */
  val fromStrFormatWithTitle = "Estimator: \n" + fromStrFormat

  def tokenizeBuilderStr(builderStr: String): (String, Array[String]) = {
    // Any run of spaces, tildes or tabs separates tokens, so a spec can be written without spaces:
    // "knn~R 3\tES" gives ("knn", Array("R", "3", "ES")).
    val flds = builderStr.trim.split("""[ ~\t]+""")
    // Splitting a blank or empty string yields Array(""), so the head check is what rejects it,
    // with an IllegalArgumentException.
    require(flds.nonEmpty && flds.head.nonEmpty, "empty string")
    (flds.head, flds drop 1)
  }

  /**
   * Builds an estimator builder from a line of string.
   */
  def fromStr(builderStr: String): Arff => Estimator = {
    val (s, ss) = tokenizeBuilderStr(builderStr)
    val size = ss.length
    // The match has no default case, so an unknown keyword, or a guarded keyword with the wrong
    // number of tokens (such as "random x"), throws a MatchError here rather than at training
    // time.
    s match {
      case "random" if size == 0 =>
        teach => new RandomMachine(teach)
      case "maxVote" if size == 0 =>
        teach => new MaxVoter(teach)
      case "cheat" if size == 0 =>
        teach => new CheatMachine(teach)
      case "knn" if size == 3 =>
        // The scaler, k and distance are parsed before the closure is returned, so a malformed
        // number such as "knn R x ES" fails inside fromStr, not when the builder is applied.
        val scaler = Scaler str2arffScaler ss(0)
        val k = ss(1).toInt
        val distanceDef = DistanceUtil str2distanceDef ss(2)
        teach => {
          // The scaler is fitted on the training data inside the closure, and the fitted object is
          // handed to Knn together with the data it scaled.
          val sc = scaler(teach)
          new Knn(sc.getScaledArff, k, sc, distanceDef)
        }
      case "nb" if size == 0 =>
        teach => {
          new NaiveBayes(teach)
        }
      case "mlpbp" if size == 3 =>
        val scaler = Scaler str2arffScaler ss(0)
        val numHidden = ss(1).toInt
        val iterControl = ss(2).toDouble
        teach => {
          val sc = scaler(teach)
          new MlpBp(sc.getScaledArff, sc, numHidden, iterControl)
        }
      case "cart" if size == 2 =>
        val builder = CartUtil str2builder ss(0)
        val maxPop = ss(1).toInt
        // The sign of the second token picks the mode: "cart G 5" builds a fully expanded tree
        // with maxPop 5, while "cart G -3" calls buildBySplitTimes(3); a value of 0 takes the
        // split branch with 0.
        if (maxPop > 0) {
          teach => builder(teach).buildFullyExpandedTreeFromAllPop(maxPop)
        } else {
          teach => builder(teach) buildBySplitTimes (-maxPop)
        }
      case "adaboost" if size == 3 =>
        val sym = AdaBoost str2sym (ss(0))
        val nIter = ss(1).toInt
        val nSplit = ss(2).toInt
        AdaBoost.mkBuilder(sym, nIter, nSplit)
      // This case has no count guard; the remaining tokens are joined back with single spaces and
      // passed to the forest's own parser.
      case "decForest" =>
        DecForestCommon.parseArgToParamClass(ss.mkString(" ")).arff2decForest
      // At least 9 tokens are required; every token after the ninth is read as a Double weight.
      // The dialog's "svm R c L 1.0 -1.0 1000 0 4 f" yields linear kernel, c 1.0, g -1.0, cvPop
      // 1000, fold 0, step 4 and no weights.
      case "svm" if size >= 9 =>
        val scaler = Scaler str2arffScaler ss(0)
        val svmType = DrvLibsvmType str2int ss(1)
        // Only the first letter is checked, case-insensitively: any token starting with r or R
        // selects RBF, and everything else selects linear.
        val isRbf = ss(2).toLowerCase.startsWith("r")
        val c = Util.toDoubleWithDefault(ss(3), 1)
        val g = Util.toDoubleWithDefault(ss(4), -1)
        val cvPop = Util.toDoubleWithDefault(ss(5), 0)
        val internalCvFold = Util.toIntWithDefault(ss(6), 0)
        val step = ss(7).toDouble
        // Only the first character of the ninth token is passed to Util.chrToBool.
        val verbose = Util chrToBool ss(8)(0)
        val weights = (ss drop 9) map { _.toDouble }
        teach => {
          val sc = (scaler(teach))
          val scaledArff = sc.getScaledArff
          // With a fold count of 0, the given c and g are used directly; any other count runs the
          // grid-search optimizer and builds the estimator from the parameters it finds.
          internalCvFold match {
            case 0 =>
              if (verbose) { println("c: %s, g: %s (not optimized)" format (c, g)) }
              new DrvLibsvm(scaledArff, svmType, isRbf, c, g, sc, weights)
            case _ =>
              val opt = new DrvLibsvmHyperParamOptimizerByGridSearch(
                -1, scaledArff, svmType, isRbf, cvPop, internalCvFold,
                step, sc, weights, verbose
              )
              val param = opt.build()
              if (verbose) { println("c: %s, g: %s" format (param.c, param.g)) }
              param mkEstimator scaledArff
          }
        }
      case "vq" =>
        val scaler = VectorQuantizerWithScaler parseArg (ss mkString " ")
        teach => scaler trainAndMkEstimator (teach)
      case "etree" =>
        EvolvTreeEstimatorUtil mkEstimatorBuilder (ss mkString " ")
      case "orthoForest" =>
        OrthoForestEstimatorUtil mkEstimatorBuilder (ss mkString " ")
      case "decForestU" =>
        DecForestClusteringEstimator mkEstimatorBuilder (ss mkString " ")
      case "grs" =>
        RandomSubspace mkEstimatorBuilder (ss mkString " ")
    }
  }

  object InputDialog extends LpxGenericDialogInput {
    val algorithm = arg(
      "algorithm",
      'extTrees, 'extTrees_reg, 'rndForest, 'rndForest_reg, 'svm,
      'adaBoost, 'cart, 'cart_reg, 'knn, 'naiveBayes, 'mlpBp, 'fromStr
    )

    private val sep1 = arg("-- RndForest/ExtTrees --")
    private val numSelAttr = arg("numSelAttr", "-")
    private val numTrees = arg("numTrees", 100)
    private val useBootstrap = arg("useBootstrap", true)

    private val sep2 = arg("-- SVM --")
    private val useRbf = arg("useRbf", false)
    private val c = arg("c", 1.0)
    private val g = arg("g", -1.0)
    private val optimizeByCv = arg("optimizeByCv", 0)

    private val sep3 = arg("-- AdaBoost --")
    private val boostType = arg("boostType", AdaBoost.syms)
    private val boostIter = arg("boostIter", 30)

    private val sep4 = arg("-- Cart/RndForest/ExtTrees/AdaBoost --")

    private val maxPopInLeaf = arg("maxPopInLeaf", 1)

    private val sep5 = arg("-- kNN --")
    private val knnK = arg("k", 3)

    private val sep6 = arg("-- MLP/BP --")
    private val hiddenLayer = arg("hiddenLayer", 10)
    private val iterNumOrEarlyStop = arg("iterNumOrEarlyStop", 0.1)

    private val sep7 = arg("-- fromStr --")
    private val estimatorStr = arg("estimatorStr", "")

    /**
     * The dialog output is always turned into a spec string first, so every dialog choice is
     * parsed by fromStr.
     */
    def toFunc(preInputs: Seq[Any], postInputs: Seq[Any]): Arff => Estimator = fromStr(toStr(preInputs, postInputs))

    def toStr(preInputs: Seq[Any], postInputs: Seq[Any]): String = {
      // inputSeq runs over the caller's leading inputs, then these fields, then the trailing
      // inputs; the field values below are read only after it has run.
      inputSeq(
        preInputs ++ Seq(
          algorithm,
          sep1, numSelAttr, numTrees, useBootstrap,
          sep2, useRbf, optimizeByCv, c, g,
          sep3, boostType, boostIter,
          sep4, maxPopInLeaf,
          sep5, knnK,
          sep6, hiddenLayer, iterNumOrEarlyStop,
          sep7, estimatorStr
        ) ++ postInputs
      )
      val sel = numSelAttr()
      val trees = numTrees()
      val useBs = Util boolToChr useBootstrap()
      val boostStr = AdaBoost sym2str boostType.getSym
      val boostItr = boostIter()
      val maxPop = maxPopInLeaf()
      val estStr = estimatorStr()
      algorithm.getSym match {
        case 'svm =>
          val arg1 = if (useRbf()) "R" else "L"
          "svm R c %s %s %s 1000 %s 4 f" format (arg1, c(), g(), optimizeByCv())
        case 'extTrees =>
          "decForest E G %s %s %s %s" format (useBs, trees, sel, maxPop)
        case 'extTrees_reg =>
          "decForest E R %s %s %s %s" format (useBs, trees, sel, maxPop)
        case 'rndForest =>
          "decForest R G %s %s %s %s" format (useBs, trees, sel, maxPop)
        case 'rndForest_reg =>
          "decForest R R %s %s %s %s" format (useBs, trees, sel, maxPop)
        case 'adaBoost =>
          "adaboost %s %s %s" format (boostStr, boostItr, maxPop)
        case 'cart =>
          "cart G %s" format (maxPop)
        case 'cart_reg =>
          "cart R %s" format (maxPop)
        case 'knn =>
          "knn R %s ES" format (knnK())
        case 'naiveBayes =>
          "nb"
        case 'mlpBp =>
          "mlpbp R %s %s" format (hiddenLayer(), iterNumOrEarlyStop())
        // An empty free-text spec prints the accepted formats, then cancels; the throw, typed
        // Nothing, lets this branch still fit the String result of the match.
        case 'fromStr if estStr == "" =>
          UtilIj.write(fromStrFormat)
          LpxExc.canceledByUser
          throw new IllegalArgumentException("not reached")
        case 'fromStr =>
          estStr
      }
    }
  }
}
