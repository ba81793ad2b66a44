package lpx.ijp.lib.rng

import java.util.{Date, Random}

import lpx.ijp.lib.rng.Kiss99Obj._
import lpx.ijp.lib.Util.{distributeArr, toLongWithDefault}

/** random number generator base class
 */
trait RngBase extends Random {
  /** creates another Rng of this type
    */
  def create(): RngBase = create(this.nextInt().abs)

  /** creates another Rng of this type
    */
  def create(seed: Long): RngBase

  /** children with a seed based on this Rng.
    */
  def makeChildren(num: Int): Array[RngBase] = {
    // Each child is seeded from the next draw of this generator, so the children are reproducible
    // from this generator's seed.
    Array.tabulate(num) { i => this.create() }
  }

  /** returns the next `bits` random bits
    */
  protected def next(bits: Int): Int

  /** `import rnd.Implicit._` makes this generator the implicit one in scope */
  object Implicit { implicit def rng: RngBase = RngBase.this }

  /** in situ shuffle of an array
    */
  def shuffleInSitu[@specialized A](arr: Array[A]) {
    // nextFloat is below 1, so scaling by n and flooring gives an index in [0, n).
    def getRnd(n: Int) = (nextFloat * n).floor.toInt

    // Forward Fisher-Yates: element i swaps with a random position in [0, i], so arrays of size 0
    // or 1 stay unchanged.
    for (i <- 1 until arr.size) {
      val r = getRnd(i + 1)
      val tmp = arr(i)
      arr(i) = arr(r)
      arr(r) = tmp
    }
  }

  /** shuffled copy of an array
    */
  def shuffle[@specialized A](arr: Array[A]): Array[A] = {
    val arrDst = arr.clone()
    shuffleInSitu(arrDst)
    arrDst
  }

  /** picks one element out of the `src` array.
    */
  def pickOne[@specialized A](src: Array[A]): A = src(this.nextInt(src.size))

  /** picks `nPick` samples out of all indices of `src`.
    *
    * @return	randomly chosen indices.
    */
  def pickIdx(srcSize: Int, nPick: Int): Array[Int] = {
    var nLeft = srcSize
    var i = 0
    var nPicked = 0
    var needed = nPick
    val dst = Array.ofDim[Int](nPick)
    // Selection sampling: index i is kept with probability needed/nLeft, so exactly nPick indices
    // come out in ascending order. With srcSize 5 and nPick 2, index 0 is kept with probability
    // 2/5.
    while (needed > 0) {
      // Fails when nPick exceeds srcSize.
      assert(nLeft > 0, "nLeft must be > 0")
      val rnd = this.nextInt(nLeft)
      if (rnd < needed) {
        dst(nPicked) = i
        nPicked = nPicked + 1
        needed = needed - 1
      }
      nLeft = nLeft - 1
      i = i + 1
    }
    dst
  }

  /** picks `nPick` samples out of `src`.
    *
    * @return	randomly chosen samples.
    */
  def pickSamples[@specialized A: Manifest](src: Array[A], nPick: Int): Array[A] = {
    val idx = this.pickIdx(src.size, nPick)
    idx.map(src)
  }

  /** @return	random order of the values from `start` until `len`.
    */
  private def randomOrderWithStart(start: Int, len: Int): Array[Int] = {
    val arr = Array.range(start, len)
    this.shuffleInSitu(arr)
    arr
  }

  /** @return	random order of array length `len` starting at 0.
    */
  def randomOrder(len: Int): Array[Int] = {
    this.randomOrderWithStart(0, len)
  }

  /** splits `arr` into `numGrp` groups randomly.
    */
  def splitN[@specialized A: Manifest](arr: Array[A], numGrp: Int): Array[Array[A]] = {
    distributeArr(this.shuffle(arr), numGrp)
  }
}

object RngBase {
  /** default random seed.
    */
  private var defaultSeed: Long = 521288629

  /** defines the name of the environment variable used to override the fixed random seed.
    */
  private val envVarNameForRandomSeed = "LPX_IJP_RANDOM_SEED"

  /** creates a `RngBase` from the default seed.
    */
  def apply(): RngBase = this.apply(defaultSeed)

  /** creates a `RngBase` from a seed string.
    *
    * If the string is "time", the current time is used as a seed so that we can have the different random numbers each time
    */
  def apply(seed: String): RngBase = {
    seed match {
      case "time" => this.apply(new Date().getTime())
      case _ =>
        // Unparsable strings and "-1" both fall back to the default seed.
        val seedValue = toLongWithDefault(seed, -1)
        if (-1 == seedValue) this.apply() else this.apply(seedValue)
    }
  }

  /** creates a `RngBase` from a seed value.
    */
  def apply(seed: Long): RngBase = new XorShift(seed)

  /** creates a `RngBase` seeded from another one.
    */
  def apply(rnd: RngBase): RngBase = this.apply(rnd.nextInt.abs)

  /**
   * An unknown name throws a MatchError.
   */
  def make(name: Symbol, seed: Long): RngBase = {
    name match {
      case Symbol("java") => new RngOfJava(seed)
      case Symbol("xorShift") => new XorShift(seed)
      case Symbol("kiss99") => new Kiss99(seed, defaultSeedY, defaultSeedZ)
    }
  }

  def considerEnvVarAndCreate(): RngBase = {
    considerEnvVar()
    apply()
  }

  /**
   * An unset or empty variable leaves the seed alone, and an unparsable value keeps the current
   * seed. The change is global and affects every later apply().
   */
  def considerEnvVar() {
    val str = sys.env.getOrElse(envVarNameForRandomSeed, "")
    if ("" != str) {

      this.defaultSeed =
        try {
          toLongWithDefault(str, this.defaultSeed)
        } catch {
          case e: NumberFormatException => this.defaultSeed
        }
      System.err.println("environment variable %s found ->".format(envVarNameForRandomSeed) +
        " RngBase.defaultSeed: %s".format(this.defaultSeed))
    }
  }
}
