package lpx.ijp.lib

import Util.AppBase
import ij.IJ
import ij.ImagePlus
import ij.ImageStack
import ij.plugin.PlugIn
import UtilImg._
import lpx.ijp.plg.color.ExpandColorCh

/**
 * Common trait for my plug-in
 *
 */
trait LpxPlugIn extends PlugIn with LpxGenericDialogInput with AppBase {
  type Ret = Option[() => Any]
  /** what config returns to run later */
  type Exec = () => Any

  /** user canceled exception. */
  final class StopExc extends Exception("stop")

  /** stop exception throw utility */
  final def stopLpxPlugIn(): Unit = throw new StopExc

  /** separator */
  protected val sep0 = arg("-----")

  protected val overwrite = arg("overwrite", false)

  /** plug-in run. */
  final override def run(argStr: String) = try {
    config(argStr) foreach { process =>
      // process
      Util.getBenchMs(1, process()) match {
        case (d, _) =>
          // bench mode: report timing when shift is pushed or a "bench" image is open
          if (IJ.shiftKeyDown || UtilIj.getAllImageTitles.exists(_.startsWith("bench")))
            UtilIj.writeln(s"${getClass.getName} ${msec2str(d)}")
      }
    }
  } catch {
    case me: StopExc =>
    // user cancel
    case e: LpxExc =>
      // A user cancel is swallowed silently; any other failure is shown to the user.
      if (!e.isCanceledByUser) indicateErrorToUser(e)
    case t: Throwable =>
      indicateErrorToUser(t)
  }

  /**
   * do dialog and then return closure for main routine.
   */
  protected def config(argStr: String): Ret

  /**
   * default image output processor
   */
  final protected def proc(imp: ImagePlus,
    procDup: Option[ImageStack => ImageStack],
    procInSitu: Option[ImageStack => Unit] = None,
    title: => String): ImagePlus = {
    // Precondition: at least one processor must be given, because each branch below falls back to
    // the other one with get.
    assert(procDup.isDefined || procInSitu.isDefined, "no proc specified")

    val ist = imp.getStack
    if (overwrite()) {
      procInSitu match {
        case Some(f) => f(ist)
        case None    => imp.setStack(null, procDup.get(ist))
      }
      // Reset the display range so it fits the new pixel data rather than the old one.
      imp.getProcessor.resetMinAndMax
      imp.updateAndDraw
      imp
    } else {
      val stack = procDup match {
        case Some(f) => f(ist)
        case None =>
          // With only an in-place processor and no overwrite, it works on a copy so the source
          // image stays untouched.
          val istDst = dup(ist)
          procInSitu.get(istDst)
          istDst
      }
      UtilImg.show(stack, mkTitle(Some(imp), title))
    }
  }

  def createOrOverwrite(impAlready: ImagePlus, istNew: ImageStack,
    postfix: String, key: Option[String] = None, obj: Option[Any] = None) = {
    val impNew = if (overwrite()) {
      impAlready.setStack(null, istNew)
      impAlready.getProcessor.resetMinAndMax
      impAlready
    } else {
      UtilImg.show(istNew, impAlready, postfix)
    }
    // Without obj, the property is set to an empty string.
    key.foreach { key => impNew.setProperty(key, obj.getOrElse("")) }
    impNew
  }

  protected def procBase(imp: ImagePlus, eachColor: Boolean, base: ProcBase): Unit Either ImagePlus = {
    val r = base match {
      // special case
      case base: ProcNotShow =>
        // process and no output window
        base.proc(if (eachColor) ExpandColorCh.expandIfRgb(imp.getStack) else imp.getStack, imp, this)
        Left(())
      // no input, image stack output
      case base: ProcNoInputStkOutput =>
        // The input stack is ignored, so a freshly generated stack is always shown in a new
        // window.
        Right(UtilImg.show(base(), mkTitle(Some(imp), base.titlePostfix)))
      // no image input, user self output
      case ProcNoInputNoOutput =>
        Left(())
      // image in situ
      case base: ProcInSitu =>
        Right(if (eachColor) {
          // Passing no in-place processor here makes overwrite mode replace the stack with the
          // channel-expanded result.
          proc(imp, Some(ist => ExpandColorCh.withExpand(ist)(base.apply)), None, base.titlePostfix)
        } else {
          proc(imp, Some(base.apply), Some(base.procStkInSitu), base.titlePostfix)
        })
      // default: copy
      case base =>
        Right(if (eachColor)
          proc(imp, Some(ist => ExpandColorCh.withExpand(ist)(base.apply)), None, base.titlePostfix)
        else
          proc(imp, Some(base.apply), None, base.titlePostfix))
    }
    // Postprocessing runs only when an image was produced, never for the no-output cases.
    r match {
      case Right(imp) =>
        base match {
          case base: ProcPostprocess =>
            base.postprocess(imp)
          case _ =>
        }
      case _ =>
    }
    r
  }

  protected def runBase(imp: ImagePlus, eachColor: Boolean)(base: ProcBase): Ret = {
    Some(() => procBase(imp, eachColor, base))
  }
  protected def runBase(imp: ImagePlus, eachColor: Boolean, base: ProcBase)(implicit d: DummyImplicit): Ret =
    runBase(imp, eachColor)(base)

  /**
   * closure returned from user `cb` argument is used for image processing,
   * with color channels expanded.
   */
  protected def runWithGray(cb: ImagePlus => ProcBase): Ret = {
    runWith(true, cb)
  }

  /**
   * closure from user `cb` argument is used for image processing,
   * applied to the image as it is.
   */
  protected def runWithRgb(cb: ImagePlus => ProcBase): Ret = {
    runWith(false, cb)
  }

  private def runWith(eachColor: Boolean, cb: ImagePlus => ProcBase): Ret = {
    val imp = IJ.getImage

    runBase(imp, eachColor)(cb(imp))
  }

  /**
   * closure from user `cb` argument use no image input.
   */
  final protected def runWithNoInput(cb: => ProcNoInput): Ret =
    {
      // make dummy input
      val impDummy = UtilImg.ip2imp(Img8.mk(1, 1))
      // A 1x1 8-bit image is passed only so proc has an ImagePlus to work with.
      runBase(impDummy, false)(cb)
    }

  /** indicate simply plug-in exception */
  private def indicateErrorToUser(exception: Throwable) = {
    val name = exception.getClass.getName
    val msg = exception.getMessage

    // With no ImageJ window, the error is also printed to the console.
    if (Option(IJ.getInstance) == None) println(s"${name}: ${msg}")
    IJ.error(name, msg)
  }

  /** main for test */
  final override def main(args: Array[String]): Unit = {
    if (args.size < 1) usage("<img file...>")

    UtilIj.boot()

    // Opening in reverse makes the first named file the last one opened, and usually the current
    // image.
    args.reverse foreach IJ.open

    run("")
  }

  private def msec2str(msec: Double) =
    if (msec < 1000)
      f"${msec}%s ms"
    else
      f"${msec}%s ms (${Util.msec2str(msec.toLong)}%s)"

}
