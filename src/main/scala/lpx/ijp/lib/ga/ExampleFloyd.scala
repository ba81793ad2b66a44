package lpx.ijp.lib.ga

import ij.process.ByteProcessor
import ij.{ImagePlus, ImageStack, ImageJ}
import java.io.{InputStreamReader, BufferedReader}

import lpx.ijp.lib.{UtilImg, UtilFile, Util}
import lpx.ijp.lib.rng.{Common, RngBase}

/** GA example: split square roots of 1 to len + 1 into two groups with sums as close as possible
 */
object ExampleFloyd extends Util.AppBase {
  /** genome size */
  val len = 49

  def create(ild: Island): ExampleFloydGene = {
    val newGene = new ExampleFloydGene(
      Array.fill(len)(ild.rnd.nextBoolean()),
      rndPCrossPerSite(ild.rnd),
      rndPMutAtClone(ild.rnd),
      rndPMutAtCross(ild.rnd))
    // The gene must know its island before it is returned.
    newGene.ild_=(ild) // sensitive dependency: gene and ild
    newGene
  }

  /** square roots of 1 to len + 1 */
  val roots: Array[Double] = Range(0, len + 1).map(i => math.pow(i.toDouble + 1.0, 0.5)).toArray

  /**
   * calculate score back from difference between 2 additions of {@code roots}.
   *
   * a code obtains higher score if the difference goes down near to 0.
   *
   * @param diff sqrt(1) - sqrt(2) + sqrt(3) - ... +- sqrt(n)
   * @return -log10(diff)
   */
  def diff2score(diff: Double) = -math.log10(diff)

  /**
   * calculate <b>P = sqrt(1) - sqrt(2) + sqrt(3) - ... +- sqrt(n)</b>,
   * difference between positive and negative numbers root by {@link #roots}.
   *
   * @param code 0 to negative, 1 to positive
   * @return diff of 2 additions by P definition
   */
  def code2diff(code: Array[Boolean]): Double = {
    // roots(0) is always on the positive side, so code(i) chooses the sign of roots(i + 1).
    // Example: a one-element code of false gives |1 - 1.414| = 0.414.
    var a: Double = roots(0)
    var b: Double = 0.0
    for (i <- 0 until code.length) {
      val add: Double = roots(i + 1)

      if (code(i))
        a += add
      else
        b += add
    }
    math.abs(a - b)
  }

  /** evolutionary rate of P_cross_per_site */
  def rndPCrossPerSite(rnd: RngBase): Double = {
    // Uniform in [0.1, 0.6).
    rnd.nextDouble() * 0.5 + 0.1
  }

  /** maximum evolutionary rate of P_mut_at_clone */
  val pMutAtCloneMax = 0.2
  /** maximum evolutionary rate of P_mut_at_cross */
  val pMutAtCrossMax = 0.05
  /** evolutionary rate of dynamic p_mut_at_clone */
  val pMutAtCloneIncStep = 0.01
  /** evolutionary rate of dynamic p_mut_at_cross */
  val pMutAtCrossIncStep = 0.01

  def rndPMutAtClone(rnd: RngBase): Double = {
    // Uniform in [0, pMutAtCloneMax).
    rnd.nextDouble() * pMutAtCloneMax
  }

  def rndPMutAtCross(rnd: RngBase): Double = {
    rnd.nextDouble() * pMutAtCrossMax
  }

  /**
   * Runs until 100 attempts in a row fail to improve, because any accepted code resets i to 0.
   */
  def evalCodeWithAnnealing(code: Array[Boolean], rnd: RngBase): (Array[Boolean], Double) = {
    var bestDiff = code2diff(code)
    var bestCode = code

    val totStep = 100
    val probStop = 0.0
    val probStart = 0.5
    // The flip probability falls linearly from 0.5 by 0.005 per failed attempt, reaching 0.005
    // (about 0.25 flipped bits of 49) near the end.
    val dProb = (probStart - probStop) / totStep

    var i = 0
    while (i < totStep) {
      val prob = probStart - dProb * i;
      val (z, zs) = randomize(bestCode, prob, rnd)
      if (z) {
        val newDiff = code2diff(zs)
        // Equal diffs are accepted too, so the search can drift across plateaus.
        if (newDiff <= bestDiff) {
          bestCode = zs
          bestDiff = newDiff
          i = 0
        } else {
          i += 1
        }
      } else {
        i += 1
      }
    }
    (bestCode, diff2score(bestDiff))
  }

  /**
   * Iterates len positions rather than src.length, so src must hold at least len entries.
   */
  private def randomize(src: Array[Boolean], prob: Double, rnd: RngBase): (Boolean, Array[Boolean]) = {
    val dst = Array.ofDim[Boolean](len)
    var acc = 0
    for (i <- 0 until len) {
      dst(i) =
        if (rnd.nextDouble() < prob) {
          acc += 1
          !src(i)
        } else src(i)
    }
    (acc != 0, dst)
  }

  /** close to the best answer known so far. */
  val bestCode: Array[Boolean] = Array(
    1,1,1,1,1,  0,0,1,1,1,  0,0,1,0,0,  1,1,1,1,1,
    1,1,1,0,1,  0,1,1,0,0,  1,0,1,1,0,  0,0,1,1,0,
    1,0,0,0,0,  0,0,0,1
  ).map{x:Int => if(x == 1) true else false}

  final class GeneDrawer(stepByStep: Boolean) {
    private var ist: Option[ImageStack] = None
    private var imp: Option[ImagePlus] = None
    private val con = new BufferedReader(new InputStreamReader(System.in))
    private def waitEnterInConsole(): Unit = con.readLine()
    def drawGenes(gen: Int, bestGene: Gene, world: World): Unit = {
      val ilds = world.ilds
      // Islands are laid side by side with a one-pixel gap. For example, 3 islands give 3 * 49 + 2
      // = 149 columns.
      val numX: Int = ilds.length * len + (ilds.length - 1)
      // Rows are taken from island 0 and capped at 1000, so every island needs at least numY
      // members.
      val numY: Int = math.min(ilds(0).numPopInIld, 1000)
      if (ist.isEmpty) ist = Option(new ImageStack(numX, numY)) // once
      /* assemble islands' images */
      val ip = new ByteProcessor(numX, numY)
      for (i <- 0 until ilds.length) {
        val x0 = i * len + i
        val pop = ilds(i).pop.map{_.asInstanceOf[ExampleFloydGene]}
        for (y <- 0 until numY) {
          val code = pop(y).code
          for (x <- 0 until len) {
            /* x is position in a genome, y is index of a population */
            ip.set(x0 + x, y, if (code(x)) 255 else 0)
          }
        }
      }
      imp match {
        case None =>
          ist.foreach { ist =>
            ist.addSlice(gen.toString, ip)
            imp = Option(UtilImg.show(ist, "genome"))
          }
        case Some(imp) =>
          ist.foreach { ist =>
            // ImageStack slices are 1-based, and the stack keeps only the newest generation.
            ist.deleteSlice(1) // delete the oldest slice and add the new one
            ist.addSlice(gen.toString, ip)
            imp.setStack("genome", ist)
            imp.setSlice(imp.getStackSize)
          }
      }
      if (stepByStep) waitEnterInConsole()
    }
  }

  override def main(args: Array[String]): Unit = {
    if (args.length != 6) {
      usage("<ild> <popInIld> <itvMig> <seed> <iteration> <debug>")
    }
    val ild        = args(0).toInt
    val popInIld   = args(1).toInt
    val itvMig     = args(2).toInt
    val seed       = Common.seed(args(3).toLong)
    val numIter    = args(4).toInt
    val isDebug    = Util.chrToBool(args(5))
    /* create file which must be removed to stop before go iteration to end */
    val cmdFile = UtilFile.mkTmpFile("lpx-ijp-lib-ga-ExampleFloyd-", ".killToStop")
    println("delete %s to stop GA".format(cmdFile))
    val observer = new ObserverCommandFile(cmdFile)
    val world = new World(
      numIld            = ild,
      numPop            = ild * popInIld,
      itvMig            = itvMig,
      numMig            = 1,
      migMethod         = "R",
      numElite          = 1,
      numEliteSelfCross = 0,
      numNew            = 0,
      tournamentSize    = 2,
      rndSeed           = seed,
      geneCreator       = create,
      observer          = observer)

    if (isDebug) {
      // start ImageJ to show the genome stack
      new ImageJ(null, 0)
      val buffer = observer.additionalStepCbs
      val drawer = new GeneDrawer(false)
      buffer += drawer.drawGenes
    }

    // reporter exits the JVM itself.
    reporter(task(numIter, world))
    // -- never reached
    sys.exit(0)
  }

  private def task(numIter: Int, world: World): Gene = {
    world.iterate(numIter)
  }

  private def reporter(answer: Gene): Unit = {
    println("end: %s %s".format(answer.fitness, answer.toStr))
    sys.exit(0)
  }
}
