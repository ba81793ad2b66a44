package lpx.ijp.lib.carta.jni

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

/** collection of method that will be called by cpp through JNI */
object JniUtils {
  /** opens the image file and returns its processor, or null when it cannot be opened */
  def filename2ip(filename:String):ImageProcessor = {
    return UtilImg.open(filename) match {
      // Returns null rather than throwing, so the native caller must check for null.
      case None => println("lib.carta.jni.JniUtils.filename2ip error"); null
      case Some(imp) => imp.getProcessor
    }
  }
  
  def test(i:Int){
    println("lib.carta.jni.JniUtils.test: %s".format(i))
  }
}
