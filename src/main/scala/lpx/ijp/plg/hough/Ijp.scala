/*
 * Declares the Hough plugin's dialog arguments and turns the user's choices into one image
 * processor. config first prefills line-transform values from an image property, shows the first
 * dialog, then dispatches on the chosen mode. The circle-transform entry opens a second dialog
 * whose defaults come from the circle-transform property or, without it, from the image size.
 * Properties written by LineTransform and CircleTransform thus steer later runs toward the
 * matching inverse transform.
 */
package lpx.ijp.plg.hough

import ij.ImagePlus
import lpx.ijp.lib._

object Ijp extends LpxPlugIn {

  /**
   * Order matters: setIdx(1) selects 'invLineTransform, and '--- maps to ProcNop.
   */
  private val mode = arg("houghMode", Seq(
    'lineTransform,
    'invLineTransform,
    'preprocessCircle,
    'preprocessCircleHorizMin,
    'preprocessCircleHorizMed,
    'maskCircle,
    '---,
    'circleTransform__
  ))

  private val dTheta = arg("dTheta", 1.0)
  private val dRho = arg("dRho", 1.0)

  private val sep1 = arg("-- invLineTransform ---")
  private val orgX = arg("orgX", 100)
  private val orgY = arg("orgY", 100)

  /**
   * setIdx(2) selects 'reversePeakOnly and setIdx(0) selects 'forward.
   */
  private val hcMode = arg("hcMode", Seq('forward, 'reverse, 'reversePeakOnly))
  private val startCx = arg("startCx", 0)
  /**
   * A stop value below 1 means the image extent in forward mode; the reverse modes reject it.
   */
  private val stopCx = arg("stopCx", -1)
  private val deltaCx = arg("deltaCx", 1)
  private val startCy = arg("startCy", 0)
  private val stopCy = arg("stopCy", -1)
  private val deltaCy = arg("deltaCy", 1)
  private val startRadius = arg("startRadius", 1)
  private val stopRadius = arg("stopRadius", -1)
  private val deltaRadius = arg("deltaRadius", 1)
  private val sepCt1 = arg("-- reverse --")
  /**
   * Size of the image the reverse modes draw into; replaced by the current image size when no
   * circle property exists.
   */
  private val ctOrgX = arg("ctOrgX", -1)
  private val ctOrgY = arg("ctOrgY", -1)

  def config(argStr: String) = runWithGray {imp =>
    val (width, height, _) = UtilImg.dim(imp)

    // Runs before input, so values read back from a line-transform property are already in place
    // for the dialog.
    setDefaultValuesForLineTransform(imp)

    input(mode, dTheta, dRho,
      sep1, orgX, orgY,
      sep0, overwrite
    )

    mode.getSym match {
      case 'lineTransform => new LineTransform(dTheta(), dRho(), width, height)
      case 'invLineTransform => new InvLineTransform(dTheta(), dRho(), orgX(), orgY())

      case 'preprocessCircle => PreprocessCircle
      case 'preprocessCircleHorizMin => PreprocessCircleHorizMin
      case 'preprocessCircleHorizMed => PreprocessCircleHorizMed

      case 'maskCircle => MaskCircle

      case '--- => ProcNop
      case 'circleTransform__ => configCircleTransform(imp)
    }
  }

  private def setDefaultValuesForLineTransform(imp: ImagePlus) {
    Option(imp.getProperty(Common.impPropLineTransform)) foreach {s =>
      mode.setIdx(1)
      val pa = Common.parsePropStrForLineTransform(s.asInstanceOf[String])
      dTheta.update(pa.dTheta)
      dRho.update(pa.dRho)
      orgX.update(pa.orgX)
      orgY.update(pa.orgY)
    }
  }

  private def configCircleTransform(imp: ImagePlus): ProcBase = {
    setDefaultValuesForCircleTransform(imp)

    input(
      hcMode, startCx, stopCx, deltaCx, startCy, stopCy, deltaCy, startRadius, stopRadius, deltaRadius,
      sepCt1, ctOrgX, ctOrgY,
      overwrite
    )

    hcMode.getSym match {
      case 'forward =>
        val (width, height, _) = UtilImg.dim(imp)
        // Stops below 1 fall back to the image; e.g. a 200×150 image gives stopCx 199, stopCy 149
        // and stopRadius 199.
        val stopCxEff = if (stopCx() >= 1) stopCx() else width - 1
        val stopCyEff = if (stopCy() >= 1) stopCy() else height - 1
        val stopRadiusEff = if (stopRadius() >= 1) stopRadius() else (width max height) - 1
        new CircleTransform(PluginArgCircleTransform(
          startCx(), stopCxEff, deltaCx(), startCy(), stopCyEff, deltaCy(), startRadius(), stopRadiusEff, deltaRadius(),
          width, height
        ))
      case 'reverse =>
        // Reverse modes read the output size from ctOrgX and ctOrgY rather than from the input
        // image, and need every stop given explicitly.
        assert(stopCx() >= 1 && stopCy() >= 1 && stopRadius() >= 1, "invalid parameters: stop*")
        new InvCircleTransform(
          PluginArgCircleTransform(startCx(), stopCx(), deltaCx(), startCy(), stopCy(), deltaCy(), startRadius(), stopRadius(), deltaRadius(), ctOrgX(), ctOrgY())
        )
      case 'reversePeakOnly =>
        assert(stopCx() >= 1 && stopCy() >= 1 && stopRadius() >= 1, "invalid parameters: stop*")
        new InvCircleTransformPeakOnly(
          PluginArgCircleTransform(startCx(), stopCx(), deltaCx(), startCy(), stopCy(), deltaCy(), startRadius(), stopRadius(), deltaRadius(), ctOrgX(), ctOrgY())
        )
    }
  }

  private def setDefaultValuesForCircleTransform(imp: ImagePlus) {
    // With a circle-transform property, all eleven values are copied back and the peak-only
    // reverse mode is preselected; without one, forward mode is preselected and the output size
    // defaults to this image.
    Option(imp.getProperty(Common.impPropCircleTransform)).map(_.asInstanceOf[String]) match {
      case Some(s) =>
        hcMode.setIdx(2)
        val pa = Common.parsePropStrForCircleTransform(s)
        startCx.update(pa.startCx)
        stopCx.update(pa.stopCx)
        deltaCx.update(pa.deltaCx)
        startCy.update(pa.startCy)
        stopCy.update(pa.stopCy)
        deltaCy.update(pa.deltaCy)
        startRadius.update(pa.startRadius)
        stopRadius.update(pa.stopRadius)
        deltaRadius.update(pa.deltaRadius)
        ctOrgX.update(pa.ctOrgX)
        ctOrgY.update(pa.ctOrgY)
      case None =>
        hcMode.setIdx(0)
        ctOrgX.update(imp.getWidth)
        ctOrgY.update(imp.getHeight)
    }
  }
}
