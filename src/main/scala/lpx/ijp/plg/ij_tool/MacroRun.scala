/*
 * Reads a whole macro file into a byte buffer and runs its text with ImageJ's Macro_Runner.
 */
package lpx.ijp.plg.ij_tool

import ij.plugin.Macro_Runner

import lpx.ijp.lib.UtilFile

object MacroRun {
    def proc(filename: String): Unit = {
      val mr = new Macro_Runner()
      UtilFile.withRandomAccessReader(filename){ f =>
        val buf = Array.ofDim[Byte](f.length.toInt)
        f.read(buf)
        mr.runMacro(new String(buf), null)
      }
    }
}
