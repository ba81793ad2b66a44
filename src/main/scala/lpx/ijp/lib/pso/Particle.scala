package lpx.ijp.lib.pso

import lpx.ijp.lib.Util._
import lpx.ijp.lib.rng.RngBase
import scalaz.syntax.id._

/** particle
 *  @param idx particle index
 *  @param seed random number seed
 *  @param loc location of the particle (== solution candidate) */
class Particle(val idx:Int, val pso:Pso, seed:Int, val loc:Array[Float]) {
  /** random number generator */
  val rnd = RngBase(seed)
  
  /** velocity */
  val vel = Array.ofDim[Float](pso.dim)
  for (i <- 0 until pso.dim)
    // Start each velocity uniformly in [-vMax, vMax); dimensions with vMax of 0 or less start
    // still.
    vel(i) = (pso.vMax(i) > 0f) |> {
      if (_) {
        val max = pso.vMax(i)
        val spd = (2f * rnd.nextFloat) * max
        spd - max
      } else {
        0f
      }
    }

  /** best location */
  val bestLoc = loc.clone
  
  /** best score */
  var bestScore = Float.MinValue
  
  /** current score */
  var curScore = bestScore
  
  /** get current absolute velocity */
  def getCurAbsVel:Float =
    vel.foldLeft(0f)(_ + _.abs)

  def update(gBestLoc:Array[Float]):Unit = {
    // randomization factor for PBest (cognitive) and GBest (social)
    val rndVctP = pso.getRndVct(rnd)
    val rndVctG = pso.getRndVct(rnd)
    for (i <- 0 until pso.dim) {
      // pull it towards pbest and gbest
      val pVel = (pso.pWt * rndVctP(i)) * (bestLoc(i) - loc(i))
      val gVel = (pso.gWt * rndVctG(i)) * (gBestLoc(i) - loc(i))
      // A negative vWt draws a fresh random inertia in [0.5, 1) for each dimension.
      val vWt = if (pso.vWt < 0) 0.5f + rnd.nextFloat / 2f else pso.vWt
      val v = (vWt * vel(i)) + pVel + gVel
      // update velocity (and clamp if necessary)
      vel(i) = (pso.vMax(i) > 0f) |> { c =>
        if (!c) v
        else {
          val max = pso.vMax(i)
          // An overshooting velocity becomes a random fraction of the limit with the same sign,
          // not the limit itself.
          if (v > max)       max * rnd.nextFloat
          else if (v < -max) -max * rnd.nextFloat
          else v
        }
      }
      // calculate new position
      val newLoc = loc(i) + vel(i)
      // Crossing a bound pins the position to it and reverses the velocity at under half its size:
      // 0.4 becomes something in (-0.2, 0].
      val newPos = if (newLoc > pso.limMax(i)) {
        vel(i) *= - (rnd.nextFloat / 2f)
        pso.limMax(i)
      } else if (newLoc < pso.limMin(i)) {
        vel(i) *= - (rnd.nextFloat / 2f)
        pso.limMin(i)
      } else {
        newLoc
      }
      // assign calculated position
      loc(i) = newPos
    }
  }

  def eval:Unit = {
    curScore = pso.eval(this, loc)
    // With probability pForget, the personal best is replaced by the current score even when that
    // score is worse.
    if ((curScore > bestScore) ||
        (pso.pForget > 0) && (rnd.nextFloat < pso.pForget)) {
      bestScore = curScore
      // Copied because update changes loc in place.
      loc.copyToArray(bestLoc)
    }
  }
}
