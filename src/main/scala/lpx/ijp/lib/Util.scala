package lpx.ijp.lib
import scala.collection.parallel.ParSeq
import scala.collection.mutable.{HashMap, HashSet}
import scala.collection.mutable.ArrayBuffer

import java.util.Calendar
import java.net.{InetAddress, UnknownHostException}

object Util {
  type XY = (Int, Int)
  /** the scalar of the clustering vectors */
  type Real = Float
  /** the pair of buffers that the two-buffer accBuf fills */
  type AccTuple2[A, B] = (ArrayBuffer[A], ArrayBuffer[B])
  /** the buffer that accArr fills */
  type AccArr[A] = ArrayBuffer[A]
  /** the buffer that accArr fills, and a map of queues that accMap fills */
  type Acc[A] = ArrayBuffer[A]
  type Acc2[A, B] = HashMap[A, scala.collection.mutable.Queue[B]]

  /** Base of the command-line programs: each object defines main and calls usage on wrong arguments. */
  trait AppBase {
    def main(args: Array[String]): Unit

    /** prints the argument synopsis after the program name and exits with status 1 */
    def usage(argsStr: String): Nothing = {
      System.err.println("usage: %s %s".format(getClass.getName.stripSuffix("$"), argsStr))
      sys.exit(1)
    }

    /** runs proc(file, index, thread) on each file that the argument names (a directory or a list file) */
    def iterFiles(arg: String, numThr: Int = numProcessors, verbose: Boolean = false,
                  proc: (String, Int, Int) => Unit): Unit =
      parallelForeach(UtilFile.getFilesFromCmdLineArg(arg), numThr, (f: String, idx: Int, thr: Int) => {
        if (verbose) println("%d: %s".format(idx, f))
        proc(f, idx, thr)
      })
    def iterFiles(arg: String)(proc: (String, Int, Int) => Unit): Unit = iterFiles(arg, proc = proc)
  }

  def withStrBuilder(proc: StringBuilder => Unit): String = {
    val sb = new StringBuilder
    proc(sb)
    sb.toString
  }

  // builds a mapper from a value in [minVal, maxVal] to one of `chrs'
  val value2chr = (minVal:Double, maxVal:Double, chrs:Array[Char]) => {
    val nChrs = chrs.size
    val range = maxVal - minVal
    assert(range > 0, "range must be > 0")
    assert(nChrs >= 1, "nChrs must be >= 1")

    (v:Double) => {
      val ratio = (v - minVal) / (range)
      val idx = math.max(math.min(math.floor(ratio * nChrs).toInt, nChrs-1), 0) 
      chrs(idx)
    }
  }

  // splits `s' at separators, handling backslash escapes and quotes
  def split(s:String, isSeparator:Char=>Boolean, 
            allowEmptyString:Boolean): Array[String] = {
    trait StatusUsedInSplit
    case object StatusInSep extends StatusUsedInSplit
    case object StatusInWord extends StatusUsedInSplit
    case object StatusInEscape extends StatusUsedInSplit
    case object StatusInEscapePost extends StatusUsedInSplit
    case object StatusInQuote extends StatusUsedInSplit
    case object StatusInDquote extends StatusUsedInSplit

    val flds = ArrayBuffer[String]()
    val sb = new StringBuilder
    val add = (c:Char) => sb += c
    val register = () => { flds += sb.toString; sb.clear() }
    val addsUnescaped = (c:Char) => c match {
      case '\\' => add('\\')
      case '0' => add('\u0000')
      case 'a' => add('\u0007')
      case 'b' => add('\b')
      case 'f' => add('\f')
      case 'n' => add('\n')
      case 'r' => add('\r')
      case 't' => add('\t')
      case 'v' => add('\u000B')
      case _ => { add('\\'); add(c) }
    }
    var stat:StatusUsedInSplit = StatusInSep
    s.foreach(c => stat match {
      case StatusInSep => {
        if (isSeparator(c)) { if (allowEmptyString) register() }
        else if (c == '\\') stat = StatusInEscape
        else if (c == '\'') stat = StatusInQuote
        else if (c == '"') stat = StatusInDquote
        else { stat = StatusInWord; add(c) }
      }
      case StatusInWord => {
        if (isSeparator(c)) { stat = StatusInSep; register() }
        else if (c == '\\') stat = StatusInEscape
        else add(c)
      }
      case StatusInEscape => {
        stat = StatusInEscapePost
        addsUnescaped(c)
      }
      case StatusInEscapePost => {
        if (isSeparator(c)) { stat = StatusInSep; register() }
        else if (c == '\\') stat = StatusInEscape
        else { stat = StatusInWord; add(c) }
      }
      case StatusInQuote => {
        if (c == '\'') stat = StatusInWord else add(c)
      }
      case StatusInDquote => {
        if (c == '"') stat = StatusInWord else add(c)
      }
    })
    stat match {
      case StatusInSep => { }
      case (StatusInWord | StatusInEscapePost | 
            StatusInQuote | StatusInDquote) => register()
      case StatusInEscape => { add('\\'); register() }
    }
    flds.toArray
  }
  def splitBySpaces(s:String): Array[String] = 
    split(s, c => c.isWhitespace, false)
  def splitBySpacesOr(s:String, addSeps:String="~"): Array[String] =
    split(s, c => c.isWhitespace | addSeps.contains(c), false)
  def splitByComma(s:String): Array[String] = split(s, c => c == ',', true)

  private def strsToHash(strs:Seq[String]): Map[String,String] = accMap[String,String] { acc =>
    strs.foreach { s:String =>
      val flds = s.split("=", 2)
      if (flds.size == 1) {
        throw new IllegalArgumentException("not contained '=' in '%s'".format(s))
      }
      acc(flds(0)) = flds(1)
    }
  }.toMap

  private def toFullSpellHash(shortHash:Map[String,String], 
                              fullSpellArgs:Seq[String]): Map[String,String] = accMap[String,String] { acc =>
    shortHash.foreach { case (k,v) =>
      val hits = fullSpellArgs.filter(_.startsWith(k))
      if (hits.isEmpty) {
        throw new IllegalArgumentException("unknown argument: '%s'".format(k))
      } else if (hits.size > 1) {
        throw new IllegalArgumentException("ambiguous argument: '%s' (candidates: %s)".format(k, hits.mkString(", ")))
      }
      acc(hits(0)) = v
    }
  }.toMap

  private def parseStrsToNamedArgs(strs:Seq[String], 
                                   fullSpellArgs:Seq[String]): Map[String,String] = {
    toFullSpellHash(strsToHash(strs), fullSpellArgs)
  } 

  def parseToNamedArgs(str:String, fullSpellArgs:Seq[String], 
                       separators:String=""): Map[String,String] = separators match {
    case ""|" " => parseStrsToNamedArgs(splitBySpaces(str), fullSpellArgs)
    case "~" => parseStrsToNamedArgs(splitBySpacesOr(str, "~"), fullSpellArgs)
    case _ => parseStrsToNamedArgs(str.split(separators), fullSpellArgs)
  }

  /** a range of numbers: start[:stop[:step]], stop included; step defaults to 1 (-1 when stop < start) */
  trait NumRangeBase {
    def givenStr: String
    def getArrDouble: Array[Double]
    def getArrInt: Array[Int] = getArrDouble.map(d => math.round(d).toInt)
    def iterateDouble(cb: Double => Unit): Unit = getArrDouble.foreach(cb)
    def iterateInt(cb: Int => Unit): Unit = getArrInt.foreach(cb)
    def maxInt: Int = getArrInt.max
  }
  final class NumRange(val givenStr: String, start: Double, stop: Double, step: Double) extends NumRangeBase {
    require(step != 0 && !step.isNaN, "invalid step in range '%s'".format(givenStr))
    def getArrDouble: Array[Double] = {
      // the small margin keeps stop when (stop - start) / step falls just below an integer
      val n = math.floor((stop - start) / step + 1e-9).toInt + 1
      Array.tabulate(math.max(n, 0))(i => start + i * step)
    }
    override def toString = "NumRange(%s:%s:%s)".format(start, stop, step)
  }
  object NumRange {
    val fmt = "start[:stop[:step]]"
    val fmtForMultipleRanges = fmt + "[,...]"
    def fromStr(s: String): NumRange = {
      val nums = s.split(":", -1).map(_.trim.toDouble)
      require(nums.size <= 3, "invalid range '%s': %s".format(s, fmt))
      val start = nums(0)
      val stop = if (nums.size >= 2) nums(1) else start
      val step = if (nums.size == 3) nums(2) else if (stop < start) -1.0 else 1.0
      new NumRange(s, start, stop, step)
    }
    def fromStrToMultipleRanges(s: String): Array[NumRange] = splitByComma(s).map(fromStr)
  }

  /** makes a [[Parser]] from a spec such as "<radius> <fuseLen:->": one field per '<', named by the word after it */
  object ParserMaker {
    def apply(spec: String): Parser = new Parser("<(\\w+)".r.findAllMatchIn(spec).map(_.group(1)).toArray)
  }
  /** reads space-separated fields in the order of the names; "-" or a missing trailing field takes the default */
  final class Parser(names: Array[String]) {
    def apply(s: String): Fields = {
      val flds = splitBySpaces(s)
      require(flds.size <= names.size, "too many fields in '%s' (expected %s)".format(s, names.mkString(" ")))
      new Fields(names.zip(flds).toMap)
    }
    final class Fields(m: Map[String, String]) {
      private def opt(name: String) = m.getOrElse(name, "-")
      private def req(name: String) = m.getOrElse(name, throw new IllegalArgumentException("missing field: " + name))
      def asString(name: String): String = req(name)
      def asString(name: String, default: String): String = toStrWithDefault(opt(name), default)
      def asInt(name: String, default: Int): Int = toIntWithDefault(opt(name), default)
      def asDouble(name: String): Double = req(name).toDouble
      def asDouble(name: String, default: Double): Double = toDoubleWithDefault(opt(name), default)
      def asFloat(name: String): Float = req(name).toFloat
      def asBoolean(name: String, default: Boolean): Boolean = toBooleanWithDefault(opt(name), default)
    }
  }

  def toBooleanWithDefault(s:String, function: =>Boolean): Boolean = {
    if (s != "-") chrToBool(s) else function
  }
  def toIntWithDefault(s:String, function: =>Int): Int = {
    if (s != "-") if (s.startsWith("0")) Integer.decode(s) else s.toInt 
    else function
  }
  def toLongWithDefault(s:String, function: =>Long): Long = {
    if (s != "-") if (s.startsWith("0")) java.lang.Long.decode(s) else s.toLong 
    else function
  }
  def toFloatWithDefault(s:String, function: =>Float): Float = {
    if (s != "-") s.toFloat else function
  }
  def toDoubleWithDefault(s:String, function: =>Double): Double = {
    if (s != "-") s.toDouble else function
  }
  def toStrWithDefault(s:String, function: =>String): String = {
    if (s != "-") s else function
  }
  def toOptWithCallback[T](s:String, cb:String=>T): Option[T] = {
    if (s != "-") Some(cb(s)) else None
  }
  def toSymbolWithDefault(s:String, function: =>Symbol): Symbol = {
    if (s != "-") Symbol(s) else function
  }

  def asCoorStr[A](itr:Iterable[A]): String = itr.mkString("(", ",", ")")

  def numToBytesStr(a:Double, fmtStr:String=""): String = {
    val (s, d) = a match {
      case _ if (a < 1024) => ("", a)
      case _ if (a < math.pow(1024,2)) => ("Ki", a / 1024.0)
      case _ if (a < math.pow(1024,3)) => ("Mi", a / math.pow(1024,2))
      case _ if (a < math.pow(1024,4)) => ("Gi", a / math.pow(1024,3))
      case _ => ("Ti", a / math.pow(1024,4))
    }
    if (fmtStr.isEmpty) "%s %s".format(d, s)
    else fmtStr.format(d) + s
  }

  def indent(base:String, lines:String): String = {
    val sep = "\n" + (" " * base.length)
    (base + lines).split("\n").mkString(sep)
  }

  // LPX_IJP_NUM_PROCESSORS >= 1 gives a count, otherwise a ratio of the available processors
  var numProcessors:Int = {
    val avail = scala.collection.parallel.availableProcessors
    val given = sys.env.get("LPX_IJP_NUM_PROCESSORS").getOrElse("-1").toDouble
    val requested = if (given >= 1) math.round(given).toInt
                    else math.round(math.abs(given) * avail).toInt
    math.max(math.min(requested, avail), 1)
  }

  def setNumProcessorsWith[T:Manifest](newNumProcessors:Int, cb:()=>T): T = 
  synchronized {
    val backup = numProcessors
    numProcessors = newNumProcessors
    try { cb() } finally { numProcessors = backup }
  }

  def parallelMap[A:Manifest](num:Int, numThr:Int=numProcessors, 
                              proc:(Int,Int)=>A): Array[A] = {
    val ret = Array.ofDim[A](num)
    if (numThr <= 1) {
      for (i <- 0 until num) ret(i) = proc(i, 0)
    } else {
      class Thr(thrIdx:Int, numThr:Int) {
        def run(): Unit = {
          for (i <- thrIdx until num by numThr) ret(i) = proc(i, thrIdx)
        }
      }
      ParSeq.tabulate(numThr)(i => new Thr(i, numThr)).foreach(_.run())
    }
    ret
  }
  def parallelIter(num:Int, numThr:Int=numProcessors, 
                   proc:(Int,Int)=>Unit): Unit = {
    if (numThr <= 1) {
      for (i <- 0 until num) proc(i, 0)
    } else {
      class Thr(thrIdx:Int, numThr:Int) {
        def run(): Unit = {
          for (i <- thrIdx until num by numThr) proc(i, thrIdx)
        }
      }
      ParSeq.tabulate(numThr)(i => new Thr(i, numThr)).foreach(_.run())
    }
  }
  def parallelForeach[A](arr:Array[A], numThr:Int=numProcessors, 
                         proc:(A,Int,Int)=>Unit): Unit = {
    if (numThr <= 1) {
      for (i <- 0 until arr.size) proc(arr(i), i, 0)
    } else {
      class Thr(thrIdx:Int, numThr:Int) {
        def run(): Unit = {
          for (i <- thrIdx until arr.size by numThr) proc(arr(i), i, thrIdx)
        }
      }
      ParSeq.tabulate(numThr)(i => new Thr(i, numThr)).foreach(_.run())
    }
  }
  def parallelMap[A:Manifest](num:Int)(proc:(Int,Int)=>A): Array[A] = parallelMap(num, numProcessors, proc)
  def parallelMap[A:Manifest](num:Int, numThr:Int)(proc:(Int,Int)=>A)(implicit d:DummyImplicit): Array[A] = parallelMap(num, numThr, proc)
  def parallelIter(num:Int)(proc:(Int,Int)=>Unit): Unit = parallelIter(num, numProcessors, proc)
  def parallelIter(num:Int, numThr:Int)(proc:(Int,Int)=>Unit)(implicit d:DummyImplicit): Unit = parallelIter(num, numThr, proc)
  def parallelForeach[A](arr:Array[A])(proc:(A,Int,Int)=>Unit): Unit = parallelForeach(arr, numProcessors, proc)
  def parallelForeach[A](arr:Array[A], numThr:Int)(proc:(A,Int,Int)=>Unit)(implicit d:DummyImplicit): Unit = parallelForeach(arr, numThr, proc)
  def fork[A](task:()=>A, endReporter:(A=>Unit)): Thread = {
    class Wrapper extends Runnable { def run(): Unit = endReporter(task()) }
    val wrapper = new Wrapper
    val thr = new Thread(wrapper)
    thr.start
    thr
  }

  /** createSeries() creates an Array by collecting values starting from `init' while
   * the values satisfy `continuep'.  Example:
    createSeries(init=1, continuep=(_ <= 6), step=(_ + 2)) == Array(1, 3, 5)
    createSeries(init=3, continuep=(_ >= 1), step=(_ / 2)) == Array(3, 1)
    createSeries(init=4, continuep=(_ >= 1), step=(_ / 2)) == Array(4, 2, 1)
  */
  def createSeries[A:Manifest](init:A, continuep:A=>Boolean, step:A=>A): Array[A] = {
    def rec(cur:A, continuep:A=>Boolean, step:A=>A, acc:ArrayBuffer[A]): Unit = {
      if (continuep(cur)) {
        acc += cur
        rec(step(cur), continuep, step, acc)
      }
    }
    accArr{ rec(init, continuep, step, _:ArrayBuffer[A]) }
  }

  private class LpxExcBreak[A](val id:A) extends Exception
  def breakable(proc:(()=>Unit)=>Unit): Unit = {
    val breakObj = new LpxExcBreak(0)
    try { proc(() => throw breakObj) } catch {
      case e:Exception if e == breakObj => { }
    }
  }
  def accArr[@specialized A:Manifest](proc:ArrayBuffer[A]=>Unit): Array[A] = accBuf(proc).toArray
  def accBuf[A](proc:ArrayBuffer[A]=>Unit): ArrayBuffer[A] = {
    val acc = new ArrayBuffer[A]
    proc(acc)
    acc
  }
  def accArr[@specialized A:Manifest,@specialized B:Manifest](proc:(ArrayBuffer[A],ArrayBuffer[B])=>Unit): (Array[A], Array[B]) = {
    val (bufA, bufB) = accBuf(proc)
    (bufA.toArray, bufB.toArray)
  }
  def accBuf[A,B](proc:(ArrayBuffer[A],ArrayBuffer[B])=>Unit): (ArrayBuffer[A],ArrayBuffer[B]) = {
    val accA = new ArrayBuffer[A]
    val accB = new ArrayBuffer[B]
    proc(accA, accB)
    (accA, accB)
  }
  def accArr[A:Manifest,B:Manifest,C:Manifest](proc:(ArrayBuffer[A],ArrayBuffer[B],ArrayBuffer[C])=>Unit): (Array[A], Array[B], Array[C]) = {
    val (bufA, bufB, bufC) = accBuf(proc)
    (bufA.toArray, bufB.toArray, bufC.toArray)
  }
  def accBuf[A,B,C](proc:(ArrayBuffer[A],ArrayBuffer[B],ArrayBuffer[C])=>Unit): (ArrayBuffer[A],ArrayBuffer[B],ArrayBuffer[C]) = {
    val bufA = new ArrayBuffer[A]
    val bufB = new ArrayBuffer[B]
    val bufC = new ArrayBuffer[C]
    proc(bufA, bufB, bufC)
    (bufA, bufB, bufC)
  }

  def isSame[@specialized A](arr:Array[A]): Boolean = {
    val first = arr(0)
    arr.drop(1).forall(x => x == first)
  }

  def ratioStream(a:Double, ratio:Double): Stream[Double] =
    Stream.cons(a, ratioStream(a * ratio, ratio))
  def ratioStream(a:Float, ratio:Float): Stream[Float] =
    Stream.cons(a, ratioStream(a * ratio, ratio))

  def addStream(a:Double, add:Double): Stream[Double] =
    Stream.cons(a, addStream(a + add, add))
  def addStream(a:Float, add:Float): Stream[Float] = 
    Stream.cons(a, addStream(a + add, add))

  def distributeArr[A:Manifest](a:Array[A], numGrp:Int): Array[Array[A]] = {
    val ns = Array(0) ++ accumulate(distributeNum(a.size, numGrp))
    (0 until numGrp).map(i => a.slice(ns(i), ns(i+1))).toArray
  }
  def accMap[A,B](proc:HashMap[A,B]=>Unit): HashMap[A,B] = {
    val h = new HashMap[A,B]
    proc(h)
    h
  }
  def accSet[A](proc:HashSet[A]=>Unit): HashSet[A] = {
    val h = new HashSet[A]
    proc(h)
    h
  }
  def invMap[A,B](m:scala.collection.Map[A,B]): scala.collection.Map[B,A] = {
    val invHash = new HashMap[B,A]
    m.foreach { case (k,v) => invHash(v) = k }
    invHash
  }
  def exc2none[A](procThrowable: =>A): Option[A] = {
    try { Some(procThrowable) } catch { case _:Throwable => None }
  }
  def excElse[A](procThrowable: =>A)(whenThrown: =>A): A = {
    exc2none(procThrowable).getOrElse(whenThrown)
  }
  def backup[A,B](getCur:()=>A)(proc:A=>B)(rec:A=>Unit): B = {
    val cur = getCur()
    try { proc(cur) } finally { rec(cur) }
  }

  def isInfOrNan(x:Double) = x.isInfinite || x.isNaN
  def isInfOrNan(x:Float) = x.isInfinite || x.isNaN

  def str2float(s:String): Float = {
    val s1 = s.toLowerCase
    if (s1 == "nan") Float.NaN
    else if (s1 == "+inf") Float.PositiveInfinity
    else if (s1 == "-inf") Float.NegativeInfinity
    else s.toFloat
  }
  def str2double(s:String): Double = {
    val s1 = s.toLowerCase
    if (s1 == "nan") Double.NaN
    else if (s1 == "+inf") Double.PositiveInfinity
    else if (s1 == "-inf") Double.NegativeInfinity
    else s.toDouble
  }

  def distributeNum(all:Int, numGrp:Int): Array[Int] = {
    val div = all / numGrp
    val mod = all % numGrp
    (0 until numGrp).map { i => if (i < mod) div + 1 else div }.toArray
  }
  def accumulate(arr:Array[Int]): Array[Int] = {
    val ret = arr.clone
    for (i <- 1 until ret.size) ret(i) += ret(i-1)
    ret
  }

  def boolToChr(b:Boolean): String = if (b) "T" else "F"

  def chrToBool(c:Char): Boolean = chrToBool(c.toString)
  def chrToBool(s:String): Boolean = s.toLowerCase.charAt(0) match {
    case ('1' | 't' | 'y') => true 
    case ('0' | 'f' | 'n') => false
    case _ => sys.error("invalid argument : " + s)
  }

  def getIsoDateTime(fmtStr:String="%04d%02d%02dT%02d%02d%02d"): String = {
    val cal = Calendar.getInstance()
    fmtStr.format(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, 
                  cal.get(Calendar.DAY_OF_MONTH), 
                  cal.get(Calendar.HOUR_OF_DAY), 
                  cal.get(Calendar.MINUTE), 
                  cal.get(Calendar.SECOND))
  }
  private val secInMsec:Int = 1000
  private val minInMsec:Long = 60 * secInMsec
  private val hourInMsec:Long = 60 * minInMsec
  private val dayInMsec:Long = 24 * hourInMsec
  def msec2str(msec:Long, sep:String=" "): String = accArr[String] { acc =>
    val day = msec / dayInMsec
    val restDay = msec % dayInMsec
    if (day > 0) acc += "%sd".format(day)
    val hour = restDay / hourInMsec
    val restHour = restDay % hourInMsec
    if (hour > 0) acc += "%sh".format(hour)
    val min = restHour / minInMsec
    val restMin = restHour % minInMsec
    if (min > 0) acc += "%sm".format(min)
    val sec = restMin / secInMsec 
    val restSec = restMin % secInMsec
    if (sec > 0) acc += "%ss".format(sec)
    if (acc.isEmpty || restSec > 0) acc += "%sms".format(restSec)
  }.mkString(sep)

  @throws (classOf[UnknownHostException])
  def getHostname: String = InetAddress.getLocalHost().getHostName()
  @throws (classOf[UnknownHostException])
  def getIpAddr: String = InetAddress.getLocalHost().getHostAddress()

  // runs `proc' without benchmarking
  def withBenchMs_[A](prefix:String, counter:Int)(proc: =>A): A = proc
  /**
   * withBenchMs() show benchmark result of the `proc'.  It shows the average 
   * computational time for the `counter' times running `proc'.
   *
   * @param prefix    prefix string of benchmark result.
   * @param counter   how many times `proc' is run for benchmark; when not
   *                  positive, `proc' is run until the total time reaches
   *                  -counter seconds.
   * @param proc      target process for benchmark.
   * @return          result value of `proc'.
   */
  def withBenchMs[A](prefix:String, counter:Int)(proc: =>A): A = {
    val (d, o) = getBenchMs(counter)(proc)
    println("%s time: %s ms".format(prefix, d))
    o
  }
  def getBenchMs[A](counter:Int, proc: =>A)(implicit d:DummyImplicit): (Double, A) = getBenchMs(counter)(proc)
  def getBenchMs[A](counter:Int)(proc: =>A): (Double, A) = {
    def measure(): (Double,A) = {
      val t0 = synchronized { System.currentTimeMillis }
      val ret = proc
      val t1 = synchronized { System.currentTimeMillis }
      ((t1 - t0).toDouble, ret)
    }
    if (counter > 0) {
      val (d, o) = measure()
      var totalTime = d
      for (i <- 0 until counter-1) { totalTime += measure()._1 }
      (totalTime / counter, o)
    } else {
      var accMs = 0.0
      val (d, o) = measure()
      var nRun = 1
      accMs += d
      while (accMs < -counter * 1000) {
        accMs += measure()._1
        nRun += 1
      }
      (accMs / nRun, o)
    }
  }
}
