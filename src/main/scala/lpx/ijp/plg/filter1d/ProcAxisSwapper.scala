package lpx.ijp.plg.filter1d

import lpx.ijp.lib.IntensityFeatures
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg
import ij.ImageStack
import ij.process._
/**用于实现沿其他两个轴进行的处理.
  * @param axis: 不是沿着此轴进行的处理.
  * 若为 `x`/`y`, 则输入[[ImageProcessor]] 的宽度对应 `z`/`x`轴, 高度对应`y`/`z`轴;
  * 若为 `z`, 则输入[[ImageProcessor]] 的宽度对应 `x` 轴, 高度对应 `y` 轴. */
abstract class ProcAxisSwapper(axis: Symbol, args: Any*) extends ProcStk {
  final def titlePostfix = mkTitle(args.flatMap { case s: Seq[_] => s; case a => Seq(a) }: _*)

  /**
   * Stacks and single slices go through AxisSwapper with the same axis, so subclasses only write
   * procSliHoriz.
   */
  override def procStk(ist: ImageStack) = AxisSwapper.procStk(ist, axis)(procSliHoriz)

  final override def procSli(ip: ImageProcessor) = AxisSwapper.procSli(ip, axis)(procSliHoriz)

  /**只需要处理`z`/`x`轴在水平方向, `y`/`z`轴在垂直方向的[[ImageProcessor]]. */
  def procSliHoriz(ip: ImageProcessor): ImageProcessor

  /**用第 `y` 行的像素值构造[[IntensityFeatures]]. */
  protected final def makeIntensityFeatures(ip: ImageProcessor, y: Int) =
    UtilImg dim ip match{ case (i, j) =>
      // Reads x from 0 up to i minus 1 on row y; y must lie within the image.
      IntensityFeatures((0 until i).map(ip.getf(_, y)).toArray)
    }

}//:~ ProcAxisSwapper
