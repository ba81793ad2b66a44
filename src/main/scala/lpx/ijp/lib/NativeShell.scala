package lpx.ijp.lib

import scala.sys.process._

/**
 * Runs command lines of the host system. Each line the command prints goes to stdoutCb when
 * given; a non-zero exit code throws.
 */
class NativeShell(stdoutCb: Option[String => Unit]) {
  def run(cmd: String): Unit = {
    val ret = cmd ! ProcessLogger(s => stdoutCb.foreach(_(s)), s => System.err.println(s))
    require(ret == 0, "exit code %d: %s".format(ret, cmd))
  }
}
