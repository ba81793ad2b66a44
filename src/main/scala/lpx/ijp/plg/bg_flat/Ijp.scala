//H> bg_flat/
//H> bg_flat------------
//H>    - For flat-fielding. 
//H> bg_flat/
package lpx.ijp.plg.bg_flat

import lpx.ijp.lib._
import lpx.ijp.plg.filter2d.{IjMax, IjMedian, IjMin}

/**
 * Each arg pairs a dialog label with its default value, and choice args take their first symbol as
 * the default.
 */
object Ijp extends LpxPlugIn {
    private val preShrink = arg("preShrink", 1)
    private val medianR = arg("medianR", 1)
    private val rank = arg("rank", Seq('min, 'median, 'max))
    private val method = arg("method", Seq('adapt, 'direct))
    private val stopDropSd = arg("stopDropSd (adaptive mode)", 0.1)
    /**
     * rankR matters only for 'direct, and stopDropSd only for 'adapt.
     */
    private val rankR = arg("rankR (direct mode)", 5) //H>                 Direct only 
    private val gauSd = arg("gauSd", 5.0) 
    private val verbose = arg("verbose", false)

    def config(argStr: String): Option[() => Any] = 
        runWithGray { imp => 
            // The dialog asks for the values in this order.
            input(preShrink, medianR, rank, method, rankR, stopDropSd, gauSd, verbose, overwrite)

            new BgFlat(
                preShrink(), medianR(), rank.getSym match {
                    case 'min => r => new IjMin(r)
                    case 'median => r => new IjMedian(r)
                    case 'max => r => new IjMax(r) 
                }, method.getSym, rankR(), stopDropSd(), gauSd(), verbose())
        }
}
