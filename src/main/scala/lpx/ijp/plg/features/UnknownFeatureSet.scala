/*
 * Placeholder feature set named unknown that fills the FeatureBase shape but refuses extraction:
 * procSliToRes throws LpxExc on every call without reading the image, region or result.
 */
package lpx.ijp.plg.features

import java.awt.Rectangle

import ij.process.ImageProcessor
import lpx.ijp.lib.LpxExc
import lpx.ijp.lib.Util.AppBase

//******************************************************************************
object UnknownFeatureSet extends AppBase with FeatureBase {

  //****************************************************************************
  def featureSetName: String = "unknown"

  //****************************************************************************
  def procSliToRes(
    ipFull  : ImageProcessor,
    rectOpt : Option[Rectangle],
    res     : Result
  ): Unit = {
    throw LpxExc(
      "Can not extract features because this object is dummy feature set."
    )
  }

}
