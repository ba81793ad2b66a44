/*
 * Loads the ARFF file named by args(1) and dispatches on the subcommand name in args(0) together
 * with the total argument count, so a known name with the wrong arity falls through to the usage
 * text. Each case yields a new or modified Arff, and the trailing disp displays whichever one the
 * match returns. Most cases delegate to Arff methods. The random attribute selections and the NaN
 * injection build their selector arrays or rows here.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.Util.chrToBool
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.Arff.Implicits._

object ArffFilterAttrsCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size <= 1) usages
    // The source is loaded before dispatch, so an unknown subcommand still reads the file first.
    val arffSrc = Arff loadFile args(1)
    (args(0), args.size) match {
      // Each character other than '0' keeps the attribute at that position; for example, "101"
      // keeps attributes 0 and 2.
      case ("selectors", 3) => arffSrc filterAttrs (args(2).toArray map (_ != '0'))
      case ("selAttrs", 3) => arffSrc filterAttrs (arffSrc mkAttrSelectorsFromStr args(2))
      case ("prependRandomAttr", 3) => arffSrc prependRandomAttr(RngBase(), args(2).toInt)
      case ("appendAttrFromOtherArff", 4) => arffSrc appendAttrFromOtherArff(Arff loadFile args(2), args(3).toInt)
      case ("clear", 3) =>
        // After the call, arffSrc itself is returned rather than the call's result.
        arffSrc setAttrValToAll(arffSrc getAttrIdx args(2).toInt, 0)
        arffSrc
      case ("toUnsupervised", 2) => arffSrc.toUnsupervised
      case ("toUnsupervisedByAddField", 2) => arffSrc.toUnsupervisedByAddField
      // Unlike the other random cases, which use RngBase(), this one seeds the generator with the
      // integer argument.
      case ("toSamePriors", 3) => arffSrc toSamePriors (RngBase(args(2).toInt))
      case ("sort", 4) => arffSrc sort(args(2).toInt, chrToBool(args(3)))
      case ("nominalAttrMerge", 6) => arffSrc.mergeCases(arffSrc getAttrIdx args(2).toInt, args(3), args(4), args(5))
      case ("randomSelAttrs", 3) =>
        val trueNum = args(2).toInt
        val falseNum = arffSrc.attrsSize - trueNum
        // Builds trueNum true flags followed by false flags up to attrsSize, then shuffles them.
        // With 5 attributes and num 2, two randomly placed attributes survive.
        val sel = Array.fill(trueNum)(true) ++ Array.fill(falseNum)(false)
        RngBase() shuffleInSitu sel
        arffSrc filterAttrs sel
      case ("randomSelAttrsWithoutLast", 3) =>
        val trueNum = args(2).toInt
        val falseNum = arffSrc.attrsSize - trueNum - 1
        val sel = Array.fill(trueNum)(true) ++ Array.fill(falseNum)(false)
        RngBase() shuffleInSitu sel
        arffSrc filterAttrs (sel ++ Array(true))
      // The + binds tighter than the alphanumeric infix call, so the argument is relation followed
      // by "-rnd".
      case ("randomAllAttrs", 2) => arffSrc getRandomData arffSrc.relation + "-rnd"
      // Parses colon-separated indices such as "0:3". Each index is resolved with getAttrIdx and
      // shuffled in turn, and each step works on the previous step's result.
      case ("shuffleSpecifiedAttrs", 3) =>
        (args(2) split ":" map (_.trim.toInt)).foldLeft(arffSrc) { case (arff, idx) => arff shuffleSpecifiedDim (arff getAttrIdx idx) }
      case ("shuffleAllAttrs", 2) => arffSrc.shuffleAllDim()
      case ("replaceNaN", 2) => arffSrc.replaceNaN
      case ("toNaNWithoutLast", 3) =>
        val prob = args(2).toFloat
        val rnd = RngBase()
        val nSignalDim = arffSrc.attrsSize - 1
        val newValLines = arffSrc.map {
          vct =>
            // The row is cloned, so arffSrc keeps its original values.
            val newVct = vct.clone
            // The last column is skipped. Every other value independently becomes NaN when prob
            // exceeds a fresh draw from rnd.
            for (i <- 0 until nSignalDim) if (prob > rnd.nextFloat) newVct(i) = Float.NaN
            newVct
        } toArray;
        new Arff(arffSrc.relation, arffSrc.attrs, newValLines)
      // The throw gives this branch type Nothing, so the match as a whole still yields an Arff.
      case _ => usages; throw new IllegalArgumentException("not reached")
    }
  } disp
  /**
   * Each listed line's word count matches the args.size tested in its case; for example, "sort
   * <arff file> <idx> <up?>" is 4.
   */
  private def usages: Unit = usage( """<args>
	selectors <arff file> <switchs 001010..>
	selAttrs <arff file> <{startAttrIdx:stopAttrIdx,attrIdx1,attrIdx2,...}>
	prependRandomAttr <arff file> <num>
	appendAttrFromOtherArff <tgt arff file> <src arff file> <idx>
	clear <arff file> <idx>
	toUnsupervised <arff file>
	toUnsupervisedByAddField <arff file>
	toSamePriors <arff file> <rndSeed>
	sort <arff file> <idx> <up?>
	nominalAttrMerge <arff file> <idx> <org1> <org2> <merged>
	randomSelAttrs <arff file> <num>
	randomSelAttrsWithoutLast <arff file> <num>
	randomAllAttrs <arff file>
	shuffleSpecifiedAttrs <arff file> <idx:idx:idx...>
	shuffleAllAttrs <arff file>
	replaceNaN <arff file>
	toNaNWithoutLast <arff file> <probability>
	""")
}
