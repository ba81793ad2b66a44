/*
 * Command-line entry that builds a decision forest from an Arff file with a dfArg string and saves
 * it to a file. main needs exactly three arguments and turns verbose output on.
 */
package lpx.ijp.lib.supl

object DecForestSaver extends lpx.ijp.lib.Util.AppBase {
  def main(args: Array[String]): Unit = {
    if (args.length!=3) usage("<dfArg> <arff> <dstFile>\n"+DecForestCommon.argWithTitle )
    apply(args(0), args(1), args(2), verbose=true)
  }

  def apply(dfArg: String, arffSrcFile: String, dfDstFile: String, verbose: Boolean = false): Unit = {
    // The discarded flag says whether single-class padding was added.
    val (builder, useBs, nTrees, nAttr, maxInLeaf, arff, _) = DecForestCommon.parseArgStrArff(dfArg, arffSrcFile)
    builder.verbose = verbose // change verbosity
    builder.build(arff, useBs, nTrees, nAttr, maxInLeaf).save(dfDstFile)
  }
}
