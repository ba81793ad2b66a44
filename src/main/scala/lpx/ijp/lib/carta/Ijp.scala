/*
 * Config ignores its argument and returns a deferred action that boots a fresh Carta from ImageJ.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.LpxPlugIn

/**
 * A plug-in for ImageJ.
 */
object Ijp extends LpxPlugIn {
  override def config(argStr: String): Option[() => Any] = Some(() => {
      val carta = new Carta
      try {
        carta.bootFromIj()
      } catch {
        // Throwables are printed with their stack trace and swallowed, so the action still
        // returns.
        case e: Throwable => println("--throw--\n%s\n%s".format(e.toString, e.getMessage))
          e.printStackTrace()
      }
    })
}
