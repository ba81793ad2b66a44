/*
 * Holds the image property key under which Prof stores plotted profile data.
 */
package lpx.ijp.plg.dyn_prof

private object Constants {
  val prop = "Lpx_DynProf"
}
