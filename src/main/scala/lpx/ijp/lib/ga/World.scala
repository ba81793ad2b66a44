package lpx.ijp.lib.ga

import lpx.ijp.lib.Util

import lpx.ijp.lib.rng._

/**
  * @param numIld     number of islands
  * @param numPop     number of populations
  * @param itvMig     interval in generations between two migrations
  * @param numMig     number of emigrates
  * @param migMethod  the migration method, a string composed of series of "<", ">", or "R"
  * @param numElite   number of elites in an island
  * @param numNew     number of new-borns in every generation
  * @param rndSeed    random seed
  * @param geneCreator(island)    gene creator
  */
class World(
  val numIld: Int, val numPop: Int, val itvMig: Int,
  val numMig: Int, val migMethod: String,
  val numElite: Int, val numEliteSelfCross: Int, val numNew: Int,
  val tournamentSize: Int,
  val rndSeed: Long,
  geneCreator: Ga.GeneCreator,
  observer: Observer
) {
  // numPop must split evenly so that every island gets numPop / numIld members.
  require(
    numIld > 0 && numPop >= numIld && numPop % numIld == 0 &&
      itvMig >= 1 && !migMethod.isEmpty && numElite >= 0 &&
      numEliteSelfCross >= 0 && numNew >= 0 &&
      tournamentSize >= 2,
    "invalid parameter found")
  locally {
    val l = migMethod.toList
    require(l.count(_ == '<') + l.count(_ == '>') + l.count(_ == 'R') == l.size,
      "invalid migMethod")
  }

  private var gen: Int = 0
  private var itvCounter: Int = 0
  /**
   * The islands draw their seeds from rnd in index order, so rndSeed fixes all of them.
   */
  private val rnd = RngBase(rndSeed)

  val ilds = (0 until numIld).map(i =>
    new Island(i, numPop / numIld, itvMig,
      numMig, numElite, numEliteSelfCross, numNew,
      tournamentSize,
      rnd.nextInt, geneCreator)).toArray

  // entry
  def iterate(stopGen: Int = -1): Gene = {
    def rec: Gene = {
      val gene = advanceUntilMigAllIlds
      // gen moves in steps of itvMig, so a limit can be overshot: itvMig 10 and stopGen 25 stop at
      // 30. A stopGen of 0 or less means no limit.
      if (!observer.step(gen, gene, this) ||
        (stopGen > 0 && gen >= stopGen)) {
        gene
      } else {
        // Migration characters cycle with itvCounter: with "<>R", the fourth migration uses '<'
        // again. There is no migration after the final round.
        migrate(migMethod(itvCounter % migMethod.size))
        rec
      }
    }
    rec
  }

  def getAvgFitness: Double = {
    var sum = 0.0
    ilds foreach (ild => sum += ild.getAvgFitness)
    sum / numIld.toDouble
  }

  def getPopFitness: Array[Double] = {
    val fitnessArr = new Array[Double](numPop)
    (ilds zipWithIndex) foreach { case (ild, idx) => {
      // Each island fills a contiguous block: with 5 per island, island 2 starts at index 10.
      val idxBase = idx * ild.numPopInIld
      (0 until ild.numPopInIld) foreach (j =>
        fitnessArr(idxBase + j) = ild.pop(j).fitness
      )
    }}
    fitnessArr
  }

  def discardPrevFitness: Unit = {
    ilds foreach (_.discardPrevFitness)
  }

  def clearWithOutElite: Unit = {
    ilds foreach (_.clearWithOutElite)
  }

  // return the best gene at the moment
  private def advanceUntilMigAllIlds: Gene = {
    val arrGene = new Array[Gene](numIld)
    // Each task writes only its own slot of arrGene.
    Util.parallelForeach(ilds)((ild: Island, idx: Int, thread: Int) => {
      arrGene(idx) = ild.advanceUntilMig
    })
    var bestGene = arrGene(0)
    arrGene.drop(1) foreach (g => {
      if (g isBetterThan bestGene) {
        bestGene = g
      }
    })
    gen += itvMig
    bestGene
  }

  private def migrate(migChr: Char) = {
    var chr = migChr
    // 'R' becomes '<' or '>' with equal chance, decided on each migration.
    while (chr == 'R') {
      // randomly choose '<' or '>'
      chr = if (rnd.nextDouble() < 0.5) '<' else '>'
    }
    // With one island or no migrants, nothing is exchanged, but itvCounter still advances.
    if (numIld > 1 && numMig >= 1) {
      // The shift is 1 for '<' and -1 for '>'.
      val migs = Ga.rotLeftCircArr(
        ilds map (ild => ild.splitMigrates),
        if (chr == '<') 1 else -1)
      for (i <- 0 until numIld) {
        ilds(i).joinMigrates(migs(i))
      }
    }
    itvCounter += 1
  }
}
