/*
 * Wraps line_tracer's Ijp as an LpxPlugIn, passing config's argument string through unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.line_tracer.Ijp

final class LpxLineTracer extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
