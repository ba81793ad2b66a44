/*
 * Command-line tool that builds a CART tree from a spec string and an Arff file and writes it
 * through saveTo into the destination file.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilFile.withWriter

object CartSaveCmd extends AppBase {

  //-------------------------------------------------------------------
  // entry point
  //-------------------------------------------------------------------

  override def main(args: Array[String]) {
    // process args
    if (args.size != 3)
      usage("""'<G|E|Q|W|M|R> <maxPopInLeaf|->' <arff file> <dst file>""")

    withWriter(args(2), false) { writer =>
      CartUtil.buildTree(args(0), Arff.loadFile(args(1)))
        .saveTo(writer)
    }
  }

}
