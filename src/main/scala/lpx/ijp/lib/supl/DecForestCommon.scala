/*
 * Parses the six-field forest argument string into a builder and its numeric options, and turns
 * fractional attribute counts into counts for a given data set. The machine field picks
 * RandomForest or ExtraTrees and sets useBsFixOffBag, while the score field is resolved by
 * DecTreeScore. parseArg feeds both the parameter case class and parseArgStrArff, which also loads
 * the Arff file and may pad single-class data. The last two public methods inspect a builder by
 * training it on dummy data.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.rng.RngBase

object DecForestCommon {
  import lpx.ijp.lib.Util._

  val arg = {
    "<R|E|Rn|En:machine> <G|E|Q|W|M|R:score> <bootstrap t|f> <numTrees> <numSelAttr|'q1'|'q2'|'q3'|'q4'|-|-N:search> <maxPopInLeaf|->"
  }
  val argWithTitle = {
    "dfArg: "+arg
  }

  def str2builder(machineName: String, scorer: String): DecForestBuilder = {
    val scorerFunc = DecTreeScore.str2scorer(scorer)
    val builder = machineName match {
      case "-"  => new ExtraTrees(         scorerFunc, useBsFixOffBag=false)
      case "R"  => new RandomForest(       scorerFunc, useBsFixOffBag=false)
      case "E"  => new ExtraTrees(         scorerFunc, useBsFixOffBag=false)
      case "Rn" => new RandomForest(       scorerFunc, useBsFixOffBag=true)
      case "En" => new ExtraTrees(         scorerFunc, useBsFixOffBag=true)
      case _    => throw new IllegalArgumentException("unknown machine")
    }
    builder
  }

  def parseArg(args: String): (DecForestBuilder, Boolean, Int, Double, Double) = {
    // Any run of spaces, tildes or tabs separates fields, so "R~G~t~100~q2~-" and "R G t 100 q2 -"
    // parse alike.
    val flds = args.split("[ ~\t]+")
    require(flds.size==6, "invalid arg length\n"+arg)
    val builder = str2builder(flds(0), flds(1))
    // Only the first character of the bootstrap field is read.
    val useBs = chrToBool(flds(2)(0))
    val nTrees = flds(3).toInt
    // These values are later passed to adjustNumAttrsAtBranch, which treats values below 1 as
    // fractions of the attribute count and other values as counts.
    val nAttr = flds(4) match {
      case "-"  => 0.0 // default number of attributes
      case "q1" => 0.25// user define number of attributes
      case "q2" => 0.50
      case "q3" => 0.75
      case "q4" => 0.9999
      case s    => s.toDouble
    }
    val maxInLeaf = toDoubleWithDefault(flds(5), 1.0)
    (builder, useBs, nTrees, nAttr, maxInLeaf)
  }
  def parseArgToParamClass(args: String): DecForestBuilderParam = {
    val (builder, useBs, nTrees, nAttrBase, maxInLeaf) = parseArg(args)
    DecForestBuilderParam(builder, useBs, nTrees, nAttrBase, maxInLeaf)
  }

  def adjustNumAttrsAtBranch(nAttrBase: Double, vectorDim: Int): Int = {
    // Fractions strictly between 0 and 1 scale by vectorDim with a floor of 1, so 0.25 with 10
    // attributes gives round(2.5)=3. Any other value, including 0 from "-", is rounded and used as
    // a count.
    if (0.0<nAttrBase && nAttrBase<1.0) math.max( (nAttrBase*vectorDim).round.toInt, 1) else nAttrBase.round.toInt
  }

  def parseArgStrArff(arg: String, arffFile: String): (DecForestBuilder, Boolean, Int, Int, Double, Arff, Boolean) = {
    val (builder, useBs, nTrees, nAttrBase, maxInLeaf) = parseArg(arg)

    val arffInFile = Arff.loadFile(arffFile)
    // add dummy attributes for single class data
    val (arff, isAdded) = arffInFile.attrs.last.binSize match {
      // A last attribute with a single bin is padded with random data from a fresh RngBase, and
      // the returned flag records this.
      case 1 => (arffInFile.addRandomDataToSingleClass(RngBase()), true)
      case _ => (arffInFile, false)
    }

    (builder, useBs, nTrees, adjustNumAttrsAtBranch(nAttrBase, arff.attrsSize-1), maxInLeaf, arff, isAdded)
  }

  def isClassifier(estimatorBuilder: Arff=>Estimator): Boolean = {
    // Calling get throws if the trained estimator is not a DecForest.
    toDummyDecForest(estimatorBuilder).get.isInstanceOf[DecForestForClassification]
  }

  def isBootstrapUser(estimatorBuilderStr: String): Boolean = {
    // check estimator_builder_str represents DecisionForestBuilder
    require(toDummyDecForest(Estimators.fromStr(estimatorBuilderStr)).nonEmpty)
    // Rebuilds the forest argument string from the tokens after the builder name.
    val argStr = Estimators.tokenizeBuilderStr(estimatorBuilderStr)._2.mkString(" ")
    parseArgToParamClass(argStr).useBs
  }

  // utility
  private[this] def toDummyDecForest(estimatorBuilder: Arff=>Estimator): Option[DecForest] = {
    val estimator = Estimators.trainByDummyData(estimatorBuilder)
    estimator match {
      case e: DecForest => Some(e)
      case _ => None
    }
  }
}
