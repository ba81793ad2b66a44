/*
 * Defines a two-dimensional test function over [-5,15] on each axis. For each hole it adds
 * 1/(squared distance to the hole + that hole's depth), then subtracts a fixed constant.
 */
package lpx.ijp.lib.pso

import scala.math._

object ExampleFoxholeModifiedFunction {

  val limMin = Array(-5f, -5f)

  val limMax = Array(15f, 15f)

  /**
   * The particle is ignored, so the result depends only on loc.
   */
  def eval(p:Particle, loc:Array[Float]): Float = eval(loc)

  /**
   * Reads only loc(0) and loc(1), one for each holeLoc row. The hole count comes from holeDep, so
   * each holeLoc row must be at least that long. At a hole's centre, its term is 1/depth; for
   * example, 1/0.100 = 10.
   */
  def eval(loc:Array[Float]): Float = {
    (0 until holeDep.length).foldLeft(0f) { case (acc, i) =>
      val hole = (0 until holeLoc.length).foldLeft(0f) { case (acc1, j) =>
        acc1 + pow(loc(j) - holeLoc(j)(i), 2).toFloat
      }
      acc + 1 / (hole + holeDep(i))
    } - maximum.toFloat
  }

  private val holeLoc = Array(
    Array[Float]( 9.681f,9.400f,8.025f,2.196f,8.074f,7.650f,1.256f,8.314f,0.226f,7.305f,0.652f,2.699f,8.327f,2.132f,4.707f,8.304f,8.632f,4.887f,2.440f,6.306f,0.652f,5.558f,3.352f,8.798f,1.460f,0.432f,0.679f,4.263f,9.496f,4.138f),
    Array[Float]( 0.667f,2.041f,9.152f,0.415f,8.777f,5.658f,3.605f,2.261f,8.858f,2.228f,7.027f,3.516f,3.897f,7.006f,5.579f,7.559f,4.409f,9.112f,6.686f,8.583f,2.343f,1.272f,7.549f,0.880f,8.057f,8.645f,2.800f,1.074f,4.830f,2.562f)
  )

  private val maximum = 12.1190083797535970

  private val holeDep = Array[Float]( 0.806f,0.517f,0.100f,0.908f,0.965f,0.669f,0.524f,0.902f,0.531f,0.876f,0.462f,0.491f,0.463f,0.714f,0.352f,0.869f,0.813f,0.811f,0.828f,0.964f,0.789f,0.360f,0.369f,0.992f,0.332f,0.817f,0.632f,0.883f,0.608f,0.326f )

}
