/*
 * Merges forest files into one. It starts from the second argument, combines each later file in
 * argument order, and saves the result to the first argument.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase

object DecForestCombiner extends AppBase {
  override def main(args: Array[String]): Unit = {
    // <dst.df> <src01.df> <src02.df> ...
    if(args.length < 2) usage("<dst.df> <src01.df> <src02.df> ...")
    def load(f:String):DecForest = DecForestLoader.apply(f)

    var dstForest = load(args(1))
    args.drop(2).foreach { a =>
      dstForest = dstForest.combine(load(a))
    }
    dstForest.save(args(0))
  }
}
