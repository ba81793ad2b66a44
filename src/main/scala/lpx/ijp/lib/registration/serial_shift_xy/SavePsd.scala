/*
 * Returns the ImageMagick converter path stored in ImageJ preferences, or asks the callback when
 * no path is stored or the stored path is not a normal file.
 */
package lpx.ijp.lib.registration.serial_shift_xy

import ij._
import lpx.ijp.lib.UtilFile

object SavePsd {
  val prefsKey = "Lpx.Registration.serialShiftXy.SavePsd.IMConverter"
  def getImageMagickConverterCmd(notFoundCallback: () => String): String = {
    def cb(): String = {
      // A null answer becomes empty, which is returned but never saved.
      val s = Option(notFoundCallback()).getOrElse("")
      if (!s.isEmpty) {
        Prefs.set(prefsKey, s)
        Prefs.savePreferences()
      }
      s
    }
    // Prefs.set stores the key with a leading dot
    Option(Prefs.getString("." + prefsKey)) match {
      case None => {
        cb()
      }
      case Some(s) => {
        println("[%s]".format(s))
        if (UtilFile.isNormalFile(s)) s else cb()
      }
    }
  }
}
