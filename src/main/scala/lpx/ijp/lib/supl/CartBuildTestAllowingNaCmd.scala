/*
 * Command-line check of missing-value handling: builds a tree, prints it and its allowNa form,
 * then estimates one comma-separated vector in which "?" or "na" becomes NaN. It prints the
 * estimate from climbAllowingNa on the original tree and the one from the converted tree, so the
 * two can be compared.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase

object CartBuildTestAllowingNaCmd extends AppBase {

  //-------------------------------------------------------------------
  // entry point
  //-------------------------------------------------------------------

  override def main(args: Array[String]) {
    // process args
    if (args.size != 3)
      usage("""'<G|E|Q|W|M|R> <maxPopInLeaf|->' <arff file> 'values:(?: NA)'""")

    val arff = Arff.loadFile(args(1))
    val root = CartUtil.buildTree(args(0), arff)
    println(root.getStrWithArff(arff)(0))

    val rootNa = root.allowNa
    println(rootNa.getStrWithArff(arff)(0))
    val vector = args(2).trim.split(",").map { _.trim.toLowerCase match {
        case "?" | "na" => Float.NaN
        case x          => x.toFloat
      }
    }
    // The vector must hold one value per input attribute, excluding the response column.
    assert(vector.size == arff.attrsSize - 1)

    println(arff.attrs.last.toFld(root.climbAllowingNa(vector).estimate))
    println(arff.attrs.last.toFld(rootNa.estimate(vector)))
  }

}
