/*
 * Command-line entry that builds a Bench from the seven arguments and then dispatches on the mode
 * argument. @test prints the size of each combination, @dumpMax prints every generated point, and
 * any other mode is parsed as a vector quantizer and benchmarked.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util._
import lpx.ijp.lib.rng._

/** benchmark vector quantization by synthetic points */
object BenchBySyntheticCmd extends AppBase {
  def main ( args:Array[String] ) {
    if( args.size != 7) usage("<rndSeed> <numOfCenter> <centerDist> <numPtsRange(%s)> <numDimRange> <mode> <iterOrSec>\n".format(NumRange.fmt)
        +"mode: @test @dumpMax <vq>\n"+indent("vq: ",VectorQuantizer.arg))
    val bench= new Bench( 
      rnd= RngBase(args(0)) , nCenter= args(1).toInt , centerDist=args(2).toFloat, nRangePts=NumRange.fromStr(args(3)), 
        nRangeDim=NumRange.fromStr(args(4)), iterOrSec=args(6).toInt)
    // The mode is read from the sixth argument, while the seventh argument was already passed to
    // Bench as iterOrSec.
    args(5) match {
      case "@test" => test(bench)
      case "@dumpMax" => dumpMax(bench)
      case s=> vqBench(bench, VectorQuantizer.parseStr(s) )  
    }
  }
  private def vqBench(bench:Bench, vq:VectorQuantizerBase)  = bench.benchVecotorQuantizer(vq)

  private def test(bench:Bench) {
    bench.iterateOncePerEachSituation { vectors =>
      val nPts = vectors.size ; val nDim = vectors(0).size
      println("nPts: %s nDim: %s".format(nPts, nDim ) )
    }
  }

  /**
   * Prints the full point set, one point per line, with all its coordinates separated by spaces.
   */
  private def dumpMax (bench:Bench) = bench.vectors foreach { v=> 
    println( v.mkString(" ") )
  }
}
