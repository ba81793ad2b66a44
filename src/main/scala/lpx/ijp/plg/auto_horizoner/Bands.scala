/*
 * Chooses which channel of a slice getAngle analyses. Gray converts any processor with
 * ImgF.asType, while Red, Green and Blue cast to ColorProcessor and extract one channel with ImgC,
 * so they are meant only for colour images.
 */
package lpx.ijp.plg.auto_horizoner

import ij.process.{ImageProcessor, ColorProcessor}
import lpx.ijp.lib.{ImgC, ImgF}

object Bands {
  sealed abstract class Band {
    def get(ip: ImageProcessor): ImageProcessor
  }
  object Gray extends Band {
    override def get(ip: ImageProcessor): ImageProcessor = ImgF.asType(ip, false)
  }
  object Red extends Band {
    override def get(ip: ImageProcessor): ImageProcessor = ImgC.getR(ip.asInstanceOf[ColorProcessor])
  }
  object Green extends Band {
    override def get(ip: ImageProcessor): ImageProcessor = ImgC.getG(ip.asInstanceOf[ColorProcessor])
  }
  object Blue extends Band {
    override def get(ip: ImageProcessor): ImageProcessor = ImgC.getB(ip.asInstanceOf[ColorProcessor])
  }
}
