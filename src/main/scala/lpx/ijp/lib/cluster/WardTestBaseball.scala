/*
 * Runs Ward's built-in five-point demo, which prints and draws its tree.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util.AppBase

object WardTestBaseball extends AppBase {
  def main(args: Array[String]) {
    Ward.testBaseball()
  }
}
