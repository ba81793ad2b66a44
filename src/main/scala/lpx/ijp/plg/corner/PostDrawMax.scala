/*
 * Applies an IjMax filter of size n to each slice in place. It uses one IjMax built when the class
 * is constructed.
 */
package lpx.ijp.plg.corner

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcInSitu
import lpx.ijp.plg.filter2d.IjMax

final class PostDrawMax(n: Int) extends ProcInSitu {
  def titlePostfix = mkTitle("pdm")

  private val ijMax: IjMax = new IjMax(n)
  def procSliInSitu(ip: ImageProcessor) = ijMax.procSliInSitu(ip)
}
