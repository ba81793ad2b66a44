/*
 * Runs particle swarm optimisation in a box bounded per dimension by limMin and limMax.
 * Construction checks the arguments, scatters pNum particles at random locations and links each
 * particle to a ring of neighbours. Each step moves every particle toward the best remembered
 * location in its neighbourhood, then evaluates all of them. iterate repeats these steps until its
 * callback says to stop.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib.rng.RngBase
import math.abs

class Pso(val pNum:Int,
          val eval:(Particle, Array[Float])=>Float,
          val limMin:Array[Float], val limMax:Array[Float],
          val vWt:Float, val pWt:Float, val gWt:Float,
          val vMax:Array[Float], val pForget:Float,
          val parallel:Boolean,
          rndRoot:RngBase,
          rndVct:PsoRndVctBase) {
  require(pNum > 0, "pNum must be > 0")
  require(limMin.length == limMax.length, "dim mismatch: limMin, limMax")
  require((limMax zip limMin).forall(t => t._1 >= t._2), "limMax must be >= limMin")
  require(limMin.length == vMax.length, "dim mismatch: limMin, vMax")
  require(pForget < 1f, "pForget must be < 1f")

  import rndRoot.Implicit._

  val dim = limMin.length

  /**
   * Scales rndRoot.nextFloat() to each dimension's span limMax(j)-limMin(j) and shifts it by
   * limMin(j).
   */
  def getRndLoc:Array[Float] = (0 until dim).map(j =>
    rndRoot.nextFloat()*(limMax(j)-limMin(j)) + limMin(j)).toArray

  val particles = Array.tabulate(pNum) {
    i=> new Particle(i, this, abs(rndRoot.nextInt()), getRndLoc)
  }

  // ring topology: each particle sees itself and its two adjacent particles
  private[this] val particleIdx2Neighbors:Array[Array[Particle]] = Array.tabulate(pNum) {
    i=> if (pNum == 1) Array(particles(i))
      else {
        if (i==0) Array(particles(pNum-1), particles(0), particles(1))
        else if (i==pNum-1) Array(particles(pNum-2), particles(pNum-1), particles(0))
        else Array(particles(i-1), particles(i), particles(i+1))
      }
  }

  var iter = 0

  /**
   * Keeps the bestLoc with the highest bestScore among the ring neighbours, and with >= a tie goes
   * to the later neighbour. For i=0 and pNum=5 the candidates are particles 4, 0 and 1.
   */
  private def bestLocOfNeighbors(i:Int):Array[Float] = {
    var bestScore = Float.MinValue
    var bestLoc:Array[Float] = Array.empty[Float]
    for (neiParticle <- particleIdx2Neighbors(i)) {
      val score = neiParticle.bestScore
      if (score >= bestScore) {
        bestScore = score
        bestLoc = neiParticle.bestLoc
      }
    }
    bestLoc
  }

  /**
   * Updates always run one after another in index order, and only evaluation switches to a
   * parallel collection when parallel is set.
   */
  def step() {
    iter += 1

    if (parallel) {
      particles.zipWithIndex.foreach(t=> t._1.update(bestLocOfNeighbors(t._2)))
      particles.par.foreach(_.eval)
    }
    else {
      particles.zipWithIndex.foreach(t=> t._1.update(bestLocOfNeighbors(t._2)))
      particles.foreach(_.eval)
    }
  }

  /**
   * Stops only when cb returns true, and cb is given this Pso and the seconds since the start. cb
   * runs every step when cbItv <= 1 and otherwise every cbItv-th step, e.g. steps 10, 20, ... for
   * cbItv=10.
   */
  def iterate(cbItv:Int, cb:(Pso,Double)=>Boolean):Particle = {
    val startTime = this.synchronized(System.currentTimeMillis())
    Stream.from(1).foreach {
      i=> step()
        if (cbItv <= 1 || (i % cbItv == 0)) {
          val currentTimeMillis = this.synchronized(System.currentTimeMillis())
          val sec = (currentTimeMillis-startTime) / 1000.0
          if (cb(this, sec)) return getGlobalBestParticle
        }
    }
    getGlobalBestParticle
  }

  def getRndVct(rnd:RngBase):Array[Float] = rndVct(rnd, dim)

  def getGlobalBestParticle:Particle = particles.maxBy(_.bestScore)
  def getGlobalBest:(Float,Array[Float]) = {
    val p = getGlobalBestParticle
    (p.bestScore,p.bestLoc)
  }
  def getMeanScore:Float = {
    var acc = 0f
    particles.foreach(acc += _.curScore)
    acc / pNum
  }
  def getMeanAbsVel:Float = {
    var acc = 0f
    particles.foreach(acc += _.getCurAbsVel)
    acc / pNum
  }
  def getParticleLocs:Array[Array[Float]] = {
    val arr = Array.ofDim[Float](pNum,dim)
    (particles zip arr).foreach(t=> t._1.loc.copyToArray(t._2))
    arr
  }
}
