/*
 * Maps filler names to ClusterFiller objects, with "near" as the default.
 */
package lpx.ijp.lib.carta

object ClusterFillerCommon {
  val args       = Array("near", "nop")
  val defaultArg = args.head

  val default = fromStr(defaultArg).get

  def fromStr(s: String): Option[ClusterFiller] = {
    // Text after each '@' counts as an argument, and no filler takes any, so "near@x" yields None.
    val flds = s.split("@")
    val (flds0, args) = (flds(0), flds.drop(1))

    (flds0, args.size) match {
      case ("near", 0) => Some(ClusterFillerNear)
      case ("nop" , 0) => Some(ClusterFillerNop )
      case (_     , _) => None
    }
  }
}
