package lpx.ijp.plg.filter2d

import ij.plugin.filter.MaximumFinder
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.ProcConv

object Blob2Pt extends ProcConv{

    def titlePostfix= mkTitle("blob2pt")
    def procSli(ip:ImageProcessor):ImageProcessor={
        ImgA.mkRet(ip){ ipDst=>
            // Clear any selection first, so maxima are searched over the whole slice and not only
            // inside a region.
            ip.resetRoi
            // binary image of the local maxima; only those pixels are copied to the result
            val ipMaximaBin= new MaximumFinder().findMaxima(ip, 0d, -808080d, 0, false, false )
            // The maxima image matches the source's size, so one linear index addresses the same
            // pixel in both.
            for(i<-0 until ipMaximaBin.getPixelCount){
                if(ipMaximaBin.get(i)!=0) ipDst.setf(i, ip.getf(i))
            }
        }
    }
}
