/*
 * Numeric attribute whose values go through String.toFloat and Float.toString, with binSize 0
 * because there are no cases.
 */
package lpx.ijp.lib.supl

final case class AttrNumeric(n:String) extends Attr(n,false){
  val toStr = "@ATTRIBUTE %s NUMERIC".format(name)
  val binSize = 0
  
  override protected def __str2float(s:String):Float = s.toFloat
  override protected def __float2str(v:Float):String = v.toString
  
  override def dup = this.copy()
  override def chgName(newName:String) = this.copy(n = newName)
}
