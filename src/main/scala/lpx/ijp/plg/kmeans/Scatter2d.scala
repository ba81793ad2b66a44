/*
 * Takes each slice's non-zero pixels as 2-D points, clusters their coordinates, and draws a float
 * image of the result. Depending on draw, that image shows labelled points, centroid marks, or
 * both.
 */
package lpx.ijp.plg.kmeans

import ij.process.ImageProcessor

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

final class Scatter2d (trainer: ClusterTrainerBase, draw: Symbol) extends ProcStk {

   import ij.ImageStack;
   final override def procStk (ist: ImageStack) = {
      UtilImg ist2ist (ist, { ip => procSliOnly (ip) });
   }

   // coordinates of the non-zero pixels as 2d vectors
   private def nonZeroPix2input (ip: ImageProcessor) = {
      // The scan is row-major, and input index i pairs with assign index i when the points are
      // drawn.
      val (numX, numY)= UtilImg dim ip;
      (for (y <- 0 until numY; x <- 0 until numX if ip.get (x, y) != 0)
         yield Array (x.toFloat, y.toFloat)).toArray;
   }

   final override def titlePostfix = mkTitle (trainer.toStr);

   private def procSliOnly (ip: ImageProcessor) = {

      val input= nonZeroPix2input (ip)
      val (assign, means)= trainer (input);
      // Taken from the trainer's result rather than from the requested k.
      val kUsed= means.length;
      val ipDst= ImgF mk ip;
      if (draw == 'group || draw == 'combine) {
         for (i <- 0 until input.length)
            ipDst.setf (
               input (i)(0).toInt, input (i)(1).toInt,
               assign (i) + 1 /** +1 to prevent none-cluster be zero */ 
            );
      }
      if (draw == 'mean || draw == 'combine) {
         val (numX, numY)= UtilImg dim ipDst;
         // For 'combine, centroid marks get kUsed + 1 so they stand apart from the labels, e.g. 3
         // centroids give point labels 1..3 and marks of 4.
         val value= if (draw == 'mean) 255 else kUsed + 1; // next color
         for (m <- means) {            
            // Centroids are rounded and clamped into the image, so one lying outside it is drawn
            // on the nearest edge pixel.
            val x = ((m(0).round) max 0) min (numX - 1);
            val y = ((m(1).round) max 0) min (numY - 1);
            ipDst.setf (x, y, value);
         }
      }
      ipDst;
   }
}
