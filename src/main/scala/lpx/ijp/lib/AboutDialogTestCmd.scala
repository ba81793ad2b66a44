/*
 * Manual check that opens one dialog with fixed sample text over an unshown frame.
 */
package lpx.ijp.lib

import javax.swing.JFrame
import lpx.ijp.lib.Util.AppBase

object AboutDialogTestCmd extends AppBase{
    def main(args: Array[String]): Unit = {
        new AboutDialog(new JFrame(), "title", "message")
    }
}
