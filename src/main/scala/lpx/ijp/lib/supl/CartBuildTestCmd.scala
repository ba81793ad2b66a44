/*
 * Command-line tool that builds a CART tree from a spec string and an Arff file and prints the
 * tree.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase

object CartBuildTestCmd extends AppBase {

  //-------------------------------------------------------------------
  // entry point
  //-------------------------------------------------------------------

  override def main(args: Array[String]) {
    // process args
    if (args.size != 2)
      usage("""'<G|E|Q|W|M|R> <maxPopInLeaf|->' <arff file>""")

    val arff = Arff.loadFile(args(1))
    val root = CartUtil.buildTree(args(0), arff)
    println(root.getStrWithArff(arff)(0))
  }
}
