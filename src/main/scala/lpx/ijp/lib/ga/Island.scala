/*
 * Evolves one island's population, sorting it best-first after each generation so that index order
 * means rank. advanceUntilMig runs itvMig generations. Each generation rebuilds pop from elites,
 * mutated elites, fresh genes and tournament children, then evaluates every gene in parallel and
 * sorts. splitMigrates and joinMigrates move the top numMig slots between islands. joinMigrates
 * expects those slots to be null, as splitMigrates leaves them.
 */
package lpx.ijp.lib.ga

import lpx.ijp.lib.rng.RngBase
import scala.collection.mutable.ArrayBuffer

class Island(
  val id:        Int,
  val numPopInIld:     Int,
  itvMig:        Int,
  numMig:        Int,
  numElite:      Int,
  numEliteSelfCross: Int,
  numNew:        Int,
  tournamentSize:Int,
  rndSeed:       Long,
  geneCreator:   Island => Gene) {

  // Leaves at least one slot for tournament children.
  require(numPopInIld > numElite + numEliteSelfCross + numNew, "invalid parameter found")

  private var gen   = 0
  /**
   * Offsetting the seed by id gives each island its own random stream.
   */
  val rnd           = RngBase(rndSeed+id)
  val pop           = new Array[Gene](numPopInIld)

  /**
   * update pop until migrate
   * @return best 1 gene
   */
  def advanceUntilMig: Gene = {
    // The sorted copy is written back into pop, so pop(0) is the best evaluated gene.
    for (i <- 0 until itvMig) { updatePop(); pop.par.foreach(_.eval); pop.sortWith(_ isBetterThan _). copyToArray(pop) }

    pop(0)
  }

  /**
   * generate children
   *  maintain elite gene
   *  mutate elite gene
   *  random new gene
   *  tournament-selected crossed gene
   */
  private def updatePop() {
    gen match {
      case 0 => for (i <- 0 until numPopInIld) { pop(i) = geneCreator(this) } // newGene
      case _ =>
        val acc = new ArrayBuffer[Gene]
        for (i <- 0 until numElite)       { acc += pop(i) }
        for (i <- 0 until numEliteSelfCross) { acc += pop(i).mutate(true) }
        for (i <- 0 until numNew)         { acc += geneCreator(this) } // newGene
        // The remainder is filled with children. For example, a population of 10 with 1 elite, 1
        // self-cross and 2 new genes gets 6 children.
        for (i <- 0 until numPopInIld - acc.size) { acc += getChild }
        acc.copyToArray(pop, 0, numPopInIld)
    }
    gen += 1
  }

  /** crossed and mutate */
  private def getChild: Gene = {
    @inline def getRndIdx = rnd.nextInt(numPopInIld)
    // smallest of tournamentSize random indices, i.e. the best of a sorted pop
    @inline def tournamentSelect = { var minIdx = getRndIdx; for (_ <- 1 until tournamentSize) { val r = getRndIdx; if (r < minIdx) minIdx = r }; minIdx }

    val father = tournamentSelect
    val mother = tournamentSelect
    // If the same parent is picked twice, it is cloned and mutated instead of being crossed with
    // itself.
    if (father == mother) pop(father).mutate(true)
    else (pop(father) cross pop(mother)) mutate false
  }

  def splitMigrates: Array[Gene] = {
    val migs = new Array[Gene](numMig)
    for (i <- 0 until numMig) { migs(i) = pop(i); pop(i) = null }
    migs
  }

  def joinMigrates(migs: Array[Gene]) {
    require(migs.size == numMig, "migs size mismatch")
    for (i <- 0 until numMig) { assert(pop(i) == null, "not NULL"); migs(i).ild = this; pop(i) = migs(i) }
  }

  def getAvgFitness: Double = {
    var acc = 0d; pop.foreach { acc += _.fitness }; acc / pop.size
  }
  
  /**
   * Forces eval to recompute every gene's fitness on the next generation.
   */
  def discardPrevFitness {
    pop.foreach { _.fitness = Ga.notCalculated }
  }
  
  /**
   * clear with out elite
   */
  def clearWithOutElite {
    for (i <- numElite until numPopInIld)       { pop(i) = geneCreator(this) }
  }
}
