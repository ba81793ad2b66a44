/*
 * Records how many rows were tested and which row indexes missed, with the count and ratio, so 3
 * missed of 12 prints 25.0 %.
 */
package lpx.ijp.lib.supl

class TrainAndTestResult(val dataSize:Int,val missed:Array[Int]) {
  def summaryStr = "error: %s/%s  %s %%".format(numMiss,dataSize,missRatio * 100.0)
  val numMiss = missed.size
  val missRatio = (numMiss.toDouble) / dataSize
  def +(that:TrainAndTestResult) =
    new TrainAndTestResult(dataSize + that.dataSize,missed ++ that.missed)
  def take(n:Int) = new TrainAndTestResult(dataSize min n,missed.filter(_ < n))
}
