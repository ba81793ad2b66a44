package lpx.ijp

import ij.{IJ, ImagePlus}
import org.junit.Assert._
import org.junit.Test

class CoreTest {
  private def ramp(w: Int, h: Int, d: Int): ImagePlus = IJ.createImage("src", "8-bit ramp", w, h, d)

  @Test def padMirrorsTheBorder(): Unit = {
    val src = ramp(64, 48, 3)
    val dst = IjRun.plugIn("Lpx_Pad", src, "filler=mirror padx=5 pady=7 value=0 valuer=0 valueg=0 valueb=0 padz=1")
    assertEquals((74, 62, 3), (dst.getWidth, dst.getHeight, dst.getStackSize))
    // the reflection skips the edge pixel: 0123 -> 210123
    val (ipS, ipD) = (src.getProcessor, dst.getProcessor)
    assertEquals(ipS.get(0, 0), ipD.get(5, 7))
    assertEquals(ipS.get(1, 0), ipD.get(4, 7))
    assertEquals(ipS.get(2, 0), ipD.get(3, 7))
  }
}
