package lpx.ijp.lib.supl

/** Attributeを司る抽象クラス.
 *
 * AttrNominal, AttrNumeric という2つの具象クラスをもつ. 前者は値がnominalであるattribute, 後者は数値であるattributeである.
 *
 * @constructor
 * @param name Attribute の名前. 但し, ARFF ファイルのヘッダにおいて宣言されたときの名前. クォーテーションも含む.
 * @param isNominal 値がnominalであるならば true, 数値ならば false.
 *
 */
abstract class Attr(val name:String, val isNominal:Boolean){
  /** ARFF ファイルのヘッダにおいて宣言する一行を表す String */
  val toStr:String
  
  /** FLD ファイルでこの attribute に対応する fileld が使用するインデックスの種類
   * AttrNumeric ならば 0,
   * AttrNominal ならば 要素数.
   * 例えば, この値が5の場合, A=0, B=1, C=2, D=3, E=4, ?=5 のように数値でのindexを付すことを意味する. 9ならば ? は9.*/
  val binSize:Int
  
  /** String 型で与えられる field_value を Float 型に変換する.
   * @param s インスタンスがこの attribute に関してもつ filed_value. 但し String 型.
   * @return インスタンスがもつ field_value を Float の数値へ変換した値 */
  def parseFld(s:String):Float = __str2float(s)
  
  /** Float へ変換された field_value を再び String に戻す. ｛パース→逆パース｝ で順変換と逆変換のチェックができる.
   * @param v インスタンスがこの attribute に関してもつ filed_value を Float 型で表したもの.
   * @return インスタンスがもつ field_value を String の値へ変換した値 */
  def toFld(v:Float):String = __float2str(v)
  
  /** String から Float のパースにおける実体 */
  protected def __str2float(s:String):Float
  
  /** Float から String の逆パースにおける実体 */
  protected def __float2str(v:Float):String
  
  /** Nominal型のAttributeにおいて, 新しい case を追加した Attribute を作成. */
  def addCase(s:String):Attr = throw new IllegalArgumentException("not supported")
  
  /** Nominal型のAttributeにおいて, 引数で渡された case_name に対して, それと重複しない case_name を文字列末尾に X を付け加えることで作成する. */
  def toUniqField(s:String):String = throw new IllegalArgumentException("not supported")
  
  /** 複製を作成する. */
  def dup:Attr
  
  /** Attribute の名前を変更したものを作成する. */
  def chgName(newName:String):Attr
  
  /** この attribute のみをもち, 全行の値が value である size 行の Arff を作成する. */
  def toArffOfDim1(size:Int, value:Float = 0f, relation:String = ""):Arff = {
    // Builds one row per instance with a single column, because this attribute is the only one;
    // size 0 gives no value rows.
    val valLines = Array.ofDim[Float](size,1)
    // Each row is its own one-element array, so writing index 0 sets that row's only cell; ofDim
    // already fills with zeros.
    for(v <- valLines) v(0) = value
    // Passes this instance itself, not a dup, as the only attribute.
    new Arff(relation, Array[Attr](this), valLines)
  }
}
