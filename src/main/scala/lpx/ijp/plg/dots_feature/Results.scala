package lpx.ijp.plg.dots_feature

/** Results of a slice.
  */
case class Results(z:Int, bins:Array[ResultAtBinNormalized]){
  
  /** Access result data by bin index.
    */
  def binAt(i:Int):ResultAtBinNormalized = {
    // Indexes at or past the end give the empty bin instead of throwing.
    if( i < bins.length)
      bins(i)
    else
      ResultAtBinNormalized.empty
  }
}
