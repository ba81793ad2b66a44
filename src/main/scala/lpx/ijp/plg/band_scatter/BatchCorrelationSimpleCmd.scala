/*
 * Computes colour-band correlations inside an image's area ROI for every file named in a list,
 * printing tab-separated rows. Each image is opened as RGB and band-passed unless both limits are
 * negative. Band pairs are then scattered within the ROI mask, and each non-null correlation is
 * printed with its pixel count. Files without an area ROI are reported and skipped.
 */
package lpx.ijp.plg.band_scatter
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import ij.ImagePlus
import ij.process.ColorProcessor
import lpx.ijp.lib.Util.toBooleanWithDefault
import lpx.ijp.lib.Util.toDoubleWithDefault

object BatchCorrelationSimpleCmd extends Util.AppBase {
  override def main(args:Array[String]) {
    if (args.length != 5) {
      usage("<bpHi:-1> <bpLo:-1> <discardMinus:T|f> <scale:t|F> <imgFileList>")
    }
    
    val bpHi = toDoubleWithDefault(args(0), -1)
    val bpLo = toDoubleWithDefault(args(1), -1)
    val discardMinus = toBooleanWithDefault(args(2), true)
    val scale = toBooleanWithDefault(args(3), false)
    // band-pass is skipped only when both limits are negative
    def bandpass(impSrc:ImagePlus) = {
      if (bpHi<0 && bpLo<0) impSrc else {
        val impDst = new ImagePlus(impSrc.getTitle, new PreprocessBandPass(bpHi, bpLo, discardMinus, scale).procStk(impSrc.getStack))
        // The band-passed copy is built from a bare stack, so the source ROI is copied over for
        // the ROI-based scatter step.
        impDst.setRoi(impSrc.getRoi)
        impDst
      }
    }
    
    this.iterFiles(args(4), 1, false, (filename, idx, thr) => {
      val impOrg = this.openAsImgC(filename)
      UtilRoi.getAreaRoi(impOrg) match {
        case None => println("%s: ROI not found".format(filename))
        case Some(roi) => {
          val imp = bandpass(impOrg)
          val istBs = new BandScatter(3, 3, 'curRoiForStk, imp, UtilRoi.getMaskIp(impOrg), false, filename, false).procStk(imp.getStack)
          val results = new CorrelationDrawer("", false).ist2corrs(istBs)
          results.zipWithIndex foreach { _ match {
            case (null, _) =>
            case (result, i) => {
              val corr = result.correlation
              val numPix = result.numPix
              // Results come in groups of three per time step; index 7 gives 7%3 = 1 (G/B) and 7/3
              // = time step 2.
              val bands = i%(3) match {
                case 0 => "R/G"
                case 1 => "G/B"
                case 2 => "B/R"
              }
              val timeStep = i/3
              println( "%s\t%s\t%s\t%s\t%s".format(filename, timeStep, bands, corr, numPix) )
            }
          }}
        }
      }
    })
  }
  
  def openAsImgC(filename:String) = {
    val imp = UtilImg.openOrRaise(filename)
    // Composite images are flattened into one RGB ColorProcessor, keeping title and ROI, so the
    // three bands come from one colour image.
    if (imp.isComposite) {
      val impConverted = imp.createImagePlus
      impConverted.setProcessor(imp.getTitle, new ColorProcessor(imp.getImage))
      impConverted.setRoi(imp.getRoi)
      impConverted
    }
    else
      imp
  }
}
