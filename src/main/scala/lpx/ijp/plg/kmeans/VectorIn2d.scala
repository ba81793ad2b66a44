/*
 * Clusters a stack as one vector per pixel, with one component per slice, and turns the resulting
 * labels back into images. procStk flattens the stack, trains, and renders the labels through
 * genClusterIp, and Proc exposes that as a stack processor. The other generators build one binary
 * slice per cluster id, or paint each pixel with its centroid's components.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

object VectorIn2d {
   import ij.ImageStack;

   /** @return cluster image, assignments and prototypes */
   def procStk (ist: ImageStack, trainer: ClusterTrainerBase) = {

      val (numX, numY, _)= UtilImg dim ist;
      val input= ist2input (ist);
      val (is, fs)= trainer (input);
      (UtilImg ip2ist (genClusterIp (numX, numY, is)), is, fs);
   }

   def ist2input (ist: ImageStack) = {
      // Pixel i's vector collects getf(i) from every slice in stack order, so a 3-slice stack
      // gives 3-component vectors.
      val (nx, ny, nz)= UtilImg dim ist;
      val ips= UtilImg ist2ips ist;
      (0 until nx * ny) map { i => ips map { _ getf i } toArray } toArray;
   }
   def genClusterIp (numX: Int, numY: Int, assign: Array[Int]) = {
      import lpx.ijp.plg.enum_int.EnumInt;
      
      // Labels are written as assign+1 into a float image, which is then passed through
      // EnumInt.procSliOnly.
      new EnumInt (false) procSliOnly genClusterFloatIp (numX, numY, assign);
   }
   private def genClusterFloatIp (numX: Int, numY: Int, assign: Array[Int]) = {
      ImgF.mkRet (numX, numY) { ipDst =>
         // The size check runs inside mkRet, after the image exists; labels are shifted by one so
         // that no cluster gets 0.
         require (numX * numY == assign.length, "size mismatch");

         for (i <- 0 until ipDst.getPixelCount) {
            ipDst.setf (i, assign (i) + 1);
         }
      }
   }
   def genClusterBlobsIst (numX: Int, numY: Int, assign: Array[Int]) = {
      require (numX * numY == assign.length, "size mismatch");
      // Ids run from min+1 to max+1 with one slice each, so labels 2..4 give ids 3..5 in slices
      // 1..3, and an id with no pixels keeps an untouched slice.
      val (maxId, minId)= (
         /** +1 to consider the case of index shift; */
         (assign.max + 1) /** zero is reserved from none-cluster */, 
         (assign.min + 1)
      );
      Img8.mkFilledIstRet (numX, numY, maxId - minId + 1) { istDst =>
         for (id <- minId to maxId) {
            val ipDst= istDst getProcessor (id - minId + 1);
            for ((assignI, i) <- assign.zipWithIndex) {
               // A pixel is set to 255 only in the slice of its own id.
               if (assignI + 1 == id)
                  ipDst.set (i, 255);
            }
         }
      }
   }
   def genMeanAssignedIst (numX: Int, numY: Int, assign: Array[Int], means: Array[Array[Float]]) = {
      require (numX * numY == assign.length, "size mismatch");
      // The slice count follows the first centroid's length, so empty means throw here.
      val numZ= means (0).length;
      
      val ips= ImgF.mk (numX, numY, numZ);
      for (i <- 0 until numX * numY) {
         val idx= assign (i);
         // Here the label indexes means directly, without the +1 shift used elsewhere.
         val mean= means (idx);
         for ((ip, z) <- ips.zipWithIndex)
            ip.setf (i, mean (z));
      }
      UtilImg ips2ist (ips);
   }

   final class Proc (trainer: ClusterTrainerBase) extends ProcStk {
      override def titlePostfix = mkTitle (trainer.toStr);
      override def procStk (ist: ImageStack) = {
         val (stack, _, _)= VectorIn2d.procStk (ist, trainer);
         stack;
      }
   }
}
