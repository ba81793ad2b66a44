/*
 * Command-line check of the embeddings. It reads a matrix image, runs NJW or Meila-Shi with the
 * given k, and prints the vectors as text, as a gnuplot script, or not at all.
 */
package lpx.ijp.plg.spectral

import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.AppBase

object SpectralTestCmd extends AppBase {
  def main(args: Array[String]) {
    if (args.size != 4) {
      usage("<img file> <NJW|MeilaShi> <k> <gnuplot|text|discard>")
    }
    val ip = openAsIpOrRaise(args(0))
    val clust: SpectralClust = args(1).toLowerCase match {
      // The diagonal is zeroed before embedding, as in the plug-in.
      case "njw" => new NgJordanWeiss(new MatrixByIp(ip).toMatrix(true))
      case "meilashi" => new MeilaShi(new MatrixByIp(ip).toMatrix(true))
    }
    val kGiven = args(2).toInt
    val (vcts, _) = clust.toVectorsAndK(kGiven)
    args(3).toLowerCase match {
      case "gnuplot" =>
        println("#!/usr/bin/env gnuplot")
        println("set parametric")
        println("set urange[0:2*pi]")
        println("set vrange[0:2*pi]")
        println("set ticslevel 0")
        println("set size square")
        // Draws the unit sphere and plots the vectors from the inline data that follows. NJW rows
        // have unit length, so with three columns the points lie on the sphere.
        println("splot cos(u)*cos(v),sin(u)*cos(v),sin(v), \"-\"")
        println(vctsToStr(vcts))
        println("end")
        println("pause -1")
      case "discard" =>
      case _ => println(vctsToStr(vcts))
    }
  }

  /**
   * One vector per line, values separated by spaces.
   */
  private def vctsToStr(vcts: Array[Array[Float]]) = {
    Util.withStrBuilder(sb => {
      for (vct <- vcts) {
        for (e <- vct) {
          sb.append(e)
          sb.append(" ")
        }
        sb.append("\n")
      }
    })
  }
}
