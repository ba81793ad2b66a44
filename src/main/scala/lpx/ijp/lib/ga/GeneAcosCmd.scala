package lpx.ijp.lib.ga

import lpx.ijp.lib.UtilFile

/**
 * f(x) = -0.5*(e^sin(50*x) +sin(60*e^y) +sin(70*sin(x)) +sin(sin(80*y)) -sin(10*(x+y)) + (x^2+y^2)/4) + 1.5
 * min when x E [-1,1] and y E [-1,1]
 */
object GeneAcosCmd extends lpx.ijp.lib.Util.AppBase {
  def main(args: Array[String]) {
    // The GA runs until this temporary file is deleted; the observer watches for it.
    val cmdFile = UtilFile.mkTmpFile("lpx-ijp-lib-ga-GeneAcosCmd-", ".killToStop")
    println("delete %s to stop GA".format(cmdFile))

    new World(4, 1<<18, 10, 1,
      "R", 1,
      0, 0, 2,
      0l, create _, new ObserverCommandFile(cmdFile)).iterate()

    sys.exit()
  }

  /**
   * The island is set before returning, so later mutate and cross pass it on.
   */
  private def create(ild: Island): GeneAcos = { val g = new GeneAcos(ild.rnd.nextDouble()); g.ild = ild; g }
}
