package lpx.ijp.lib.supl

/**
 * Scales each attribute but the last (the class) by a linear map learnt from an Arff:
 * v' = (v - offset) * factor.
 */
abstract class Scaler(arff: Arff) {
  protected val offsets: Array[Float]
  protected val factors: Array[Float]

  /** the first attributes of vect scaled; the elements past them (e.g. the class) are kept */
  def applyTo(vect: Array[Float]): Array[Float] = Array.tabulate(vect.length) { i =>
    if (i < offsets.length) (vect(i) - offsets(i)) * factors(i) else vect(i)
  }
  def applyTo(that: Arff): Arff = Arff(that.relation, that.attrs, that.valLines.map(applyTo))
  private lazy val scaled = applyTo(arff)
  def getScaledArff(): Arff = scaled

  protected def column(j: Int): Array[Float] = arff.valLines.map(_(j))
  protected val nDim = arff.attrsSize - 1
}

/** no scaling */
final class ScalerNop(arff: Arff) extends Scaler(arff) {
  protected val offsets = Array.fill(nDim)(0f)
  protected val factors = Array.fill(nDim)(1f)
}

/** each attribute to [0, 1] (a constant attribute to 0) */
final class ScalerMinMax(arff: Arff) extends Scaler(arff) {
  protected val offsets = Array.tabulate(nDim)(column(_).min)
  protected val factors = Array.tabulate(nDim) { j =>
    val d = column(j).max - offsets(j); if (d > 0) 1 / d else 0f
  }
}

/** each attribute to mean 0 and standard deviation 1 (a constant attribute to 0) */
final class ScalerZ(arff: Arff) extends Scaler(arff) {
  protected val offsets = Array.tabulate(nDim)(j => column(j).sum / arff.dataSize)
  protected val factors = Array.tabulate(nDim) { j =>
    val sd = math.sqrt(column(j).map(v => (v - offsets(j)) * (v - offsets(j))).sum / arff.dataSize).toFloat
    if (sd > 0) 1 / sd else 0f
  }
}

object Scaler {
  val arg = "N|M|Z (none, min-max to [0,1], z-score)"
  def str2arffScaler(s: String): Arff => Scaler = s match {
    case "N" | "-" => new ScalerNop(_)
    case "M" => new ScalerMinMax(_)
    case "Z" => new ScalerZ(_)
    case _ => throw new IllegalArgumentException("unknown scaler: " + s)
  }
}
