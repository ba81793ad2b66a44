/*
 * For every nonzero voxel of a stack, this runs a 26-neighbour depth-first search through nonzero
 * voxels around it, out to radius2. For each voxel it reaches whose squared offset from the start
 * lies between radius1 and radius2, it records a direction derived from that offset. procStk
 * gathers these pairs slice by slice. It then writes them to a file if one was given, and shows
 * root-mean-square x/y/z components in a result window. Finally it returns a three-slice binSize
 * by binSize histogram of pairs of direction components.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import scala.collection.mutable.ArrayStack
import scala.collection.mutable.HashSet

class AngleHistBySphere(radius1:Double, radius2:Double, binSize:Int, saveFile:Option[String])
extends ProcStk {
    require( radius1 <= radius2, "radius1 must be <= radius2" )

    private val radius1Sq = radius1 * radius1
    private val radius2Sq = radius2 * radius2

    /**
     * Integer division, so binSize 5 gives 2 and binSize 10 gives 5.
     */
    private val binSizeHalf = binSize / 2

    /**
     * v is measured if radius1 <= |v| <= radius2
     */
    private val inMeasureRange = if ( radius1 == radius2 ) {
        // Omit check length <= radius2 if radius1 equals radius2. (sphere)
        diffSq:Int => diffSq > 0 && diffSq >= radius1Sq
    } else {
        // diffSq > 0 leaves out the centre voxel itself. When the radii are equal, only the lower
        // bound is checked, although tracing still stops at radius2.
        diffSq:Int => diffSq > 0 && diffSq >= radius1Sq && diffSq <= radius2Sq
    }

    override def titlePostfix:String = mkTitle("ahbs", radius1, radius2)

    /**
     * Maps a component in [-1, 1] to a bin by flooring value*half+half and clamping to [0,
     * binSize-1]. For example, with binSize 10, -1 gives 0, 0 gives 5, and 1 gives 10, which is
     * clamped to 9.
     */
    private def toCoor(value:Double):Int = {
        math.max(
            math.min(
                math.floor(
                    value * binSizeHalf + binSizeHalf
                ).toInt
                , binSize - 1)
            , 0)
    }

    /**
     * v is traced if |v| < radius2
     */
    private def inTraceRange(diffSq:Int):Boolean = {
        // The comparison is strict, so a voxel exactly at radius2 can still be measured, but its
        // neighbours are not pushed.
        if ( diffSq < radius2Sq ) true else false
    }

    /**
     * Calculate angle distribution
     */
    override def procStk(ist:ImageStack):ImageStack = {
        val (numX, numY, numZ) = UtilImg.dim(ist)
        val voxelMgr = new VoxelMgr(ist)
        val resultEachZ = Array.ofDim[Array[(Vector3dDouble, Vector3dInt)]](numZ)
        UtilImg.iterIstZ(ist) { (ip, cz) =>
            resultEachZ(cz) = Util.accArr[(Vector3dDouble, Vector3dInt)] { acc =>
                for( cy <- 0 until numY; cx <- 0 until numX ) {
                    if ( ip.get(cx, cy) != 0 ) {
                        // The visited set and stack are new for each centre, so each search is
                        // independent. Cost grows with the number of nonzero voxels times the
                        // volume searched around each.
                        val chked = new HashSet[Vector3dInt]
                        val stack = new ArrayStack[Vector3dInt]

                        val center = new Vector3dInt(cx, cy, cz)

                        stack += center
                        // DFS
                        while ( stack.nonEmpty ) {
                            val v = stack.pop()

                            if ( !chked.contains(v) ) {
                                chked += v

                                // The bounds check comes before get, so neighbours from envelope26
                                // that lie outside the stack are never read. A zero voxel ends
                                // that path.
                                if ( voxelMgr.inRange(v.x, v.y, v.z) && voxelMgr.get(v.x, v.y, v.z) != 0 ) {
                                    val diff = v - center
                                    val diffSq = diff.lenSq

                                    if ( inMeasureRange(diffSq) ) {
                                        acc += Tuple2(diff.asAngle.toDouble.toUnit, center)
                                    }

                                    if ( inTraceRange(diffSq) ) {
                                        stack ++= v.envelope26
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Joins the per-slice arrays in z order, so the file rows and histogram input follow slice
        // order.
        val results = resultEachZ.foldLeft(Array[(Vector3dDouble, Vector3dInt)]()) { _ ++ _ }

        writeToFileIfRequired(results)
        dispXyzComponents(results)
        mkHistStk(results)
    }

    private def dispXyzComponents(results:Array[(Vector3dDouble, Vector3dInt)]) {
        var accX2 = 0.0
        var accY2 = 0.0
        var accZ2 = 0.0
        for ( (v, _) <- results ) {
            accX2 += v.x * v.x
            accY2 += v.y * v.y
            accZ2 += v.z * v.z
        }
        // With no results, 0.0 divided by 0 gives NaN for all three values.
        val alignX = math.sqrt(accX2 / results.length)
        val alignY = math.sqrt(accY2 / results.length)
        val alignZ = math.sqrt(accZ2 / results.length)

        UtilIj.resultWin("Filter3d_distXyzComponets", Seq(
                         "sphereRadius1", "sphereRadius2",
                         "alignX", "alignY", "alignZ") ) { maker =>
            maker.writeln( "%s\t%s\t%s\t%s\t%s".format(radius1, radius2, alignX, alignY, alignZ) )
       }
    }

    private def mkHistStk(results:Array[(Vector3dDouble, Vector3dInt)]):ImageStack = {
        import ImgF.mkFilledIstRet

        mkFilledIstRet(binSize, binSize, 3){ istRet =>
            UtilImg.setSliceLabels(istRet, Array( "dx-dy", "dy-dz", "dz-dx" ))
            val ipsRet = UtilImg.ist2ips(istRet)
            val ipsXy = ipsRet(0)
            val ipsYz = ipsRet(1)
            val ipsZx = ipsRet(2)

            for ( (vd, _) <- results if vd != null ) {
                val dx = vd.x
                val dy = vd.y
                val dz = vd.z

                val ix = toCoor(dx)
                val iy = toCoor(dy)
                val iz = toCoor(dz)

                // Each direction adds one count to each slice, in the order given by the labels:
                // (x,y), (y,z), (z,x).
                ipsXy.setf( ix, iy, ipsXy.getf(ix, iy) + 1.0f )
                ipsYz.setf( iy, iz, ipsYz.getf(iy, iz) + 1.0f )
                ipsZx.setf( iz, ix, ipsZx.getf(iz, ix) + 1.0f )
            }
        }
    }

    /**
     * When saveFile is set, writes a header and then one row per result: the centre voxel, the
     * direction components, and its theta and phi.
     */
    private def writeToFileIfRequired(results:Array[(Vector3dDouble, Vector3dInt)]) {
        saveFile.foreach { filename =>
            UtilFile.withWriter(filename, false) { pw =>
                pw.println( Array( "cx", "cy", "cz", "dx", "dy", "dz", "theta", "phi" ).mkString("\t") )
                for ( (v, vi) <- results if vi != null ) {
                    val cx = vi.x
                    val cy = vi.y
                    val cz = vi.z

                    pw.println("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s".format(
                        cx, cy, cz, v.x, v.y, v.z, v.theta, v.phi))
                }

            }

        }
    }
}
