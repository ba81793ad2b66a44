/*
 * Command-line tool that builds one ARFF table from several image stacks and several feature sets.
 * Its arguments are a flag, the output path, the stack paths, the literal word held in
 * argSeparator, and then the feature-set names. apply builds a table for every stack with every
 * feature set through StkToArff. Each table's input attributes get the stack's basename as a
 * suffix. All the tables are then merged left to right with appendDimAsSupervised.
 */
package lpx.ijp.plg.features

import ij.ImageStack
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.supl.Arff

object StackImagesToArffCmd extends Util.AppBase {

  private val argSeparator = "feature"

  /** Extract features to ARFF.
   *
   */
  def main(args: Array[String]): Unit = {
   // Exactly one separator word must appear, which splits the arguments into stack paths and
   // feature-set names.
   if (args.length < 5 || args.count(_ == argSeparator) != 1) {
     usage("<isRegression:false> " +
           "<dst arff> " +
           "<src stack0> <src stack1> <src stack2> ... " +
           s"<'$argSeparator'> " +
           "<feature set0> <feature set1> <feature set2> ...\n" +
           "feature set: " + Common.featureSetsNames.mkString(" "))
   }

   val isRegression = Util.toBooleanWithDefault(args(0), false)
   val dstArff      = args(1)
   // Stack paths are the arguments after the output path, up to the separator.
   val srcStks      = args.drop(2).takeWhile(_ != argSeparator)
   val ftSets       = args.dropWhile(_ != argSeparator).drop(1).map(Common.str2featureSet)

   // These checks catch a separator placed directly after the output path or as the last argument.
   assert(srcStks.nonEmpty)
   assert(ftSets.nonEmpty)

   apply(isRegression, srcStks, ftSets)
     .writeFile(dstArff)
   }

  private def apply(isRegression: Boolean, srcStks: Array[String], ftSets: Array[FeatureBase]): Arff = {
    // Stacks form the outer loop, so 2 stacks and 3 feature sets give 6 tables, ordered stack by
    // stack.
    val arffs = Util.accArr[Arff] {acc =>
      for (srcStk <- srcStks) {
        val istSrc  = UtilImg.openAsIstOrRaise(srcStk)
        val srcName = new UtilFile.Name(srcStk).basename
        for (ftSet <- ftSets)
          acc += calcSingleFeatureSet(isRegression, istSrc, srcName, ftSet)
      }
    }

    // reduceLeft needs a non-empty array, which the earlier asserts ensure.
    arffs.reduceLeft(_ appendDimAsSupervised _)
  }

  private def calcSingleFeatureSet(isRegression: Boolean, istSrc: ImageStack, srcName: String, ftSet: FeatureBase): Arff = {
    // append srcName to the name of each attribute
    // except for the last one (class label)
    val arff = new StkToArff(ftSet, isRegression).mkArff(istSrc, srcName)
    // For example, attribute feature0 from a stack with basename a becomes feature0_a, while the
    // class attribute keeps its name.
    val newAttrs = arff.attrs.init.map(a => a.chgName(a.name + "_" + srcName)) ++ Array(arff.attrs.last)
    arff.updateAttrs(newAttrs)
  }

}
