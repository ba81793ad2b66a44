/*
 * Command that prints n random vectors of dimension dim, one per line with space-separated
 * components, taken from the sphere's surface for "s" or from its volume for "v".
 */
package lpx.ijp.lib.rng

import lpx.ijp.lib.Util

object HyperSphereTestCmd extends Util.AppBase {
  override def main( args: Array[String] ) {
    if( args.size != 3 ) usage( "<s|v> <dim> <n>" )
    val rnd = RngBase()
    val dim = args( 1 ).toInt
    val f: () => Array[Double] =
      args( 0 ) match {
        case "s" =>
          () => HyperSphere.getRandVctOnSurface( rnd, dim )
        case "v" =>
          () => HyperSphere.getRandVctInVol( rnd, dim )
      }

    for( i <- 0 until args( 2 ).toInt ) {
      println(
        f().map( x => x.toString ).mkString( " " )
      )
    }
  }
}
