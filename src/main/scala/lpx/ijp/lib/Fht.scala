package lpx.ijp.lib

import ij.process.{FHT, ImageProcessor}

/**
 * ImageJ's FHT (square, power-of-2 size) whose products are Fht again, and whose sine, cosine
 * and bit-reverse tables can be built once and shared by all transforms of one size.
 */
final class Fht(ip: ImageProcessor, isFrequencyDomain: Boolean) extends FHT(ip, isFrequencyDomain) {
  def this(ip: ImageProcessor) = this(ip, false)

  /** Builds the tables now; FHT otherwise builds them at each instance's first transform. */
  def prepareTables(): Unit = Fht.initializeTables.invoke(this, Int.box(getWidth))

  /** Shares the prepared tables of tbl (same size); the work array stays this one's own. */
  def prepareTables(tbl: Fht): Unit = {
    require(tbl.getWidth == getWidth, "tables of another size")
    Fht.tables foreach { f => f.set(this, f.get(tbl)) }
    Fht.tempArr.set(this, new Array[Float](getWidth))
  }

  def multiply(fht: Fht): Fht = new Fht(super.multiply(fht), true)
  def conjugateMultiply(fht: Fht): Fht = new Fht(super.conjugateMultiply(fht), true)
}

object Fht {
  // FHT keeps its tables private; they are reached by reflection.
  private def open[A <: java.lang.reflect.AccessibleObject](a: A): A = { a.setAccessible(true); a }
  private val initializeTables = open(classOf[FHT].getDeclaredMethod("initializeTables", classOf[Int]))
  private val tables = Seq("C", "S", "bitrev") map { n => open(classOf[FHT].getDeclaredField(n)) }
  private val tempArr = open(classOf[FHT].getDeclaredField("tempArr"))
}
