/*
 * A boolean mask over feature-vector dimensions picks which features are kept, and random and GA
 * searches look for a better-scoring mask. The mask filters single vectors, vector arrays,
 * FeatureFile rows and extraction results. It round-trips through a two-line text file or a
 * ':'-prefixed selector string, and createRandom can draw a new one. optimizeByRandom scores
 * random masks through a caller-supplied function until a composable StopCondition fires.
 * optimizeByGa wires a GA driver to a command-file observer with drawing callbacks. An empty mask
 * is treated as "not yet sized": resetFromFeatureFile replaces it with an all-true mask, and
 * extraction passes everything through unfiltered.
 */
package lpx.ijp.lib.carta

import ij._
import ij.process._

import java.awt.Rectangle
import scala.annotation.tailrec

import lpx.ijp.lib._
import lpx.ijp.lib.rng._
import lpx.ijp.lib.ga._

import lpx.ijp.plg.features._

object FeaturePattern {
  /**
   * Written as line one by saveFile; loadFile only checks that line one starts with it.
   */
  val fileHeader = "#LpxCarta-FeaturePattern"
  /** (iteration, seconds passed, score gain over the start score) => stop */
  type StopCondition = (Int, Long, Double) => Boolean
  type FeaturePatternToScoreCluster = FeaturePattern => (Double, Cluster)

  val empty = FeaturePattern(Array.empty[Boolean])

  def fromFeatureFile(featureFile:FeatureFile):FeaturePattern = (
    new FeaturePattern(Array.fill(featureFile.numVectorDim)(true))
  )

  def genStopperByTime(stopSec:Long):StopCondition = {
    (iter:Int, passedSec:Long, deltaScore:Double) => passedSec >= stopSec
  }
  def genStopperByIter(maxIter:Int):StopCondition = {
    (iter:Int, passedSec:Long, deltaScore:Double) => iter >= maxIter
  }
  /**
   * Fires as soon as a candidate beats the start score, e.g. start 0.50 and new 0.52 give delta
   * 0.02 > 0.
   */
  def genStopperByScore():StopCondition = {
    (iter:Int, passedSec:Long, deltaScore:Double) => deltaScore > 0
  }
  def stopperAnd(
    f1:StopCondition, f2:StopCondition
  ):StopCondition = {
    (iter:Int, passedSec:Long, deltaScore:Double) => (
      f1(iter, passedSec, deltaScore) && f2(iter, passedSec, deltaScore)
    )
  }
  def stopperOr(
    f1:StopCondition, f2:StopCondition
  ):StopCondition = {
    (iter:Int, passedSec:Long, deltaScore:Double) => (
      f1(iter, passedSec, deltaScore) || f2(iter, passedSec, deltaScore)
    )
  }

  def optimizeByRandom(
    startSc:Double,
    startFp:FeaturePattern,
    fp2sc:FeaturePatternToScoreCluster,
    stopper:StopCondition,
    rnd:RngBase
  ):Option[(FeaturePattern,Double,Cluster,Int)] = {
    // Each candidate is a fresh random mask of startFp's length, not a change to an earlier
    // candidate.
    require(startFp.nonEmpty, "feature pattern is empty")
    @tailrec
    def rec(count:Int, startTime:Long):Option[(FeaturePattern,Double,Cluster,Int)] = {
      val newFp = startFp.createRandom(rnd)
      val (d, cluster) = fp2sc(newFp)
      println {
        "startScore: %s  newScore: %s (newFp: %s)".format(
          startSc, d,
          (newFp.pat.map{ b => if (b) "1" else "0" }).mkString
        )
      }
      val now = synchronized { System.currentTimeMillis }
      // Seconds are truncated by integer division, so 2999 ms counts as 2.
      if (stopper(count, (now - startTime) / 1000, d - startSc)) {
        // Only the candidate evaluated when the stopper fires is returned, and only if it beats
        // startSc; better earlier candidates are not kept; the count is how many candidates were
        // scored.
        if (startSc < d)  Some((newFp, d, cluster, count))
        else  None
      } else {
        rec(count+1, startTime)
      }
    }
    // Counting starts at 1, so genStopperByIter(n) stops after exactly n evaluations.
    rec(1, synchronized { System.currentTimeMillis })
  }

  def optimizeByGa(
    param:FeaturePatternGa.Param,
    startFp:FeaturePattern,
    rnd:RngBase,
    istOrg:Option[ImageStack],
    imgBase:ImgBase,
    grpMgr:GroupMgr,
    killFilename:String
  ):FeaturePatternGa.GaDriver.MyGene = {
    import FeaturePatternGa._
    import GaDriver._
    require(creatorArgs contains param.arg, "invalid arg")
    require(startFp.nonEmpty, "feature pattern is empty")
    val driver = new GaDriver(param)
    val observer = new ObserverCommandFile(killFilename)
    observer.disableObsPopFitness
    val stepCb = new driver.StepCb(istOrg, grpMgr, imgBase)
    // Registers two callbacks that get the generation, best gene and world, and hand them to
    // stepCb to draw the genes and the cluster.
    observer.additionalStepCbs += {
      (gen:Int, bestGene:Gene, world:MyWorld) => (
        stepCb.drawGenes(gen, bestGene, world)
      )
    }
    observer.additionalStepCbs += {
      (gen:Int, bestGene:Gene, world:MyWorld) => (
        stepCb.drawCluster(gen, bestGene, world)
      )
    }
    driver.optimize(observer, startFp, rnd)
  }
}

case class FeaturePattern(pat:Array[Boolean]) {

  lazy val size:Int = pat.length
  lazy val isEmpty:Boolean = pat.size == 0
  lazy val nonEmpty:Boolean = pat.size != 0
  /**
   * The 1/0 form written by saveFile.
   */
  lazy val maskIntArr:Array[Int] = pat.map{ p => if (p) 1 else 0 }
  lazy val full:FeaturePattern = FeaturePattern(Array.fill(size)(true))
  lazy val numTrues:Int = (
    (0 until size).count{ i => pat(i) }
  )
  /**
   * For example, pat (T,F,T) gives (0,2).
   */
  lazy val selectedFeatureIdxs:Array[Int] = (
    pat.zipWithIndex.filter(_._1).map{ _._2 }
  )
  def saveFile(filename:String):Unit = {
    import FeaturePattern.fileHeader
    UtilFile.withWriter(filename, false){ pw =>
      pw.println(fileHeader)
      pw.println(maskIntArr.mkString(","))
    }
  }
  /**
   * Builds a new pattern from the file; this pattern is used only for the size check, and an empty
   * receiver accepts any length.
   */
  def loadFile(filename:String):FeaturePattern = {
    import FeaturePattern.fileHeader
    val lines = UtilFile.file2lines(filename)
    require(
      lines.size >= 1 && lines(0).startsWith(fileHeader), "invalid format (line 1)"
    )
    require(lines.size >= 2, "invalid format (line 2)")
    val bools = Util.accArr[Boolean]{ acc =>
      // Only bare "0" or "1" fields are accepted; spaces or other tokens throw.
      lines(1).split(",").foreach{ fld =>
        acc += {
          fld match {
            case "0" => false
            case "1" => true
            case _ => throw new IllegalArgumentException("invalid field contained")
          }
        }
      }
    }
    require(isEmpty || bools.size == size, "size mismatch")
    FeaturePattern(bools)
  }

  def resetFromFeatureFile(featureFile:FeatureFile):FeaturePattern = (
    if (isEmpty) FeaturePattern.fromFeatureFile(featureFile)
    else {
      require(featureFile.numVectorDim == pat.size, "size mismatch @ resetFromFeatureFile")
      this
    }
  )

  def filterVects(vects:Array[Array[Float]]):Array[Array[Float]] = {
    // Only the first vector is checked here; filterVect checks each one again.
    require(vects(0).size == size, "size mismatch")
    vects.map{ vect => filterVect(vect) }
  }
  def filterVect(vect:Array[Float]):Array[Float] = {
    require(vect.size == size, "size mismatch")
    // Output length is numTrues, e.g. pat (T,F,T) on (a,b,c) gives (a,c).
    val filteredVect = Array.ofDim[Float](numTrues)
    var j = 0
    Range(0, size).foreach{ i =>
      if (pat(i)) {
        filteredVect(j) = vect(i)
        j += 1
      }
    }
    filteredVect
  }
  def filterFeatureFile(ff:FeatureFile, useNormalized:Boolean):Array[Array[Float]] = {
    (useNormalized match {
      case true => ff.normalizedVectors
      case false => ff.vectors
    }).map{ filterVect(_) }
  }

  def bySelectorStr(s:String):FeaturePattern = {
    // "-" keeps this mask, ":i,j,..." sets exactly those indices true, and any other string is
    // read as a filename.
    s(0) match {
      case '-' => this
      case ':' => {
        val ftIds = s.drop(1).split(",").map{ n =>
          val id = n.toInt
          require(id >= 0, "idx must be >= 0")
          require(id < size, "idx too large")
          id
        }
        FeaturePattern(Range(0, size).map(ftIds.contains(_)).toArray)
      }
      case _ => loadFile(s)
    }
  }
  /**
   * Same ':' form that bySelectorStr parses back.
   */
  lazy val getSelectorStr:String = ":" + selectedFeatureIdxs.mkString(",")

  def createRandom(rnd:RngBase):FeaturePattern = {
    val rndArr = Array.fill(pat.size){ rnd.nextBoolean }
    // ensure at least one feature is selected
    if (rndArr.exists{ b => b } == false) {
      rndArr(rnd.nextInt(size)) = true
    }
    FeaturePattern(rndArr)
  }

  def extractResultViaFeaturePattern(
    featureBase:FeatureBase,
    ipFull:ImageProcessor,
    rectOpt:Option[Rectangle] = None,
    withNamedResult:Boolean = false
  ):Result = {
    val fullResult = featureBase.extractWithoutXy(ipFull, rectOpt, withNamedResult)
    if (isEmpty) fullResult else fullResult.filterByBooleans(pat)
  }
  def extractVectorViaFeaturePattern(
    featureBase:FeatureBase,
    ipFull:ImageProcessor,
    rectOpt:Option[Rectangle] = None
  ):Array[Float] = (
    extractResultViaFeaturePattern(
      featureBase, ipFull, rectOpt
    ).values.toArray
  )

  /**
   * Two lines: a title, then the selected indices separated by spaces.
   */
  def toStrs():Array[String] = Util.accArr[String]{ acc =>
    acc += "FeaturePattern"
    acc += " " + selectedFeatureIdxs.mkString(" ")
  }
}
