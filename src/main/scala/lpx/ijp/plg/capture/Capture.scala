package lpx.ijp.plg
package capture

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilColorSpace.RgbObj
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.UtilFile._
import lpx.ijp.lib.UtilIj._
import lpx.ijp.lib.UtilImg

/**
 * capture RGB screen as ImageProcessor
 */
object Capture {
  private[this] val deleteMeFilename = "deleteMe.txt"
  
  def apply(
    captureDriver: CaptureDriver,
    saveFormat: Symbol, dstDir: Name, filenameInc: Boolean,
    skipThr: Double, cmpStep: Int) {
      
    dstDir.mkDir
    val stopFile = dstDir.addAsChild(deleteMeFilename)
    deleteIfExists(stopFile)
    lines2file(Array("delete me to stop capturing..."), stopFile)
    
    var ipPrev: Option[ImageProcessor] = None
    var lastCounter = 0
    val breakByUser = captureDriver.start { (ipOpt, counter) =>
      if (skipThr < 0 || calcDifference(ipOpt, ipPrev, cmpStep) >= skipThr) {
        ipOpt foreach (saveToFile(_, counter, dstDir, saveFormat, filenameInc))
      } else {
        ()
      }
      ipPrev = ipOpt
      lastCounter = counter
      !isExist(stopFile)
    }
    
    writeln(
      "LpxCapture stopped: dir=%s iter=%s.iter counter=%s cause=%s".format(
        dstDir.given, captureDriver, lastCounter,
        if (breakByUser) "user" else "counter"))
        
    deleteIfExists(stopFile)
  }
  
  private[this] def saveToFile(
    ip: ImageProcessor, counter: Int, dir: Name, saveFormat: Symbol,
    filenameInc: Boolean): Unit = {
    
    if (saveFormat == 'notSave) return ()
    val idx = if (filenameInc) counter else 0
    val filename = dir.addAsChild(
      "%08d.%s".format(idx, saveFormat match {
        case 'png => "png"
        case 'tiff => "tif"
        case 'jpeg => "jpg"
      }))
    UtilImg.saveAs(ip, filename)
  }
  
  /**
   * @param stepPix >= 1. Smaller value requires more calculation time.
   */
  def calcDifference(
    ipAOpt: Option[ImageProcessor], ipBOpt: Option[ImageProcessor],
    stepPix: Int): Double = {
    
    assert(stepPix >= 1, "stepPix must be >= 1")
    if (ipAOpt.isEmpty || ipBOpt.isEmpty) return Double.MaxValue
    
    val ipA = ipAOpt.get
    val ipB = ipBOpt.get
    
    assert(ImgC.is(ipA) && ImgC.is(ipB),
      "RGB image required")
      
    val n = ipA.getPixelCount
    assert(ipB.getPixelCount == n, "pixel number mismatch")
    
    var accDiff = 0.0
    var accCount = 0
    for (i <- 0 until n by stepPix) {
      val grayA = RgbObj.toGrayScale(ipA.get(i))
      val grayB = RgbObj.toGrayScale(ipB.get(i))
      val subtGray = grayA - grayB
      accDiff = if (subtGray > 0) accDiff + subtGray else accDiff - subtGray
      accCount += 1
    }
    
    assert(accCount >= 1, "accCount == 0")
    accDiff / accCount.toDouble
  }
}
