package lpx.ijp.lib.registration.similarities

/**
 * The similarities by name: the fixed ones, and mi, nmi and je followed by their quantisation
 * level (e.g. mi256).
 */
object Common {
  private val fixed: Seq[Similarity] = Seq(Zncc, ZnccWoNaN, Ncc, Ssd, Sad, RatioVariance)
  private val quantized: Seq[(String, Int => Similarity)] =
    Seq("mi" -> (new MutualInfo(_)), "nmi" -> (new NormMutualInfo(_)), "je" -> (new JointEntropy(_)))

  val syms: Seq[Symbol] = (fixed.map(_.name) ++ quantized.map(_._1 + 256)).map(Symbol(_))
  val str: String = (fixed.map(_.name) ++ quantized.map(_._1 + "<quantLvl>")).mkString(" | ")

  def fromStr(s: String): Similarity = fixed.find(_.name == s).getOrElse {
    quantized.collectFirst {
      case (prefix, mk) if s.length > prefix.length && s.startsWith(prefix) && s.drop(prefix.length).forall(_.isDigit) =>
        mk(s.drop(prefix.length).toInt)
    }.getOrElse(throw new IllegalArgumentException("unknown similarity: " + s))
  }
  def fromSym(sym: Symbol): Similarity = fromStr(sym.name)
}
