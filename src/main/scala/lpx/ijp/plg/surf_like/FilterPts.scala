/*
 * Keeps only the numPts points that Sort.sortSli picks from each Tetra's loc slice, copying their
 * response, window size and angle into fresh slices beside a duplicated integ slice.
 */
package lpx.ijp.plg.surf_like

import ij.ImageStack
import lpx.ijp.lib.ProcStk

class FilterPts(numPts: Int) extends ProcStk {

  override def titlePostfix = mkTitle("surfFilterPts", numPts)

  import lpx.ijp.plg.peak.Sort

  override def procStk(ist: ImageStack) = {

    def filterTetra(tetra: Tetra): Tetra = {
      val dstTetra = tetra.cloneInteg()

      Sort.sortSli(tetra.locPts(), numPts, true).foreach { p =>
        dstTetra.ipLoc.setf(p.x, p.y, p.value)
        dstTetra.ipWinSize.setf(p.x, p.y, tetra.ipWinSize.getf(p.x, p.y))
        dstTetra.ipAngle.setf(p.x, p.y, tetra.ipAngle.getf(p.x, p.y))
      }

      dstTetra
    }

    Tetra.toIst(Tetra.ist2tetras(ist).map(filterTetra))
  }//procStk

}
