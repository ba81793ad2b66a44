/*
 * Builds a query generator from a "name@argument" string, splitting at the first @ and passing the
 * rest unparsed to the chosen class.
 */
package lpx.ijp.lib.supl.active

object QueryGeneratorParser {
  /**
   * Lists the spellings that apply accepts.
   */
  val format: String = "randomAdd@Num randomMul@Num etsom@SomSize/Prob carta decForest@-/NUM etsomDf@SomSize/Prob"
  def apply(s: String): QueryGenerator = {
    val flds = s.split("@", 2)
    // A name not listed below throws a MatchError.
    flds(0) match {
      case "randomAdd" => new QueryGeneratorRandom(flds(1).toDouble, 'add)
      case "randomMul" => new QueryGeneratorRandom(flds(1).toDouble, 'mul)
      case "etsom" =>
        new QueryGeneratorEtSom(flds(1))
      case "carta" =>
        new QueryGeneratorCarta(flds(1))
      case "decForest" =>
        new QueryGeneratorDecForest(flds(1))
      case "etsomDf" =>
        new QueryGeneratorEtSomDecForest(flds(1))
    }
  }
}
