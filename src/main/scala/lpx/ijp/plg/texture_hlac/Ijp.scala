/*
 * Plug-in that asks for max order and resolution count, checks their ranges, then computes HLAC
 * features on the current image's processor and writes one tab-separated row under the feature
 * names.
 */
package lpx.ijp.plg.texture_hlac

import lpx.ijp.lib.ProcNotShowUtil
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilIj

object Ijp extends LpxPlugIn {
  private val maxOrder = arg("maxOrder(3..9)", 9)
  private val numResolution = arg("numResolution(1..)", 4)

  override def config(argStr:String) = {
    runWithRgb{ imp =>
      input(maxOrder, numResolution)

      // These checks repeat the bounds that TextureHlac enforces with require.
      assert(maxOrder() >= 3 && maxOrder() <= 9, "maxOrder must be 3..9")
      assert(numResolution() >= 1, "numResolution must be >= 1")

      ProcNotShowUtil{() =>
        val result = new TextureHlac(maxOrder(), numResolution()).extractWithoutXy(imp.getProcessor, None, true)
        UtilIj.resultWin("TextureHlac", result.names)(_.writeln(result.values.mkString("\t")))
      }
    }
  }
}
