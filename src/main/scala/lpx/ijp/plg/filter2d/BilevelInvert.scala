/*
 * Inverts each slice: the result pixel at every index i holds 255 minus the source value there.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcConv

object BilevelInvert extends ProcConv {
    def titlePostfix=mkTitle("inv")
    def procSli(ip:ImageProcessor):ImageProcessor={
        Img8.mkRet(ip){ipRet=>
            for(i<-0 until ip.getPixelCount) ipRet.set( i, 255-ip.get(i))
        }
    }
}
