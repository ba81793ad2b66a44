/*
 * Declares an ImageJ plug-in with four arguments: maximum row change per step, direction, torus
 * wrapping and gap connection. config passes them to input together with overwrite, then builds a
 * Proc from their values. Proc turns each slice into a byte image that marks the extracted path.
 */
package lpx.ijp.plg.shortest_path

import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcConv

object Ijp extends LpxPlugIn {
    /**
     * Defaults: a path moves at most one row per column, runs horizontally, does not wrap, and is
     * drawn without filling gaps.
     */
    private[this] val maxMove = arg("maxMove", 1)
    private[this] val alongHoriz = arg("alongHoriz", true)
    private[this] val isTorus = arg("isTorus", false)
    private[this] val connect = arg("connect", false)

    override def config(argStr: String) = runWithGray { imp =>
        input(maxMove, alongHoriz, isTorus, connect, overwrite)
        // The values are read with () only after input has been called, so Extractor and Proc get
        // the values current at that point.
        new Proc(new Extractor(maxMove(), alongHoriz(), isTorus()), connect())
    }

    private[shortest_path] final class Proc(
            extractor: Extractor,
            connect: Boolean) extends ProcConv {

        override def titlePostfix = mkTitle("sp")

        override def procSli(ip: ImageProcessor) =
            // Marks the path with value 255. When connect is set, the gaps between rows in
            // consecutive columns are filled in too.
            extractor.procSli(ip).mkByteIp(255, connect)
    }
}
