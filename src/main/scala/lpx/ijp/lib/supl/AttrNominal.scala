/*
 * Nominal attribute that stores each field value as its case's position in cases, so with cases
 * A,B,C the value "B" parses to 1f and 1f prints back as "B"; each copy rebuilds the lookup table.
 */
package lpx.ijp.lib.supl

final case class AttrNominal(n:String, cases:Array[String]) extends Attr(n,true){
  val toStr = {
    val str = "@ATTRIBUTE %s {".format(name)
    val body = cases.mkString(",")
    str + body + "}"
  }
  val binSize = cases.length
  /**
   * If a case name is repeated, toMap keeps the later index.
   */
  private val string2idx = cases.zipWithIndex.toMap
  
  /**
   * A name not in cases throws NoSuchElementException.
   */
  override protected def __str2float(s:String):Float = string2idx(s).toFloat
  override protected def __float2str(v:Float):String = cases(v.toInt)
  
  override def addCase(s:String) = this.copy(cases = cases :+ s)
  
  @annotation.tailrec
  override def toUniqField(s:String):String = if(cases contains s) toUniqField(s + "X") else s
  
  override def dup = this.copy(cases = cases.clone)
  override def chgName(newName:String) = this.copy(n = newName)
  
  def removeCase(removeTarget:String) = this.copy(cases = cases.filter(_ != removeTarget))
}
