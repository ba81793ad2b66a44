package lpx.ijp.plg.contour_prof

import lpx.ijp.lib.ImgC
import ij.gui.Roi
import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.plg.roi_util.Painter

object ContourProf {
  /**
   * Plot profiles and make tables according to the type of the image.
   * For RGB, R, G, and B profiles and tables are generated.
   * @return the generated table
   */
  def plotAndMakeTable(imp : ImagePlus, roi : Roi) : Table = {
    val tbl = new Table
    val ip = imp.getProcessor
    val ipMask = new Painter(roi).mask(ip)
    // vertProj reads the column bounds from the mask's ROI, so it must be set first.
    ipMask.setRoi(roi)
    val title = imp.getTitle  
    
    {//Vertical projection 
      // Projecting the mask onto itself sums mask values per column; dividing by 255 gives pixel
      // counts when masked pixels hold 255.
      val nums = vertProj(ipMask, ipMask).map(_ / 255d)
      tbl.addFld("#numberOfPixel", nums)
      //plot#Pixels
      plot("Pixel numbers of "+title, "Distance", "Pixels", nums)
      
      if(ImgC.is(imp)) {
        val intRs = vertProj(ImgC.getR(ip), ipMask)
        val intGs = vertProj(ImgC.getG(ip), ipMask)
        val intBs = vertProj(ImgC.getB(ip), ipMask)
        //plot intensities
        plot("Red of "+title, "Distance", "Red", intRs)
        plot("Green of "+title, "Distance", "Green", intGs)
        plot("Blue of "+title, "Distance", "Blue", intBs)
        tbl.addFld("R_intensity", intRs)
        tbl.addFld("G_intensity", intGs)
        tbl.addFld("B_intensity", intBs)
      }else {
        val ints = vertProj(ip, ipMask)
        plot("Intensity profile of "+title, "Distance", "Intensity", ints)
        tbl.addFld("intensity", ints)
      }
      
    }//End vertical projection
    tbl
  }

  private def plot(title:String, xLabel:String, yLabel:String, ys:Array[Double]) {
    lpx.ijp.lib.UtilIj.plot1d(title, xLabel, yLabel, ys).show
  }

  //Vertical projection: sums the masked values of each column of the ROI bounds
  private def vertProj(ip:ImageProcessor, ipMask:ImageProcessor) : Array[Double] = {
    val rect = ipMask.getRoi.getBounds
    // Index dx counts columns from the left edge of the ROI bounds.
    val ret = Array.ofDim[Double](rect.getWidth.asInstanceOf[Int])
    val x0 = rect.getX.asInstanceOf[Int]
    val y0 = rect.getY.asInstanceOf[Int]
    for(dy <- 0 until rect.getHeight.asInstanceOf[Int]) {
      val y = y0 + dy
      for(dx <- 0 until rect.getWidth.asInstanceOf[Int]) {
        val x = x0 + dx
        // Only masked pixels add; e.g. three masked pixels of 10 in column dx give 30, and
        // unmasked columns stay 0.
        if(ipMask.get(x, y) != 0) ret(dx) += ip.getf(x, y)
      }
    }
    ret
  }
}
