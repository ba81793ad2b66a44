/*
 * Produces per-pixel target coordinate maps for a reference-sized grid.
 */
package lpx.ijp.plg.reg_by_pol

trait MapperBase {
  def mkTgtXyIps(refNumX: Int, refNumY: Int): TargetXys
}
