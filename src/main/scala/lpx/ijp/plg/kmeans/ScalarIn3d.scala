/*
 * Clusters the pixel values of each slice as one-component vectors and replaces the slice with the
 * cluster-label image.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.ProcConv

final class ScalarIn3d (trainer: ClusterTrainerBase) extends ProcConv {

   import ij.process.ImageProcessor;
   override def titlePostfix = mkTitle (trainer.toStr);

   import lpx.ijp.lib.UtilImg;

   override def procSli (ip: ImageProcessor) = {
      val (nx, ny)= UtilImg dim ip;
      // Only the assignments are used, and assignment i belongs back at pixel i of the slice.
      VectorIn2d genClusterIp (nx, ny, trainer (ip2input (ip))._1);
   }   

   // one single-valued vector per pixel
   private def ip2input (ip: ImageProcessor) = {
      (0 until ip.getPixelCount) map { i => Array (ip getf i) } toArray;
   }
}
