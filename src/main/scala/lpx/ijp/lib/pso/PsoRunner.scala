/*
 * Runs a Pso until the user's cb agrees or a positive iterNum is reached. At each report it plots
 * mean absolute velocity and best score, and it closes the plotters at the end.
 */
package lpx.ijp.lib.pso

class PsoRunner(val pso:Pso, val plotters:Option[Array[Plotter]], val reportItv:Int, val iterNum:Int) {
  def run(cb:(Pso,Double,Particle,Double)=>Boolean):Particle = {
    val retParticle = pso.iterate(reportItv, (ps,sec)=> {
      val p = ps.getGlobalBestParticle
      val score = p.bestScore
      val meanAbsVel = ps.getMeanAbsVel
      plotters.foreach {
        plotter => plotter(0).update(ps.iter, Array(meanAbsVel))
          plotter(1).update(ps.iter, Array(score))
      }
      // The cap is checked only at reports, so reportItv=10 with iterNum=25 stops after step 30.
      cb(ps, sec, p, meanAbsVel) || (iterNum > 0 && ps.iter >= iterNum)
    })
    plotters.foreach(_.foreach(_.close()))
    retParticle
  }
}
