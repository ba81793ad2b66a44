/*
 * Builds LBP feature extractors from one centerer and one rotationer. parseFromStr turns a
 * command-line string into a new TextureLbp, and six predefined objects cover all three centerers
 * paired with both rotationers.
 */
package lpx.ijp.plg.texture_lbp

/** Container of predefined LBP feature variants */
object Features {
  // ---------------------------------------------------------------------------------
  val argStrForCmdLine = "centerer{org|avg|med}~rotationer{var|inv}"

  // ---------------------------------------------------------------------------------
  /** Select LBP variant from a string
    * @param s  string to select LBP variant
    * @return   LBP feature extractor */
  def parseFromStr(s: String): TextureLbp = {
    // Lowercases, then splits on runs of spaces or tildes, so "LBP Avg~Inv" gives lbp, avg and
    // inv.
    val flds = s.toLowerCase.split("""[ ~]+""")
    // A leading lbp token is optional and is dropped.
    val args = if (flds.startsWith(Seq("lbp"))) flds.drop(1) else flds
    // Exactly two tokens must remain: a centerer and then a rotationer.
    assert(args.length == 2)

    // Neither match has a default case, so an unrecognised token throws a MatchError.
    val centerer: Centerer = args(0) match {
      case "org" | "orig" | "original" => CentererOrg
      case "avg" | "average"           => CentererAvg
      case "med" | "median"            => CentererMed
    }
    val rotationer: Rotationer = args(1) match {
      case "var" | "variant"   => RotationerVariant
      case "inv" | "invariant" => RotationerInvariant
    }

    new TextureLbp(centerer, rotationer)
  }

  // ---------------------------------------------------------------------------------
  object TextureLbpOrgBinVar extends TextureLbp(CentererOrg, RotationerVariant)
  object TextureLbpOrgBinInv extends TextureLbp(CentererOrg, RotationerInvariant)

  object TextureLbpAvgBinVar extends TextureLbp(CentererAvg, RotationerVariant)
  object TextureLbpAvgBinInv extends TextureLbp(CentererAvg, RotationerInvariant)

  object TextureLbpMedBinVar extends TextureLbp(CentererMed, RotationerVariant)
  object TextureLbpMedBinInv extends TextureLbp(CentererMed, RotationerInvariant)
}
