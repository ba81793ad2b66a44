/*
 * Splits each RGB slice into the three components of the colour space named by sym, then packs
 * them as a three-slice stack or, through procSliToThreeSlis, as a tuple.
 */
package lpx.ijp.plg.color

import scala.collection.JavaConversions._

import ij._
import ij.process._

import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.Explicits._
import lpx.ijp.lib._

class Rgb2ColorSpaceBase(sym: Symbol) extends ProcSliToStk {

  private val rgb2cs = new Rgb2ColorSpace(false)
  final def titlePostfix = mkTitle(sym)

  final override def procSliToStk(ip: ImageProcessor) = {
    val (ipA, ipB, ipC) = rgb2cs.procSli(ip, sym)
    ips2ist(Array(ipA, ipB, ipC))
  }

  final def procSliToThreeSlis(ip: ImageProcessor) = {
    val istDst = procSliToStk(ip)
    val ipsDst = ist2ips(istDst)
    (ipsDst(0), ipsDst(1), ipsDst(2))
  }

}
