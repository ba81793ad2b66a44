/*
 * Walks a freshly built tree interactively, asking at each branch whether the numeric threshold
 * test or the nominal equality test holds. Yes goes to the left child, no to the right, and "?"
 * picks a child at random. The leaf estimate reached is printed in the response attribute's
 * format.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.rng.RngBase

object CartInteractiveCmd extends AppBase {

  override def main(args: Array[String]) {
    // process args
    if (args.size != 2)
      usage("""'<G|E|Q|W|M|R> <maxPopInLeaf|->' <arff file>""")

    val arff = Arff.loadFile(args(1))
    val root = CartUtil.buildTree(args(0), arff)
    println(root.getStrWithArff(arff)(0))

    val rnd = RngBase()

    def rec(node: DecTree.Node): Float = {
      import DecTree._

      def idx2name(idx: Int) = arff.attrs(idx).name
      // Nominal branches store a case index; it is mapped back to the attribute's case name for
      // the prompt.
      def getCase(attrIdx: Int, caseIdx: Int) = arff.attrs(attrIdx) match {
        case AttrNominal(_, cs) =>
          cs(caseIdx)
        case _: AttrNumeric => throw new AssertionError("?")
      }

      def climb(b: Branch, prompt: String): Float =
        getYesNoNa(prompt) match {
          case Some(true) => // yes: go to left child
            rec(b.left)
          case Some(false) => // no: go to right child
            rec(b.right)
          case None => // don't know: select randomly
            if (rnd.nextBoolean)
              rec(b.left)
            else
              rec(b.right)
        }

      node match {
        case leaf: DecTree.LeafBase =>
          leaf.estimate

        case branch: BranchNumeric =>
          climb(branch, "%s < %s".format(idx2name(branch.attrIdx), branch.thr))

        case branch: BranchNominal =>
          climb(branch, "%s == %s".format(
            idx2name(branch.attrIdx),
            getCase(branch.attrIdx, branch.select)))

        case _ => throw new IllegalArgumentException("Unsupported node.")
      }
    }

    println(arff.attrs.last.toFld(rec(root)))
  }

  private def getYesNoNa(prompt: String): Option[Boolean] = {
    println(prompt)
    // An empty line counts as a blank answer, so it falls to the retry case; any unrecognised
    // answer re-prompts recursively.
    scala.io.StdIn.readLine().headOption.getOrElse(' ') match {
      case 'Y' | 'y' => Some(true)
      case 'N' | 'n' => Some(false)
      case '?'       => None
      case _         => getYesNoNa(prompt)
    }
  }
}
