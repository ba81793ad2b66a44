package lpx.ijp.plg

package object fit_circle {
  type IMGPRC = ij.process.ImageProcessor
}
