/*
 * Draws random vectors on or inside the unit hypersphere of a given dimension, starting from
 * Gaussian components scaled to length one.
 */
package lpx.ijp.lib.rng

object HyperSphere {
  def getRandVctOnSurface( rnd: RngBase, dim: Int ) : Array[Double] = {
    val vct = Array.ofDim[Double]( dim )
    val acc = ( 0 until dim ).foldLeft( 0.0 ) { (acc, i) =>
      val elem = rnd.nextGaussian
      vct( i ) = elem
      acc + elem * elem
    }
    val k = math.sqrt( 1.0 / acc )
    for( i <- 0 until dim ) vct( i ) *= k
    vct
  }

  def getRandVctInVol( rnd: RngBase, dim: Int ) : Array[Double] = {
    // Taking the dim-th root spreads points evenly through the volume; for dim 3, a draw of 0.125
    // gives radius 0.5.
    val r = math.pow( rnd.nextDouble, 1.0 / dim )
    val vct = getRandVctOnSurface( rnd, dim )
    for( i <- 0 until dim ) vct( i ) *= r
    vct
  }
}
