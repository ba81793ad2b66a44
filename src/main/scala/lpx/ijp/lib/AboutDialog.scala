/*
 * Shows a modal dialog with a text label and an OK button, and its constructor does all of the
 * work. It builds the layout, shows the dialog, and hands dismissal to the button's listener, or
 * to the window's close control.
 */
package lpx.ijp.lib

import java.awt.event.ActionEvent
import java.awt.event.ActionListener

import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.WindowConstants

final class AboutDialog(parent: JFrame, title: String, message: String) extends JDialog(parent, title, true) with ActionListener{
    if(null != parent){
        val parentSize = parent.getSize()
        val p = parent.getLocation()
        setLocation(p.x + parentSize.width / 4, p.y + parentSize.height / 4)
    }
    setLocationRelativeTo(null)
    
    //Create a panel for the message.
    val messagePane = new JPanel()
    messagePane.add(new JLabel(message))
    getContentPane().add(messagePane)
    //Create the Panel for the okay button
    val buttonPane = new JPanel()
    val button = new JButton("OK")
    buttonPane.add(button)
    button.addActionListener(this)
    getContentPane().add(buttonPane, java.awt.BorderLayout.SOUTH)
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE)
    pack()
    // The dialog is modal, so this call blocks the constructor until the dialog closes. That is
    // why the listener must be registered above it.
    setVisible(true)

    /**
     * Called only from the OK button. Closing from the title bar goes through DISPOSE_ON_CLOSE
     * instead.
     */
    def actionPerformed(e:ActionEvent){
        setVisible(false)
        dispose()
    }
}
