/*
 * Drops feature points whose window size is above winSize: each Tetra gets fresh loc, winSize and
 * angle slices with only the kept points, next to a duplicated integ slice.
 */
package lpx.ijp.plg.surf_like

import ij.ImageStack
import lpx.ijp.lib.ProcStk

class DelLargeWin(winSize: Int) extends ProcStk {

  override def titlePostfix = mkTitle("delLargeWin", winSize)

  override def procStk(ist: ImageStack) = {

    def procTetra(tetra: Tetra): Tetra = {
      val dstTetra = tetra.cloneInteg()

      tetra.winSizePts.foreach { p =>
        if (p.value <= winSize) {
          dstTetra.ipLoc.setf(p.x, p.y, tetra.ipLoc.getf(p.x, p.y))
          dstTetra.ipWinSize.setf(p.x, p.y, p.value)
          dstTetra.ipAngle.setf(p.x, p.y, tetra.ipAngle.getf(p.x, p.y))
        }
      }

      dstTetra
    }

    Tetra.toIst(Tetra.ist2tetras(ist).map(procTetra))
  }

}
