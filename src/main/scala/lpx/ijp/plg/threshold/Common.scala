/*
 * Picks a threshold algorithm by symbol and applies it to an image. calcThr builds the matching
 * thresholder with the optional mask and asks it for a Thr computed from the target image.
 * getThresholded checks the target with Img8, runs calcThr, and applies the resulting Thr to the
 * same image through thrSli. The two symbol lists name every symbol calcThr handles.
 */
package lpx.ijp.plg.threshold

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Thr

object Common {
  /**
   * Every entry reaches calcThr's final guarded case and goes to IjThresholder with the symbol
   * itself, so 'ijOtsu is handled apart from 'otsu.
   */
  val ijSymbols = Seq(
      'ijDefault,
      'ijHuang,
      'ijIntermodes, 
      'ijIsoData,
      'ijIjIsoData,
      'ijLi,
      'ijMaxEntropy,
      'ijMean,
      'ijMinError,
      'ijMinimum,
      'ijMoments,
      'ijOtsu,
      'ijPercentile,
      'ijRenyiEntropy,
      'ijShanbhag, 
      'ijTriangle,
      'ijYen)
      
  /**
   * The 17 own symbols plus the 17 in ijSymbols give 34 names, and each is matched by some case in
   * calcThr.
   */
  val calcThrSymbols = Seq(
    'otsu, 
    'minErr,
    'grad4T,
    'grad8T,
    'mean,
    'ptile50,
    'twoPeaks,
    'edgeTwoPeaks,
    'iterSel,
    'corrMax,
    'triangleLeft,
    'triangleRight,
    'entropyPun,
    'entropyKapur,
    'entropyJohannsen,
    'fuzzyEntropy,
    'fuzzyYager) ++ ijSymbols
    
    
    def calcThr(
        symbol: Symbol,
        ipTgt: ImageProcessor,
        ipMaskOpt: Option[ImageProcessor] = None): Thr = {
      
      // A symbol outside calcThrSymbols matches no case, so the match throws scala.MatchError
      // instead of returning a Thr.
      symbol match {
        case 'otsu => new Otsu(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'minErr => new MinErr(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        // Both gradient cases compute a Sobel image of the target and differ only in is8Connected,
        // but getThr still receives ipTgt.
        case 'grad4T => new Grad(
            istGrad = UtilImg.ip2ist(Grad.getSobel(ipTgt)),
            is8Connected = false,
            thrMethod = 'both,
            isMaxT = true,
            ipMaskOpt = ipMaskOpt,
            wantFilter = false).getThr(ipTgt)
        case 'grad8T => new Grad(
            istGrad = UtilImg.ip2ist(Grad.getSobel(ipTgt)),
            is8Connected = true,
            thrMethod = 'both,
            isMaxT = true,
            ipMaskOpt = ipMaskOpt,
            wantFilter = false).getThr(ipTgt)
        case 'mean => new Mean(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'ptile50 => new Ptile(haveBlack = .5, ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'twoPeaks => new TwoPeaks(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'edgeTwoPeaks => new EdgeTwoPeaks(ratio = .85, ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'iterSel => new IterSel(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'corrMax => new CorrMax(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'triangleLeft => new Triangle(fromLeft = true, ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'triangleRight => new Triangle(fromLeft = false, ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'entropyPun => new EntropyPun(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'entropyKapur => new EntropyKapur(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'entropyJohannsen => new EntropyJohannsen(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'fuzzyEntropy => new FuzzyEntropy(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case 'fuzzyYager => new FuzzyYager(ipMaskOpt = ipMaskOpt).getThr(ipTgt)
        case _ if ijSymbols.contains(symbol) => new IjThresholder(symbol = symbol, ipMaskOpt = ipMaskOpt).getThr(ipTgt)
      }
    }
    
    
    def getThresholded(
        symbol: Symbol, 
        ipTgt: ImageProcessor, 
        ipMaskOpt: Option[ImageProcessor] = None): ImageProcessor = {
      
      // require throws IllegalArgumentException when Img8 is rejects ipTgt, before any threshold
      // is computed.
      require(Img8 is ipTgt)
      val thr = calcThr(symbol, ipTgt, ipMaskOpt)
      thr thrSli ipTgt
    }
}
