package lpx.ijp.lib.carta.jni

import ij.process.ImageProcessor
import lpx.ijp.lib.Util.{accArr, AppBase}
import lpx.ijp.lib.{Img8, UtilImg}

object ImageWithFeaturesUtilJni extends AppBase {

  def ip2width(ip: ImageProcessor): Int = {
    ip.getWidth
  }

  def ip2height(ip: ImageProcessor): Int = {
    ip.getHeight
  }

  /** Accesses the given image as a 8 bit grayscale and extracts its
   *  underlying representation data into a simple flat byte array, using
   *  row-major order.
   */
  def ip2pixels(ipGiven: ImageProcessor): Array[Byte] = accArr{ acc =>
    // Pixels come out in row-major order. toByte wraps values above 127, so 200 is stored as -56,
    // and readers must mask with 0xff to get 200 back.
    val ip8 = Img8.asType(ipGiven, scale = false)
    (0 until ip8.getPixelCount) foreach {i =>
      acc += ip8.get(i).toByte
    }
  }

  override def main(args: Array[String]) {
    if (args.size != 1) usage("<8bit img file>")

    val ip        = UtilImg.openAsIpOrRaise(args(0))

    val w         = ip2width(ip)
    val h         = ip2height(ip)
    val pixels    = ip2pixels(ip)

    println("w: %s".format(w))
    println("h: %s".format(h))
    // head and last throw on an empty array, so a zero-sized image stops here.
    println("pixels.head: %s".format(pixels.head.toString))
    println("pixels.last: %s".format(pixels.last.toString))

  }

}
