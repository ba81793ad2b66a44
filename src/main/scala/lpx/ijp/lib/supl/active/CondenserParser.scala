/*
 * Maps a strategy string of the form name@parameters to a Condenser; args holds the help lines the
 * benchmark command prints.
 */
package lpx.ijp.lib.supl.active

object CondenserParser {

  val args = Array(
    "all",
    "bogo@ITER",
    "'pso@{s|c|l|-} ITER NUMPTS[ V_WT P_WT G_WT V_MAX P_FGT PAR? RPT_ITV PLOT?]'",
    "'ga@ITER NUM_ILD POP_ILD MIG_ITV'"
  )

  def apply(s: String) : Condenser = {
    // Only the text after the first @ is read; a missing part or an unknown name throws.
    val flds = s.split("@")
    flds.head match {
      case "all" =>
        CondenserAll
      case "bogo" =>
        new CondenserBogo(
          nTrials = flds(1).toInt)
      case "pso" =>
        new CondenserPso(flds(1))
      case "ga" =>
        // Splits on spaces or tildes, so ga@10~4~20~5 fits in one shell word.
        val param = flds(1).split("[ ~]+")
        assert(param.length==4, "ga parameters size mismatch")
        new CondenserGa(
          iter=param(0).toInt,
          numIld=param(1).toInt,
          popPerIld=param(2).toInt,
          migItv=param(3).toInt
        )
    }
  }
}
