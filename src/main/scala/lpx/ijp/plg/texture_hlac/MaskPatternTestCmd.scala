/*
 * Command that prints every pattern in MaskPatterns with its order counts and calls usage if given
 * any argument.
 */
package lpx.ijp.plg.texture_hlac

import lpx.ijp.lib.Util.AppBase

object MaskPatternTestCmd extends AppBase {
  override def main(args:Array[String]) {
    if(!args.isEmpty) usage("")

    MaskPatterns.patterns.foreach{pattern =>
      print(pattern.toPrintStr + "\n")
    }
  }
}
