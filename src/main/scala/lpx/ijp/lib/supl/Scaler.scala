package lpx.ijp.lib.supl

/**
 * Scales every attribute but the last (the label) of vectors, with factors taken from the Arff given.
 * Vectors may lack the label; entries beyond the scaled attributes are copied as they are.
 */
abstract class Scaler(arff: Arff) {
  protected val nDim = arff.attrsSize - 1
  protected def scale(v: Float, dim: Int): Float

  def applyTo(vect: Array[Float]): Array[Float] =
    Array.tabulate(vect.length) { i => if (i < nDim) scale(vect(i), i) else vect(i) }
  def applyTo(src: Arff): Arff = new Arff(src.relation, src.attrs, src.valLines map { applyTo(_) })
  /** the Arff given, scaled */
  def getScaledArff(): Arff = applyTo(arff)
}

object Scaler {
  val arg = "N|R"
  /** N: no scaling, R: the range of each attribute to [0, 1] */
  def str2arffScaler(s: String): Arff => Scaler = s match {
    case "N" => new ScalerNop(_)
    case "R" => new ScalerRange(_)
    case _   => throw new IllegalArgumentException("unknown scaler: " + s)
  }
}

/** no scaling */
final class ScalerNop(arff: Arff) extends Scaler(arff) {
  protected def scale(v: Float, dim: Int) = v
  override def applyTo(vect: Array[Float]) = vect
  override def applyTo(src: Arff) = src
}

/** maps the range [min, max] of each attribute in the Arff given to [0, 1]; a constant attribute to 0 */
final class ScalerRange(arff: Arff) extends Scaler(arff) {
  private val mins = Array.tabulate(nDim) { d => arff.valLines.foldLeft(Float.MaxValue)(_ min _(d)) }
  private val factors = Array.tabulate(nDim) { d =>
    val range = arff.valLines.foldLeft(Float.MinValue)(_ max _(d)) - mins(d)
    if (range > 0f) 1f / range else 0f
  }
  protected def scale(v: Float, dim: Int) = (v - mins(dim)) * factors(dim)
}
