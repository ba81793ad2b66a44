/*
 * Builds a confusion matrix from training, tested and answer annotation files named on the command
 * line, then prints it.
 */
package lpx.ijp.lib.img_recog

import lpx.ijp.lib.Util

object ChkResultCmd extends Util.AppBase {
  override def main(args:Array[String]):Unit = {
    if(args.size != 3){
      this.usage("<train.ann(label)> <testResult.ann(labelp)> <answer.ann(label)>")
    }
    // Argument order matters: training labels, then tested predictions, then answer labels.
    val confMat = ChkResult(args(0), args(1), args(2))
    println(confMat)
  }
}
