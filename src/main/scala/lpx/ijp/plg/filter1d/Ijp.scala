/*
 * Builds a one-dimensional filter for a gray image from dialog input. Each `arg` field declares
 * one dialog entry. `config` receives the image through `runWithGray`, shows every entry with
 * `input`, and then turns the chosen filter symbol into an operation object. That object is built
 * from the relevant entries and the chosen axis. Two small parsers turn the kernel and dimension
 * text into arrays.
 */
package lpx.ijp.plg.filter1d
import lpx.ijp.lib._

object Ijp extends LpxPlugIn {

  /**
   * These symbols are the filter choices offered in the dialog. Each one needs a matching case in
   * `config`'s match, or that choice throws a `MatchError`.
   */
  private val filter=arg("filter",Seq('gauss,'mean,'subtract,'subtractAndAbs,'median,'minimum,'maximum,'avg0,'sd1,'avg0sd1,
      'range01,'total1,'add,'addDiff,'addMean,'edge,'convolve,'peak,'bottom,'peakLoop,'bottomLoop,'prjSum,
      'prjMax,'prjMin,'prjAvg,'prjSd,'prjSkewness,'prjKurtosis,'prjMedian,'prjRange,'prjVectLen,
      'split,'swapLine,'mapCoor,'orderRev,'orderRnd,'cutHead,'cutTail,'cutHeadAndTail,'sampleBootstrap,
      'chgDim,'fftPower,'fftPhase,'fft,'ifft,'plot,'binCodeOfIsc))
  private val sep1=arg("-- mean/subtract/median/minimum/maximum/cut* --")
  /**
   * `range` is shared by mean, subtract, subtractAndAbs, median, minimum, maximum and the three
   * cut filters.
   */
  private val range=arg("range",1)
  private val sep2=arg("----")
  private val sigma=arg("gaussSigma",2d)
  private val kernel=arg("convolvKernel","1 0 -1")
  private val pickEq=arg("peakBottomPickEq",true)
  private val dim=arg("chgDim(x y z)","-1 1 1")
  private val half=arg("fftHalf",true)
  /**
   * Starts empty and is refilled with the open windows on each `config` call. Only ifft reads it.
   */
  private val pairImg=arg("fftPairImg",LpxGenericDialog.Choice.empty)
  private val sep3=arg("-- split/swapLine/plot --")
  private val from=arg("from",0)
  /**
   * `from` and `to` are passed unchanged to `Split`, `SwapLine` and `Plot`.
   */
  private val to=arg("to(-1:end)",-1)
  private val sep4=arg("-- split --")
  private val step=arg("step",1)
  private val axisArg=arg("axis",Seq('x,'y,'z))
  override def config(argStr:String)=runWithGray{imp=>
    val winList=WinList.all
    // The choice is refilled from the same `winList` snapshot that ifft later indexes, so the
    // selected index points at the window the user saw.
    pairImg resetChoice winList
    input(filter,sep1,range,sep2,sigma,kernel,pickEq,dim,half,pairImg,sep3,from,to,sep4,step,sep0,axisArg,overwrite)
    val axis=axisArg.getSym
    filter.getSym match{
      case 'gauss=>new Gauss(sigma(),axis)
      case 'mean=>new Mean(range(),axis)
      case 'subtract=>new Subtract(range(),axis)
      case 'subtractAndAbs=>new SubtractAndAbs(range(),axis)
      case 'median=>new Median(range(),axis)
      case 'minimum=>new Minimum(range(),axis)
      case 'maximum=>new Maximum(range(),axis)
      case 'avg0=>new Avg0(axis)
      case 'sd1=>new Sd1(axis)
      case 'avg0sd1=>new Avg0Sd1(axis)
      case 'range01=>new Range01(axis)
      case 'total1=>new Total1(axis)
      case 'add=>new Add(axis)
      case 'addDiff=>new AddDiff(axis)
      case 'addMean=>new AddMean(axis)
      // edge is convolve with the fixed kernel -1 0 1.
      case 'edge=>new Convolver(Array(-1f,0f,1f),axis,"")
      case 'convolve=>new Convolver(parseKernel(kernel()),axis,"")
      case 'peak=>new PeakOrBottom(pickEq(),true,axis)
      case 'bottom=>new PeakOrBottom(pickEq(),false,axis)
      case 'peakLoop=>new PeakOrBottomLoop(pickEq(),true,axis)
      case 'bottomLoop=>new PeakOrBottomLoop(pickEq(),false,axis)
      case 'prjSum=>new PrjSum(axis)
      case 'prjMax=>new PrjMax(axis)
      case 'prjMin=>new PrjMin(axis)
      case 'prjAvg=>new PrjAvg(axis)
      case 'prjSd=>new PrjSd(axis)
      case 'prjSkewness=>new PrjSkewness(axis)
      case 'prjKurtosis=>new PrjKurtosis(axis)
      case 'prjMedian=>new PrjMedian(axis)
      case 'prjRange=>new PrjRange(axis)
      case 'prjVectLen=>new PrjVectLen(axis)
      case 'split=>new Split(from(),to(),step(),axis)
      case 'swapLine=>new SwapLine(from(),to(),axis)
      case 'mapCoor=>new MapCoor(axis)
      case 'orderRev=>new OrderRev(axis)
      case 'orderRnd=>new OrderRnd(axis)
      case 'cutHead=>new Cut(range(),true,false,axis)
      case 'cutTail=>new Cut(range(),false,true,axis)
      case 'cutHeadAndTail=>new Cut(range(),true,true,axis)
      case 'sampleBootstrap=>new SampleBootstrap(axis)
      case 'fftPower=>new Fft1d.Power(half(),axis)
      case 'fftPhase=>new Fft1d.Phase(half(),axis)
      case 'fft=>new Fft1d.Forward(imp.getTitle,axis)
      // The pair image is looked up by the selected choice index in that snapshot.
      case 'ifft=>new Fft1d.Inverse(UtilImg imp2ist winList.getImp(pairImg().idx),axis)
      case 'chgDim=>new ChgDim(parseDim(dim()))
      case 'plot=>new Plot(from(),to(),axis)
      case 'binCodeOfIsc=>new BinCodeOfIsc(axis)
    }
  }
  /**
   * Splits on runs of spaces, so "1 0 -1" gives Array(1f, 0f, -1f). A leading space yields an
   * empty first field, and `toFloat` then throws a `NumberFormatException`.
   */
  private def parseKernel(v:String):Array[Float]=v split " +" map (_.toFloat)
  /**
   * "-1 1 1" gives Array(-1, 1, 1). Any field count other than three fails the `require` with an
   * `IllegalArgumentException`.
   */
  private def parseDim(v:String):Array[Int]={
    val a=v split " +" map (_.toInt)
    require(a.length==3,"3 fields required")
    a
  }
}
