/*
 * Labels blobs per slice into a float image, where each blob from PixGrp.getBlobs is written with
 * its position in that list.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.ProcConv

class LabelBlobs( connect8:Boolean )  extends ProcConv{

    final def titlePostfix=mkTitle("labelBlobs", connect8)
    final def procSli(ip:ImageProcessor):ImageProcessor={
        ImgF.mkRet(ip){ipDst=>
            for((blob,idx) <- PixGrp.getBlobs(ip,connect8).zipWithIndex; (x,y) <- blob.toXys){
                // Adding 1 makes labels start at 1, so the first blob gets 1, not 0.
                ipDst.setf(x, y, idx+1f)
            }
        }
    }
}
