/*
 * Plug-in class that passes its argument string unchanged to descriptor.Ijp.config and returns its
 * optional thunk.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.descriptor

final class LpxDescriptor extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = descriptor.Ijp.config(argStr)
}
